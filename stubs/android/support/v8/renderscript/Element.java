// Replacement for the RenderScript support library's Element: the pixel format; only RGBA_8888.
package android.support.v8.renderscript;

public class Element {
    private static final Element RGBA_8888 = new Element();

    private Element() {
    }

    /**
     * One instance is shared by every context here, unlike the library's element cached per
     * context.
     */
    public static Element RGBA_8888(RenderScript rs) {
        return RGBA_8888;
    }
}
