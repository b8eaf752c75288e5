package com.pelredor.tripigator.uicontrollers;

import android.support.v4.view.ViewPager;

/**
 * An indicator bound to a {@link android.support.v4.view.ViewPager} that follows its page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager, starting at the given position.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);


    /**
     * Notify the indicator that the page list has changed.
     */
    public void notifyDataSetChanged();

}
