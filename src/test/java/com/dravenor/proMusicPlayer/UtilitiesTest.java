package com.dravenor.proMusicPlayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Utilities through the screens that call it, on the device's MediaStore: the play list file,
 * playlists (create, append, rename, delete), deleting a song, covers and their cache, the timer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {
	@Rule public final device.Device device = new device.Device();
	@Rule public final TemporaryFolder folder = new TemporaryFolder();

	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private final Utilities util = new Utilities();
	private File music;

	/** Alpha Song (65 s, with a cover) and Beta Song (3 s, none), scanned into MediaStore. */
	private void scanTwo() throws Exception {
		music = folder.newFolder("Music");
		TestSongs.make(music, "a.mp3", "Alpha Song", "Ann", "First", "Pop", 65, true);
		TestSongs.make(music, "b.mp3", "Beta Song", "Bob", "Second", "Rock", 3, false);
		device.scan(music);
	}

	private String[] column(Uri uri, String column, String where, String sort) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, sort);
		String[] values = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
			values[i] = c.getString(0);
		c.close();
		return values;
	}

	private int idOf(String title) {
		return Integer.parseInt(column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				"title='" + title + "'", null)[0]);
	}

	private <T extends Fragment> T host(T fragment) {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void timerAndProgressAtTheirBoundaries() {
		assertEquals("0:00", util.milliSecondsToTimer("0"));
		assertEquals("0:59", util.milliSecondsToTimer("59999"));
		assertEquals("59:59", util.milliSecondsToTimer("3599999"));
		assertEquals("1:00:00", util.milliSecondsToTimer("3600000"));
		assertEquals("1:02:05", util.milliSecondsToTimer("3725000"));
		assertEquals(0, util.getProgressPercentage(0, 0));
		assertEquals(0, util.getProgressPercentage(35999, 3600000));
		assertEquals(49, util.getProgressPercentage(59999, 120000));
		assertEquals(100, util.getProgressPercentage(3600000, 3600000));
	}

	@Test
	public void playListFileRoundTripAndAddToQueueFromTheSongsTab() throws Exception {
		scanTwo();
		int alpha = idOf("Alpha Song"), beta = idOf("Beta Song");
		assertTrue(util.readFromFile(app).isEmpty());
		app.startService(new Intent(app, ProMusicPlayerMainService.class));
		ProMusicPlayerMainService service = device.service();
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(alpha + "&_&=#Alpha Song&_&=#Ann&_&=#1:05"));
		util.writeToFile(app, lines);
		assertEquals(lines, util.readFromFile(app));

		// Tab2's "add to queue": the song's line goes after the others and the service queues it.
		Tab2 tab2 = host(new Tab2());
		tab2.mAdapter.setPosition(3); // header A, Alpha, header B, Beta
		assertTrue(tab2.onContextItemSelected(new RoboMenuItem(R.id.song_list_add_queue)));
		device.idle();
		assertEquals(Arrays.asList(lines.get(0), beta + "&_&=#Beta Song&_&=#Bob&_&=#0:03"), util.readFromFile(app));
		assertEquals(Integer.valueOf(beta), service.getSongList().get(service.getSongList().size() - 1));
	}

	@Test
	public void playlistCreatedByCreatePlayListAppendedRenamedAndDeletedThroughTab1() throws Exception {
		scanTwo();
		int alpha = idOf("Alpha Song"), beta = idOf("Beta Song");
		Intent create = new Intent(app, CreatePlayList.class).putExtra("com.anyplayer.LIST_CONDITION_ID", "create");
		CreatePlayList screen = Robolectric.buildActivity(CreatePlayList.class, create).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.mainListViewPLCreate);
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.select_item_check).performClick();
		list.getChildAt(0).findViewById(R.id.select_item_check).performClick();
		screen.findViewById(R.id.CreateNewSave).performClick();
		((EditText) dialog().findViewById(R.id.save_playlist_name)).setText("Road");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.idle();
		assertTrue(screen.isFinishing());

		Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String id = column(playlists, MediaStore.Audio.Playlists._ID, "name='Road'", null)[0];
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id));
		assertArrayEquals(new String[] { "" + alpha, "" + beta }, column(members, "audio_id", null, "play_order"));

		// AddToPlaylist appends after the highest play order.
		Intent add = new Intent(app, AddToPlaylist.class).putExtra("com.player.anyplayer.songToPlaylist", alpha);
		AddToPlaylist picker = Robolectric.buildActivity(AddToPlaylist.class, add).setup().get();
		shadowOf(picker.getListView()).performItemClick(0);
		assertArrayEquals(new String[] { "1", "2", "3" }, column(members, "play_order", null, "play_order"));
		assertEquals("" + alpha, column(members, "audio_id", "play_order=3", null)[0]);

		// Tab1 lists it after the three fixed lists; rename then delete through its menu.
		Tab1 tab1 = host(new Tab1());
		tab1.adapter.setPosition(3);
		tab1.onContextItemSelected(new RoboMenuItem(R.id.playlist_rename));
		((EditText) dialog().findViewById(R.id.save_playlist_name)).setText("Trip");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.idle();
		assertArrayEquals(new String[] { "Trip" }, column(playlists, "name", null, null));
		tab1.onContextItemSelected(new RoboMenuItem(R.id.playlist_delete));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.idle();
		assertEquals(0, column(playlists, "name", null, null).length);
		assertEquals(3, tab1.adapter.getItemCount());
	}

	@Test
	public void deleteFromTheSongsTabRemovesFileRowAndPlayCount() throws Exception {
		scanTwo();
		int beta = idOf("Beta Song");
		SQLControls plays = new SQLControls();
		plays.updateLine(app, 0, new String[] { "" + beta, "Beta Song", "Bob", "0:03" });
		assertEquals(1, plays.numberOfStarts(app, 0, beta));

		Tab2 tab2 = host(new Tab2());
		tab2.mAdapter.setPosition(3);
		tab2.onContextItemSelected(new RoboMenuItem(R.id.song_list_delete));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.idle();
		assertFalse(new File(music, "b.mp3").exists());
		assertEquals(0, column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", "_id=" + beta, null).length);
		assertEquals(0, plays.numberOfStarts(app, 0, beta));
		assertEquals(3, tab2.mAdapter.getItemCount());
		assertTrue(new File(music, "a.mp3").exists());
	}

	@Test
	public void coverFromTheTagIsCachedAndASongWithoutOneGetsTheDefault() throws Exception {
		scanTwo();
		int alpha = idOf("Alpha Song"), beta = idOf("Beta Song");
		Bitmap cover = util.decodedFromID3(app, alpha, 40, 40);
		assertTrue(cover.sameAs(BitmapFactory.decodeByteArray(TestSongs.PICTURE, 0, TestSongs.PICTURE.length)));
		assertArrayEquals(TestSongs.PICTURE, app.getBitmapFromDB("" + alpha));
		// Second call: the file is gone, the cached picture still answers.
		assertTrue(new File(music, "a.mp3").delete());
		assertTrue(cover.sameAs(util.decodedFromID3(app, alpha, 40, 40)));

		Bitmap none = util.decodedFromID3(app, beta, 40, 40);
		assertTrue(none.sameAs(util.generateDefaultCover(app, 40, 40)));
		assertEquals("anyplayer_defaultcover", new String(app.getBitmapFromDB("" + beta)));
		assertNull(app.getBitmapFromDB("999"));
	}
}
