// Stands in for the renderscript support library (android.support.v8.renderscript), which no
// registry serves: only what BlurImage calls. forEach box-blurs each of the 4 channels of the
// input over (2 * radius + 1) pixels, across then down (edges repeat), into the output.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

	private float radius = 5f;
	private Allocation input;

	private ScriptIntrinsicBlur() {
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		// Any radius is taken; the real setRadius throws outside 0 to 25.
		this.radius = radius;
	}

	public void setInput(Allocation input) {
		this.input = input;
	}

	public void destroy() {
		input = null;
	}

	public void forEach(Allocation output) {
		int w = input.width, h = input.height, r = Math.round(radius);
		byte[] across = new byte[input.data.length];
		for (int pass = 0; pass < 2; pass++) {
			byte[] from = pass == 0 ? input.data : across;
			byte[] to = pass == 0 ? across : output.data;
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					for (int c = 0; c < 4; c++) {
						int sum = 0;
						for (int k = -r; k <= r; k++) {
							int xx = pass == 0 ? Math.min(w - 1, Math.max(0, x + k)) : x;
							int yy = pass == 1 ? Math.min(h - 1, Math.max(0, y + k)) : y;
							sum += from[(yy * w + xx) * 4 + c] & 0xFF;
						}
						to[(y * w + x) * 4 + c] = (byte) (sum / (2 * r + 1));
					}
		}
	}
}
