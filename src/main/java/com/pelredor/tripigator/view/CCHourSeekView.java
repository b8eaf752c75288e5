/*
 * Custom view that draws a track with five hour labels and one circular thumb that can be dragged
 * and snaps to a label. initUI derives thumb, dot and text sizes from the screen height, onMeasure
 * splits the width into five label segments and sets the thumb's travel limits, and onDraw
 * highlights the label whose segment holds the thumb. Touch moves the thumb with the finger inside
 * the limits and snaps it to a segment centre on release or when the finger leaves them.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class CCHourSeekView extends View {

    private Paint paint = null;
    private Paint paintThumb = null;

    /**
     * The default is kept only in the layout editor; otherwise initUI sets 20% of the screen
     * height.
     */
    private int viewSize = 150;
    private int thumbSize = 0;
    private int innerCircleSize = 0;
    private int textSize = 0;

    private int colorThumbInner = 0xFFF26C4F;
    private int colorThumbOuter = 0x66F26C4F;

    private float minXBounds = 0;
    private float maxXBounds = 0;

    private int maxYBounds = 0;
    private int minYBounds = 0;

    /**
     * Thumb centre x in pixels; it starts at thumbSize, the left travel limit.
     */
    private int thumbPosition = 0;

    private ArrayList<Rect> rects = new ArrayList<Rect>();
    private ArrayList<String> values = new ArrayList<String>();

    public CCHourSeekView(Context context) {
        super(context);

        initUI();
    }

    public CCHourSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI();
    }

    public CCHourSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initUI();
    }

    private void initUI() {
        if (!isInEditMode()) {
            Display display = ((WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int screenSize = 0;

            if (Build.VERSION.SDK_INT > 13) {
                Point size = new Point();
                display.getSize(size);

                screenSize = size.y;

                viewSize = getPreferedImageSize(screenSize);

            } else {
                screenSize = display.getHeight();

                viewSize = getPreferedImageSize(screenSize);
            }
        }

        // E.g. a 1920-pixel-high screen gives viewSize 384, thumb radius 57, inner dot radius 22
        // and text size 57.
        thumbSize = (int) (viewSize * 0.15);

        innerCircleSize = (int) (thumbSize * 0.40);

        textSize = (int) (viewSize * 0.15);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(textSize);

        paintThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintThumb.setStyle(Paint.Style.FILL_AND_STROKE);

        rects.add(new Rect());
        rects.add(new Rect());
        rects.add(new Rect());
        rects.add(new Rect());
        rects.add(new Rect());

        values.add("1hr");
        values.add("2hr");
        values.add("3hr");
        values.add("4hr");
        values.add("5hr +");

        thumbPosition = thumbSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Height is twice the thumb radius plus text size, e.g. (57 + 57) * 2 = 228.
        setMeasuredDimension(width, ((thumbSize) + textSize) * 2);

        if (width != 0) {
            minXBounds = thumbSize;
            maxXBounds = width - thumbSize;

            // Segments are centred on quarters of the width, the first half a quarter wide and the
            // last clamped to the width; width 1080 gives centres 67, 270, 540, 810 and 1012.
            int factor = width / 4;
            int left = 0;
            int right = factor / 2;

            for (int i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);

                rect.top = 0;
                // Each segment reaches from the top to the label baseline, one textSize below the
                // thumb's lower edge.
                rect.bottom = thumbSize + thumbSize + textSize;
                rect.left = left;

                if (right > width) {
                    right = width;
                }

                rect.right = right;

                left = right;
                right += factor;
            }

            minYBounds = rects.get(0).top;
            maxYBounds = rects.get(0).bottom;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF999999);
        canvas.drawLine(minXBounds, thumbSize, maxXBounds, thumbSize, paint);

        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);

            // The label whose segment contains the thumb centre on the track line is drawn in the
            // accent colour.
            if (rect.contains(thumbPosition, thumbSize)) {
                paint.setColor(colorThumbInner);
            } else {
                paint.setColor(Color.DKGRAY);
            }

            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(values.get(i), rect.left, rect.bottom, paint);
            } else if (i == rects.size() - 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(values.get(i), rect.right, rect.bottom, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(values.get(i), rect.centerX(), rect.bottom, paint);
            }
        }

        // The thumb is a translucent circle of radius thumbSize with a solid dot of radius
        // innerCircleSize, both centred on the track.
        paintThumb.setColor(colorThumbOuter);
        canvas.drawCircle(thumbPosition, thumbSize, thumbSize, paintThumb);

        paintThumb.setColor(colorThumbInner);
        canvas.drawCircle(thumbPosition, thumbSize, innerCircleSize, paintThumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = true;

        switch (event.getAction()) {

            // Nothing is done on press, but returning true keeps the move and release events
            // coming.
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP: {
                int curX = (int) event.getX();
                int curY = (int) event.getY();

                // Release snaps the thumb to the centre of the segment holding the touch point, so
                // for width 1080 the first label puts it at 67, not at the travel limit; a release
                // below the segments leaves the thumb where it was.
                for (Rect rect : rects) {
                    if (rect.contains(curX, curY)) {
                        thumbPosition = rect.centerX();
                    }
                }

                invalidate();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                int curX = (int) event.getX();
                int curY = (int) event.getY();

                // Inside the travel limits and the segment height the thumb follows the finger;
                // outside, it snaps to the segment holding its current x and the event is reported
                // as unhandled.
                if (curX > minXBounds && curX < maxXBounds
                        && curY > minYBounds && curY < maxYBounds) {
                    thumbPosition = curX;

                    invalidate();
                } else {
                    checkTouchAreaonRect(maxYBounds - 5);

                    retVal = false;
                }
            }
            break;

            default: {
                retVal = false;
            }
            break;
        }

        return retVal;
    }

    /**
     * Snaps the thumb to the centre of the segment containing its x at the given y; callers pass
     * maxYBounds - 5 so that y lies inside the segments.
     */
    private void checkTouchAreaonRect(int curY) {
        for (Rect rect : rects) {
            if (rect.contains(thumbPosition, curY)) {
                thumbPosition = rect.centerX();
            }
        }

        invalidate();
    }

    /**
     * View size as 20% of the given screen height, truncated: 1920 gives 384.
     */
    private int getPreferedImageSize(int size) {
        return (int) (size * 0.2);
    }
}
