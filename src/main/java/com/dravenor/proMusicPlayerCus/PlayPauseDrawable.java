package com.dravenor.proMusicPlayerCus;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

// SKELETON
public class PlayPauseDrawable extends Drawable {
	public PlayPauseDrawable(Context context) { }
	public Animator getPausePlayAnimator(boolean isPlaying) { return ValueAnimator.ofFloat(0f, 1f); }
	@Override public void draw(Canvas canvas) { }
	@Override public void setAlpha(int alpha) { }
	@Override public void setColorFilter(ColorFilter cf) { }
	@Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
