package com.dravenor.proMusicPlayerCus;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * White play triangle or two pause bars in the centre of its bounds. Each half is a four-point
 * shape whose corners move from the triangle half (progress 0) to a pause bar (progress 1).
 */
public class PlayPauseDrawable extends Drawable
{
	/**
	 * Property lets ObjectAnimator drive the progress so that each frame redraws.
	 */
	private static final Property<PlayPauseDrawable, Float>	PROGRESS	= new Property<PlayPauseDrawable, Float>(
	        Float.class, "progress"){
		// ObjectAnimator reads the start value through here when given only a target value.
		@Override
		public Float get(PlayPauseDrawable object)
		{
			return object.mProgress;
		}

		@Override
		public void set(PlayPauseDrawable object, Float value)
		{
			object.mProgress = value;
			// Without this the animator would change the shape without any frame being redrawn.
			object.invalidateSelf();
		}
	};

	private final Paint	mPaint		= new Paint();
	private final Path	mPath		= new Path();
	private float		mProgress	= 0f;

	public PlayPauseDrawable(final Context context)
	{
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
	}

	public Animator getPausePlayAnimator(final boolean isPlaying)
	{
		// A single value animates from the current progress, so reversing mid-way continues from
		// the shape on screen. True ends on the pause bars (1), false on the triangle (0).
		return ObjectAnimator.ofFloat(this, PROGRESS, isPlaying ? 1f : 0f);
	}

	@Override
	public void draw(final Canvas canvas)
	{
		final Rect bounds = getBounds();
		// The smaller side keeps both shapes inside bounds that are not square.
		final float size = Math.min(bounds.width(), bounds.height());
		final float cx = bounds.exactCenterX();
		final float cy = bounds.exactCenterY();
		final float top = cy - size * 0.18f;
		final float bottom = cy + size * 0.18f;

		// Triangle pointing right, a little right of centre so it looks centred; split at its
		// middle into a left part (four corners) and a right tip (the tip counted twice).
		final float triLeft = cx - size * 0.13f;
		final float triMid = cx + size * 0.03f;
		final float triRight = cx + size * 0.19f;
		final float[] play = { triLeft, top, triMid, cy - size * 0.09f, triMid, cy + size * 0.09f, triLeft, bottom,
		        triMid, cy - size * 0.09f, triRight, cy, triRight, cy, triMid, cy + size * 0.09f };
		// Pause bars, each 0.12 of the size wide with a gap of 0.1 between them.
		final float[] pause = { cx - size * 0.17f, top, cx - size * 0.05f, top, cx - size * 0.05f, bottom,
		        cx - size * 0.17f, bottom, cx + size * 0.05f, top, cx + size * 0.17f, top, cx + size * 0.17f, bottom,
		        cx + size * 0.05f, bottom };

		// The path is reused each frame; without rewind the old shapes would pile up.
		mPath.rewind();
		for (int i = 0; i < play.length; i += 2)
		{
			// Linear blend of each corner, for example at progress 0.5 halfway between the
			// triangle corner and the bar corner.
			final float x = play[i] + (pause[i] - play[i]) * mProgress;
			final float y = play[i + 1] + (pause[i + 1] - play[i + 1]) * mProgress;
			// Every eight floats are one shape of four points: i = 0 starts it, i = 6 is its last
			// point and closes it.
			if (i % 8 == 0)
				mPath.moveTo(x, y);
			else
				mPath.lineTo(x, y);
			if (i % 8 == 6)
				mPath.close();
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public void setAlpha(final int alpha)
	{
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(final ColorFilter cf)
	{
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		// The antialiased edges and the empty space around the shapes are partly transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
