/*
 * Lays out child 0 at the top with its height reduced by panelHeight, and child 1 with its top set
 * from slideOffset. At offset 0 the panel shows panelHeight pixels, and at 1 it shows its full
 * measured height. onInterceptTouchEvent and onTouchEvent share downY, downOffset and dragging. A
 * vertical move past the touch slop that began on the panel becomes a drag that sets the offset
 * directly. On release, settle jumps to 0 or 1 without animation and reports the state to the
 * listener. Child 1 must exist before anything moves the panel.
 */
package com.pelredor.tripigator.view.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout of exactly two children: the main content first, then a panel that slides up over it.
 * Collapsed, the panel shows its top panelHeight pixels at the bottom and the content fills the
 * rest; expanded, the panel shows in full. The panel can be dragged up or down and settles to the
 * nearer state when released.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * This class calls onPanelSlide on every offset change, and onPanelExpanded or
     * onPanelCollapsed once a drag, expandPanel or collapsePanel settles.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    /**
     * Pixels of the panel left visible when collapsed; the content child's height is also reduced
     * by this amount.
     */
    private int panelHeight;
    /** 0 when collapsed, 1 when expanded. */
    private float slideOffset = 0f;
    private PanelSlideListener panelSlideListener;
    private final int touchSlop;
    /**
     * Set on ACTION_DOWN by whichever touch method sees it first; moves are measured from these
     * values, so a drag that starts mid-slide continues from the offset it had.
     */
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Rounded to the nearest pixel by adding 0.5 before truncating: density 1.33 gives 90.44 +
        // 0.5, truncated to 90.
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        // Needs a new measure pass because the content child's height depends on panelHeight.
        requestLayout();
    }

    public boolean isPanelExpanded() {
        // Exact comparison works because settle stores exactly 1, and a drag reaches 1 only by
        // clamping.
        return slideOffset == 1f;
    }

    public boolean expandPanel() {
        // Returns false when there is no panel or when nothing would change.
        if (getChildCount() < 2 || slideOffset == 1f) {
            return false;
        }
        settle(1f);
        return true;
    }

    public boolean collapsePanel() {
        if (getChildCount() < 2 || slideOffset == 0f) {
            return false;
        }
        settle(0f);
        return true;
    }

    private void settle(float offset) {
        setSlideOffset(offset);
        if (panelSlideListener != null) {
            if (offset == 1f) {
                panelSlideListener.onPanelExpanded(getChildAt(1));
            } else {
                panelSlideListener.onPanelCollapsed(getChildAt(1));
            }
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        View panel = getChildAt(1);
        // Moves the panel by the difference from its current top without a new layout; onLayout
        // later computes the same top from slideOffset.
        panel.offsetTopAndBottom(getPanelTop(panel) - panel.getTop());
        invalidate();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, offset);
        }
    }

    /** How far the panel moves between collapsed and expanded. */
    private int getSlideRange(View panel) {
        // A 500-pixel panel with panelHeight 136 moves 364 pixels; a panel no taller than
        // panelHeight gives 0 and cannot be dragged.
        return Math.max(panel.getMeasuredHeight() - panelHeight, 0);
    }

    private int getPanelTop(View panel) {
        // With height 1000, no padding and the sizes above, the top is 864 when collapsed and 500
        // when expanded.
        return getHeight() - getPaddingBottom() - panelHeight - Math.round(slideOffset * getSlideRange(panel));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of each spec is read, never its mode, so the layout always takes the full
        // size offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec;
            if (i == 0) {
                // The content child gets an exact height that ends where the collapsed panel
                // begins, and never less than 0.
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(innerHeight - panelHeight, 0), MeasureSpec.EXACTLY);
            } else if (child.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                // The panel follows its own layout height, either capped at the padded height or
                // filling it.
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            } else if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 0 ? getPaddingTop() : getPanelTop(child);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private boolean isInPanel(float y) {
        View panel = getChildAt(1);
        // Uses the panel's present bounds in this layout's coordinates, so touches on the visible
        // part count whether the panel is collapsed or expanded.
        return panel != null && y >= panel.getTop() && y < panel.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts, and only for gestures that began on the panel;
                // once this returns true, later events go to onTouchEvent and the child receives a
                // cancel.
                if (!dragging && isInPanel(downY) && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getChildAt(1);
        if (panel == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downOffset = slideOffset;
                dragging = false;
                // Claims the gesture only when it starts on the panel and no child has taken it.
                return isInPanel(downY);
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which raises the panel.
                float dy = downY - ev.getY();
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                int range = getSlideRange(panel);
                if (dragging && range > 0) {
                    // The offset is the start offset plus the fraction of the range moved: from 0
                    // with a range of 364, moving 182 pixels up gives 0.5. The result is clamped
                    // to 0..1.
                    setSlideOffset(Math.max(0f, Math.min(1f, downOffset + dy / range)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles to the nearer end; exactly halfway expands.
                    settle(slideOffset >= 0.5f ? 1f : 0f);
                }
                return true;
            default:
                return true;
        }
    }
}
