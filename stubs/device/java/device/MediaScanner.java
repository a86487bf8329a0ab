// Stands in for Android's media scanner: reads every .mp3 below a folder (tags, length, embedded
// picture) with mp3agic and enters it into the MediaStore, with the picture as its album's art.
package device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

class MediaScanner {
	static void scan(Context context, File dir) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) return;
		Arrays.sort(files);
		for (File file : files) {
			// Folders holding a .nomedia file are scanned here as well, while the platform's
			// scanner skips them.
			if (file.isDirectory()) scan(context, file);
			else if (file.getName().toLowerCase().endsWith(".mp3")) add(context, file);
		}
	}

	private static void add(Context context, File file) throws Exception {
		Mp3File mp3 = new Mp3File(file.getPath());
		ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
		String name = file.getName();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, or(tag == null ? null : tag.getTitle(), name.substring(0, name.length() - 4)));
		values.put(MediaStore.Audio.Media.ARTIST, or(tag == null ? null : tag.getArtist(), MediaStore.UNKNOWN_STRING));
		values.put(MediaStore.Audio.Media.ALBUM, or(tag == null ? null : tag.getAlbum(), file.getParentFile().getName()));
		values.put("genre", tag == null ? null : or(tag.getGenreDescription(), null));
		values.put(MediaStore.Audio.Media.DURATION, mp3.getLengthInMilliseconds());
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ContentResolver resolver = context.getContentResolver();
		Uri song = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		byte[] picture = tag instanceof ID3v2 ? ((ID3v2) tag).getAlbumImage() : null;
		if (picture == null) return;
		Cursor c = resolver.query(song, new String[]{MediaStore.Audio.Media.ALBUM_ID}, null, null, null);
		c.moveToFirst();
		long albumId = c.getLong(0);
		c.close();
		String type = ((ID3v2) tag).getAlbumImageMimeType();
		// The art goes into the app's own cache folder, not the media provider's storage as on a
		// device.
		File art = new File(context.getCacheDir(), "albumthumbs/" + albumId + (type != null && type.contains("png") ? ".png" : ".jpg"));
		values = new ContentValues();
		values.put(MediaStore.Audio.Albums.ALBUM_ART, art.getAbsolutePath());
		// The album's first picture stays its art.
		if (resolver.update(ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId), values,
				MediaStore.Audio.Albums.ALBUM_ART + " IS NULL", null) == 0) return;
		art.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(art);
		out.write(picture);
		out.close();
	}

	private static String or(String value, String missing) {
		return value == null || value.trim().isEmpty() ? missing : value;
	}
}
