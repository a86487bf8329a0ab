package android.support.v8.renderscript;

// SKELETON
public class Element {
	public static Element U8_4(RenderScript rs) { return new Element(); }
}
