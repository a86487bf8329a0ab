/*
 * Drives ProMusicPlayerMainService from outside, the way the status bar and a headset do: by
 * clicking the buttons of the inflated notification and by broadcasting media-button key events to
 * RemoteControlReceiver. Each test writes a two-song library (Alpha, Bravo) into a temporary
 * folder, scans it through the device rule, and reads the song ids in title order. startWithQueue
 * then queues both songs and selects the first. After every tap or press the device is idled
 * before any assertion, so the service has acted on the input. The static helpers also serve
 * PlaybackServiceTest, which reads the notification title.
 */
package com.dravenor.proMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndMediaButtonTest {
    @Rule public final device.Device device = new device.Device();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ArrayList<Integer> ids;
    private ProMusicPlayerMainService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSongs.make(folder.getRoot(), "a.mp3", "Alpha", "Ann", "First", "Rock", 10, false);
        TestSongs.make(folder.getRoot(), "b.mp3", "Bravo", "Bob", "Second", "Jazz", 10, false);
        device.scan(folder.getRoot());
        ids = PlaybackServiceTest.songIds(app);
    }

    private void startWithQueue() {
        app.startService(new Intent(app, ProMusicPlayerMainService.class));
        // The started service is fetched from the device rule rather than constructed, so the
        // tests act on the instance Android started.
        service = device.service();
        // Queues a copy so the service and ids never share one list. setSongByID then selects the
        // first song by its id and its index 0.
        service.setSongList(new ArrayList<Integer>(ids));
        service.setSongByID(ids.get(0), 0);
    }

    /** The notification as the status bar shows it; its title; a tap on one of its buttons. */
    static View notificationView(Context app, ProMusicPlayerMainService service) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's NotificationManager shadow keeps the notification posted under each id.
        // Applying its RemoteViews content view to a fresh FrameLayout gives real views that can
        // be found by id and clicked.
        Notification notification = shadowOf(nm).getNotification(service.NOTIFICATION_ID);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    static String notificationTitle(Context app, ProMusicPlayerMainService service) {
        return ((TextView) notificationView(app, service).findViewById(R.id.noti_title)).getText().toString();
    }

    private void tap(int id) {
        // The notification is inflated anew for every tap, so it reflects the latest one posted,
        // for example the new title after a skip.
        notificationView(app, service).findViewById(id).performClick();
        device.idle();
    }

    @Test
    public void notificationButtonsPlayPauseSkipAndClose() {
        startWithQueue();

        tap(R.id.noti_play_pause);
        assertTrue(service.isPlaying());
        tap(R.id.noti_next);
        assertEquals((int) ids.get(1), service.getCurrentSongID());
        assertEquals("Bravo", notificationTitle(app, service));
        tap(R.id.noti_prev);
        assertEquals((int) ids.get(0), service.getCurrentSongID());
        tap(R.id.noti_play_pause);
        assertFalse(service.isPlaying());

        // Close must both remove the notification under NOTIFICATION_ID and make the service stop
        // itself.
        tap(R.id.noti_close);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(service.NOTIFICATION_ID));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void playOnAFreshServiceTakesASongFromTheLibrary() {
        app.startService(new Intent(app, ProMusicPlayerMainService.class));
        service = device.service();
        tap(R.id.noti_play_pause);
        assertTrue(service.isPlaying());
        assertEquals(ids.size(), service.getSongListSize());
    }

    private void press(int keyCode, int action) {
        // The intent names RemoteControlReceiver explicitly, so only that receiver gets it. The
        // KeyEvent carries both the action (down or up) and the key code.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, RemoteControlReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        app.sendBroadcast(intent);
        device.idle();
    }

    @Test
    public void mediaButtonsReachTheRunningService() {
        startWithQueue();

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        assertTrue(service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN);
        assertEquals((int) ids.get(1), service.getCurrentSongID());
        assertEquals("Bravo", notificationTitle(app, service));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN);
        assertEquals((int) ids.get(0), service.getCurrentSongID());
        // Fast-forward moves the position from 0 to 3000 ms, and rewind brings 3000 back to 0.
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.ACTION_DOWN);
        assertEquals(3000, service.getMediaPlayer().getCurrentPosition());
        press(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.ACTION_DOWN);
        assertEquals(0, service.getMediaPlayer().getCurrentPosition());
        // The headset hook toggles like the play-pause key, so here it pauses the playing song.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        assertFalse(service.isPlaying());
    }

    @Test
    public void keyReleasesAreIgnored_seeksStopAtBothEnds_andNoServiceMeansNothingHappens() {
        // Before any service exists, a key press must not start one, so sInstance stays null.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        assertNull(ProMusicPlayerMainService.sInstance);

        startWithQueue();
        // Key releases (ACTION_UP) are ignored, so play does not start anything.
        press(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_UP);
        assertFalse(service.isPlaying());
        // Previous from index 0 of a two-song queue wraps to index 1, and it starts playback even
        // though nothing was playing.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN);
        assertEquals((int) ids.get(1), service.getCurrentSongID());
        assertTrue(service.isPlaying());

        service.pauseIt();
        int duration = service.getMediaPlayer().getDuration();
        // Seeking to 1000 ms before the end and then fast-forwarding stops at the duration instead
        // of passing it. Rewind from 1000 ms likewise stops at 0 rather than going negative.
        service.seekToPosition(duration - 1000);
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.ACTION_DOWN);
        assertEquals(duration, service.getMediaPlayer().getCurrentPosition());
        service.seekToPosition(1000);
        press(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.ACTION_DOWN);
        assertEquals(0, service.getMediaPlayer().getCurrentPosition());
    }
}
