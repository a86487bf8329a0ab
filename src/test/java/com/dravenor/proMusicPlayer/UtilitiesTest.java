/*
 * Exercises Utilities and the screens that call it, against a MediaStore the device stub fills
 * from generated mp3 files in a temporary folder. Helpers scan two songs, read a single column
 * from any content URI, look up a song id by title, host a fragment in a bare AppCompatActivity
 * and fetch the latest dialog. The tests cover the timer text and progress percentage, the queue
 * file written and read back, play_order numbering in playlists, deleting from the songs tab, and
 * the cover cache.
 */
package com.dravenor.proMusicPlayer;

import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayerCus.BlurImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Utilities on the device's MediaStore, through the screens that call it where LibraryTest does
 * not already: add to queue, playlist play order, deleting a song with its play counts, covers and
 * their cache, the timer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {
	/**
	 * Provides the MediaStore and scan(); idle() waits for the main looper and the app's
	 * background threads, and service() returns the running service.
	 */
	@Rule public final device.Device device = new device.Device();
	/**
	 * Holds the generated mp3 files; the folder is removed after each test.
	 */
	@Rule public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Cast to MyApp because the cover tests read its picture cache through getBitmapFromDB.
	 */
	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private final Utilities util = new Utilities();
	/**
	 * Set by scanTwo; tests check and delete the files in it.
	 */
	private File music;

	/** Alpha Song (65 s, with a cover) and Beta Song (3 s, none), scanned into MediaStore. */
	private void scanTwo() throws Exception {
		music = folder.newFolder("Music");
		TestSongs.make(music, "a.mp3", "Alpha Song", "Ann", "First", "Pop", 65, true);
		TestSongs.make(music, "b.mp3", "Beta Song", "Bob", "Second", "Rock", 3, false);
		device.scan(music);
	}

	/**
	 * Queries a single column and returns each row's value as a string, in cursor order. An SQL
	 * expression such as audio_id||':'||play_order also works as the column. The array is empty
	 * when no row matches.
	 */
	private String[] column(Uri uri, String column, String where, String sort) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, sort);
		String[] values = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
			values[i] = c.getString(0);
		c.close();
		return values;
	}

	private int idOf(String title) {
		// Takes the first match and fails if no song has that title; the title is pasted into the
		// selection, so it must contain no quote.
		return Integer.parseInt(column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				"title='" + title + "'", null)[0]);
	}

	private <T extends Fragment> T host(T fragment) {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its views and mAdapter exist when host
		// returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void timerAndProgressAtTheirBoundaries() {
		// Minutes are not zero-padded and an hour part appears only from 3600000 ms; 3725000 ms is
		// 3725 s, which is 1 h, 2 min and 5 s, so "1:02:05".
		assertEquals("0:00", util.milliSecondsToTimer("0"));
		assertEquals("0:59", util.milliSecondsToTimer("59999"));
		assertEquals("59:59", util.milliSecondsToTimer("3599999"));
		assertEquals("1:00:00", util.milliSecondsToTimer("3600000"));
		assertEquals("1:02:05", util.milliSecondsToTimer("3725000"));
		// A zero duration gives 0 rather than a division error.
		assertEquals(0, util.getProgressPercentage(0, 0));
		// 35999 of 3600000 is 0.99 percent and 59999 of 120000 is 49.99 percent, giving 0 and 49,
		// so the percentage is truncated, not rounded.
		assertEquals(0, util.getProgressPercentage(35999, 3600000));
		assertEquals(49, util.getProgressPercentage(59999, 120000));
		assertEquals(100, util.getProgressPercentage(3600000, 3600000));
	}

	@Test
	public void playListFileRoundTripAndAddToQueueFromTheSongsTab() throws Exception {
		scanTwo();
		int alpha = idOf("Alpha Song"), beta = idOf("Beta Song");
		// A fresh app has an empty queue file.
		assertTrue(util.readFromFile(app).isEmpty());
		// The service must be running before "add to queue" so that the new song reaches its song
		// list.
		app.startService(new Intent(app, ProMusicPlayerMainService.class));
		ProMusicPlayerMainService service = device.service();
		// Each queue line is the song id, title, artist and duration, joined by the separator
		// "&_&=#".
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(alpha + "&_&=#Alpha Song&_&=#Ann&_&=#1:05"));
		util.writeToFile(app, lines);
		assertEquals(lines, util.readFromFile(app));

		// Tab2's "add to queue": the song's line goes after the others and the service queues it.
		Tab2 tab2 = host(new Tab2());
		// Position 3 is Beta because the list puts a letter header before each group: header A,
		// Alpha, header B, Beta.
		tab2.mAdapter.setPosition(3); // Beta
		assertTrue(tab2.onContextItemSelected(new RoboMenuItem(R.id.song_list_add_queue)));
		device.idle();
		// Beta's line is appended after the existing line, and its 3 s length is written as
		// "0:03".
		assertEquals(Arrays.asList(lines.get(0), beta + "&_&=#Beta Song&_&=#Bob&_&=#0:03"), util.readFromFile(app));
		assertEquals(Integer.valueOf(beta), service.getSongList().get(service.getSongList().size() - 1));
	}

	@Test
	public void writePlaylistNumbersThePlayOrderAndAppendsAfterTheHighest() throws Exception {
		scanTwo();
		int alpha = idOf("Alpha Song"), beta = idOf("Beta Song");
		// false makes a new playlist "Road" that holds Beta, then Alpha.
		util.writePlaylist(app, "Road", new ArrayList<String>(Arrays.asList("" + beta, "" + alpha)), false);
		String id = column(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", "name='Road'", null)[0];
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id));
		// play_order follows the list order and starts at 1.
		assertArrayEquals(new String[] { beta + ":1", alpha + ":2" }, column(members, "audio_id||':'||play_order", null, "play_order"));

		// A gap left by a removed song: the next ones go after the highest number, in their order.
		ContentValues values = new ContentValues();
		// Moves Alpha's member row from play order 2 to 7, which leaves a gap.
		values.put("play_order", 7);
		app.getContentResolver().update(members, values, "play_order=2", null);
		// true adds to the existing playlist.
		util.writePlaylist(app, "Road", new ArrayList<String>(Arrays.asList("" + alpha, "" + beta)), true);
		// The new rows take 8 and 9, one past the highest order of 7, and the gap is not filled.
		assertArrayEquals(new String[] { beta + ":1", alpha + ":7", alpha + ":8", beta + ":9" },
				column(members, "audio_id||':'||play_order", null, "play_order"));
		// Adding to a playlist that is not there makes none.
		util.writePlaylist(app, "Gone", new ArrayList<String>(Arrays.asList("" + alpha)), true);
		// Still only "Road" exists.
		assertEquals(1, column(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", null, null).length);
	}

	@Test
	public void deleteFromTheSongsTabRemovesFileRowPlayCountAndStars() throws Exception {
		scanTwo();
		int alpha = idOf("Alpha Song"), beta = idOf("Beta Song");
		SQLControls tables = new SQLControls();
		// Rows for both songs in table 0 and one for Alpha in table 1; deletion must clear Alpha
		// from both while Beta keeps its row.
		tables.updateLine(app, 0, new String[] { "" + alpha, "Alpha Song", "Ann", "1:05" });
		tables.updateLine(app, 0, new String[] { "" + beta, "Beta Song", "Bob", "0:03" });
		tables.updateLine(app, 1, new String[] { "" + alpha, "Alpha Song", "Ann", "1:05", "4" });

		Tab2 tab2 = host(new Tab2());
		// Position 1 is Alpha in the rows named in the comment on this line.
		tab2.mAdapter.setPosition(1); // header A, Alpha, header B, Beta
		tab2.onContextItemSelected(new RoboMenuItem(R.id.song_list_delete));
		// The deletion happens only after the confirmation dialog's positive button.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.idle();
		assertFalse(new File(music, "a.mp3").exists());
		assertEquals(0, column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", "_id=" + alpha, null).length);
		assertEquals(0, tables.numberOfStars(app, 0, alpha));
		assertEquals(0, tables.numberOfStars(app, 1, alpha));
		// The other song keeps its file and play count; its header and its place move up a row.
		assertTrue(new File(music, "b.mp3").exists());
		assertEquals(1, tables.numberOfStars(app, 0, beta));
		// The list is now header A, header B, Beta: three rows, and the first two have the same
		// (header) view type.
		assertEquals(3, tab2.mAdapter.getItemCount());
		assertEquals(tab2.mAdapter.getItemViewType(0), tab2.mAdapter.getItemViewType(1));
		// Clicking row 2 answers the activity with Beta's id, and 0 as its index in the song list.
		tab2.onItemClicked(null, 2);
		Intent played = shadowOf(tab2.getActivity()).getResultIntent();
		assertEquals(beta, played.getIntExtra("songIndex", -1));
		assertEquals(0, played.getIntExtra("songListIndex", -1));
	}

	@Test
	public void coverFromTheTagIsCachedAndASongWithoutOneGetsTheDefault() throws Exception {
		scanTwo();
		int alpha = idOf("Alpha Song"), beta = idOf("Beta Song");
		// The embedded picture is small enough that asking for 40 by 40 returns it unchanged.
		Bitmap cover = util.decodedFromID3(app, alpha, 40, 40);
		assertTrue(cover.sameAs(BitmapFactory.decodeByteArray(TestSongs.PICTURE, 0, TestSongs.PICTURE.length)));
		// The player's background: the cover darkened (red 0xC8 to 0xC8 * 0x9F / 0xFF + 2) and blurred.
		assertEquals(0x7F, Color.red(new BlurImage(app).blur(alpha, 99).getPixel(10, 10)), 2);
		// The first decode stores the picture's raw bytes in the app's cache, keyed by the song id
		// as a string.
		assertArrayEquals(TestSongs.PICTURE, app.getBitmapFromDB("" + alpha));
		// Second call: the file is gone, the cached picture still answers.
		assertTrue(new File(music, "a.mp3").delete());
		assertTrue(cover.sameAs(util.decodedFromID3(app, alpha, 40, 40)));
		assertEquals(8, util.decodedFromID3(app, alpha, 8, 8).getWidth()); // 16 px sampled by 2

		Bitmap none = util.decodedFromID3(app, beta, 40, 40);
		// A song without a cover gets a default cover generated at the requested size.
		assertTrue(none.sameAs(util.generateDefaultCover(app, 40, 40)));
		// The cache holds the marker string "anyplayer_defaultcover" instead of picture bytes for
		// such a song.
		assertEquals("anyplayer_defaultcover", new String(app.getBitmapFromDB("" + beta)));
	}
}
