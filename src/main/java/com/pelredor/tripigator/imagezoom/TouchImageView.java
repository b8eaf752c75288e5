/*
 * Uses a matrix scale type, with one Matrix holding the whole transform: fitImage sets the base
 * fit, and zoom and pan are applied on top as post-operations. Pinches go to a
 * ScaleGestureDetector and double taps to a GestureDetector, while onTouchEvent handles one-finger
 * drags itself. Every change passes through clampAndApply, which maps the image bounds through the
 * matrix and shifts them back inside the view. The zoom field is kept relative to the fit, so each
 * step is applied as a ratio. A new drawable or a new view size refits from scratch.
 */
package com.pelredor.tripigator.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image that fits the view and can be zoomed by pinching (up to MAX_ZOOM) or double
 * tapping, and panned by dragging while zoomed. The image never leaves the view: a side smaller
 * than the view is centred, a larger one always covers it. A pager holding this view only takes
 * the swipe once the image cannot pan further that way.
 */
public class TouchImageView extends NetworkImageView {

    /**
     * zoomTo clamps every request to the range 1 to MAX_ZOOM, so the image never shrinks below its
     * fitted size.
     */
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;
    private static final long ZOOM_MILLIS = 200;

    /**
     * hasImage tests this for null, so fitImage does nothing if an overridden setter runs before
     * init has created it.
     */
    private Matrix matrix;
    private final RectF imageRect = new RectF();
    /**
     * The last touch position, from which each ACTION_MOVE computes its pan delta.
     */
    private final PointF last = new PointF();
    /** 1 when the image just fits the view. */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply: at zoom 1.5, a pinch factor of 1.2 asks for 1.8, which
                // zoomTo then clamps.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Acts as a toggle: any zoom above the fit animates back to 1, otherwise the image
                // animates to 2 around the tapped point.
                animateZoom(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
        // The view has no size during construction, so hasImage fails here and onSizeChanged
        // performs the first real fit.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** A drawable without its own size is stretched over the view and cannot zoom. */
    private boolean hasImage() {
        Drawable d = getDrawable();
        return matrix != null && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /** Scales the image to fit the view, centred. */
    private void fitImage() {
        if (!hasImage()) {
            return;
        }
        int dw = getDrawable().getIntrinsicWidth();
        int dh = getDrawable().getIntrinsicHeight();
        // Example: a 400x200 image in a 1000x1000 view gets min(2.5, 5) = 2.5, so it fills the
        // width at 500 tall, and the translate below moves it down by (1000-500)/2 = 250.
        float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        zoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        setImageMatrix(matrix);
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        if (!hasImage()) {
            return;
        }
        newZoom = Math.max(1f, Math.min(newZoom, MAX_ZOOM));
        // postScale multiplies onto the current transform, so only the ratio is applied: going
        // from zoom 2 to zoom 3 scales by 1.5 about the focus point.
        float factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        clampAndApply();
    }

    private void animateZoom(final float target, final float focusX, final float focusY) {
        final long start = SystemClock.uptimeMillis();
        final float from = zoom;
        SDK16.postOnAnimation(this, new Runnable() {
            @Override
            public void run() {
                // Progress is measured by elapsed time, so a dropped frame does not slow the
                // animation, and the last frame lands exactly on the target.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ZOOM_MILLIS);
                zoomTo(from + (target - from) * t, focusX, focusY);
                if (t < 1f) {
                    SDK16.postOnAnimation(TouchImageView.this, this);
                }
            }
        });
    }

    private void mapImageRect() {
        imageRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(imageRect);
    }

    private void clampAndApply() {
        mapImageRect();
        matrix.postTranslate(clampShift(imageRect.left, imageRect.right, getWidth()),
                clampShift(imageRect.top, imageRect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /** The shift that centres a side smaller than the view, or closes a gap at either edge. */
    private static float clampShift(float start, float end, int size) {
        // With size 1000: span 200..700 (500 wide) shifts by (1000-500)/2-200 = 50 and sits at
        // 250..750. Span 100..1600 shifts by -100 to close the left gap. Span -900..600 shifts by
        // 400 to close the right gap.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!hasImage()) {
            return false;
        }
        mapImageRect();
        // A half-pixel slack stops float rounding in the matrix from reporting room to scroll at a
        // flush edge, which would keep the pager from taking the swipe.
        return direction < 0 ? imageRect.left < -0.5f : imageRect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Skipped while pinching or with several fingers, so the focus-point scaling is
                // not also dragged; last is still updated below, so the next drag step starts from
                // here.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && hasImage()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    clampAndApply();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on panning from the finger that stays down.
                int other = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(other), event.getY(other));
                break;
            default:
                // DOWN and other actions reset the anchor, so a new drag never jumps by the
                // distance from the previous gesture.
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }
}
