/*
 * Draws an audio waveform as joined line segments from the byte samples given to updateVisualizer,
 * and turns swipes on the view into playback commands on the main service. updateVisualizer stores
 * the array and asks for a redraw; onDraw maps each sample to a height within the view.
 * onTouchEvent records the down point and, on release, compares it with the up point. An upward
 * move of more than 150 px toggles play/pause; otherwise a horizontal move of more than 150 px
 * plays the previous song (rightward) or the next (leftward).
 */
package com.dravenor.proMusicPlayerCus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravenor.proMusicPlayer.ProMusicPlayerMainService;

public class VisualizerView extends View {
    /**
     * Null until the first update, and while null onDraw draws nothing.
     */
    private byte[] mBytes;
    /**
     * Four floats per segment: start x, start y, end x, end y.
     */
    private float[] mPoints;
    private Rect mRect = new Rect();

    private Paint mForePaint = new Paint();
    
    private float x1,y1;
    private float x2,y2;
    private Context cont;
    
    /**
     * Pixels of movement along one axis that count as a swipe.
     */
    static final int MIN_DISTANCE = 150;
    

    public VisualizerView(Context context) {
        super(context);
        this.cont=context;
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cont=context;
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cont=context;
        init();
    }
    
    /**
     * Changes only the line colour.
     */
    public void setTheme(int color){
    	mForePaint.setColor(color);
    }

    private void init() {
        mBytes = null;

        
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));// Cyan-Blue Color
    }

    /**
     * The array is kept by reference, so later writes into the same array show in the next draw.
     */
    public void updateVisualizer(byte[] bytes) {
    	//current wave audio Bytes
        mBytes = bytes;
        invalidate(); //for redrawing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBytes == null) {
            return;
        }

        // Array is reused and only grown, so it may be longer than needed; drawLines draws only
        // the points of this update.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        mRect.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < mBytes.length - 1; i++) {
            // Integer math spreads the n-1 segments from x = 0 to the full width.
            mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
            // Adding 128 and casting back to byte flips the sign, so a stored -128 maps to the
            // middle, 0 to the top and -1 near the bottom. With height 200 and a stored -1: -1 +
            // 128 = 127, and 100 + 127 * 100 / 128 = 199.
            mPoints[i * 4 + 1] = mRect.height() / 2
                    + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
            mPoints[i * 4 + 3] = mRect.height() / 2
                    + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2)
                    / 128;
        }

        // The count is in floats, so 4 per segment.
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
    }
    
    
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on ACTION_DOWN is what lets the matching ACTION_UP arrive; other actions
		// return false.
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            x1 = event.getX();
            y1 = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        	x2 = event.getX();
        	y2 = event.getY();
        	float deltaX = x2 - x1;
        	// The vertical test comes first, so a large vertical move wins over any horizontal
        	// one, and a downward swipe does nothing. Example: down at (100,500), up at (300,300)
        	// gives dy = -200, an upward swipe, so playPause runs even though dx is also 200.
        	if(Math.abs(y2-y1)>MIN_DISTANCE){
        		if(y2>y1){
        			// up to down swipe 
        		}else{
        			if(y1>=y2){
        			 ProMusicPlayerMainService.get(cont).playPause();
        			//down to up swipe
        			}
        		}
        	}else{
            	// Reached only when the vertical move is 150 or less. Example: down at (400,100),
            	// up at (150,120) gives dx = -250, so playNext runs.
            	if( Math.abs(deltaX) > MIN_DISTANCE )
            	{
            		if(x2>x1){
            			//left to right swipe
            			//previous button
            			 ProMusicPlayerMainService.get(cont).playPrevious();
            		}else{
            			if(x1>=x2){
            				// right to left swipe
            				//next button
            			ProMusicPlayerMainService.get(cont).playNext();
            			}
            		}
            		
            	}
        	}
        	break;
		default:
			return false;
        } 
		return true;
	}
}
