package android.support.v8.renderscript;

// SKELETON
public class Allocation {
	public static Allocation createFromBitmap(RenderScript rs, android.graphics.Bitmap b) { return new Allocation(); }
	public void copyTo(android.graphics.Bitmap b) { }
}
