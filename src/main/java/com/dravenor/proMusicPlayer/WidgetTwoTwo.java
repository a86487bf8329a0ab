/*
 * Drives a home-screen widget that shows the current song's title, artist and cover, with
 * previous, play/pause and next buttons. onUpdate collects the state either from the running
 * ProMusicPlayerMainService or, when none exists, from the song id saved in shared preferences,
 * and hands it to the static updateWidget. updateWidget is also public, so other code can push
 * fresh state. The static sEnabled flag gates every refresh; it is set by the lifecycle callbacks,
 * by onUpdate and by checkEnabled. Each refresh builds one RemoteViews, starts an asynchronous
 * cover load that pushes the same views again later, attaches click intents and updates all
 * instances of this provider at once.
 */
package com.dravenor.proMusicPlayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.RemoteViews;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayerCus.BitmapLoaderAsyncTask;

public class WidgetTwoTwo extends AppWidgetProvider {

    /**
     * Same preferences file name that AppRater uses; it is read here only to recover the last song
     * id under STATE_SONG_ID when no service instance exists.
     */
    private static final String PREFERENCE_NAME="com.anyplayertrial.savePreff";

    static final String STATE_SONG_ID = "com.anyplayer.songId";
    /**
     * Static, so the provider callbacks and static callers share it; while false, updateWidget
     * returns at once. It starts false in each new process until one of the setters runs.
     */
    private static boolean sEnabled;

    @Override
    public void onEnabled(Context context) {
        sEnabled = true;
    }

    /******* called when the last instance of the widget is removed *******/
    @Override
    public void onDisabled(Context context) {
        sEnabled = false;
    }

    /******* called when the widget has to be refreshed *******/
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The defaults below (null data, noSong false, not playing) lead to the layout that shows
        // the app name with the buttons visible.
        final Utilities utilities = new Utilities();
        String[] songData = null;
        boolean noSong = false;
        int songId = -1;
        boolean isPlaying = false;

        // A live service supplies the current song, the no-media flag and the playing state;
        // otherwise only a saved id is available, and isPlaying stays false.
        if (ProMusicPlayerMainService.hasInstance()) {
            ProMusicPlayerMainService service = ProMusicPlayerMainService.get(context);
            songId = service.getCurrentSongID();
            songData = utilities.returnSongDataWithAlbum(context, songId);
            noSong = ProMusicPlayerMainService.FLAG_NO_MEDIA;
            isPlaying = service.isMediaPlayerPlaying();
        } else {
            songId = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(STATE_SONG_ID, -1);
            // -1 is the getInt default, meaning no id was ever saved.
            if (songId != -1) {
                songData = utilities.returnSongDataWithAlbum(context, songId);
            } else {
                // Checked only when no id is saved: if any song exists, noSong stays false and
                // data stays null, so the app-name layout is used rather than the no-songs one.
                noSong = !utilities.isSongAvailable(context);
            }
        }

        // The system calls onUpdate for placed widgets, so the flag is forced on here; otherwise
        // updateWidget would return early if onEnabled never ran in this process.
        sEnabled = true;
        updateWidget(context, appWidgetManager, songData, songId, noSong, isPlaying);
    }

    /*******
     * Method which checks if the widget is enabled on the user screen or not
     *******/
    public static void checkEnabled(Context context, AppWidgetManager appWidgetManager) {
        // True when at least one instance of this provider is placed, for example 2 placed widgets
        // give length 2 and the flag true.
        sEnabled = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetTwoTwo.class)).length != 0;
    }

    /**
     * Picks one of three layouts: isNoSong hides the controls, title and cover and shows no_songs;
     * null data shows the controls with the app name; otherwise it shows title data[0], artist
     * data[1] and the cover. isNoSong wins even when data is non-null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, String[] data, int songId, boolean isNoSong, boolean isPlaying) {
        /******* if no widget on user screen then ignore *******/
        if (!sEnabled)
            return;

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_two_two);
        ComponentName comName = new ComponentName(context, WidgetTwoTwo.class);

        if (isNoSong) {
            remoteViews.setViewVisibility(R.id.play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.previous, View.GONE);
            remoteViews.setViewVisibility(R.id.next, View.GONE);
            remoteViews.setViewVisibility(R.id.title, View.GONE);
            // setText is called with a string resource id, so the TextView resolves the text
            // itself.
            remoteViews.setInt(R.id.artist, "setText", R.string.no_songs);
            remoteViews.setViewVisibility(R.id.cover, View.GONE);
        } else {
            if (data == null) {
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
                remoteViews.setTextViewText(R.id.title, data[0]);
                remoteViews.setTextViewText(R.id.artist, data[1]);

                // The cover is shown at once, but its image arrives later: the task keeps this
                // same RemoteViews object and calls updateAppWidget again once the cover is
                // decoded.
                remoteViews.setViewVisibility(R.id.cover, View.VISIBLE);
                BitmapLoaderAsyncTask bitmapLoader = new BitmapLoaderAsyncTask(remoteViews, R.id.cover, context, false, comName, appWidgetManager);
                bitmapLoader.execute(songId);
            }

            if(!isNoSong){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // The play_pause button shows the pause icon while playing and the play arrow
                    // otherwise.
                    remoteViews.setImageViewResource(R.id.play_pause, (isPlaying) ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
                    remoteViews.setImageViewResource(R.id.next, R.drawable.ic_skip_next);
                    remoteViews.setImageViewResource(R.id.previous, R.drawable.ic_skip_previous);
                } else {
                    // Vector drawables can't be set directly on older versions, so render them to bitmaps
                    Drawable drawable = (isPlaying) ? AppCompatResources.getDrawable(context, R.drawable.ic_pause) : AppCompatResources.getDrawable(context, R.drawable.ic_play_arrow);
                    // Each icon is drawn into a bitmap of the drawable's intrinsic size, and
                    // setBounds to the full canvas makes it fill that bitmap exactly.
                    final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    remoteViews.setImageViewBitmap(R.id.play_pause, bitmap);

                    drawable = AppCompatResources.getDrawable(context, R.drawable.ic_skip_next);
                    final Bitmap bitmap2 = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas2 = new Canvas(bitmap2);
                    drawable.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
                    drawable.draw(canvas2);
                    remoteViews.setImageViewBitmap(R.id.next, bitmap2);

                    drawable = AppCompatResources.getDrawable(context, R.drawable.ic_skip_previous);
                    final Bitmap bitmap3 = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas3 = new Canvas(bitmap3);
                    drawable.setBounds(0, 0, canvas3.getWidth(), canvas3.getHeight());
                    drawable.draw(canvas3);
                    remoteViews.setImageViewBitmap(R.id.previous, bitmap3);
                }
            }
        }

        ComponentName service = new ComponentName(context, ProMusicPlayerMainService.class);

        // Taps on the cover and on the text area both open MainActivity.
        Intent openUiIntent = new Intent(context, MainActivity.class);
        openUiIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent pi = PendingIntent.getActivity(context, 0, openUiIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.cover, pi);
        remoteViews.setOnClickPendingIntent(R.id.text_layout, pi);

        Intent playbackAction = new Intent(ProMusicPlayerMainService.ACTION_TOGGLE_PLAYBACK_WIDGET).setComponent(service);
        // From Android O the service is started as a foreground service so it may start from the
        // background; earlier versions use a plain service start. All three actions use request
        // code 0, but stay distinct PendingIntents because PendingIntent matching compares intent
        // actions.
        pi = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? PendingIntent.getForegroundService(context, 0, playbackAction, 0) : PendingIntent.getService(context, 0, playbackAction, 0);
        remoteViews.setOnClickPendingIntent(R.id.play_pause, pi);

        Intent nextAction = new Intent(ProMusicPlayerMainService.ACTION_NEXT_SONG_WIDGET).setComponent(service);
        pi = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? PendingIntent.getForegroundService(context, 0, nextAction, 0) : PendingIntent.getService(context, 0, nextAction, 0);
        remoteViews.setOnClickPendingIntent(R.id.next, pi);

        Intent preAction = new Intent(ProMusicPlayerMainService.ACTION_PREVIOUS_SONG_WIDGET).setComponent(service);
        pi = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? PendingIntent.getForegroundService(context, 0, preAction, 0) : PendingIntent.getService(context, 0, preAction, 0);
        remoteViews.setOnClickPendingIntent(R.id.previous, pi);

        // Passing the ComponentName applies the same views to every instance of this provider.
        appWidgetManager.updateAppWidget(comName, remoteViews);
    }
}
