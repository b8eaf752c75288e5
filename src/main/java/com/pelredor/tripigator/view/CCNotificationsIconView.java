/*
 * View that draws a badge wholly in onDraw from two paints and one count. setNotificationCount and
 * setCircleFillColor update that state and invalidate, so the next draw uses them. The
 * package-private constructor takes the fill colour, which lets CCNotificationsIconViewSmall
 * supply its own.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Count badge: a filled circle with the count centred in it. Counts above 99 show as "99+".
 */
public class CCNotificationsIconView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shown as is up to 99; no lower bound is applied, so -5 draws "-5".
     */
    private int notificationCount = 0;

    public CCNotificationsIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0xFFF26C4F);
    }

    CCNotificationsIconView(Context context, AttributeSet attrs, int circleFillColor) {
        super(context, attrs);
        circlePaint.setColor(circleFillColor);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
        invalidate();
    }

    public void setCircleFillColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side, so the circle fits a non-square view: 40 by 30
        // gives radius 15.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // At radius 15, "7" and "42" get text size 16.5 and "99+" gets 12.
        String text = notificationCount > 99 ? "99+" : String.valueOf(notificationCount);
        // Longer counts get a smaller text so they stay inside the circle.
        textPaint.setTextSize(radius * (text.length() > 2 ? 0.8f : 1.1f));
        // Centres the text vertically on the circle's centre.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
