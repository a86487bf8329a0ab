/*
 * Checks the three home-screen widget providers through Robolectric's ShadowAppWidgetManager in
 * three cases: a playing service, an empty library, and no running service. placeWidgets creates
 * one widget of each kind and idles so that their first updates land. text reads a view in a
 * widget's rendered layout, and tap clicks one and then idles, so the service's change reaches
 * every widget before the next read.
 */
package com.dravenor.proMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule public final device.Device device = new device.Device();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Widget ids returned by createWidget; each placeWidgets call replaces them.
     */
    private int twoTwo, fourLong, fourFour;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow lets tests create widgets and read the views they inflate.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void placeWidgets() {
        twoTwo = widgets.createWidget(WidgetTwoTwo.class, R.layout.widget_two_two);
        fourLong = widgets.createWidget(WidgetFourLong.class, R.layout.widget_four_long);
        fourFour = widgets.createWidget(WidgetFourFour.class, R.layout.widget_four_four);
        // Lets the providers' updates, and any work they started, finish before the views are
        // read.
        device.idle();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void tap(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        device.idle();
    }

    private ArrayList<Integer> scanTwoSongs() throws Exception {
        TestSongs.make(folder.getRoot(), "a.mp3", "Alpha", "Ann", "First", "Rock", 10, true);
        TestSongs.make(folder.getRoot(), "b.mp3", "Bravo", "Bob", "Second", "Jazz", 10, false);
        device.scan(folder.getRoot());
        // The assertions expect Alpha's id first in this list.
        return PlaybackServiceTest.songIds(app);
    }

    @Test
    public void widgetsShowTheCurrentSongAndTheirButtonsReachTheService() throws Exception {
        ArrayList<Integer> ids = scanTwoSongs();
        app.startService(new Intent(app, ProMusicPlayerMainService.class));
        ProMusicPlayerMainService service = device.service();
        // Queues both songs, selects the first at index 0 and plays it, so the widgets have a
        // current song when they are created.
        service.setSongList(new ArrayList<Integer>(ids));
        service.setSongByID(ids.get(0), 0);
        service.playIt();
        placeWidgets();

        for (int id : new int[] {twoTwo, fourLong, fourFour}) {
            assertEquals("Alpha", text(id, R.id.title));
            assertEquals("Ann", text(id, R.id.artist));
        }
        assertEquals("First", text(fourFour, R.id.album));

        // Each tap goes from one widget to the service, and the resulting change must show on the
        // other widgets too.
        tap(twoTwo, R.id.next);
        assertEquals((int) ids.get(1), service.getCurrentSongID());
        assertEquals("Bravo", text(fourLong, R.id.title));
        tap(fourLong, R.id.previous);
        assertEquals((int) ids.get(0), service.getCurrentSongID());
        tap(fourFour, R.id.play_pause);
        // play_pause pauses the playing song, and the title stays on Alpha.
        assertFalse(service.isPlaying());
        assertEquals("Alpha", text(twoTwo, R.id.title));
    }

    @Test
    public void withAnEmptyLibraryEachWidgetSaysNoSongs() {
        // Nothing was scanned, so each widget says there are no songs and hides its play/pause
        // button.
        placeWidgets();
        for (int id : new int[] {twoTwo, fourLong, fourFour}) {
            assertEquals(app.getString(R.string.no_songs), text(id, R.id.artist));
            assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.play_pause).getVisibility());
        }
    }

    @Test
    public void withoutAServiceWidgetsShowTheSavedSong_orTheAppNameWhenNoneWasSaved() throws Exception {
        ArrayList<Integer> ids = scanTwoSongs();
        placeWidgets();
        // With songs but no saved song and no service, the widget shows the app name and keeps
        // play/pause visible.
        assertEquals(app.getString(R.string.app_name), text(twoTwo, R.id.artist));
        assertEquals(View.VISIBLE, widgets.getViewFor(twoTwo).findViewById(R.id.play_pause).getVisibility());

        // Saves Bravo as the last song under the key the app reads from its preferences file.
        app.getSharedPreferences("com.anyplayertrial.savePreff", 0).edit()
                .putInt("com.anyplayer.songId", ids.get(1)).commit();
        // Placing the widgets again gives new ids whose first update reads the saved song.
        placeWidgets();
        for (int id : new int[] {twoTwo, fourLong, fourFour}) {
            assertEquals("Bravo", text(id, R.id.title));
        }
        // Filling the widgets from the saved song did not start the service.
        assertNull(ProMusicPlayerMainService.sInstance);
    }
}
