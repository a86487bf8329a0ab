// Stands in for the renderscript support library (android.support.v8.renderscript), which no
// registry serves: only what BlurImage calls. U8_4 is the one element it uses (4 bytes a pixel).
package android.support.v8.renderscript;

public class Element {

	private Element() {
	}

	public static Element U8_4(RenderScript rs) {
		return new Element();
	}
}
