/*
 * Changes only measurement. When enabled and the height is not fixed, it measures its current
 * children at their natural height and passes the tallest, plus padding, to ViewPager as an exact
 * height.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that, once setAlterMeasure(true) is called, wraps its height to the tallest page
 * instead of filling the height it is offered (a plain ViewPager ignores wrap_content).
 */
public class CustomViewPager extends ViewPager {

    private boolean alterMeasure = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlterMeasure(boolean alterMeasure) {
        this.alterMeasure = alterMeasure;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height, ViewPager's usual measuring is kept.
        if (alterMeasure && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // UNSPECIFIED lets each page report its full height, and only pages the pager
                // currently holds as children count. Pages 300 and 450 tall give 450 plus padding.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
