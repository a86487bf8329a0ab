// Stands in for the ActivityManager side of android.app.Service.stopSelf: the app's service is
// destroyed (on the main looper) once it has stopped itself and nothing is bound to it.
package device;

import android.app.Service;

import com.dravenor.proMusicPlayer.ProMusicPlayerMainService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class DeviceService extends ShadowService {
	@RealObject
	private Service service;

	@Implementation
	protected void stopSelf() {
		super.stopSelf();
		if (service instanceof ProMusicPlayerMainService) DeviceContextImpl.stop();
	}
}
