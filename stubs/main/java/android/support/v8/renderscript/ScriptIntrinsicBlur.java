package android.support.v8.renderscript;

// SKELETON
public class ScriptIntrinsicBlur {
	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) { return new ScriptIntrinsicBlur(); }
	public void setRadius(float r) { }
	public void setInput(Allocation a) { }
	public void forEach(Allocation a) { }
}
