/*
 * Draws a round play/pause button as a filled circle in the current background colour with a
 * PlayPauseDrawable painted on top. toggle animates both at once: the colour through the COLOR
 * property, which writes mBackgroundColor and redraws, and the icon through an animator the
 * drawable supplies. setColors picks the play and pause colours from a theme number.
 */
package com.dravenor.proMusicPlayerCus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dravenor.pro.music.player.R;

public class PlayPauseView extends FrameLayout
{
	private static final long			PLAY_PAUSE_ANIMATION_DURATION	= 200;

	/**
	 * Lets ObjectAnimator read and write the background colour through the private getColor and
	 * setColor, so each animation frame triggers a redraw.
	 */
	private static final Property<PlayPauseView, Integer>	COLOR	= new Property<PlayPauseView, Integer>(
	        Integer.class, "color"){
		@Override
		public Integer get(PlayPauseView object)
		{
			return object.getColor();
		}

		@Override
		public void set(PlayPauseView object, Integer value)
		{
			object.setColor(value);
		}

	};
	private AnimatorSet					mAnimatorSet;
	private final Paint					mPaint							= new Paint();
	private final PlayPauseDrawable		mDrawable;
	private int							mPlayBackgroundColor;
	private int							mPauseBackgroundColor;

	private int							mBackgroundColor;
	private int							mWidth;
	private int							mHeight;

	public PlayPauseView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// FrameLayout skips onDraw by default; clearing this flag lets the circle be painted.
		setWillNotDraw(false);
		// Starts with theme 2, the blue colours, until a caller picks another.
		setColors(2);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mDrawable = new PlayPauseDrawable(context);
		mDrawable.setCallback(this);
	}

	public void setColors(int themeID)
	{
		// Only 1 and 2 are matched, and any other number falls to the pink set; the current colour
		// is reset to the pause colour but not redrawn here.
		if (themeID == 1)
		{
			mBackgroundColor = getResources().getColor(R.color.actionbar_green_2);
			mPauseBackgroundColor = getResources().getColor(R.color.actionbar_green_2);
			mPlayBackgroundColor = getResources().getColor(R.color.actionbar_green);
		}
		else if (themeID == 2)
		{
			mBackgroundColor = getResources().getColor(R.color.actionbar_blue_2);
			mPauseBackgroundColor = getResources().getColor(R.color.actionbar_blue_2);
			mPlayBackgroundColor = getResources().getColor(R.color.actionbar_blue);
		}
		else
		{
			mBackgroundColor = getResources().getColor(R.color.actionbar_pink_2);
			mPauseBackgroundColor = getResources().getColor(R.color.actionbar_pink_2);
			mPlayBackgroundColor = getResources().getColor(R.color.actionbar_pink);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Forces a square: a measured 120 by 80 becomes 80 by 80.
		final int size = Math.min(getMeasuredWidth(), getMeasuredHeight());

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mDrawable.setBounds(0, 0, w, h);
		mWidth = w;
		mHeight = h;

		// From Lollipop on, the view is clipped to an oval matching its bounds, so drawing and the
		// elevation shadow follow the circle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			setOutlineProvider(new ViewOutlineProvider(){
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void getOutline(final View view, final Outline outline)
				{
					outline.setOval(0, 0, view.getWidth(), view.getHeight());
				}
			});
			setClipToOutline(true);
		}
	}

	private void setColor(final int color)
	{
		mBackgroundColor = color;
		invalidate();
	}

	private int getColor()
	{
		return mBackgroundColor;
	}

	@Override
	protected boolean verifyDrawable(final Drawable who)
	{
		// Without this, the drawable's own invalidations, sent through the callback set in the
		// constructor, would not redraw this view.
		return who == mDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		mPaint.setColor(mBackgroundColor);

		// The radius is half the shorter side, so an 80 by 80 view gets a circle of radius 40
		// centred at 40,40.
		final float radius = Math.min(mWidth, mHeight) / 2.0f;

		canvas.drawCircle(mWidth / 2.0f, mHeight / 2.0f, radius, mPaint);

		mDrawable.draw(canvas);
	}

	public void toggle(final boolean isPlaying)
	{
		// Cancelling the running set first stops an earlier toggle from fighting the new one over
		// the colour and icon.
		if (mAnimatorSet != null)
			mAnimatorSet.cancel();
		mAnimatorSet = new AnimatorSet();
		// Playing moves toward the pause colour and stopped moves toward the play colour;
		// ArgbEvaluator blends each channel, where plain int interpolation would pass through
		// unrelated colours.
		final ObjectAnimator animator = ObjectAnimator.ofInt(this, COLOR, isPlaying ? mPauseBackgroundColor
		        : mPlayBackgroundColor);
		animator.setEvaluator(new ArgbEvaluator());

		final Animator pausePlayAnimator = mDrawable.getPausePlayAnimator(isPlaying);

		// Both animators share the set's 200 ms duration and decelerating ease.
		mAnimatorSet.setInterpolator(new DecelerateInterpolator());
		mAnimatorSet.setDuration(PLAY_PAUSE_ANIMATION_DURATION);
		mAnimatorSet.playTogether(animator, pausePlayAnimator);
		mAnimatorSet.start();
	}

}
