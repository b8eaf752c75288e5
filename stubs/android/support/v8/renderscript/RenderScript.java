// Replacement for the RenderScript support library's RenderScript context: the blur runs in plain
// Java, so the context holds nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing here, unlike the library, which tears the context down.
     */
    public void destroy() {
    }
}
