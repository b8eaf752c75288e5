/*
 * Image view that stores the coordinates of every touch event and then passes the event on to
 * normal handling. When a click fires, the listener can ask getTouchPoints where the finger was.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The explore filter's map. It records where it was last touched, so a click listener can find
 * the region under the finger.
 */
public class CCImageViewExploreMap extends ImageView {

    private final Point touchPoint = new Point();

    public CCImageViewExploreMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored for every action (down, move and up alike) and truncated to whole pixels, so an x
        // of 120.7 becomes 120.
        touchPoint.set((int) event.getX(), (int) event.getY());
        return super.onTouchEvent(event);
    }

    /**
     * The last touch in view coordinates; (0, 0) before any touch.
     */
    public Point getTouchPoints() {
        // A new Point, so changing it leaves the stored one untouched.
        return new Point(touchPoint);
    }
}
