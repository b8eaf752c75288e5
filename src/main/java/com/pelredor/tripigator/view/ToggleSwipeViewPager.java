package com.pelredor.tripigator.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ToggleSwipeViewPager extends ViewPager {
	
	private boolean isSwipable = true;

	public ToggleSwipeViewPager(Context context) {
		super(context);
	}
	
	public ToggleSwipeViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	/**
	 * This method checks for swipe disable condition and return true or false
	 * @return value for "isSwipable"
	 */
	public boolean isSwipable() {
		return isSwipable;
	}

	/**
	 * It sets the value for isSwipable.
	 */
	public void setSwipable(boolean isSwipable) {
		this.isSwipable = isSwipable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When swiping is disabled, no touch is taken from the children, so the pages themselves
		// still receive taps.
		if (this.isSwipable) {
			return super.onInterceptTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With swiping disabled, touches are not consumed, which keeps the page from changing by
		// drag. Paging from code still works.
		if (this.isSwipable) {
			return super.onTouchEvent(event);
		}

		return false;
	}
}
