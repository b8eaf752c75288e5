/*
 * View that draws its whole animation in onDraw from the uptime clock, so the segment's position
 * depends only on the current time, not on how many frames ran. Each draw schedules the next about
 * 16 ms later while the view is shown, and onVisibilityChanged restarts that chain when it becomes
 * visible again.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin indeterminate progress line: a segment a third of the width sweeps from left to right once
 * per second, over a faint track. It animates only while shown.
 */
public class CCLineProgressBarView extends View {

    private static final long SWEEP_MILLIS = 1000;
    private static final long FRAME_MILLIS = 16;

    private final Paint trackPaint = new Paint();
    private final Paint barPaint = new Paint();

    public CCLineProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Track and bar share the same RGB value; the track's 0x33 alpha byte makes it faint.
        trackPaint.setColor(0x33F26C4F);
        barPaint.setColor(0xFFF26C4F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        // The segment enters from the left edge and leaves past the right one.
        float fraction = (SystemClock.uptimeMillis() % SWEEP_MILLIS) / (float) SWEEP_MILLIS;
        float segment = w / 3f;
        // left runs from -segment to w over one sweep: with w 300 the segment is 100, and at
        // fraction 0.5 left is 0.5*400-100 = 100, so the bar spans 100 to 200.
        float left = fraction * (w + segment) - segment;
        // Clamping to 0 and w keeps the partly off-screen segment inside the view at the start and
        // end of each sweep.
        canvas.drawRect(Math.max(left, 0), 0, Math.min(left + segment, w), h, barPaint);
        // The next turn is a redraw after one frame's time rather than on the next frame, so a
        // host that runs frames back to back (a paused test looper) is not kept busy for ever.
        if (isShown())
            postInvalidateDelayed(FRAME_MILLIS);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restarts the frame loop that onDraw stops while hidden.
        if (isShown())
            invalidate();
    }
}
