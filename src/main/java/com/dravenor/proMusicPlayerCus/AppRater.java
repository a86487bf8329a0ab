/*
 * Shows a rate-this-app dialog after enough launches and enough days. app_launched should be
 * called once per launch: it bumps launch_count, records date_firstlaunch the first time, and on
 * every 20th launch that falls at least 3 days after the first one calls showRateDialog. All state
 * lives in shared preferences; choosing the negative button stores dontshowagain, which stops all
 * later counting.
 */
package com.dravenor.proMusicPlayerCus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;

public class AppRater {
    private final static String APP_PNAME = "com.dravenor.pro.music.player";// Package Name
    private final static String PREFERENCE_NAME="com.anyplayertrial.savePreff"; //Shared Preference
    private final static int DAYS_UNTIL_PROMPT = 3; //Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 20; //Prompt every n launches
    /**
     * Filled by app_launched before it calls showRateDialog, which uses it in the title and
     * message.
     */
    private String APP_TITLE;

    public void app_launched(Context mContext) {
        APP_TITLE=mContext.getResources().getString(R.string.app_name);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Once dontshowagain is stored, launches are no longer counted and the dialog never
        // returns.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count % LAUNCHES_UNTIL_PROMPT == 0) {
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Runs right after show() returns, because the dialog does not block, so the count and
        // first-launch date are saved whether or not the user answers.
        editor.commit();
    }

    public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(mContext.getResources().getString(R.string.Rate_line2)+ " "+APP_TITLE+" "+mContext.getResources().getString(R.string.Rate_line3));

        builder.setCancelable(true)
        .setTitle(mContext.getResources().getString(R.string.Rate_line1)+" "+APP_TITLE)
        .setPositiveButton(R.string.Rate_line5,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Opens the store page through a market URI; if no installed app handles
                        // it, a toast is shown instead.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "Unable to find market app", Toast.LENGTH_LONG).show();
                    }
                }
            });
        builder.setNegativeButton(R.string.Rate_line6, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining writes dontshowagain through the same editor and commits it at once.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        });
        // The neutral button only closes the dialog, so the prompt can return at the next multiple
        // of 20 launches.
        builder.setNeutralButton(R.string.Rate_line4, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
