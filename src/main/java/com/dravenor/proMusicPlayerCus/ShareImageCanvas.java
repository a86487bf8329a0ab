/*
 * Draws a square share image with side coverHeight: the blurred cover as background, then title, a
 * tag line and artist text, the cover at 70% size and the app icon in the lower right. The
 * constructor decodes all bitmaps once, and onDraw only places them at fractions of coverHeight.
 */
package com.dravenor.proMusicPlayerCus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dravenor.pro.music.player.R;
import com.dravenor.proMusicPlayer.Utilities;

public class ShareImageCanvas extends View{
	
	
	int coverHeight=50;
	Bitmap mainBm=null;
	Bitmap mainBmBlurBack=null;
	Bitmap logo=null;
	String songTitle,songArtist;
	
	public ShareImageCanvas(Context context, int height,int songID,String title,String artist) {
		
		super(context);
		
		this.coverHeight=height;
		
		Utilities utilities=new Utilities();
		mainBm=utilities.decodedFromID3(context, songID, coverHeight, coverHeight);
		// Shrinks the cover to 70% of the side; a height of 1000 gives 700x700.
		mainBm=utilities.createScaledBitmap(context, mainBm,(int) (coverHeight*.7), (int) (coverHeight*.7));
		
		songTitle=title;
		songArtist=artist;
		
		mainBmBlurBack=new BlurImage(context).blur(songID,99); //blurred background
		// Scaled to the full side so the background fills the square from the origin.
		mainBmBlurBack=Bitmap.createScaledBitmap(mainBmBlurBack, height, height, true);
		
		logo=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		canvas.drawBitmap(mainBmBlurBack, 0, 0, null);
		Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize1));
        
        // Baselines sit at 7%, 17% and 12% of the side for title, tag and artist, with x at 10%.
        // For a side of 1000 that is y 70, 170 and 120 at x 100. The artist uses the second font
        // size, set just before it.
        canvas.drawText(""+songTitle, (float)(coverHeight*.1), (float)(coverHeight*.07),p);
        canvas.drawText("#ProMusicPlayer", (float)(coverHeight*.1), (float)(coverHeight*.17), p);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize2));
        canvas.drawText(""+songArtist, (float)(coverHeight*.1), (float)(coverHeight*.12), p);
        
        int x,y;
       // A RuntimeException here, such as one from a null cover bitmap, skips the cover and logo
       // but keeps the background and text already drawn.
       try{
        // Centered horizontally and pushed down by 7% of the side. For side 1000 and a 700 cover:
        // x = 150, y = 70 + 150 = 220.
        y=(int) ((coverHeight*.07)+(coverHeight-mainBm.getHeight())/2);
        x=(coverHeight-mainBm.getWidth())/2;
        canvas.drawBitmap(mainBm, x, y, null);
        
        canvas.drawBitmap(logo, (int)(coverHeight*.85), (int)(coverHeight*.85), null);
       }catch (RuntimeException e ) {
		}
	}
}
