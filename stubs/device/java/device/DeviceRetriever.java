// Stands in for the native decoder behind android.media.MediaMetadataRetriever.getEmbeddedPicture:
// returns the picture embedded in the MP3's ID3v2 tag (read with mp3agic), or null.
package device;

import android.media.MediaMetadataRetriever;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class DeviceRetriever extends ShadowMediaMetadataRetriever {
	@Implementation
	protected byte[] getEmbeddedPicture() {
		try {
			Mp3File mp3 = new Mp3File(Device.path(Device.field(ShadowMediaMetadataRetriever.class, this, "dataSource")));
			return mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getAlbumImage() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
