// Stands in for the renderscript support library (android.support.v8.renderscript), which no
// registry serves: only what BlurImage calls. An allocation holds a copy of an ARGB_8888 bitmap's
// pixel bytes; copyTo writes them back into a bitmap of the same size, as the real one does.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {

	final int width;
	final int height;
	final byte[] data;

	private Allocation(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
		bitmap.copyPixelsToBuffer(buffer);
		data = buffer.array();
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
		return new Allocation(bitmap);
	}

	public void copyTo(Bitmap bitmap) {
		// No size check here, unlike the real copyTo.
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
	}

	/** Nothing native is held here: the pixel bytes go with the object. */
	public void destroy() {
	}
}
