/*
 * Draws a faint full ring with a brighter 90-degree arc over it, whose start angle comes from the
 * uptime clock. Each frame reads the time, so no animation state is kept. onDraw schedules its own
 * next redraw while the view is shown, and onVisibilityChanged restarts that chain when the view
 * becomes shown again.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small indeterminate spinner: a quarter-circle arc that turns once per second over a faint ring.
 * It animates only while shown.
 */
public class CCProgressBar extends View {

    private static final long TURN_MILLIS = 1000;
    private static final long FRAME_MILLIS = 16;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CCProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x33F26C4F);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFF26C4F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is an eighth of the shorter side, and the oval is inset by half a stroke so
        // the ring stays inside the view. A 64px square gives a stroke of 8 and an oval from 4 to
        // 60.
        float stroke = size / 8f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        // Centres the square oval in a view that is not square.
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawOval(oval, ringPaint);
        // The arc makes one full turn per TURN_MILLIS; at an uptime of 1250 ms it starts at 90
        // degrees.
        float angle = 360f * (SystemClock.uptimeMillis() % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(oval, angle, 90, false, arcPaint);
        // The next turn is a redraw after one frame's time rather than on the next frame, so a
        // host that runs frames back to back (a paused test looper) is not kept busy for ever.
        if (isShown())
            postInvalidateDelayed(FRAME_MILLIS);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown())
            invalidate();
    }
}
