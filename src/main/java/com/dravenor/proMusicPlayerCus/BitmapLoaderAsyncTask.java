/*
 * Decodes a song's embedded cover art on a background thread and places it in a widget's
 * RemoteViews. The creator passes the views, the target image id and the widget target, then calls
 * execute with the song id. doInBackground picks a decode size from the screen density, and
 * onPostExecute sets the bitmap and pushes the views to all instances of the given provider.
 */
package com.dravenor.proMusicPlayerCus;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.dravenor.proMusicPlayer.Utilities;

public class BitmapLoaderAsyncTask extends AsyncTask<Integer, Void, Bitmap> {
    private RemoteViews views;
    /**
     * -1 means no target image, and onPostExecute then does nothing.
     */
    private int resoId = -1;
    private Context context;
    /**
     * Chooses a rounded decode instead of a square one.
     */
    boolean rounded;
    private ComponentName comName;
    private AppWidgetManager widgetManager;
    private int songID = 0;

    public BitmapLoaderAsyncTask(RemoteViews view, int resoId, Context context, boolean rounded, ComponentName comName, AppWidgetManager widgetManager) {
        this.resoId = resoId;
        this.views = view;
        this.context = context;
        this.rounded = rounded;
        this.comName = comName;
        this.widgetManager = widgetManager;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        songID = params[0];

        Bitmap theImage;
        float density = context.getResources().getDisplayMetrics().density;
        int widthIn = 200;
        // Examples: density 1.0 gives 270, 2.0 and 2.625 give 540, and 3.5 gives 800.
        if (density >= 0 && density < 1.5)
            widthIn = 270;
        else if (density >= 1.5 && density < 2)
            widthIn = 400;
        else if (density >= 2 && density < 3)
            widthIn = 540;
        else if (density >= 3)
            widthIn = 800;

        Utilities utilities = new Utilities();
        if (rounded)
            theImage = utilities.getRoundedBitmapFromID3(context, songID, widthIn);
        else
            theImage = utilities.decodedFromID3(context, songID, widthIn, widthIn);

        return theImage;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap, such as one for a song with no cover, leaves the widget unchanged.
        if(views != null && bitmap != null && resoId != -1){
            try {
                views.setImageViewBitmap(resoId, bitmap);

                widgetManager.updateAppWidget(comName, views);

                // The bitmap is recycled once it has been handed to the views and the widget
                // update has been sent; an IllegalArgumentException from these calls is caught and
                // ignored.
                bitmap.recycle();
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
