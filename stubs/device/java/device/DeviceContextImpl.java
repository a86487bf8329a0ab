// Stands in for Android's ActivityManager service records (reached through android.app.ContextImpl):
// startService / startForegroundService / bindService / unbindService / stopService of the app's
// ProMusicPlayerMainService create it once, deliver onStartCommand with each intent, connect
// bindings to its onBind binder and destroy it when stopped and unbound, all on the main looper.
package device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dravenor.proMusicPlayer.ProMusicPlayerMainService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContextImpl extends ShadowContextImpl {
	static ServiceController<ProMusicPlayerMainService> controller;
	private static boolean started;
	private static int startId;
	private static IBinder binder;
	private static final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();

	@Implementation
	protected ComponentName startService(Intent service) {
		ComponentName name = super.startService(service);
		if (ours(service)) start(service);
		return name;
	}

	@Implementation
	protected boolean stopService(Intent service) {
		if (!ours(service)) return super.stopService(service);
		boolean running = controller != null;
		stop();
		return running;
	}

	@Implementation
	protected boolean bindService(final Intent service, final ServiceConnection conn, final int flags) {
		if (!ours(service)) return super.bindService(service, conn, flags);
		post(new Runnable() {
			@Override
			public void run() {
				// Without BIND_AUTO_CREATE the connection is dropped here and never connected,
				// though Android connects it once the service is started.
				if (controller == null && (flags & Context.BIND_AUTO_CREATE) == 0) return;
				create(service);
				if (binder == null) binder = controller.get().onBind(service);
				connections.add(conn);
				conn.onServiceConnected(service.getComponent(), binder);
			}
		});
		return true;
	}

	@Implementation
	protected void unbindService(final ServiceConnection conn) {
		if (!connections.contains(conn)) {
			super.unbindService(conn);
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (connections.remove(conn) && connections.isEmpty() && controller != null) {
					controller.unbind();
					destroyIfDone();
				}
			}
		});
	}

	/**
	 * stopSelf and stopService: the service ends once nothing is bound to it. The app's AsyncTasks under
	 * way post their results first: on a device its onDestroy ends the process, and none comes after it.
	 */
	static void stop() {
		settle();
		post(new Runnable() {
			@Override
			public void run() {
				started = false;
				destroyIfDone();
			}
		});
	}

	/** Waits until the AsyncTasks under way on the serial executor have run and posted their results. */
	static void settle() {
		FutureTask<Void> settled = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(settled);
		try {
			// Blocks the caller up to 10 seconds and throws on timeout or failure, which
			// stopService and stopSelf on a device never do.
			settled.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Ends the service at the end of a test (the app's process ends there) and forgets it. */
	static void forget() {
		started = false;
		startId = 0;
		connections.clear();
		destroyIfDone();
	}

	private static boolean ours(Intent intent) {
		return intent.getComponent() != null
				&& ProMusicPlayerMainService.class.getName().equals(intent.getComponent().getClassName());
	}

	private static void start(final Intent service) {
		post(new Runnable() {
			@Override
			public void run() {
				create(service);
				started = true;
				controller.withIntent(service).startCommand(0, ++startId);
			}
		});
	}

	private static void create(Intent service) {
		if (controller != null) return;
		// Set before create: create runs the main looper, where a posted bind or start would
		// otherwise build a second service.
		controller = Robolectric.buildService(ProMusicPlayerMainService.class, service);
		controller.create();
	}

	private static void destroyIfDone() {
		if (controller == null || started || !connections.isEmpty()) return;
		ServiceController<ProMusicPlayerMainService> c = controller;
		controller = null;
		binder = null;
		c.destroy();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
