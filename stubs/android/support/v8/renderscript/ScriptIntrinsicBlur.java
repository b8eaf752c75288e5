// Replacement for the RenderScript support library's ScriptIntrinsicBlur, in plain Java: three
// box-blur passes each way (together close to a gaussian) whose combined reach is the radius.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored here; the library rejects elements other than U8 and U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** The blur radius in pixels, in (0, 25]. */
    public void setRadius(float radius) {
        // Throws IllegalArgumentException here, where the library throws
        // RSIllegalArgumentException, which is not a subclass of it.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("blur radius out of (0, 25]: " + radius);
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Writes the blurred input into out, which must have the input's size. */
    public void forEach(Allocation out) {
        if (out.width != input.width || out.height != input.height) {
            throw new IllegalArgumentException("input and output sizes differ");
        }
        int w = input.width, h = input.height;
        // The library blurs with a gaussian kernel; here radius 5 gives box round(5/3)=2, a
        // 5-pixel window, over three passes each way.
        int box = Math.max(1, Math.round(radius / 3));
        int[] a = input.pixels.clone(), b = new int[a.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(a, b, w, h, 1, w, box);   // along rows
            boxBlur(b, a, h, w, w, 1, box);   // along columns
        }
        System.arraycopy(a, 0, out.pixels, 0, a.length);
    }

    // Averages each of the four channels over a window of 2r+1 pixels along each of `lines`
    // lines of `length` pixels; `step` is the index distance between neighbours on a line,
    // `lineStep` between lines. Edge pixels repeat beyond the ends. A running sum keeps it O(n).
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int r) {
        int n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            for (int k = -r; k <= r; k++) {
                add(sum, in[base + clamp(k, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (sum[0] + n / 2) / n << 24 | (sum[1] + n / 2) / n << 16
                        | (sum[2] + n / 2) / n << 8 | (sum[3] + n / 2) / n;
                add(sum, in[base + clamp(i + r + 1, length) * step], 1);
                add(sum, in[base + clamp(i - r, length) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int argb, int sign) {
        sum[0] += sign * (argb >>> 24);
        sum[1] += sign * (argb >> 16 & 0xff);
        sum[2] += sign * (argb >> 8 & 0xff);
        sum[3] += sign * (argb & 0xff);
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
