/*
 * Same wrapping scheme as CCListViewFadeView, over StickyListHeadersListView. The constructor
 * installs an internal scroll listener on the base class that records the scroll state, asks
 * onLoadMore once the last row is visible during a user scroll, and forwards every callback to the
 * caller's listener. isLoadingMore blocks further requests until onLoadMoreComplete is called.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.pelredor.tripigator.stickyHeaderListview.StickyListHeadersListView;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;

/**
 * Sticky-header list that asks for the next page when the user scrolls to its end (as
 * CCListViewFadeView does, with no offset). The scroll distance comes from the base list.
 */
public class CCListViewStickyHeader extends StickyListHeadersListView {

    private CCOnLoadMoreListViewListener onLoadMoreListener;
    private OnScrollListener onScrollListener;
    /**
     * Updated from onScrollStateChanged; an onScroll that arrives while idle never loads.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean isLoadingMore = false;

    public CCListViewStickyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to the base list, so the overridden setter below cannot replace it.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(view, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // With 20 rows and 6 visible it fires once first reaches 14; a list showing all
                // its rows never fires.
                if (onLoadMoreListener != null && !isLoadingMore && scrollState != SCROLL_STATE_IDLE
                        && visibleCount < totalCount && first + visibleCount >= totalCount) {
                    isLoadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
                if (onScrollListener != null)
                    onScrollListener.onScroll(view, first, visibleCount, totalCount);
            }
        });
    }

    /**
     * The listener gets the scroll callbacks next to this list's own handling.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Kept here only, because handing it to super would drop the load-more check.
        onScrollListener = listener;
    }

    public void setOnLoadMoreListener(CCOnLoadMoreListViewListener onLoadMoreListener) {
        // Null turns off loading more.
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        // Without this call after a page arrives or fails, no later scroll asks for another.
        isLoadingMore = false;
    }
}
