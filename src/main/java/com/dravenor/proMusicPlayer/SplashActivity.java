/*
 * Works as the launch screen that makes sure storage read, storage write and audio record
 * permissions are held before MainActivity opens. If all three are granted it starts MainActivity
 * and finishes at once; otherwise it asks for them. The answer arrives in
 * onRequestPermissionsResult, which either opens MainActivity, shows a rationale dialog whose OK
 * repeats the request, or closes the splash.
 */
package com.dravenor.proMusicPlayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dravenor.pro.music.player.R;

public class SplashActivity extends Activity {
    /**
     * Lets onRequestPermissionsResult recognise answers to this screen's own requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 207;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!checkPermission()) {
            requestPermission();
        } else {
            launchMainActivity();
        }
    }

    /**
     * finish() drops the splash from the back stack, so Back from MainActivity does not return to
     * it.
     */
    private void launchMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * True only when every one of the three permissions is granted.
     */
    private boolean checkPermission() {
        int readStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int recordAudio = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int writeStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return readStorage == PackageManager.PERMISSION_GRANTED && recordAudio == PackageManager.PERMISSION_GRANTED && writeStorage == PackageManager.PERMISSION_GRANTED;
    }


    private void requestPermission() {

        // The array order matters: onRequestPermissionsResult reads grantResults[0], [1] and [2]
        // as read storage, record audio and write storage.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which the platform gives when the request is interrupted,
                // takes no action and leaves the splash open.
                if (grantResults.length > 0) {
                    boolean readExternalStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean recordAudioAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean writeExternalStorageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;


                    if (readExternalStorageAccepted && recordAudioAccepted && writeExternalStorageAccepted) {
                        launchMainActivity();
                    } else {

                        // shouldShowRequestPermissionRationale exists only from API 23, hence the
                        // version guard.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale dialog is shown when the system reports it should be for
                            // any of the three; its OK button repeats the same request, which comes
                            // back through this method again.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                                    || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(getApplicationContext().getString(R.string.req_permision_1),
                                        new DialogInterface.OnClickListener() {
                                            @TargetApi(Build.VERSION_CODES.M)
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                                // Returning here keeps finish() from closing the screen while the
                                // dialog waits for OK.
                                return;
                            }
                        }
                        // Refused for good: the system asks no more, so the splash closes instead
                        // of staying open empty.
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Only a positive button is set, so the dialog has no cancel button despite the method name.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .create()
                .show();
    }
}
