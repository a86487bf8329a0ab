/*
 * Tests two prompts kept in the app's shared preferences. One is the play button's expiry and
 * unlock dialogs, driven by launch_count_expire. The other is AppRater's rate dialog, driven by
 * launch_count and date_firstlaunch. Each test writes the counters directly, calls the code as the
 * screen would on a bare AppCompatActivity built in setUp, and reads the latest dialog. tearDown
 * resets the static purchase flag, which would otherwise carry into later tests.
 */
package com.dravenor.proMusicPlayerCus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayer.MainActivity;
import com.dravenor.proMusicPlayer.ProMusicPlayerMainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    @Rule public final device.Device device = new device.Device();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    /**
     * Hosts the dialogs and records the activities they start.
     */
    private AppCompatActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.anyplayertrial.savePreff", 0);
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Static, so a test that sets it would otherwise leave it set for every later test in the
        // run.
        MainActivity.isPurchased = false;
    }

    private ProMusicPlayerMainService startPlayer() throws Exception {
        // One song is enough for the service to have something to play.
        TestSongs.make(folder.getRoot(), "a.mp3", "Alpha", "Ann", "First", "Rock", 10, false);
        device.scan(folder.getRoot());
        app.startService(new Intent(app, ProMusicPlayerMainService.class));
        return device.service();
    }

    /** The player screen's play button. */
    private void pressPlay() {
        // Toggles playback unless a prompt intervenes; idle lets the service act on it.
        new PlayerExpireMsg().showExpireMessage(0, screen);
        device.idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title(AlertDialog dialog) {
        // The dialogs are appcompat ones, so their title is under the appcompat alertTitle id.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void playTogglesButCall16Of25ShowsTheExpiryNagAndCall25TheUnlockPrompt() throws Exception {
        ProMusicPlayerMainService service = startPlayer();
        // With no counter stored, a press only starts playing.
        pressPlay();
        assertTrue(service.isPlaying());
        assertNull(dialog());

        // With 15 stored, this press is call 16: the expiry nag appears while the song still
        // plays, and its positive button pauses it.
        prefs.edit().putLong("launch_count_expire", 15).commit();
        pressPlay();
        assertEquals(app.getString(R.string.msg_expire_head), title(dialog()));
        assertTrue(service.isPlaying());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle();
        assertFalse(service.isPlaying());

        // With 24 stored, this press is call 25: the unlock prompt appears and holds playback
        // until its positive button, and the counter is left at 25.
        prefs.edit().putLong("launch_count_expire", 24).commit();
        pressPlay();
        assertEquals(app.getString(R.string.unl_ads_head), title(dialog()));
        assertFalse(service.isPlaying());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle();
        assertTrue(service.isPlaying());
        assertEquals(25, prefs.getLong("launch_count_expire", 0));
    }

    @Test
    public void whenPurchasedPlayOnlyToggles() throws Exception {
        ProMusicPlayerMainService service = startPlayer();
        // When purchased, no dialog appears and the counter stays at 15, so it is not counted.
        MainActivity.isPurchased = true;
        prefs.edit().putLong("launch_count_expire", 15).commit();
        pressPlay();
        assertTrue(service.isPlaying());
        assertNull(dialog());
        assertEquals(15, prefs.getLong("launch_count_expire", 0));
    }

    private void launchApp(long launchesBefore, long firstLaunchDaysAgo) {
        // Writes the launch count before this launch and a first-launch time n days back, at 24 *
        // 60 * 60 * 1000 ms per day, computed in long.
        prefs.edit().putLong("launch_count", launchesBefore)
                .putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchDaysAgo * 24 * 60 * 60 * 1000).commit();
        new AppRater().app_launched(screen);
    }

    @Test
    public void rateDialogComesEvery20LaunchesOnceThreeDaysHavePassed_andRateOpensTheStore() {
        // 19 before makes this launch the 20th, and 4 days is past the three-day wait, so the rate
        // dialog shows.
        launchApp(19, 4);
        // The title is Rate_line1, a space, then the app name.
        assertEquals(app.getString(R.string.Rate_line1) + " " + app.getString(R.string.app_name), title(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravenor.pro.music.player", store.getDataString());
    }

    @Test
    public void rateDialogWaitsForThreeDays_andNoThanksStopsIt() {
        // At 2 days the dialog is held back, but the launch is still counted (19 to 20).
        launchApp(19, 2);
        assertNull(dialog());
        assertEquals(20, prefs.getLong("launch_count", 0));

        // 39 before makes the 40th launch, with the wait over.
        launchApp(39, 4);
        AlertDialog rate = dialog();
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.idle();
        // After "No thanks" a launch neither counts (still 40) nor shows a new dialog (the latest
        // is the same one).
        new AppRater().app_launched(screen);
        assertEquals(40, prefs.getLong("launch_count", 0));
        assertSame(rate, dialog());
    }
}
