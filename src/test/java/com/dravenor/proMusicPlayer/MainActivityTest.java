/*
 * Tests MainActivity, the player screen, together with ProMusicPlayerMainService, the service that
 * device.service() returns. start() scans three songs and saves a queue of Alpha, Beta, Gamma at
 * Beta in shared preferences before building the activity, so every test begins with Beta current.
 * Tests then click controls, deliver activity results or pick from menu dialogs, and check both
 * the screen's text views and the service's state.
 */
package com.dravenor.proMusicPlayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule public final device.Device device = new device.Device();
	@Rule public final TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	/** ids of Alpha, Beta, Gamma (by title) */
	private int[] ids = new int[3];
	/**
	 * Kept so the settings test can get the recreated activity and destroy it afterwards.
	 */
	private ActivityController<MainActivity> controller;

	/** Three songs, the service's saved queue Alpha, Beta, Gamma at Beta, and the player screen. */
	private MainActivity start() throws Exception {
		File dir = folder.newFolder("music");
		// Lengths of 5, 6 and 7 s make Beta show "0:06".
		TestSongs.make(dir, "a.mp3", "Alpha Song", "Ann", "First", "Pop", 5, true);
		TestSongs.make(dir, "b.mp3", "Beta Song", "Bob", "Second", "Rock", 6, false);
		TestSongs.make(dir, "c.mp3", "Gamma Song", "Cy", "Third", "Jazz", 7, true);
		device.scan(dir);
		// Sorting by title puts Alpha, Beta and Gamma into ids[0], ids[1] and ids[2].
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media._ID}, null, null, MediaStore.Audio.Media.TITLE);
		for (int i = 0; c.moveToNext(); i++)
			ids[i] = c.getInt(0);
		c.close();
		// The saved list is the three ids joined by colons, and the saved index 1 is Beta's
		// position in it.
		context.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putInt("com.anyplayer.songId", ids[1])
				.putString("com.anyplayer.songList", ids[0] + ":" + ids[1] + ":" + ids[2])
				.putInt("com.anyplayer.songIdIndex", 1).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		device.idle();
		return controller.get();
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		device.idle();
	}

	@Test
	public void showsTheCurrentSongAndItsControlsDriveTheService() throws Exception {
		MainActivity activity = start();
		ProMusicPlayerMainService service = device.service();
		assertEquals("Beta Song", text(activity, R.id.main_title));
		assertEquals("Bob", text(activity, R.id.main_artist));
		assertEquals("0:06", text(activity, R.id.main_total));

		click(activity, R.id.main_play_pause);
		assertTrue(service.isPlaying());
		// From Beta, next goes to Gamma; two presses of previous then go back through Beta to
		// Alpha.
		click(activity, R.id.main_next);
		assertEquals(ids[2], service.getCurrentSongID());
		assertTrue(service.isPlaying());
		assertEquals("Gamma Song", text(activity, R.id.main_title));
		click(activity, R.id.main_previous);
		click(activity, R.id.main_previous);
		assertEquals(ids[0], service.getCurrentSongID());
		assertEquals("Alpha Song", text(activity, R.id.main_title));
		click(activity, R.id.main_play_pause);
		assertFalse(service.isPlaying());

		click(activity, R.id.main_shuffle);
		click(activity, R.id.main_repeat);
		assertTrue(service.getShuffle() && service.getRepeat());
		// A mode that is on shows at full alpha; turning repeat off dims its button.
		assertEquals(1f, activity.findViewById(R.id.main_shuffle).getAlpha(), 0f);
		click(activity, R.id.main_repeat);
		assertFalse(service.getRepeat());
		assertTrue(activity.findViewById(R.id.main_repeat).getAlpha() < 1f);
	}

	@Test
	public void aListsResultPlaysTheChosenSongOfTheChosenList() throws Exception {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_library);
		Intent library = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayListActivity.class.getName(), library.getComponent().getClassName());

		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(ids[0]);
		list.add(ids[2]);
		// songIndex carries the song id and songListIndex its position, 1, in the two-song list.
		Intent result = new Intent().putExtra("songIndex", ids[2]).putExtra("songList", list).putExtra("songListIndex", 1);
		shadowOf(activity).receiveResult(library, 200, result);
		device.idle();

		ProMusicPlayerMainService service = device.service();
		assertEquals(ids[2], service.getCurrentSongID());
		assertEquals(list, service.getSongList());
		assertTrue(service.isPlaying());
		assertEquals("Gamma Song", text(activity, R.id.main_title));
		assertEquals("Gamma Song", NotificationAndMediaButtonTest.notificationTitle(context, service));
	}

	@Test
	public void newSettingsRestartTheScreen_onlyLeavingItStopsTheIdleService_andAColdStartShowsTheSavedTheme() throws Exception {
		MainActivity activity = start();
		ProMusicPlayerMainService service = device.service();
		((MyApp) activity.getApplication()).setCoverViewSelection(3);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Result code 400 with restartCode -1 makes the controller hold a new activity, while the
		// same service instance carries on.
		shadowOf(activity).receiveResult(settings, 400, new Intent().putExtra("restartCode", -1));
		device.idle();

		MainActivity restarted = controller.get();
		assertNotSame(activity, restarted);
		assertSame(service, device.service());
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.main_visualizer).getVisibility());
		assertEquals(View.GONE, restarted.findViewById(R.id.main_cover).getVisibility());
		click(restarted, R.id.main_next);
		assertEquals("Gamma Song", text(restarted, R.id.main_title));

		// Destroying the only screen while nothing plays is expected to stop the service.
		controller.pause().stop().destroy();
		assertNull(device.service());

		// the app starts again, in a new process whose MyApp holds the default theme
		context.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
				.putInt("com.anyplayer.playerMainThemeCode", 31).commit();
		((MyApp) context).setThemeCodeMain(20);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		device.idle();
		// The cold start is expected to use the saved theme code rather than the value held by
		// MyApp.
		assertEquals(R.style.EQPageTheme_pink, (int) shadowOf(controller.get()).callGetThemeResId());
	}

	@Test
	public void searchNarrowsTheListAndATapPlaysTheMatch() throws Exception {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.search_list);
		assertEquals(3, list.getAdapter().getCount());

		// matches by title, artist or album; the filter publishes from its own thread
		((EditText) dialog.findViewById(R.id.search_text)).setText("cy");
		// Polls for at most 200 * 10 ms = 2 s, running the main looper each time so results posted
		// from the filter thread are applied. "cy" only matches Gamma's artist Cy.
		for (int i = 0; i < 200 && list.getAdapter().getCount() != 1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());

		// the row's more button opens the song menu; "add to queue" adds the match to the queue
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		list.getChildAt(0).findViewById(R.id.moreOptionsButtonSearch).performClick();
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 6, 0);
		device.idle();
		ProMusicPlayerMainService service = device.service();
		// The queue held three songs, so the added match is the fourth entry, at index 3.
		assertEquals(Integer.valueOf(ids[2]), service.getSongList().get(3));

		// Tapping the match replaces the queue with that one song, rewrites the queue file and
		// closes the search dialog.
		list.performItemClick(null, 0, 0);
		device.idle();
		assertEquals(ids[2], service.getCurrentSongID());
		assertTrue(service.isPlaying());
		assertEquals(1, service.getSongList().size());
		assertTrue(new Utilities().readFromFile(activity).get(0).startsWith(ids[2] + "&_&=#Gamma Song"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sleepTimerShowsItsTimeAndStopClearsIt() throws Exception {
		MainActivity activity = start();
		ProMusicPlayerMainService service = device.service();
		shadowOf(activity).clickMenuItem(R.id.action_timer);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		device.idle();
		String shown = text(activity, R.id.main_timer);
		assertTrue(shown.length() > 0);
		assertEquals(service.getTimeStamp(), shown);

		shadowOf(activity).clickMenuItem(R.id.action_timer);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 0);
		device.idle();
		assertEquals("", text(activity, R.id.main_timer));
	}

	@Test
	public void theRatingIsStoredAndShownAgainForThatSong() throws Exception {
		MainActivity activity = start();
		RatingBar rating = (RatingBar) activity.findViewById(R.id.main_rating);
		rating.setRating(4);
		// The listener is called directly with fromUser true, as for a touch. Four stars are then
		// stored for Beta in table 1.
		rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
		assertEquals(4, new SQLControls().numberOfStars(activity, 1, ids[1]));

		click(activity, R.id.main_next);
		// Gamma has no stars, and going back to Beta loads its 4 again.
		assertEquals(0f, rating.getRating(), 0f);
		click(activity, R.id.main_previous);
		assertEquals(4f, rating.getRating(), 0f);
	}

	@Test
	public void afterThirtyDaysUnpurchasedTheExpireDialogLeadsToPurchase() throws Exception {
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		// An install time 31 days in the past makes start() show the expiry dialog.
		info.firstInstallTime = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
		MainActivity activity = start();
		AlertDialog expire = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(expire.isShowing());
		expire.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.idle();
		Intent purchase = shadowOf(activity).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());

		// no store app answers the buy button
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PurchaseActivity page = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
		page.findViewById(R.id.purchase_buy).performClick();
		assertEquals(context.getString(R.string.purchase_no_store), ShadowToast.getTextOfLatestToast());

		// bought: no dialog
		MainActivity.isPurchased = true;
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// The latest dialog is still the expiry dialog from before, so the purchased start
			// showed none.
			assertSame(expire, ShadowDialog.getLatestDialog());
		} finally {
			MainActivity.isPurchased = false;
		}
	}
}
