package android.support.v8.renderscript;

// SKELETON
public class RenderScript {
	public static RenderScript create(android.content.Context context) { return new RenderScript(); }
}
