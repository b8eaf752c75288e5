/*
 * onMeasure and onLayout apply the same row-breaking rule to the visible children. A child starts
 * a new row when it, plus the horizontal spacing, would pass the inner width, but every row takes
 * at least one child. onMeasure adds up row heights and tracks the widest row to size the panel.
 * onLayout rebuilds the rows from the measured sizes and shifts each row for alignment. addView
 * copies every added view into the childrens list.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout: children are placed left to right and wrap onto a new row when the width runs out.
 * Each row is aligned by the horizontal alignment. The panel also keeps its own list of the views
 * added to it (getChildrens), which callers read their toggles back from; removeAllViews does not
 * clear that list.
 */
public class CCWrapPanelLayout extends ViewGroup {

    public enum HorizontalAlign {
        LEFT, CENTER, RIGHT
    }

    /**
     * Only addView appends to this list, and setChildrens replaces it. No removal is copied here,
     * so the list can differ from the real children.
     */
    private List<View> childrens = new ArrayList<View>();
    private HorizontalAlign horizontalAlignment = HorizontalAlign.LEFT;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private boolean setWidthAndHeightEqual = false;

    public CCWrapPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<View> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<View> childrens) {
        this.childrens = childrens;
    }

    public void setHorizontalAlignment(HorizontalAlign horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        requestLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    /**
     * When set, each child is made square, with the larger of its measured width and height.
     */
    public void setSetWidthAndHeightEqual(boolean setWidthAndHeightEqual) {
        this.setWidthAndHeightEqual = setWidthAndHeightEqual;
        requestLayout();
    }

    /**
     * Every addView variant ends here, so each added view is also put in the children list, at the
     * same index when one is given.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        // A negative index, which the one-argument addView passes, or an index past the end of the
        // list appends.
        if (index < 0 || index > childrens.size())
            childrens.add(child);
        else
            childrens.add(index, child);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child fits on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0, rowHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The child is measured again as a square: a 120x40 child becomes 120x120.
            if (setWidthAndHeightEqual) {
                int size = Math.max(child.getMeasuredWidth(), child.getMeasuredHeight());
                child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            }
            int w = child.getMeasuredWidth();
            // A child that is first in its row never wraps, so a child wider than the panel gets a
            // row of its own. For example, with an inner width of 300, spacing 10 and three
            // 120-wide children, the row reaches 250 after two. The third would need 380, so it
            // starts a second row and usedWidth stays 250.
            if (rowWidth > 0 && rowWidth + horizontalSpacing + w > maxWidth) {
                height += rowHeight + verticalSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + w;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // Adds the last row, which the loop never closes. No verticalSpacing follows it.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        usedWidth += getPaddingLeft() + getPaddingRight();
        // resolveSize keeps each wanted size within the limit set by its spec.
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are broken against the laid-out inner width, using the same rule as onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int rowStart = 0;
        // Rows are collected first, then placed, since alignment needs the row's full width.
        while (rowStart < getChildCount()) {
            int rowEnd = rowStart, rowWidth = 0, rowHeight = 0;
            // GONE children are skipped here but still fall inside the row's index range, and the
            // placing loop skips them again.
            for (; rowEnd < getChildCount(); rowEnd++) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == GONE)
                    continue;
                int w = child.getMeasuredWidth();
                if (rowWidth > 0 && rowWidth + horizontalSpacing + w > maxWidth)
                    break;
                rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + w;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            int left = getPaddingLeft();
            if (horizontalAlignment == HorizontalAlign.CENTER)
                left += (maxWidth - rowWidth) / 2;
            else if (horizontalAlignment == HorizontalAlign.RIGHT)
                left += maxWidth - rowWidth;
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                    continue;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + horizontalSpacing;
            }
            // Each row is as tall as its tallest child; shorter children sit at its top.
            top += rowHeight + verticalSpacing;
            rowStart = rowEnd;
        }
    }
}
