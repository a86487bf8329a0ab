// Stands in for the renderscript support library (android.support.v8.renderscript), which no
// registry serves: only what BlurImage calls, computed in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

	private RenderScript() {
	}

	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	/** Nothing native is held here. */
	public void destroy() {
	}
}
