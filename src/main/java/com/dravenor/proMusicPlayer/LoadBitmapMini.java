package com.dravenor.proMusicPlayer;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;

public class LoadBitmapMini extends AsyncTask<String, Void, Bitmap> {

	//WeakRefference is used to prvent leakage when garbage colector collect values
	private final WeakReference<RoundedImageView> imageViewReference;
	private Utilities util;
	private String data = "";
	
	public LoadBitmapMini(RoundedImageView imageView) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		util = new Utilities();
		imageViewReference = new WeakReference<RoundedImageView>(imageView);
	}

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];
		return util.decodeSampledBitmapFromFile(data, 150, 150);
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final RoundedImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
