/*
 * Produces a small, darkened and blurred copy of a song's cover, sized for a backdrop. blur
 * chooses tiny target dimensions from position, decodes and crops the cover, darkens it with a
 * lighting filter, then runs a RenderScript intrinsic blur and returns the result. Each call
 * creates and destroys its own RenderScript context.
 */
package com.dravenor.proMusicPlayerCus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.dravenor.proMusicPlayer.Utilities;

public class BlurImage {
    Context context;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25.
     */
    private float BLUR_RADIUS = 10.0f;
    Utilities util = new Utilities();

    public BlurImage(Context context) {
        this.context = context;
    }

    public Bitmap blur(int songId, int position) {
        // Example: position 2 gives w 20 and h 40, position 99 gives w 20 and h 20, and any other
        // value gives w 40 and h 20. h is passed before w to both decode and crop.
        int w = 40, h = 20;
        if(position == 2){
            w = 20;
            h = 40;
        }else  if(position == 99)
            w = 20;

        Bitmap bitmapOriginal = util.squareCropped(context, util.decodedFromID3(context, songId, h, w), h, w);
        Bitmap mutableOne = bitmapOriginal.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas canvas = new Canvas(mutableOne);
        final Paint paint = new Paint(Color.RED);
        // Each color channel is multiplied by 0x9F/0xFF and then has 2 added, so a channel of 255
        // becomes 161, darkening the image before the blur.
        final ColorFilter filter = new LightingColorFilter(0xFF9F9F9F, 0x00020202);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmapOriginal, new Matrix(), paint);

        final Bitmap sentBitmap = Bitmap.createScaledBitmap(mutableOne, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), false);
        final Bitmap bitmap = Bitmap.createBitmap(sentBitmap);

        // The blur runs on RenderScript; the result is copied back into bitmap, which is returned,
        // and the RenderScript objects are destroyed.
        final RenderScript rs = RenderScript.create(context);
        // U8_4 matches the four 8-bit channels of the ARGB_8888 copies made above.
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation tmpIn = Allocation.createFromBitmap(rs, sentBitmap);
        final Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap);

        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return bitmap;
    }
}
