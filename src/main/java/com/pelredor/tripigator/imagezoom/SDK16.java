package com.pelredor.tripigator.imagezoom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * We use a separate class to access the android jelly bean SDK specific functions
 * As android jelly bean has been introduced only in API level 16 for postOnAnimation function.
 */
@TargetApi(16)
public class SDK16 {

    /**
     * Callers must check that the device runs API 16 or higher before calling this.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
