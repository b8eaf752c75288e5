/*
 * Badge drawn exactly as CCNotificationsIconView, differing only in the fill colour it passes to
 * the package-private constructor.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small red badge for pending push notifications; drawn like CCNotificationsIconView.
 */
public class CCNotificationsIconViewSmall extends CCNotificationsIconView {

    public CCNotificationsIconViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFFE53935);
    }
}
