package com.dravenor.proMusicPlayer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LoadBitmapBG extends AsyncTask<String, Void, Bitmap> {

	//WeakRefference is used to prvent leakage when garbage colector collect values
	private WeakReference<ImageView> imageViewReference;
	private Utilities util;
	private String data = "";
	int viewWidth = 200;
	int viewHeight = 200;
	
	public LoadBitmapBG(ImageView imageView) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		util = new Utilities();
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];
		return util.decodeSampledBitmapFromFile(data, viewHeight, viewWidth);
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
	}
}
