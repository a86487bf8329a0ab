package com.dravenor.proMusicPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LoadBitmapToGridTile extends AsyncTask<String, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;
	private Utilities util;
	private String data = "";
	Context context;
	int width, height, widthMulti, heightMulti;

	public LoadBitmapToGridTile(ImageView imageView, Context context, int height, int width) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		util = new Utilities();
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.context = context;
		this.height = height;
		this.width = width;
		heightMulti = (int) (height * 1.2);
		widthMulti = (int) (width * 1.2);
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];
		
		return util.squareCropped(context, util.decodeSampledBitmapFromFile(data, widthMulti, heightMulti), width, height);
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
