/*
 * Checks three MyApp behaviours on the Robolectric application: how a theme code maps to a page
 * style and an action-bar colour, when the trial counts as expired, and what the cover cache
 * returns for each type it is given.
 */
package com.dravenor.proMusicPlayer;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dravenor.pro.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    @Test
    public void styleFollowsMainThemeAndListTheme() {
        // Each row is {theme code, expected style, expected colour}. The tens digit is the main
        // theme and the units digit the list theme, so 21 is blue with list theme 1 and expects
        // EQPageTheme_blue.
        int[][] codeStyleColour = {
                {10, R.style.EQPageTheme_green_dark, R.color.actionbar_green},
                {11, R.style.EQPageTheme_green, R.color.actionbar_green},
                {20, R.style.EQPageTheme_blue_dark, R.color.actionbar_blue},
                {21, R.style.EQPageTheme_blue, R.color.actionbar_blue},
                {30, R.style.EQPageTheme_pink_dark, R.color.actionbar_pink},
                {31, R.style.EQPageTheme_pink, R.color.actionbar_pink},
                // an unknown main theme falls back to green dark, whatever the list theme
                {41, R.style.EQPageTheme_green_dark, R.color.actionbar_green},
        };
        for (int[] c : codeStyleColour) {
            app.setThemeCodeMain(c[0]);
            // getStyleID is asked with 50 for the style and 100 for the colour, and the same theme
            // code must give both.
            assertEquals("style for " + c[0], c[1], app.getStyleID(50));
            assertEquals("colour for " + c[0], c[2], app.getStyleID(100));
        }
    }

    @Test
    public void trialExpiresAfterThirtyDaysFromInstall() throws Exception {
        // One day is 86,400,000 ms. The 24L keeps the product long, so 31 days (2,678,400,000)
        // does not overflow int.
        long day = 24L * 60 * 60 * 1000;
        // 29 and 31 days fall on either side of the thirty-day limit, so the test does not depend
        // on which side exactly 30 days lands.
        assertFalse(expiredWhenInstalledDaysAgo(29 * day));
        assertTrue(expiredWhenInstalledDaysAgo(31 * day));
    }

    private boolean expiredWhenInstalledDaysAgo(long ago) throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
        // Backdates the install time in the package info and reinstalls it through the shadow
        // PackageManager, so chkExpiry sees the faked time.
        info.firstInstallTime = System.currentTimeMillis() - ago;
        shadowOf(pm).installPackage(info);
        return app.chkExpiry();
    }

    @Test
    public void coverCacheKeepsType20AndMarksType10() {
        byte[] cover = {1, 2, 3};
        // The three entries share the same bytes and differ only in type. Type 20 gives the bytes
        // back as stored, type 10 gives the bytes of "anyplayer_defaultcover" instead, and type 30
        // gives null.
        app.addBitmapToDB("5", 20, cover);
        app.addBitmapToDB("6", 10, cover);
        app.addBitmapToDB("7", 30, cover);

        assertArrayEquals(cover, app.getBitmapFromDB("5"));
        assertArrayEquals("anyplayer_defaultcover".getBytes(), app.getBitmapFromDB("6"));
        assertNull(app.getBitmapFromDB("7"));
    }
}
