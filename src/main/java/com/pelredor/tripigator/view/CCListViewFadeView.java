/*
 * ListView that installs its own scroll listener on the base class and routes every callback
 * through it. That listener records the scroll state, fires the load-more listener when the
 * near-end condition holds, reports the scroll distance, then forwards to any listener given to
 * setOnScrollListener. Load-more is guarded by isLoadingMore, which only onLoadMoreComplete
 * clears, so the owner must call it after each page, whether it arrived or failed, or no more
 * loads are asked for. Scroll distance is estimated from row heights cached per position as rows
 * become visible.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;

/**
 * ListView that asks for the next page when the user scrolls near its end, and reports how far it
 * has scrolled from its top.
 * <p>
 * Load more: once the last visible row is within offsetBeforeLoad rows of the end, during a user
 * scroll of a list longer than the screen, onLoadMore is called once; the next call waits for
 * onLoadMoreComplete.
 */
public class CCListViewFadeView extends ListView {

    /**
     * Receives the pixel distance from the list's top to the top of the visible area, on every
     * scroll while the list has rows.
     */
    public interface onListViewScrollDistanceListener {
        void onListViewScrollDistance(int top);
    }

    private CCOnLoadMoreListViewListener onLoadMoreListener;
    private onListViewScrollDistanceListener distanceListener;
    private OnScrollListener onScrollListener;
    private int offsetBeforeLoad = 0;
    /**
     * Tracked so that onScroll calls arriving while idle, as after layout or data changes, never
     * trigger a load.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Set when onLoadMore fires; cleared only by onLoadMoreComplete.
     */
    private boolean isLoadingMore = false;
    // Heights of the rows seen so far, by list position, to sum the rows scrolled off the top.
    private final SparseIntArray rowHeights = new SparseIntArray();

    public CCListViewFadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed through super so it sits on the base class; the overridden setOnScrollListener
        // below only stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(view, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // With 50 rows, 8 visible and offset 3, it fires once first + 8 >= 47, that is
                // from first 39; visibleCount < totalCount keeps a list that fits on screen from
                // loading.
                if (onLoadMoreListener != null && !isLoadingMore && scrollState != SCROLL_STATE_IDLE
                        && visibleCount < totalCount && first + visibleCount >= totalCount - offsetBeforeLoad) {
                    isLoadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
                // The child count check matters because getScrollDistance reads child 0.
                if (distanceListener != null && getChildCount() > 0)
                    distanceListener.onListViewScrollDistance(getScrollDistance(first));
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
        // Not passed to super, which would replace the internal listener and stop both load-more
        // and distance reporting.
        onScrollListener = listener;
    }

    /**
     * Null stops loading more.
     */
    public void setOnLoadMoreListener(CCOnLoadMoreListViewListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Clears the guard; calling it while no load is pending has no other effect.
     */
    public void onLoadMoreComplete() {
        isLoadingMore = false;
    }

    /**
     * How many rows before the end loading starts; 0 waits for the last row.
     */
    public void setOffsetBeforeLoad(int offsetBeforeLoad) {
        this.offsetBeforeLoad = offsetBeforeLoad;
    }

    public void setDistanceListener(onListViewScrollDistanceListener distanceListener) {
        this.distanceListener = distanceListener;
    }

    /**
     * Rows above the first visible one that were never laid out count with its height.
     */
    private int getScrollDistance(int first) {
        View top = getChildAt(0);
        for (int i = 0; i < getChildCount(); i++)
            rowHeights.put(first + i, getChildAt(i).getHeight());
        // -top.getTop() is how far the first visible row sits above the top edge; each row above
        // it adds one divider.
        int distance = -top.getTop() + first * getDividerHeight();
        for (int p = 0; p < first; p++)
            distance += rowHeights.get(p, top.getHeight());
        return distance;
    }
}
