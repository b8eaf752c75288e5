/*
 * Custom view that draws a track with five hour labels and two draggable thumb bitmaps marking a
 * range of label indexes. initUI sizes everything from the screen height, onMeasure splits the
 * width into five label segments and places the thumbs from the selected indexes, and onDraw moves
 * the thumb and hit rectangles to the current thumb x positions. A press picks a thumb, moves drag
 * it up to the other thumb, and a release snaps it to the segment under the finger and records
 * that index, which setRangeValue and the getters exchange as 1-based positions.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelredor.tripigator.R;

import java.util.ArrayList;

public class CCHourSeekRange extends View {

    private Bitmap bitmap = null;

    private Paint paint = null;
    private Paint paintThumbLine = null;

    /**
     * Thumb edge length in pixels; the default is kept only in the layout editor, otherwise it is
     * 5% of the screen height.
     */
    private int viewSize = 100;
    private int thumbSize = 0;
    private int innerCircleSize = 0;
    private int textSize = 0;

    private int colorThumbInner = 0xFFF26C4F;

    private int minXBounds = 0;
    private int maxXBounds = 0;

    private int maxYBounds = 0;
    private int minYBounds = 0;

    /**
     * Current x of each thumb centre; free during a drag and set to a segment position on release
     * or snap.
     */
    private int leftThumbPosition = 0;
    private int rightThumbPosition = 0;

    /**
     * Which thumb the gesture drags; set on press or when a move splits stacked thumbs, cleared on
     * release.
     */
    private boolean isLeftThumb = false;
    private boolean isRightThumb = false;

    /**
     * Zero-based segment indexes of the range ends; the defaults select the whole range, first to
     * fifth label.
     */
    private int selectedMinIndex = 0;
    private int selectedMaxIndex = 4;

    private Rect rectLeft = null;
    private Rect rectRight = null;

    /**
     * Thumb hit areas spanning the full view height; onDraw widens the left one by offset and the
     * right one by 20 pixels each side.
     */
    private Rect touchLeft = null;
    private Rect touchRight = null;
    private int thumbRadius = 0;

    /**
     * Five segments laid out by onMeasure; values holds the label for each segment at the same
     * index, so both lists must stay equal in length.
     */
    private ArrayList<Rect> rects = new ArrayList<Rect>();
    private ArrayList<String> values = new ArrayList<String>();

    private int offset = 0;

    private int height = 0;
    private int midView = 0;

    public CCHourSeekRange(Context context) {
        super(context);

        initUI();
    }

    public CCHourSeekRange(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI();
    }

    public CCHourSeekRange(Context context, AttributeSet attrs, int defStyleAttr) {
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

        bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_slider_control);

        // E.g. a 1920-pixel-high screen gives viewSize 96, thumbRadius 48, textSize 48 and offset
        // 38.
        bitmap = Bitmap.createScaledBitmap(bitmap, viewSize, viewSize, true);

        thumbRadius = bitmap.getWidth() / 2;

        rectLeft = new Rect();
        rectRight = new Rect();

        touchLeft = new Rect();
        touchRight = new Rect();

        textSize = (int) (viewSize * 0.50);

        offset = (int) (thumbRadius * 0.80);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(textSize);

        paintThumbLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintThumbLine.setStyle(Paint.Style.FILL_AND_STROKE);
        paintThumbLine.setStrokeWidth((float) (viewSize * 0.1));
        paintThumbLine.setColor(colorThumbInner);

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
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width comes from the parent; the height is fixed by thumb and text size, e.g.
        // (48 + 48) * 2 + 48 = 240 with midView 120.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (bitmap != null) {
            height = (((thumbRadius) + textSize) * 2) + textSize;
        }

        setMeasuredDimension(width, height);

        if (width != 0) {
            midView = height / 2;

            minXBounds = bitmap.getWidth() / 2;
            maxXBounds = width - minXBounds;

            rectLeft.set(0, midView - thumbRadius, bitmap.getWidth(), midView + thumbRadius);
            rectRight.set(maxXBounds - thumbRadius, midView - thumbRadius,
                    maxXBounds + thumbRadius, midView + thumbRadius);

            // Segments are centred on quarters of the width: the first is half a quarter wide, the
            // middle three a full quarter, the last clamped to the width. Width 1080 gives 0-135,
            // 135-405, 405-675, 675-945 and 945-1080, centred at 67, 270, 540, 810 and 1012.
            int factor = width / 4;
            int left = 0;
            int right = factor / 2;

            for (int i = 0; i < rects.size(); i++) {
                Rect rect = rects.get(i);

                rect.top = 0;
                rect.bottom = midView + thumbRadius;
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

            // End indexes map to the travel limits rather than segment centres, keeping end thumbs
            // fully inside the view; as this runs on every measure, it also corrects positions set
            // by setRangeValue before layout.
            if (selectedMinIndex == 0) {
                leftThumbPosition = thumbRadius;
            } else {
                Rect rectMaxIndex = rects.get(selectedMinIndex);
                leftThumbPosition = rectMaxIndex.centerX();
            }

            if (selectedMaxIndex == rects.size() - 1) {
                rightThumbPosition = maxXBounds;
            } else {
                Rect rectMaxIndex = rects.get(selectedMaxIndex);
                rightThumbPosition = rectMaxIndex.centerX();
            }

            touchLeft.set(0, 0, bitmap.getWidth(), height);
            touchRight.set(maxXBounds - thumbRadius, 0,
                    maxXBounds + thumbRadius, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF999999);
        canvas.drawLine(minXBounds, midView, maxXBounds, midView, paint);

        int loopSize = rects.size();

        for (int i = 0; i < loopSize; i++) {
            Rect rect = rects.get(i);

            // A label is highlighted when either thumb's x falls in its segment; the test uses y =
            // thumbSize, which stays 0 and so lies on each segment's inclusive top edge.
            if (rect.contains(leftThumbPosition, thumbSize) || rect.contains(rightThumbPosition, thumbSize)) {
                paint.setColor(colorThumbInner);
            } else {
                paint.setColor(Color.DKGRAY);
            }

            // End labels align to the outer segment edges so they stay inside the view; the rest
            // are centred, all with their baseline one textSize below the segments.
            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(values.get(i), rect.left, rect.bottom + textSize, paint);
            } else if (i == loopSize - 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(values.get(i), rect.right, rect.bottom + textSize, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(values.get(i), rect.centerX(), rect.bottom + textSize, paint);
            }
        }

        // Hit areas are moved only here, so a press is tested against where the thumbs were last
        // drawn.
        rectLeft.left = leftThumbPosition - thumbRadius;
        rectLeft.right = leftThumbPosition + thumbRadius;

        touchLeft.left = rectLeft.left - offset;
        touchLeft.right = rectLeft.right + offset;

        rectRight.left = rightThumbPosition - thumbRadius;
        rectRight.right = rightThumbPosition + thumbRadius;

        touchRight.left = rectRight.left - 20;
        touchRight.right = rectRight.right + 20;

        // Draw Line between thumb
        canvas.drawLine(rectLeft.centerX(), midView, rectRight.centerX(), midView, paintThumbLine);

        // left thumb
        canvas.drawBitmap(bitmap, null, rectLeft, null);

        // right thumb
        canvas.drawBitmap(bitmap, null, rectRight, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true from a press keeps the move and release events coming to this view.
        boolean retVal = true;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                // Keeps a scrolling parent from taking over the gesture while a thumb may be
                // dragged; released again on finger up.
                getParent().requestDisallowInterceptTouchEvent(true);

                int curX = (int) event.getX();
                int curY = (int) event.getY();

                // LEFT THUMB
                boolean isLeftTouch = touchLeft.contains(curX, curY);

                // The left thumb wins when both hit areas contain the press, as they do when the
                // thumbs are close.
                if (isLeftTouch) {
                    isLeftThumb = true;
                } else {
                    // RIGHT THUMB
                    boolean isRightTouch = touchRight.contains(curX, curY);

                    if (isRightTouch) {
                        isRightThumb = true;
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP: {

                int curX = (int) event.getX();
                int curY = (int) event.getY();

                int size = rects.size();

                // The dragged thumb jumps to the segment whose x range holds the finger, at any y:
                // the first and last segments map to the travel limits, others to their centre,
                // and the index becomes the new range end. E.g. releasing at x 500 of width 1080
                // puts the thumb at 540, index 2.
                for (int i = 0; i < size; i++) {
                    Rect rect = rects.get(i);

                    if (isValidCoOrdinates(rect, curX)) {
                        if (isLeftThumb) {

                            if (i == 0) {
                                leftThumbPosition = minXBounds;
                            } else if (i == size - 1) {
                                leftThumbPosition = maxXBounds;
                            } else {
                                leftThumbPosition = rect.centerX();
                            }

                            selectedMinIndex = i;

                        } else if (isRightThumb) {

                            if (i == 0) {
                                rightThumbPosition = minXBounds;
                            } else if (i == size - 1) {
                                rightThumbPosition = maxXBounds;
                            } else {
                                rightThumbPosition = rect.centerX();
                            }

                            selectedMaxIndex = i;
                        }
                    }
                }

                isLeftThumb = false;
                isRightThumb = false;

                invalidate();

                // A click is reported on every release, whether or not a thumb moved.
                performClick();

                // allow scroll
                getParent().requestDisallowInterceptTouchEvent(false);

                retVal = false;
            }
            break;

            case MotionEvent.ACTION_MOVE: {

                getParent().requestDisallowInterceptTouchEvent(true);

                int curX = (int) event.getX();
                int curY = (int) event.getY();

                log("X: " + curX);
                log("Y: " + curY);

                log("isLeftThumb: " + isLeftThumb);
                log("isRightThumb: " + isRightThumb);

                log("leftThumbPosition: " + leftThumbPosition);
                log("rightThumbPosition: " + rightThumbPosition);

                log("minXBounds: " + minXBounds);
                log("maxXBounds: " + maxXBounds);

                log("minYBounds: " + minYBounds);
                log("maxYBounds: " + maxYBounds);

                // both thumbs at the same position
                if (leftThumbPosition == rightThumbPosition) {

                    // Stacked thumbs are split by direction: moving left takes the left thumb,
                    // moving right the right one, while the finger stays inside the travel limits.
                    if (curX < leftThumbPosition) {
                        if (curX > minXBounds) {
                            leftThumbPosition = curX;
                            isLeftThumb = true;
                            isRightThumb = false;
                        }
                    } else if (curX > rightThumbPosition) {
                        if (curX < maxXBounds) {
                            rightThumbPosition = curX;
                            isLeftThumb = false;
                            isRightThumb = true;
                        }
                    }

                } else {

                    // A grabbed thumb follows the finger only between its travel limit and the
                    // other thumb, whose position is an inclusive bound, so the thumbs can stack
                    // but not cross during a drag.
                    if (isLeftThumb && curX > minXBounds && curX <= rightThumbPosition) {

                        leftThumbPosition = curX;

                    } else if (isRightThumb && curX >= leftThumbPosition && curX < maxXBounds) {

                        rightThumbPosition = curX;

                    } else {
                        // Any other move, past a limit or with no thumb grabbed, ends the drag and
                        // snaps both thumbs to the segments they lie in.
                        isRightThumb = false;
                        isLeftThumb = false;

                        checkTouchAreaonRect(maxYBounds - 5);
                    }
                }

                invalidate();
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
     * Snaps each thumb to the segment holding its x at the given y, with the same end rules as a
     * release, and updates that end's index. Callers pass maxYBounds - 5, e.g. 168 - 5 = 163,
     * which lies inside every segment; a thumb outside all segments stays put.
     */
    private void checkTouchAreaonRect(int curY) {
        int size = rects.size();

        for (int i = 0; i < size; i++) {
            Rect rect = rects.get(i);

            if (rect.contains(leftThumbPosition, curY)) {

                if (i == 0) {
                    leftThumbPosition = minXBounds;
                } else if (i == size - 1) {
                    leftThumbPosition = maxXBounds;
                } else {
                    leftThumbPosition = rect.centerX();
                }

                selectedMinIndex = i;
            }

            if (rect.contains(rightThumbPosition, curY)) {
                if (i == 0) {
                    rightThumbPosition = minXBounds;
                } else if (i == size - 1) {
                    rightThumbPosition = maxXBounds;
                } else {
                    rightThumbPosition = rect.centerX();
                }

                selectedMaxIndex = i;
            }
        }

        invalidate();
    }

    /**
     * 5% of the given screen height, truncated: 1920 gives 96.
     */
    private int getPreferedImageSize(int size) {
        return (int) (size * 0.05);
    }

    /**
     * Takes 1-based positions: min must not exceed max, neither may be 0, and max may be at most
     * the 5 segments. E.g. (2, 5) gives indexes 1 and 4, the left thumb at the second segment
     * centre and the right at the right travel limit.
     */
    public void setRangeValue(int min, int max) {

        if (min > max) {
            throw new IllegalArgumentException("Min position can not be greator than max position");
        }

        if (min == 0 || max == 0) {
            throw new IllegalArgumentException("Min position or max position can not be zero, set index + 1");
        }

        if (max > rects.size()) {
            throw new IllegalArgumentException("Max position can not be can not be greator than max size=" + rects.size());
        }

        selectedMinIndex = min - 1;
        selectedMaxIndex = max - 1;

        if (selectedMinIndex == 0) {
            leftThumbPosition = thumbRadius;
        } else {
            Rect rectMaxIndex = rects.get(selectedMinIndex);
            leftThumbPosition = rectMaxIndex.centerX();
        }

        if (selectedMaxIndex == rects.size() - 1) {
            rightThumbPosition = maxXBounds;
        } else {
            Rect rectMaxIndex = rects.get(selectedMaxIndex);
            rightThumbPosition = rectMaxIndex.centerX();
        }

        // postInvalidate lets this setter run off the UI thread.
        postInvalidate();
    }

    /**
     * 1-based start position; it changes on release, snap or setRangeValue, not while a thumb is
     * dragged.
     */
    public int getMinRangeVaue() {
        return selectedMinIndex + 1;
    }

    public int getMaxRangeValue() {
        return selectedMaxIndex + 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Frees the thumb bitmap's pixel memory once the view leaves its window.
        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = null;
    }

    @Override
    public boolean performClick() {
        super.performClick();

        return true;
    }

    private void log(String msg) {
        Log.i("CC", msg);
    }

    /**
     * True for a non-empty segment whose half-open x range [left, right) holds x; y is ignored, so
     * a release above or below still picks by column.
     */
    private boolean isValidCoOrdinates(Rect rect, int curX) {
        return rect.left < rect.right && rect.top < rect.bottom
                && curX >= rect.left && curX < rect.right;
    }
}
