/*
 * Drives the splash screen under Robolectric through its runtime request for storage and
 * microphone permissions in three cases: granted when asked, already held, and refused with a
 * rationale and then refused for good. Each test builds the activity. answer() plays the system's
 * permission screen: it checks the request intent and feeds results back. assertOpensThePlayer
 * checks that MainActivity was started and that the splash is finishing.
 */
package com.dravenor.proMusicPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dravenor.pro.music.player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Installs the MediaStore provider around each test; idle() lets work posted by dialog clicks
     * run before the next assertion.
     */
    @Rule public final device.Device device = new device.Device();

    /**
     * Order matters: answer() pairs its results with these entries by index, and the request
     * intent must carry exactly this array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Short names for the per-permission results passed to answer().
     */
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Takes the system's permission request and answers it as the user did. */
    private void answer(SplashActivity splash, int... results) {
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(PERMISSIONS, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Only granted entries are recorded on the shadow application, so a later permission check
        // agrees with the results sent back; denied ones stay ungranted.
        for (int i = 0; i < results.length; i++) {
            if (results[i] == G) shadowOf(app).grantPermissions(PERMISSIONS[i]);
        }
        // Sends the results back as the outcome of the permission screen, so the activity receives
        // them as if the user had answered.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void assertOpensThePlayer(SplashActivity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void asksForThePermissionsAndOnceGrantedOpensThePlayer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // During setup the first request must already have gone out, with request code 207.
        assertEquals(207, shadowOf(splash).getLastRequestedPermission().requestCode);
        answer(splash, G, G, G);
        assertOpensThePlayer(splash);
    }

    @Test
    public void withThePermissionsHeldItOpensThePlayerAtOnce() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpensThePlayer(splash);
    }

    @Test
    public void refusedItExplainsAndOkAsksAgain_refusedForGoodItCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // RECORD_AUDIO may still be explained to the user, so refusing it is expected to show the
        // rationale instead of closing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        answer(splash, G, D, G);

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.req_permision_1), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // OK on the rationale must issue a new request, which the next answer() picks up from the
        // started activities.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle();

        // The rationale is no longer offered, so refusing everything must show no new dialog (the
        // latest is still the first), start nothing and finish the splash.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        answer(splash, D, D, D);
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
