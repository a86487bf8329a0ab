/*
 * Renders a wide home-screen widget with song title, artist, cover and previous, play/pause and
 * next buttons, with no album line. onUpdate reads playback state from the running
 * ProMusicPlayerMainService or, without one, from the song id saved in shared preferences, then
 * calls the static updateWidget. That method is skipped unless the static sEnabled flag is set.
 * When it runs, it builds a fresh RemoteViews for one of three states, sets the button icons,
 * wires taps to MainActivity and to service actions, and applies the result to all instances at
 * once.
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

public class WidgetFourLong extends AppWidgetProvider {
    /**
     * Same key and preference file name as WidgetFourFour, so both widgets read one saved song id;
     * -1 means none.
     */
    static final String STATE_SONG_ID = "com.anyplayer.songId";
    private static final String PREFERENCE_NAME = "com.anyplayertrial.savePreff";

    /**
     * Starts false in each new process; onEnabled, onUpdate and checkEnabled set it, and
     * onDisabled clears it.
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

        // These defaults describe the no-service case: nothing playing, not empty and no song
        // data.
        String[] songData = null;
        int songId = -1;
        boolean isEmpty = false;
        boolean isPlaying = false;

        Utilities utilities = new Utilities();

        if (ProMusicPlayerMainService.hasInstance()) {
            ProMusicPlayerMainService proMusicPlayerMainService = ProMusicPlayerMainService.get(context);
            songId = proMusicPlayerMainService.getCurrentSongID();

            songData = utilities.returnSongDataWithAlbum(context,songId);

            // isEmpty follows the service's static no-media flag.
            isEmpty = ProMusicPlayerMainService.FLAG_NO_MEDIA;
            isPlaying = proMusicPlayerMainService.isMediaPlayerPlaying();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            songId = sharedPreferences.getInt(STATE_SONG_ID, -1);

            // A saved id is looked up even though no service runs; the play state stays false, so
            // the play icon shows.
            if (songId != -1){
                songData = utilities.returnSongDataWithAlbum(context, songId);
            } else {
                // Marked empty only when no song is available at all; otherwise songData stays
                // null.
                isEmpty = !utilities.isSongAvailable(context);
            }
        }

        // Forced on so that an update delivered to a process that never saw onEnabled still draws.
        sEnabled = true;
        updateWidget(context,appWidgetManager,songData,songId,isEmpty,isPlaying);
    }

    public static void checkEnabled(Context context,AppWidgetManager appWidgetManager) {
        // Counts the placed instances of this provider; zero makes later updateWidget calls return
        // early.
        sEnabled = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetFourLong.class)).length != 0;
    }

    static public void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final String[] songData, final int songId, final boolean isEmpty, final boolean isPlaying){
        if (!sEnabled){
            return;
        }

        // Built from widget_four_long; unlike WidgetFourFour, there is no album view to toggle.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_four_long);
        ComponentName componentName = new ComponentName(context, WidgetFourLong.class);

        // isEmpty wins over songData: with it the controls are hidden and the artist line reads
        // no_songs, even if songData is non-null.
        if (isEmpty) {
            remoteViews.setViewVisibility(R.id.play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.previous, View.GONE);
            remoteViews.setViewVisibility(R.id.next, View.GONE);

            remoteViews.setViewVisibility(R.id.title, View.GONE);

            remoteViews.setInt(R.id.artist, "setText", R.string.no_songs);
            remoteViews.setViewVisibility(R.id.cover, View.GONE);
        } else if (songData == null) {

            // A service is running or an id was saved, but there are no song details, so the
            // controls stay usable and the artist line shows the app name.
            remoteViews.setViewVisibility(R.id.play_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.previous, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.next, View.VISIBLE);

            remoteViews.setViewVisibility(R.id.title, View.GONE);

            remoteViews.setInt(R.id.artist, "setText", R.string.app_name);
            remoteViews.setViewVisibility(R.id.cover, View.GONE);
        } else {

            remoteViews.setViewVisibility(R.id.play_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.previous, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.next, View.VISIBLE);

            remoteViews.setViewVisibility(R.id.title, View.VISIBLE);

            // Only indices 0 (title) and 1 (artist) are read here.
            remoteViews.setTextViewText(R.id.title, songData[0]);
            remoteViews.setTextViewText(R.id.artist, songData[1]);

            remoteViews.setViewVisibility(R.id.cover, View.VISIBLE);

            // Passing false is the only difference from WidgetFourFour's loader call; this method
            // starts the task with songId and does not set the cover image itself.
            BitmapLoaderAsyncTask bitmapLoaderAsyncTask = new BitmapLoaderAsyncTask(remoteViews, R.id.cover, context, false, componentName, appWidgetManager);
            bitmapLoaderAsyncTask.execute(songId);
        }

        if (!isEmpty) {
            // API 21 and up take the icon resources directly; older versions get each icon drawn
            // through AppCompatResources into an ARGB_8888 bitmap at its intrinsic size.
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

                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // Bounds default to empty, so they must cover the canvas before drawing or the
                // icon stays invisible.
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

        // The service targets are explicit, so the actions reach ProMusicPlayerMainService
        // directly by component.
        ComponentName componentNamePms = new ComponentName(context, ProMusicPlayerMainService.class);

        Intent intentAddLinkMain = new Intent(context, MainActivity.class);
        intentAddLinkMain.setAction("android.intent.action.MAIN");

        PendingIntent pendingIntentAddLinkMain = PendingIntent.getActivity(context,0,intentAddLinkMain, 0);

        // Tapping the cover or the text area opens MainActivity.
        remoteViews.setOnClickPendingIntent(R.id.cover,pendingIntentAddLinkMain);
        remoteViews.setOnClickPendingIntent(R.id.text_layout,pendingIntentAddLinkMain);

        Intent intentPlayPause = new Intent(ProMusicPlayerMainService.ACTION_TOGGLE_PLAYBACK_WIDGET).setComponent(componentNamePms);
        PendingIntent pendingIntentPlayPause;

        // On O and later the foreground-service form is needed to start a service from the
        // background, and the service must then enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntentPlayPause = PendingIntent.getForegroundService(context, 0, intentPlayPause, 0);
        } else {
            pendingIntentPlayPause = PendingIntent.getService(context, 0, intentPlayPause, 0);
        }


        remoteViews.setOnClickPendingIntent(R.id.play_pause,pendingIntentPlayPause);

        // Each button has its own action, which keeps the three PendingIntents with request code 0
        // distinct.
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

        // Applies the views to every instance of this provider through its component name.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }
}
