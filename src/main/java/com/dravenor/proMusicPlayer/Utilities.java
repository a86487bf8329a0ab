package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayerCus.ShareImageCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared song, playlist, file and picture logic. The play list file is the app's private file
 * "songPlayList", one "id&_&=#title&_&=#artist&_&=#duration" line per song.
 */
public class Utilities {

	/**
	 * Slots: 0 = file path, 1 = title, 2 = artist, 3 = album id, 4 = album, 5 = duration in ms as
	 * text ("0" when empty). All slots stay null when the id is not found.
	 */
	public String[] returnSongData(Context context, int songId) {
		// Every slot stays null when no row matches the id.
		String[] finalString = new String[6];
		String[] projection = {
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION
		};
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media._ID + "=?", new String[] { songId + "" }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only slots 0 to 4 are copied as read. Duration is handled on its own so an empty
				// value becomes "0" and still parses.
				for (int i = 0; i < 5; i++)
					finalString[i] = cursor.getString(i);
				String durationMil = cursor.getString(5);
				if (durationMil == null || durationMil.trim().isEmpty()) durationMil = "0";
				finalString[5] = durationMil;
			}
			cursor.close();
		}
		return finalString;
	}

	/**
	 * Slots: 0 = title, 1 = artist, 2 = album id, 3 = album, 4 = duration in ms as text.
	 */
	public String[] returnSongDataWithAlbum(Context context, int songId) {
		String[] songData = returnSongData(context, songId);
		// Drops the path, so every slot moves down by one compared with returnSongData.
		return new String[] { songData[1], songData[2], songData[3], songData[4], songData[5] };
	}

	/**
	 * Slots: 0 = file path, 1 = path of the album's art (null when the album has none).
	 */
	public String[] returnSongLocationWithAlbumArtLoc(Context context, int songId) {
		String[] songData = returnSongData(context, songId);
		String[] finalString = { songData[0], null };
		// A null album id means the song was not found, so there is no album query.
		if (songData[3] != null) {
			Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Albums.ALBUM_ART }, MediaStore.Audio.Albums._ID + "=?",
					new String[] { songData[3] }, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					finalString[1] = cursor.getString(0);
				cursor.close();
			}
		}
		return finalString;
	}

	public boolean isSongAvailable(Context context) {
		boolean available = false;
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
		if (cursor != null) {
			available = cursor.getCount() > 0;
			cursor.close();
		}
		return available;
	}

	/**
	 * "m:ss" below one hour, "h:mm:ss" from one hour on; the text must be a number of ms.
	 */
	public String milliSecondsToTimer(String milliseconds) {
		// Example: 3725000 ms is 1 h, 2 min, 5 s, giving "1:02:05". 205000 ms gives "3:25".
		// Non-numeric text throws NumberFormatException.
		long ms = Long.parseLong(milliseconds.trim());
		long hours = ms / 3600000;
		long minutes = (ms % 3600000) / 60000;
		long seconds = (ms % 60000) / 1000;
		String secondsText = (seconds < 10 ? ":0" : ":") + seconds;
		if (hours > 0)
			return hours + (minutes < 10 ? ":0" : ":") + minutes + secondsText;
		return minutes + secondsText;
	}

	/**
	 * Whole percent of totalDuration, rounded down; 0 when the total is not positive.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		// Guards the division against a zero or negative total.
		if (totalDuration <= 0)
			return 0;
		// Multiplies before dividing to keep whole percents: 45000 of 180000 gives 25.
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * The song's embedded cover, decoded about width by height. MyApp's image table caches it: a
	 * found cover is stored with type 20, none with type 10, which later reads as the default
	 * cover marker.
	 */
	public Bitmap decodedFromID3(Context context, int songId, int width, int height) {
		MyApp app = (MyApp) context.getApplicationContext();
		byte[] picture = app.getBitmapFromDB(songId + "");
		if (picture == null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				// The path is null when the song is not found. Any RuntimeException from reading
				// is caught and leaves picture null with nothing cached, so a later call tries
				// again.
				retriever.setDataSource(returnSongData(context, songId)[0]);
				picture = retriever.getEmbeddedPicture();
				if (picture != null)
					app.addBitmapToDB(songId + "", 20, picture);
				else
					app.addBitmapToDB(songId + "", 10, null);
			} catch (RuntimeException e) {
			}
			try {
				// Release runs whether or not reading failed.
				retriever.release();
			} catch (IOException e) {
			}
		}
		// A cached "no cover" entry comes back as these marker bytes, not null, so both cases get
		// the default cover.
		if (picture == null || Arrays.equals(picture, "anyplayer_defaultcover".getBytes()))
			return generateDefaultCover(context, width, height);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size. No pixels are allocated yet.
		BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
		options.inSampleSize = 1;
		// The sample only doubles while the result stays at least width by height. For 1200×1200
		// to 300×300: 2, then 4 (300 px), then stop at 8 (150 px).
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
		// Bytes that do not decode also fall back to the default cover.
		if (bitmap == null)
			return generateDefaultCover(context, width, height);
		return bitmap;
	}

	public Bitmap generateDefaultCover(Context context, int width, int height) {
		Bitmap cover = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_thumnail_mini);
		// Scaled to exactly width by height, so the aspect ratio can change.
		return Bitmap.createScaledBitmap(cover, width, height, true);
	}

	/**
	 * The song's cover cropped to a width by width square with rounded corners.
	 */
	public Bitmap getRoundedBitmapFromID3(Context context, int songId, int width) {
		Bitmap square = squareCropped(context, decodedFromID3(context, songId, width, width), width, width);
		Bitmap rounded = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounded);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The corner radius is a tenth of the side: a 200 px side gives 20 px corners.
		float radius = width / 10f;
		canvas.drawRoundRect(new RectF(0, 0, width, width), radius, radius, paint);
		// SRC_IN keeps cover pixels only where the rounded shape was drawn, so the shape must be
		// drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(square, 0, 0, paint);
		return rounded;
	}

	/**
	 * Scales the bitmap to cover width by height and keeps the centre; null gives null.
	 */
	public Bitmap squareCropped(Context context, Bitmap bitmap, int width, int height) {
		if (bitmap == null)
			return null;
		// The larger factor makes both sides cover the target. 400×200 to 100×100: scale 0.5, a
		// 200×200 source square, left 100, top 0.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int srcWidth = Math.round(width / scale);
		int srcHeight = Math.round(height / scale);
		int left = (bitmap.getWidth() - srcWidth) / 2;
		int top = (bitmap.getHeight() - srcHeight) / 2;
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(cropped).drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return cropped;
	}

	public Bitmap createScaledBitmap(Context context, Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes the file with the largest power-of-two sampling that keeps it at least reqWidth by
	 * reqHeight; null when the file is not a picture.
	 */
	public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Same sampling as decodedFromID3. 1000×800 with a 250×200 request gives sample 4.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Replaces the play list file with these lines.
	 */
	public void writeToFile(Context context, ArrayList<String> songs) {
		try {
			// MODE_PRIVATE replaces the old content. UTF-8 must match readFromFile.
			Writer writer = new OutputStreamWriter(context.openFileOutput("songPlayList", Context.MODE_PRIVATE), "UTF-8");
			for (int i = 0; i < songs.size(); i++)
				writer.write(songs.get(i) + "\n");
			writer.close();
		} catch (IOException e) {
		}
	}

	/**
	 * The lines of the play list file; empty when there is none.
	 */
	public ArrayList<String> readFromFile(Context context) {
		ArrayList<String> songs = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("songPlayList"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				songs.add(line);
			reader.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return songs;
	}

	public void appendToFile(Context context, int songId) {
		String[] songData = returnSongData(context, songId);
		// Reads the whole file and writes it back with the new line last.
		ArrayList<String> songs = readFromFile(context);
		// The line format must match showSongs' playListSongNames so every reader of the file
		// splits it the same way.
		songs.add(songId + "&_&=#" + songData[1] + "&_&=#" + songData[2] + "&_&=#" + milliSecondsToTimer(songData[5]));
		writeToFile(context, songs);
	}

	/**
	 * toExisting false creates a playlist named name holding the songs in order; true appends them
	 * after the highest play order of the playlist of that name (nothing happens when there is
	 * none).
	 */
	public void writePlaylist(Context context, String name, ArrayList<String> songIds, boolean toExisting) {
		ContentResolver resolver = context.getContentResolver();
		long playlistId = -1;
		// New playlists start at order 1. For existing ones it becomes the highest order plus 1:
		// orders 1, 2, 5 give the new songs 6, 7, ….
		int playOrder = 1;
		if (toExisting) {
			Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
					new String[] { name }, null);
			if (cursor != null) {
				// With several playlists of that name, the first row returned is used.
				if (cursor.moveToFirst())
					playlistId = cursor.getLong(0);
				cursor.close();
			}
			if (playlistId == -1)
				return;
			cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
					new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext())
					playOrder = Math.max(playOrder, cursor.getInt(0) + 1);
				cursor.close();
			}
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, name);
			// DATE_ADDED is stored in seconds, hence the division.
			values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
			Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
			if (uri == null)
				return;
			playlistId = ContentUris.parseId(uri);
		}
		Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		for (int i = 0; i < songIds.size(); i++) {
			ContentValues values = new ContentValues();
			// Each id must be numeric text. A bad id throws after the earlier songs are already
			// inserted.
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(songIds.get(i)));
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder++);
			resolver.insert(membersUri, values);
		}
	}

	public void renamePlaylist(Context context, String playlistId, String newName) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, newName);
		context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
				MediaStore.Audio.Playlists._ID + "=?", new String[] { playlistId });
	}

	public void deletePlaylist(Context context, String playlistId) {
		context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Playlists._ID + "=?", new String[] { playlistId });
	}

	/**
	 * Opens AddToPlaylist, which lists the playlists and adds the song to the one picked.
	 */
	public void songAddToPlaylist(Context context, int songId) {
		Intent intent = new Intent(context, AddToPlaylist.class);
		intent.putExtra("com.player.anyplayer.songToPlaylist", songId);
		context.startActivity(intent);
	}

	public void songShowDetail(Context context, int songId) {
		String[] songData = returnSongData(context, songId);
		String details = context.getString(R.string.detail_title) + ": " + songData[1] + "\n"
				+ context.getString(R.string.detail_artist) + ": " + songData[2] + "\n"
				+ context.getString(R.string.detail_album) + ": " + songData[4] + "\n"
				+ context.getString(R.string.detail_duration) + ": "
				+ (songData[5] != null ? milliSecondsToTimer(songData[5]) : "") + "\n"
				+ context.getString(R.string.detail_file) + ": " + songData[0];
		new AlertDialog.Builder(context, getColorCodeForTheme(context)[0])
				.setTitle(R.string.detail_head)
				.setMessage(details)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}

	/**
	 * Deletes the file, its MediaStore row and its play count and stars; true when the song is
	 * gone (false when the file could not be deleted).
	 */
	public boolean deleteTrack(Context context, int songId) {
		String path = returnSongData(context, songId)[0];
		if (path != null) {
			File file = new File(path);
			// A file that is already gone counts as deleted. Only a failed delete of an existing
			// file stops the removal.
			if (file.exists() && !file.delete())
				return false;
		}
		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media._ID + "=?", new String[] { songId + "" });
		// Removes the song's play count and stars as well, so the most-played and rated lists drop
		// it.
		new SQLControls().deleteLine(context, songId);
		return true;
	}

	/**
	 * Lets the user choose ringtone or notification sound and sets the song as that default.
	 */
	public void setAsDefaultRingtoneOrNotification(final Context context, int songId) {
		// Points at the song's MediaStore row, not at its file path.
		final Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
		String[] choices = { context.getString(R.string.set_ringtone), context.getString(R.string.set_notification) };
		new AlertDialog.Builder(context, getColorCodeForTheme(context)[0])
				.setTitle(R.string.set_as_head)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 0 is the first choice, the ringtone, matching the order of choices.
						if (which == 0) {
							RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, songUri);
							Toast.makeText(context, R.string.ringtone_done, Toast.LENGTH_SHORT).show();
						} else {
							RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, songUri);
							Toast.makeText(context, R.string.notification_done, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.create().show();
	}

	/**
	 * Draws ShareImageCanvas for the song into a PNG in the cache folder and opens a share chooser
	 * with it (through the manifest's FileProvider) and the title and artist as text.
	 */
	public void shareSong(Context context, int songId, Activity activity) {
		String[] songData = returnSongData(context, songId);
		int size = 500;
		ShareImageCanvas shareView = new ShareImageCanvas(context, size, songId, songData[1], songData[2]);
		// The view is not attached to a window, so it must be measured and laid out before draw
		// gives a 500 px image.
		shareView.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		shareView.layout(0, 0, size, size);
		Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		shareView.draw(new Canvas(image));

		// The same name each time, so every share overwrites the last image.
		File file = new File(context.getCacheDir(), "share_image.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(context, "com.dravenor.pro.music.player.fileprovider", file));
		share.putExtra(Intent.EXTRA_TEXT, songData[1] + " - " + songData[2]);
		// Lets the receiving app read the content URI without storage permission.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(share, context.getString(R.string.share_head)));
	}

	/**
	 * 0 = AppCompat alert-dialog theme for the list theme (light for 1, dark for 0), 1 = the main
	 * theme's action bar colour, 2 = the main theme (1 green, 2 blue, 3 pink).
	 */
	public int[] getColorCodeForTheme(Context context) {
		MyApp app = (MyApp) context.getApplicationContext();
		int[] colorCodes = new int[3];
		colorCodes[0] = app.getPlayListTheme() == 1 ? R.style.Theme_AppCompat_Light_Dialog_Alert
				: R.style.Theme_AppCompat_Dialog_Alert;
		colorCodes[1] = context.getResources().getColor(app.getStyleID(100));
		colorCodes[2] = app.getMainTheme();
		return colorCodes;
	}
}
