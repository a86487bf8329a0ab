/*
 * Opens SettingsActivity through Robolectric and checks several things. Each choice must be
 * written to the "com.anyplayertrial.savePreff" preferences and mirrored in MyApp. The test also
 * covers how apply and back end the screen, and that the guided tour shows only on the first
 * visit. changeEverything makes one change per control, so both the stored values and the
 * back-button dialog come into play. Outcomes are read from the activity's shadow: its finishing
 * state, result code and result intent.
 */
package com.dravenor.proMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.dravenor.pro.music.player.R;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule public final device.Device device = new device.Device();

    private MyApp app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.anyplayertrial.savePreff", 0);
    }

    private SettingsActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle then runs anything the screen posted before the test touches it.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        device.idle();
        return controller.get();
    }

    private void choose(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idles so the effects of the new selection have run before the caller reads preferences
        // or MyApp.
        device.idle();
    }

    /** Makes one choice of each kind (English is the only language): pink, white lists, visualizer cover, list albums. */
    private void changeEverything(SettingsActivity activity) {
        activity.findViewById(R.id.selectThemePink).performClick();
        choose(activity, R.id.playlist_theme_select_spinner, 1);
        choose(activity, R.id.coverview_select_spinner, 2);
        choose(activity, R.id.albumview_select_spinner, 1);
    }

    private AlertDialog backDialog(SettingsActivity activity) {
        activity.onBackPressed();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachChoiceIsStoredAndAppliedAndApplyAsksForARestart() {
        SettingsActivity activity = open();
        changeEverything(activity);

        // Pink with list theme 1 stores 31: main theme 3 in the tens digit and list theme 1 in the
        // units, matching getMainTheme and getPlayListTheme.
        assertEquals(31, prefs.getInt("com.anyplayer.playerMainThemeCode", 0));
        assertEquals(3, app.getMainTheme());
        assertEquals(1, app.getPlayListTheme());
        // The cover spinner's position 2 is stored as 3 and the album spinner's position 1 as 2,
        // one above the position each time. The language index is stored as 0 although the test
        // never changes the language.
        assertEquals(3, prefs.getInt("com.anyplayer.playerMainCoverView", 0));
        assertEquals(3, app.getCoverViewSelection());
        assertEquals(2, prefs.getInt("com.anyplayer.albumViewSelectionCode", 0));
        assertEquals(2, app.getAlbumViewSelection());
        assertEquals(0, prefs.getInt("com.anyplayer.languageCodePaidIndex", -1));

        // Apply finishes the screen with result code 400. The getIntExtra default is 0, so reading
        // -1 proves restartCode was put in the result intent.
        activity.findViewById(R.id.restartPlayerButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(400, shadowOf(activity).getResultCode());
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("restartCode", 0));
    }

    @Test
    public void backAfterChangesOffersCancelThatRestoresTheStoredValues_orRestart() {
        // As stored by an earlier visit and read into MyApp when the app started.
        prefs.edit().putInt("com.anyplayer.playerMainThemeCode", 10).putInt("com.anyplayer.playerMainCoverView", 1)
                .putInt("com.anyplayer.albumViewSelectionCode", 1).commit();
        // MyApp is given the same values the stored preferences hold, because the test does not
        // reload it from them.
        app.setThemeCodeMain(10);
        app.setCoverViewSelection(1);
        app.setAlbumViewSelection(1);

        SettingsActivity activity = open();
        changeEverything(activity);
        // The negative button cancels. The screen finishes with RESULT_CANCELED, and every stored
        // and in-memory value returns to its earlier state: code 10, so main theme 1 and list
        // theme 0, cover 1 and album 1.
        backDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(10, prefs.getInt("com.anyplayer.playerMainThemeCode", 0));
        assertEquals(1, app.getMainTheme());
        assertEquals(0, app.getPlayListTheme());
        assertEquals(1, prefs.getInt("com.anyplayer.playerMainCoverView", 0));
        assertEquals(1, app.getCoverViewSelection());
        assertEquals(1, app.getAlbumViewSelection());

        // A second visit with the same changes accepts the restart through the positive button and
        // ends the same way apply does: result code 400 and restartCode -1.
        activity = open();
        changeEverything(activity);
        backDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle();
        assertEquals(400, shadowOf(activity).getResultCode());
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("restartCode", 0));
    }

    @Test
    public void backWithoutChangesJustCloses() {
        SettingsActivity activity = open();
        // With nothing changed, back finishes at once, and a null latest dialog shows that no
        // dialog was ever created.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search of the view tree that returns the first ShowcaseView that is showing. A
     * hidden ShowcaseView ends its branch with null, and the search returns null when no showing
     * one exists.
     */
    private static ShowcaseView tour(View view) {
        if (view instanceof ShowcaseView) return ((ShowcaseView) view).isShowing() ? (ShowcaseView) view : null;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ShowcaseView found = tour(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void guidedTourShowsOnTheFirstVisitOnly() {
        SettingsActivity activity = open();
        // The search starts from the decor view, the root of the whole window.
        ShowcaseView tour = tour(activity.getWindow().getDecorView());
        assertNotNull(tour);
        // Clicking the tour's button and finishing the screen completes the first visit. A second
        // open must then find no showing tour.
        tour.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        activity.finish();

        assertNull(tour(open().getWindow().getDecorView()));
    }
}
