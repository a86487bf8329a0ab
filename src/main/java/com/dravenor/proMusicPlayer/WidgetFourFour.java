/*
 * Draws a home-screen widget showing the current song's title, artist, album and cover, with
 * previous, play/pause and next buttons. onUpdate gathers state from the running
 * ProMusicPlayerMainService, or from the last song id saved in shared preferences when no service
 * instance exists, then hands it to the static updateWidget. updateWidget builds a fresh
 * RemoteViews and pushes it to every placed instance. A static sEnabled flag, kept by onEnabled,
 * onDisabled, onUpdate and checkEnabled, gates updateWidget so calls are skipped while it is
 * false. The buttons fire PendingIntents at the service, and the cover and text open MainActivity.
 */
package com.dravenor.proMusicPlayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.RemoteViews;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayerCus.BitmapLoaderAsyncTask;

public class WidgetFourFour extends AppWidgetProvider {

    /**
     * Preference key for the last song id; a missing key reads as -1, meaning nothing is saved.
     */
    static final String STATE_SONG_ID = "com.anyplayer.songId";
    private static final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";

    /**
     * Process-wide static, so it starts false in each new process until onEnabled, onUpdate or
     * checkEnabled sets it.
     */
    private static boolean sEnabled;

    @Override
    public void onEnabled(Context context) {
        sEnabled = true;
    }

    @Override
    public void onDisabled(Context context) {
        sEnabled = false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        String[] songData = null;
        int songId = -1;
        boolean isEmpty = false;
        boolean isPlaying = false;

        Utilities utilities = new Utilities();

        // A live service supplies the current song, the no-media flag and the play state; without
        // one the play state stays false.
        if (ProMusicPlayerMainService.hasInstance()) {
            ProMusicPlayerMainService proMusicPlayerMainService = ProMusicPlayerMainService.get(context);
            songId = proMusicPlayerMainService.getCurrentSongID();

            songData = utilities.returnSongDataWithAlbum(context,songId);

            isEmpty = ProMusicPlayerMainService.FLAG_NO_MEDIA;
            isPlaying = proMusicPlayerMainService.isMediaPlayerPlaying();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            songId = sharedPreferences.getInt(STATE_SONG_ID, -1);

            if (songId != -1){
                songData = utilities.returnSongDataWithAlbum(context, songId);
            } else {
                // With no saved id the widget is marked empty only if no song is available; if
                // songs exist, songData stays null and the app-name state is shown.
                isEmpty = !utilities.isSongAvailable(context);
            }
        }

        // Set here as well because onUpdate can run in a process where onEnabled never fired, and
        // updateWidget would otherwise return at once.
        sEnabled = true;
        updateWidget(context,appWidgetManager,songData,songId,isEmpty,isPlaying);
    }

    public static void checkEnabled(Context context,AppWidgetManager appWidgetManager) {
        // True when at least one instance of this provider is placed on a host.
        sEnabled = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetFourFour.class)).length != 0;
    }

    static public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final String[] songData, final int songId, final boolean isEmpty, final boolean isPlaying){

        if (!sEnabled){
            return;
        }

        // A new RemoteViews starts from the layout, so each branch below sets visibility for every
        // view it depends on.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_four_four);
        ComponentName componentName = new ComponentName(context, WidgetFourFour.class);

        // Three states: isEmpty hides the controls and shows no_songs; a null songData keeps the
        // controls but shows the app name; otherwise the song details and cover appear.
        if (isEmpty) {
            remoteViews.setViewVisibility(R.id.play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.previous, View.GONE);
            remoteViews.setViewVisibility(R.id.next, View.GONE);

            remoteViews.setViewVisibility(R.id.title, View.GONE);

            // setInt with setText passes a string resource id, which TextView.setText(int)
            // resolves to text.
            remoteViews.setInt(R.id.artist, "setText", R.string.no_songs);
            remoteViews.setViewVisibility(R.id.album, View.GONE);
            remoteViews.setViewVisibility(R.id.cover, View.GONE);
        } else if (songData == null) {
            remoteViews.setViewVisibility(R.id.play_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.previous, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.next, View.VISIBLE);

            remoteViews.setViewVisibility(R.id.title, View.GONE);

            remoteViews.setInt(R.id.artist, "setText", R.string.app_name);
            remoteViews.setViewVisibility(R.id.album, View.GONE);
            remoteViews.setViewVisibility(R.id.cover, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.play_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.previous, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.next, View.VISIBLE);

            remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.album, View.VISIBLE);

            // songData indices read here: 0 title, 1 artist, 3 album.
            remoteViews.setTextViewText(R.id.title, songData[0]);
            remoteViews.setTextViewText(R.id.artist, songData[1]);
            remoteViews.setTextViewText(R.id.album, songData[3]);

            remoteViews.setViewVisibility(R.id.cover, View.VISIBLE);

            // The cover comes from an AsyncTask started with songId; it is handed the views,
            // component and manager, and this method does not set the cover image itself.
            BitmapLoaderAsyncTask bitmapLoaderAsyncTask = new BitmapLoaderAsyncTask(remoteViews, R.id.cover, context, true, componentName,appWidgetManager);
            bitmapLoaderAsyncTask.execute(songId);
        }

        // Button icons are set only when the controls are visible.
        if (!isEmpty) {
            // From Lollipop on, the drawable resources are set directly; below it, each icon is
            // loaded through AppCompatResources, drawn into a bitmap and sent as pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setImageViewResource(R.id.play_pause, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);

                remoteViews.setImageViewResource(R.id.next, R.drawable.ic_skip_next);
                remoteViews.setImageViewResource(R.id.previous, R.drawable.ic_skip_previous);
            } else {
                //pause
                Drawable drawable;

                if (isPlaying){
                    drawable = AppCompatResources.getDrawable(context, R.drawable.ic_pause);
                } else {
                    drawable = AppCompatResources.getDrawable(context, R.drawable.ic_play_arrow);
                }

                // The bitmap matches the drawable's intrinsic size, and ARGB_8888 keeps the icon's
                // transparent areas.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // A drawable's bounds default to an empty rectangle, so without this call the
                // bitmap would stay blank.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                remoteViews.setImageViewBitmap(R.id.play_pause, bitmap);

                //next
                drawable = AppCompatResources.getDrawable(context, R.drawable.ic_skip_next);
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                remoteViews.setImageViewBitmap(R.id.next, bitmap);

                //previous
                drawable = AppCompatResources.getDrawable(context, R.drawable.ic_skip_previous);
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                remoteViews.setImageViewBitmap(R.id.previous, bitmap);
            }

        }


        ComponentName componentNamePms = new ComponentName(context, ProMusicPlayerMainService.class);

        Intent intentAddLinkMain = new Intent(context, MainActivity.class);
        intentAddLinkMain.setAction("android.intent.action.MAIN");

        // Request code 0 and no flags; the cover and the text area both reuse this one intent.
        PendingIntent pendingIntentAddLinkMain = PendingIntent.getActivity(context,0,intentAddLinkMain, 0);

        remoteViews.setOnClickPendingIntent(R.id.cover,pendingIntentAddLinkMain);
        remoteViews.setOnClickPendingIntent(R.id.text_layout,pendingIntentAddLinkMain);

        // Each button uses an explicit component plus its own action, and since PendingIntent
        // matching compares actions, all three can share request code 0 without replacing each
        // other.
        Intent intentPlayPause = new Intent(ProMusicPlayerMainService.ACTION_TOGGLE_PLAYBACK_WIDGET).setComponent(componentNamePms);
        PendingIntent pendingIntentPlayPause;

        // From Android O an app in the background may not start a plain service, so the
        // foreground-service variant is used, and the service must then call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntentPlayPause = PendingIntent.getForegroundService(context, 0, intentPlayPause, 0);
        } else {
            pendingIntentPlayPause = PendingIntent.getService(context, 0, intentPlayPause, 0);
        }


        remoteViews.setOnClickPendingIntent(R.id.play_pause,pendingIntentPlayPause);

        Intent intentNext = new Intent(ProMusicPlayerMainService.ACTION_NEXT_SONG_WIDGET).setComponent(componentNamePms);
        PendingIntent pendingIntentNext;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntentNext = PendingIntent.getForegroundService(context, 0, intentNext, 0);
        } else {
            pendingIntentNext = PendingIntent.getService(context, 0, intentNext, 0);
        }
        remoteViews.setOnClickPendingIntent(R.id.next,pendingIntentNext);

        Intent intentPrevious = new Intent(ProMusicPlayerMainService.ACTION_PREVIOUS_SONG_WIDGET).setComponent(componentNamePms);
        PendingIntent pendingIntentPrevious;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntentPrevious = PendingIntent.getForegroundService(context, 0, intentPrevious, 0);
        } else {
            pendingIntentPrevious = PendingIntent.getService(context, 0, intentPrevious, 0);
        }
        remoteViews.setOnClickPendingIntent(R.id.previous, pendingIntentPrevious);

        // Updating by component name refreshes every instance of this provider at once.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }
}
