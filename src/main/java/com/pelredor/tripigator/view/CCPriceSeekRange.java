/*
 * Draws a horizontal track with two circular thumbs and numeric labels, and turns touches into
 * selected values. setMinandMaxValues and setRangeValue set the state. onTouchEvent picks a thumb
 * on down, maps each touch x to a value through xToValue and holds it against the other thumb.
 * onDraw maps the values back to x through valueToX. Both mappings use the same track, inset from
 * the padding by the thumb radius, so a drawn value and a touched value agree. While both bounds
 * are still 0, every touch yields 0.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb price range picker between a minimum and a maximum. Dragged thumbs snap to multiples
 * of the step counted from the minimum (the maximum itself is always reachable), and the left
 * thumb never passes the right one. The selected values are drawn under the thumbs.
 */
public class CCPriceSeekRange extends View {

    private static final int COLOR_SELECTED = 0xFFF26C4F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbRadius;
    private final float textSize;

    private int minValue = 0;
    private int maxValue = 0;
    private int step = 1;
    private int selectedMinValue = 0;
    private int selectedMaxValue = 0;

    /**
     * 0 while no thumb is held, 1 for the minimum thumb, 2 for the maximum thumb.
     */
    private int draggedThumb = 0;

    public CCPriceSeekRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp and 14sp are converted to pixels for this screen; at a density of 2 the radius is
        // 24px.
        thumbRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
    }

    /**
     * Sets the bounds and selects the whole range. A step below 1 is taken as 1.
     */
    public void setMinandMaxValues(int min, int max, int step) {
        this.minValue = min;
        // A max below min is raised to min, which leaves a single-value range.
        this.maxValue = Math.max(min, max);
        this.step = Math.max(step, 1);
        setRangeValue(minValue, maxValue);
    }

    /**
     * Values outside the bounds are clamped to them; they are not snapped to the step.
     */
    public void setRangeValue(int selectedMin, int selectedMax) {
        // Arguments in the wrong order are swapped: (500, 200) becomes min 200, max 500.
        selectedMinValue = clamp(Math.min(selectedMin, selectedMax));
        selectedMaxValue = clamp(Math.max(selectedMin, selectedMax));
        invalidate();
    }

    public int getSelectedMinValue() {
        return selectedMinValue;
    }

    public int getSelectedMaxValue() {
        return selectedMaxValue;
    }

    private int clamp(int value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * The track is inset by one thumb radius on each side, so a thumb at either end is drawn whole
     * inside the padding.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(int value) {
        // With equal bounds every value maps to the track's left end, and the division by zero is
        // avoided.
        float ratio = maxValue == minValue ? 0 : (float) (value - minValue) / (maxValue - minValue);
        return trackLeft() + ratio * (trackRight() - trackLeft());
    }

    private int xToValue(float x) {
        float width = trackRight() - trackLeft();
        // A touch left of the track gives a negative ratio, and clamp later lifts the result to
        // the minimum.
        float ratio = width <= 0 ? 0 : (x - trackLeft()) / width;
        float raw = ratio * (maxValue - minValue);
        // The value snaps to the nearest step counted from the minimum, then the code checks
        // whether the maximum is nearer than that step. With min 0, max 1000 and step 300, raw 950
        // snaps to 900, 50 away; the maximum is also 50 away, so 900 stays. Raw 980 snaps to 900,
        // 80 away, but the maximum is only 20 away, so 1000 is returned. Past the right end the
        // left side goes negative and the maximum is returned.
        int steps = Math.round(raw / step);
        if (maxValue - minValue - raw < Math.abs(raw - steps * step))
            return maxValue;
        return clamp(minValue + steps * step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one thumb plus two text heights for the labels below it; the width
        // always takes the offered size.
        int height = getPaddingTop() + thumbRadius * 2 + (int) (textSize * 2) + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + thumbRadius;
        float xMin = valueToX(selectedMinValue), xMax = valueToX(selectedMaxValue);

        // The stroke is a third of the thumb radius. It is used for the grey full track and for
        // the coloured selected segment drawn over it.
        paint.setStrokeWidth(thumbRadius / 3f);
        paint.setColor(0xFF999999);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(COLOR_SELECTED);
        canvas.drawLine(xMin, cy, xMax, cy, paint);

        for (float x : new float[]{xMin, xMax}) {
            paint.setColor(COLOR_SELECTED);
            canvas.drawCircle(x, cy, thumbRadius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, cy, thumbRadius / 2f, paint);
        }

        // Each label is centred under its thumb but kept inside the view.
        paint.setColor(Color.DKGRAY);
        // Left alignment makes the x passed to drawText the text's left edge, which is computed
        // below from the measured width.
        paint.setTextAlign(Paint.Align.LEFT);
        float textY = cy + thumbRadius + textSize * 1.2f;
        String minText = String.valueOf(selectedMinValue), maxText = String.valueOf(selectedMaxValue);
        float minWidth = paint.measureText(minText), maxWidth = paint.measureText(maxText);
        // The minimum label is held off the left padding and the maximum label off the right
        // padding, so labels at the ends stay inside the view.
        canvas.drawText(minText, Math.max(getPaddingLeft(), xMin - minWidth / 2), textY, paint);
        canvas.drawText(maxText, Math.min(getWidth() - getPaddingRight() - maxWidth, xMax - maxWidth / 2), textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The nearer thumb is taken; when both are under the finger, the side decides.
                float dMin = Math.abs(x - valueToX(selectedMinValue)), dMax = Math.abs(x - valueToX(selectedMaxValue));
                // Equal distances mostly mean the thumbs overlap. A touch left of them takes the
                // minimum thumb and any other touch takes the maximum thumb, so overlapped thumbs
                // can be pulled apart in either direction.
                draggedThumb = (dMin < dMax || (dMin == dMax && x < valueToX(selectedMinValue))) ? 1 : 2;
                // fall through: a tap moves the thumb to the touched value
            case MotionEvent.ACTION_MOVE:
                int value = xToValue(x);
                // Each thumb stops at the other's value, so selectedMinValue never exceeds
                // selectedMaxValue. While draggedThumb is 0, nothing changes.
                if (draggedThumb == 1)
                    selectedMinValue = Math.min(value, selectedMaxValue);
                else if (draggedThumb == 2)
                    selectedMaxValue = Math.max(value, selectedMinValue);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A finished touch is reported as a click, which also runs any click listener set
                // on the view.
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Releases the held thumb and lets parents intercept touches again.
                draggedThumb = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions, such as extra pointers going down, are not consumed.
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
