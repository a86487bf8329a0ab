/*
 * Exercises ProMusicPlayerMainService as a playback engine over a three-song library: queue
 * navigation with wrap-around, shuffle tables, completion with repeat and play counts, the queue
 * surviving a service restart, audio-focus handling, the sleep timer, and saved equaliser and
 * bass-boost settings. setUp writes Alpha, Bravo and Charlie into a temporary folder, scans them,
 * reads their ids in title order and starts the service, so every test begins with a running
 * service and no queue set by the test. play mimics the player screen, and finishSong moves the
 * main looper's clock past the end of the current song. file and playing compare the shadow
 * MediaPlayer's data source with a file in the folder.
 */
package com.dravenor.proMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.provider.MediaStore;

import com.dravenor.TestSongs;
import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayerCus.MediaPlayerCentral;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    @Rule public final device.Device device = new device.Device();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ProMusicPlayerMainService service;
    /** Song ids of Alpha, Bravo, Charlie (in title order). */
    private ArrayList<Integer> ids;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSongs.make(folder.getRoot(), "a.mp3", "Alpha", "Ann", "First", "Rock", 3, false);
        TestSongs.make(folder.getRoot(), "b.mp3", "Bravo", "Bob", "Second", "Jazz", 3, false);
        TestSongs.make(folder.getRoot(), "c.mp3", "Charlie", "Cid", "Third", "Pop", 3, false);
        device.scan(folder.getRoot());
        ids = songIds(app);
        service = startService();
    }

    /**
     * Queries the external audio MediaStore for ids sorted by title, so index 0 is always Alpha.
     * It is static so NotificationAndMediaButtonTest can build its id list the same way.
     */
    static ArrayList<Integer> songIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, null, null, MediaStore.Audio.Media.TITLE);
        while (c.moveToNext()) ids.add(c.getInt(0));
        c.close();
        return ids;
    }

    /**
     * Starts the service by intent and returns the instance the device rule reports. After a stop,
     * the restart test expects this to be a new object.
     */
    private ProMusicPlayerMainService startService() {
        app.startService(new Intent(app, ProMusicPlayerMainService.class));
        return device.service();
    }

    /** What the player screen does with a list chosen in the library: queue it and play one song. */
    private void play(int index) {
        // Queues a copy so nothing the service does to its queue can change ids. setSongByID takes
        // both the id and its index in that queue.
        service.setSongList(new ArrayList<Integer>(ids));
        service.setSongByID(ids.get(index), index);
        service.playIt();
        device.idle();
    }

    private void finishSong() {
        // Advances the main looper's clock by the song's duration plus 100 ms, so the shadow
        // player reaches its end and the completion handling runs. The idle that follows runs
        // anything the completion posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getMediaPlayer().getDuration() + 100));
        device.idle();
    }

    private DataSource file(String name) {
        // Builds a Robolectric DataSource from the file's path in the temporary folder, so it
        // compares equal to the data source the player was given.
        return DataSource.toDataSource(new File(folder.getRoot(), name).getPath());
    }

    private DataSource playing() {
        return shadowOf(service.getMediaPlayer()).getDataSource();
    }

    @Test
    public void playsTheQueueAndNextAndPreviousWrapAtBothEnds() {
        play(0);
        assertTrue(service.isPlaying());
        assertEquals(file("a.mp3"), playing());

        // Previous from index 0 wraps to the last song, Charlie at index 2. Next from index 2 then
        // wraps back to index 0.
        service.playPrevious();
        assertEquals((int) ids.get(2), service.getCurrentSongID());
        assertEquals(file("c.mp3"), playing());
        service.playNext();
        assertEquals(0, service.getCurrentSongIndex());
        service.playNext();
        assertEquals((int) ids.get(1), service.getCurrentSongID());
        assertTrue(service.isPlaying());

        // a song whose file is gone says so and is not started
        assertTrue(new File(folder.getRoot(), "c.mp3").delete());
        service.playNext();
        assertEquals(app.getString(R.string.song_not_prepared), ShadowToast.getTextOfLatestToast());
        assertFalse(service.isPlaying());
    }

    @Test
    public void nextKeepsAPausedPlayerPaused_andAnEmptyQueueIsFilledFromTheLibrary() {
        // No queue was set, so next fills the queue with the whole library (3 songs) and picks one
        // of them. Because nothing was playing, it stays paused at position 0.
        service.playNext();
        assertEquals(ids.size(), service.getSongListSize());
        assertTrue(ids.contains(service.getCurrentSongID()));
        assertFalse(service.isPlaying());
        assertEquals(0, service.getMediaPlayer().getCurrentPosition());
    }

    @Test
    public void shufflePlaysTheSongsThatItsTableNames() {
        play(0);
        service.setShuffle(true);
        // getSong(1) returns, as a string, the song after the current one. With shuffle on and no
        // table yet, it builds one first, so the answer must still be a library id.
        assertTrue(ids.contains(Integer.valueOf(service.getSong(1)))); // builds the table it lacks
        service.createShuffleList();

        // On a fresh table, getSong(1) and getSong(-1) predict what playNext and playPrevious
        // choose. The ids are compared as strings because getSong returns strings.
        String next = service.getSong(1);
        service.playNext();
        assertEquals(next, "" + service.getCurrentSongID());
        String previous = service.getSong(-1);
        service.playPrevious();
        assertEquals(previous, "" + service.getCurrentSongID());
        assertTrue(service.isPlaying());

        // a cycle of next plays each song of the queue once, in each table that shuffle builds
        for (int table = 0; table < 10; table++) {
            service.createShuffleList();
            HashSet<Integer> played = new HashSet<Integer>();
            for (int i = 0; i < ids.size(); i++) {
                service.playNext();
                played.add(service.getCurrentSongID());
            }
            assertEquals(new HashSet<Integer>(ids), played);
        }

        // a shuffled song's end names the song now playing in the notification
        device.idle();
        // A completion while shuffled must put the new song's title in the notification. The title
        // array has the same title order as ids, so the current id's index picks its title.
        finishSong();
        assertEquals(new String[] {"Alpha", "Bravo", "Charlie"}[ids.indexOf(service.getCurrentSongID())],
                NotificationAndMediaButtonTest.notificationTitle(app, service));
    }

    @Test
    public void completionPlaysTheNextSongAndCountsTheFinishedOneAsMostPlayed() {
        play(0);
        // After Alpha finishes, Bravo plays, and readAllData(app, 0) holds exactly one row for
        // Alpha: its id in column 0, its title in column 1 and 1 in column 4.
        finishSong();

        assertEquals((int) ids.get(1), service.getCurrentSongID());
        assertTrue(service.isPlaying());
        Cursor c = new SQLControls().readAllData(app, 0);
        assertTrue(c.moveToFirst());
        assertEquals((int) ids.get(0), c.getInt(0));
        assertEquals("Alpha", c.getString(1));
        assertEquals(1, c.getInt(4));
        assertFalse(c.moveToNext());
        c.close();
    }

    @Test
    public void repeatReplaysTheSameSongAndCountsAgain_andTheLastSongWrapsToTheFirst() {
        play(0);
        // With repeat on, each completion replays the same song and adds to its count, so two
        // completions of Alpha give numberOfStars 2.
        service.setRepeat(true);
        finishSong();
        assertEquals((int) ids.get(0), service.getCurrentSongID());
        assertTrue(service.isPlaying());
        finishSong();
        assertEquals(2, new SQLControls().numberOfStars(app, 0, ids.get(0)));

        service.setRepeat(false);
        // With repeat off, the end of Charlie, the last song, wraps to Alpha and counts Charlie
        // once.
        play(2);
        finishSong();
        assertEquals((int) ids.get(0), service.getCurrentSongID());
        assertEquals(1, new SQLControls().numberOfStars(app, 0, ids.get(2)));
    }

    @Test
    public void queueIndexAndPositionAreSavedAndRestoredByANewService() {
        play(1);
        // The seek and pause happen before the stop. The new service must then restore the queue,
        // index 1, the song and 1500 ms, and stay paused.
        service.seekToPosition(1500);
        service.pauseIt();
        device.idle();
        app.stopService(new Intent(app, ProMusicPlayerMainService.class));
        device.idle();

        ProMusicPlayerMainService restarted = startService();
        assertNotSame(service, restarted);
        assertEquals(ids, restarted.getSongList());
        assertEquals(1, restarted.getCurrentSongIndex());
        assertEquals((int) ids.get(1), restarted.getCurrentSongID());
        assertEquals(1500, restarted.getMediaPlayer().getCurrentPosition());
        assertFalse(restarted.isPlaying());
    }

    private AudioManager.OnAudioFocusChangeListener focusListener() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Robolectric's AudioManager shadow records the last focus request. Calling that request's
        // listener stands in for the system reporting a focus change.
        return shadowOf(am).getLastAudioFocusRequest().listener;
    }

    @Test
    public void losingAudioFocusPausesAndRegainingItResumes() {
        play(0);
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        // Losing focus pauses playback and releases the wake lock. Regaining focus resumes the
        // same song and holds the lock again.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals((int) ids.get(0), service.getCurrentSongID());
    }

    @Test
    public void duckingLowersTheVolumeUntilFocusReturns_andADeniedRequestDoesNotPlay() {
        play(0);
        MediaPlayer player = service.getMediaPlayer();
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duckable transient loss lowers the left volume to 0.1 while playback continues. Gain
        // then restores it to 1.
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0.001f);
        assertTrue(service.isPlaying());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);

        service.pauseIt();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The next focus request is made to fail, so playIt must not start the player.
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service.playIt();
        assertFalse(service.isPlaying());
    }

    @Test
    public void sleepTimerFadesOutAndPauses() throws InterruptedException {
        play(0);
        // 30 * 60 * 1000 is 1,800,000 ms. The test forces the end with invokeFinish rather than
        // waiting that long.
        service.startTimer(30 * 60 * 1000);
        device.idle();
        shadowOf(service.pt).invokeFinish();

        MediaPlayer player = service.getMediaPlayer();
        // Polls in real time, up to 200 × 50 ms = 10 s, until the player has stopped and its
        // volume is back to 1. The loop exits early once both conditions hold.
        for (int i = 0; i < 200 && (service.isPlaying() || shadowOf(player).getLeftVolume() < 1f); i++) {
            Thread.sleep(50);
        }
        device.idle();
        assertFalse(service.isPlaying());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
        // After the fade the time stamp is cleared to "" and the toast timer_paused is the latest
        // one shown.
        assertEquals("", service.getTimeStamp());
        assertEquals(app.getString(R.string.timer_paused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerTicksShowTheTimeLeft_andItsEndDoesNothingWhilePaused() {
        play(0);
        service.startTimer(30 * 60 * 1000);
        // A tick reporting 90,000 ms left shows as 0 hours and 2 minutes, so 1.5 minutes is
        // displayed as 2.
        shadowOf(service.pt).invokeTick(90 * 1000);
        String shown = "0" + app.getString(R.string.hour) + " 2" + app.getString(R.string.min);
        assertEquals(shown, service.getTimeStamp());

        service.pauseIt();
        // An end that arrives while paused changes nothing: the time stamp keeps its last text and
        // no toast appears.
        shadowOf(service.pt).invokeFinish();
        assertEquals(shown, service.getTimeStamp());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void savedEqualiserAndBassBoostAreAppliedOnPlay() {
        // Robolectric's equaliser has no presets, so saved id 0 (= the preset count) picks the manual bands.
        app.getSharedPreferences("com.anyplayer.saveBass", Context.MODE_PRIVATE).edit()
                .putInt("com.anyplayer.equaliser_switch_status", 1)
                .putInt("com.anyplayer.equaliserID", 0)
                .putString("com.anyplayer.equaliser_man_settings", "300:0:-200:0:500")
                .putInt("com.anyplayer.bass_switch_status", 1)
                .putInt("com.anyplayer.bass_level", 600)
                .commit();
        // The manual setting lists band levels joined by colons, one per band in order. So band 0
        // gets 300, band 2 gets -200 and band 4 gets 500, and the bass level 600 comes back as the
        // rounded strength.
        play(0);

        // MediaPlayerCentral hands out the one shared equaliser and bass boost of the player's session.
        Equalizer equalizer = new MediaPlayerCentral().getEqualiser(app);
        BassBoost bassBoost = new MediaPlayerCentral().getBassBoost(app);
        assertTrue(equalizer.getEnabled());
        assertEquals(300, equalizer.getBandLevel((short) 0));
        assertEquals(-200, equalizer.getBandLevel((short) 2));
        assertEquals(500, equalizer.getBandLevel((short) 4));
        assertTrue(bassBoost.getEnabled());
        assertEquals(600, bassBoost.getRoundedStrength());

        // A new player releases the old one, and each effect is made anew for the new session.
        MediaPlayer old = service.getMediaPlayer();
        MediaPlayerCentral central = new MediaPlayerCentral();
        // A separately constructed MediaPlayerCentral still reaches the player the service was
        // using. This shows the player and its effects live in state shared between instances.
        central.createMediaPlayer(app);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertNotSame(equalizer, central.getEqualiser(app));
        assertNotSame(bassBoost, central.getBassBoost(app));
    }
}
