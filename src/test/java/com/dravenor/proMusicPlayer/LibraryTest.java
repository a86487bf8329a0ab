/*
 * scanSongs runs before each test: it writes three tagged MP3s into rock and jazz folders, scans
 * them, and stores their MediaStore ids in a, b and c. Tests drive the screens through the helpers
 * at the bottom, which select tabs, find rows by position or title, pick context-menu items and
 * answer dialogs, calling device.idle() after each step so posted work has run before asserting.
 * Played choices are checked through the songIndex, songListIndex and songList extras of a result
 * with code 200. Playlist contents are read back from the MediaStore Playlists tables through
 * members and playlistId.
 */
package com.dravenor.proMusicPlayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayerCus.SquareImageViewAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library (PlayListActivity and its tabs), the song lists and the playlist screens, over a
 * device MediaStore holding three songs in two folders, albums, artists and genres.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Rule
	public final Device device = new Device();
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The application, used for strings, for settings such as the album view and for the content
	 * resolver that the queries below use.
	 */
	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	private File songA;
	/**
	 * MediaStore ids of Song A, B and C, filled by scanSongs.
	 */
	private int a, b, c;

	@Before
	public void scanSongs() throws Exception {
		// music/rock holds A (61 s) and B (62 s), and music/jazz holds C (63 s). Only A has a
		// picture, so only First Album has art. songA is kept so the delete test can check that
		// the file is gone.
		File music = folder.newFolder("music");
		File rock = new File(music, "rock");
		File jazz = new File(music, "jazz");
		rock.mkdir();
		jazz.mkdir();
		songA = TestSongs.make(rock, "a.mp3", "Song A", "Ann", "First Album", "Rock", 61, true);
		TestSongs.make(rock, "b.mp3", "Song B", "Ann", "First Album", "Rock", 62, false);
		TestSongs.make(jazz, "c.mp3", "Song C", "Cole", "Second Album", "Jazz", 63, false);
		device.scan(music);
		a = songId("Song A");
		b = songId("Song B");
		c = songId("Song C");
	}

	@Test
	public void libraryOpensOnAllSixTabs() {
		PlayListActivity library = open(PlayListActivity.class, null);
		TabLayout tabs = (TabLayout) library.findViewById(R.id.tabs);
		String[] titles = {"Playlists", "Songs", "Folders", "Albums", "Artists", "Genres"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
		}
		// With no user playlists, the Playlists tab shows only its three fixed lists; a written
		// playlist appears as row 3.
		assertRows(tab(library, 0, Tab1.class), app.getString(R.string.recent_add),
				app.getString(R.string.most_played), app.getString(R.string.top_rated));
		// All three titles start with S, so one header row comes before them.
		assertRows(tab(library, 1, Tab2.class), "S", "Song A", "Song B", "Song C");
		assertRows(tab(library, 2, Tab3.class), "jazz", "rock");
		RecyclerView albums = tab(library, 3, Tab4Grid.class);
		assertRows(albums, "First Album", "Second Album");
		// Row 0 is First Album, the one with art, and row 1 is Second Album, the one without.
		assertRebindKeepsTheEmptyPicture(albums, R.id.grid_picture);
		assertRows(tab(library, 4, Tab5.class), "Ann", "Cole");
		// Only the set of genres is checked; their order is not asserted.
		List<String> genres = rows(tab(library, 5, Tab6.class));
		assertTrue(genres.toString(), genres.size() == 2 && genres.containsAll(Arrays.asList("Rock", "Jazz")));

		// Album view 2 lists the albums instead of the grid.
		app.setAlbumViewSelection(2);
		library = open(PlayListActivity.class, null);
		// The library is opened again, and the test expects the Albums tab to be the list fragment
		// Tab4 instead of Tab4Grid.
		albums = tab(library, 3, Tab4.class);
		assertRows(albums, "First Album", "Second Album");
		assertRebindKeepsTheEmptyPicture(albums, R.id.tab4HeadImageView1);
	}

	/** A row bound to the album with art and at once to the one without keeps its empty picture. */
	private void assertRebindKeepsTheEmptyPicture(RecyclerView list, int imageId) {
		RecyclerView.Adapter adapter = list.getAdapter();
		// One holder is bound to position 0, which has art and may start a picture load, and then
		// at once to position 1, which has none. After idling, the drawable must be the same
		// object, so a late load for position 0 has not replaced it.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
		adapter.bindViewHolder(holder, 0);
		adapter.bindViewHolder(holder, 1);
		Drawable empty = ((ImageView) holder.itemView.findViewById(imageId)).getDrawable();
		device.idle();
		assertSame(empty, ((ImageView) holder.itemView.findViewById(imageId)).getDrawable());
	}

	@Test
	public void eachSquareGridKeepsItsOwnAlbumsAndDropsALateLoadOfAnEarlierOne() throws Exception {
		File art = folder.newFile("art.png");
		// The first album gets a real image path, and the second gets a value that is not a file
		// path.
		Files.write(art.toPath(), TestSongs.PICTURE);
		SquareImageViewAdapter grid = new SquareImageViewAdapter(app, new ArrayList<String[]>(Arrays.asList(
				new String[]{"First Album", "Ann", art.getPath()}, new String[]{"Second Album", "Cole", "-10"})), 0, 40);
		// A second adapter with an empty list is built after the first; grid still reports 2, so
		// it has kept its own albums.
		new SquareImageViewAdapter(app, new ArrayList<String[]>(), 0, 40);
		assertEquals(2, grid.getCount());

		// As in assertRebindKeepsTheEmptyPicture, the tile built for album 0 is reused for album
		// 1, and idling must not bring album 0's picture back.
		View tile = grid.getView(0, null, null);
		grid.getView(1, tile, null);
		Drawable empty = ((ImageView) tile.findViewById(R.id.grid_picture)).getDrawable();
		device.idle();
		assertSame(empty, ((ImageView) tile.findViewById(R.id.grid_picture)).getDrawable());
	}

	@Test
	public void songsTabTapReturnsTheChosenList() {
		PlayListActivity library = open(PlayListActivity.class, null);
		row(tab(library, 1, Tab2.class), 2).performClick(); // the "S" header is row 0

		assertTrue(library.isFinishing());
		assertEquals(200, shadowOf(library).getResultCode());
		// Row 2 is Song B, so its id is played at index 1 of the full list a, b, c.
		assertPlays(shadowOf(library).getResultIntent(), b, 1, a, b, c);
		assertEquals(3, new Utilities().readFromFile(app).size());
		// Entries in the queue file are joined with the separator "&_&=#", in the order id, title,
		// artist, and then more fields.
		assertTrue(new Utilities().readFromFile(app).get(1).startsWith(b + "&_&=#Song B&_&=#Ann&_&=#"));
	}

	@Test
	public void albumArtistGenreAndFolderPlayFromTappedSong() {
		// {tab, row, screen it opens, header picture from the album}
		Object[][] cases = {
				{3, "First Album", AlbumSongList.class, true},
				{4, "Ann", ArtistSongList.class, true},
				{5, "Rock", GenresSongList.class, false},
				{2, "rock", FolderSongList.class, false}};
		for (Object[] each : cases) {
			PlayListActivity library = open(PlayListActivity.class, null);
			// Fragment.class accepts whatever fragment the tab holds, since the cases differ.
			RecyclerView tab = tab(library, (Integer) each[0], Fragment.class);
			row(tab, (String) each[1]).performClick();
			Intent request = shadowOf(library).getNextStartedActivityForResult().intent;
			assertEquals(((Class<?>) each[2]).getName(), request.getComponent().getClassName());

			SongListCommonClass list = open((Class<? extends SongListCommonClass>) each[2], request);
			assertEquals(each[1], ((TextView) list.findViewById(R.id.songListTitle)).getText().toString());
			ImageView header = (ImageView) list.findViewById(R.id.songListHeaderImage);
			assertEquals(each[1].toString(), each[3],
					shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.empty_thumnail_mini);
			// All four lists contain exactly A and B. These lists have no header row, so row 1
			// below is Song B.
			assertRows(list.recyclerView, "Song A", "Song B");

			row(list.recyclerView, 1).performClick();
			assertEquals(200, shadowOf(list).getResultCode());
			Intent played = shadowOf(list).getResultIntent();
			assertPlays(played, b, 1, a, b);

			// The library hands the list on to its own caller.
			shadowOf(library).receiveResult(request, 200, played);
			assertTrue(library.isFinishing());
			assertEquals(200, shadowOf(library).getResultCode());
			assertPlays(shadowOf(library).getResultIntent(), b, 1, a, b);
		}
	}

	@Test
	public void playlistOpensInPlayOrderAndRemoveTakesASongOut() {
		// Song A is written twice so that removal of duplicates can be checked.
		new Utilities().writePlaylist(app, "Mix", ids(c, a, a), false);
		PlayListActivity library = open(PlayListActivity.class, null);
		// Row 3 is the first playlist after the three fixed lists.
		row(tab(library, 0, Tab1.class), 3).performClick();
		PlaylistSongList list = open(PlaylistSongList.class, shadowOf(library).getNextStartedActivityForResult().intent);
		assertEquals("Mix", ((TextView) list.findViewById(R.id.songListTitle)).getText().toString());
		// Songs come in play order, and the duplicate is kept.
		assertRows(list.recyclerView, "Song C", "Song A", "Song A");

		// Song A is there twice; removing one row takes both out
		pickFromMenu(row(list.recyclerView, 1), R.id.playlist_in_remove);
		assertRows(list.recyclerView, "Song C");
		assertEquals(Arrays.asList(c), members("Mix"));
		list.findViewById(R.id.fab).performClick(); // plays all
		assertPlays(shadowOf(list).getResultIntent(), c, 0, c);

		// The fixed lists: recently added newest first; most played and top rated from the app's
		// own tables.
		int[][] added = {{a, 3000}, {b, 1000}, {c, 2000}};
		// Dates added of 3000 for A, 2000 for C and 1000 for B make "newest first" give A, C, B.
		for (int[] song : added) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATE_ADDED, song[1]);
			app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
					MediaStore.Audio.Media._ID + "=?", new String[]{"" + song[0]});
		}
		// Table 0 gets only B and table 1 gets only C. The fixed rows below expect most played to
		// show B and top rated to show C. Table 1 is the one MainActivityTest reads star counts
		// from.
		new SQLControls().insertLine(app, 0, new String[]{"" + b, "Song B", "Ann", "1:02"});
		new SQLControls().insertLine(app, 1, new String[]{"" + c, "Song C", "Cole", "1:03", "4"});
		String[][] fixed = {{"Song A", "Song C", "Song B"}, {"Song B"}, {"Song C"}};
		for (int i = 0; i < 3; i++) {
			// A fresh library is opened for each fixed list, at rows 0, 1 and 2.
			library = open(PlayListActivity.class, null);
			row(tab(library, 0, Tab1.class), i).performClick();
			list = open(PlaylistSongList.class, shadowOf(library).getNextStartedActivityForResult().intent);
			assertRows(list.recyclerView, fixed[i]);
		}
	}

	@Test
	public void createPlaylistFromPickedSongsOrToastWhenNonePicked() {
		PlayListActivity library = open(PlayListActivity.class, null);
		shadowOf(library).clickMenuItem(R.id.action_new_playlist);
		Intent request = shadowOf(library).getNextStartedActivityForResult().intent;
		CreatePlayList create = open(CreatePlayList.class, request);

		// Saving with nothing picked shows a toast and keeps the screen open.
		create.findViewById(R.id.CreateNewSave).performClick();
		assertEquals(app.getString(R.string.select_one_song), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		// Positions 0 and 2 are Song A and Song C, and they are stored in that order.
		pick(create, 0);
		pick(create, 2);
		create.findViewById(R.id.CreateNewSave).performClick();
		answer("Road", DialogInterface.BUTTON_POSITIVE);
		assertTrue(create.isFinishing());
		assertEquals(Arrays.asList(a, c), members("Road"));
		// the open Playlists tab shows it at once
		shadowOf(library).receiveResult(request, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertEquals("Road", rows(tab(library, 0, Tab1.class)).get(3));
	}

	@Test
	public void renameAndDeleteAPlaylistInTab1() {
		new Utilities().writePlaylist(app, "Mix", ids(a), false);
		PlayListActivity library = open(PlayListActivity.class, null);
		RecyclerView playlists = tab(library, 0, Tab1.class);

		pickFromMenu(row(playlists, 3), R.id.playlist_rename);
		answer("Road", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Road", rows(playlists).get(3));
		assertEquals(Arrays.asList(a), members("Road"));

		pickFromMenu(row(playlists, 3), R.id.playlist_delete);
		answer(null, DialogInterface.BUTTON_POSITIVE);
		// Only the three fixed lists remain, and the playlist row is gone from MediaStore, so
		// playlistId returns -1.
		assertEquals(3, rows(playlists).size());
		assertEquals(-1, playlistId("Road"));
	}

	@Test
	public void playlistEditAddsThePickedSongs() {
		new Utilities().writePlaylist(app, "Mix", ids(a), false);
		PlayListActivity library = open(PlayListActivity.class, null);
		pickFromMenu(row(tab(library, 0, Tab1.class), 3), R.id.playlist_edit);
		Intent request = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(PlaylistEdit.class.getName(), request.getComponent().getClassName());

		PlaylistEdit edit = open(PlaylistEdit.class, request);
		// Positions 1 and 2 are B and C, and they are added after the existing A.
		pick(edit, 1);
		pick(edit, 2);
		edit.findViewById(R.id.createNewImageButton1).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Arrays.asList(a, b, c), members("Mix"));
	}

	@Test
	public void addToPlaylistAddsOneSong() {
		new Utilities().writePlaylist(app, "Mix", ids(a), false);
		AlbumSongList list = openAlbum();
		// Row 1 of First Album is Song B. AddToPlaylist is started without waiting for a result,
		// hence getNextStartedActivity.
		pickFromMenu(row(list.recyclerView, 1), R.id.song_list_add_playlist);
		Intent request = shadowOf(list).getNextStartedActivity();

		AddToPlaylist add = Robolectric.buildActivity(AddToPlaylist.class, request).setup().get();
		ListView playlists = add.getListView();
		assertEquals("Mix", playlists.getAdapter().getItem(0));
		shadowOf(playlists).performItemClick(0);
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList(a, b), members("Mix"));
	}

	@Test
	public void queueShowsThePlayListFileAndSavesItAsAPlaylist() {
		// Two queue entries in the file's "&_&=#" form, C before A.
		new Utilities().writeToFile(app, new ArrayList<String>(Arrays.asList(
				c + "&_&=#Song C&_&=#Cole&_&=#1:03", a + "&_&=#Song A&_&=#Ann&_&=#1:01")));
		QueuedSongList queue = open(QueuedSongList.class, null);
		assertEquals(app.getString(R.string.cur_queue), ((TextView) queue.findViewById(R.id.songListTitle)).getText().toString());
		assertRows(queue.recyclerView, "Song C", "Song A");

		// On the queue screen the fab asks for a name and saves the queue, whereas on a playlist
		// screen it plays all.
		queue.findViewById(R.id.fab).performClick();
		answer("Saved queue", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(c, a), members("Saved queue"));
	}

	@Test
	public void songMenuDeleteRemovesTheSongAndItsRow() {
		AlbumSongList list = openAlbum();
		// Row 0 of First Album is Song A. Its file, its MediaStore row and its list row must all
		// go.
		pickFromMenu(row(list.recyclerView, 0), R.id.song_list_delete);
		answer(null, DialogInterface.BUTTON_POSITIVE);

		assertFalse(songA.exists());
		assertEquals(-1, songId("Song A"));
		assertRows(list.recyclerView, "Song B");
		// The lists behind the rows moved with them: the tap plays Song B alone.
		row(list.recyclerView, 0).performClick();
		assertPlays(shadowOf(list).getResultIntent(), b, 0, b);
	}

	// ---------------------------------------------------------------- helpers

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the lifecycle up to resumed, and idling then lets work posted during start-up
		// finish.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		device.idle();
		return activity;
	}

	private AlbumSongList openAlbum() {
		PlayListActivity library = open(PlayListActivity.class, null);
		// Albums sort First before Second, so row 0 opens First Album.
		row(tab(library, 3, Tab4Grid.class), 0).performClick();
		return open(AlbumSongList.class, shadowOf(library).getNextStartedActivityForResult().intent);
	}

	/** Selects the tab and returns the list of its fragment. */
	private RecyclerView tab(PlayListActivity library, int position, Class<? extends Fragment> type) {
		((TabLayout) library.findViewById(R.id.tabs)).getTabAt(position).select();
		device.idle();
		Fragment fragment = library.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		assertTrue(String.valueOf(fragment), type.isInstance(fragment));
		// Each tab fragment's root view is its RecyclerView.
		return (RecyclerView) fragment.getView();
	}

	private View row(RecyclerView list, int position) {
		// Only laid-out rows have a holder; a position off screen, or -1 from a missing title,
		// gives null here and a NullPointerException.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private View row(RecyclerView list, String title) {
		return row(list, rows(list).indexOf(title));
	}

	/** The title of each row (song title, header letter, playlist, album, folder, artist or genre). */
	private List<String> rows(RecyclerView list) {
		// The first of these views present in a row gives its title. A row holding none of them
		// adds nothing, which would shift the positions of later titles.
		int[] titleIds = {R.id.playlistSongTitle, R.id.textSeparator, R.id.tab4HeadTxt1, R.id.grid_text1,
				R.id.tab3HeadTxt1, R.id.tab5HeadTxt1};
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			for (int id : titleIds) {
				TextView title = (TextView) row(list, i).findViewById(id);
				if (title != null) {
					titles.add(title.getText().toString());
					break;
				}
			}
		}
		return titles;
	}

	private void assertRows(RecyclerView list, String... expected) {
		assertEquals(Arrays.asList(expected), rows(list));
	}

	/** Long-presses the row and picks the item of the context menu it opens. */
	private void pickFromMenu(View row, int itemId) {
		assertTrue(row.performLongClick());
		device.idle();
		// Context menus show as platform AlertDialogs, while answer uses the support AlertDialog.
		ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Items are matched by id rather than position, so this works in any menu order.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				shadowOf(items).performItemClick(i);
				device.idle();
				return;
			}
		}
		throw new AssertionError("no such item in the menu");
	}

	/** Types the text (when given) into the latest dialog's field and presses its button. */
	private void answer(String text, int button) {
		// Idling first lets the dialog that the previous click posted appear.
		device.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (text != null) {
			((EditText) dialog.findViewById(R.id.save_playlist_name)).setText(text);
		}
		dialog.getButton(button).performClick();
		device.idle();
	}

	private void pick(CreatePlayList create, int position) {
		ListView songs = create.mainListViewPLCreate;
		// A new row view is built for the position and its check box clicked; the adapter holds
		// the picked state. PlaylistEdit is passed here too, as a CreatePlayList.
		songs.getAdapter().getView(position, null, songs).findViewById(R.id.select_item_check).performClick();
	}

	private void assertPlays(Intent data, int songId, int index, Integer... list) {
		assertEquals(songId, data.getIntExtra("songIndex", -1));
		assertEquals(index, data.getIntExtra("songListIndex", -1));
		assertEquals(Arrays.asList(list), data.getSerializableExtra("songList"));
	}

	private ArrayList<String> ids(int... songs) {
		ArrayList<String> list = new ArrayList<String>();
		for (int song : songs) {
			list.add("" + song);
		}
		return list;
	}

	private int songId(String title) {
		// songId returns -1 when no song has that title, as the delete test uses.
		return (int) single(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE + "=?", title);
	}

	private long playlistId(String name) {
		return single(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME + "=?", name);
	}

	private long single(Uri uri, String column, String where, String value) {
		Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, where, new String[]{value}, null);
		try {
			// Only the first match is read, and -1 stands for none.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private List<Integer> members(String playlist) {
		ContentResolver resolver = app.getContentResolver();
		// Members are read in PLAY_ORDER, so the list compares against the expected order,
		// duplicates included.
		Cursor cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId(playlist)),
				new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		List<Integer> ids = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		return ids;
	}
}
