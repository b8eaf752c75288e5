/*
 * Wraps a StickyListHeadersAdapter in the inner SectionAdapter, which puts the header view above
 * the first row of each section. A section is a run of positions with the same header id. After
 * the normal children are drawn, dispatchDraw paints one more header for the first visible row
 * straight onto the canvas, reusing that view between frames. Each constructor installs a private
 * scroll listener on the ListView; the public setOnScrollListener only stores the caller's
 * listener, which the private one forwards to.
 */
package com.pelredor.tripigator.stickyHeaderListview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a StickyListHeadersAdapter. The first row of each section carries its header view
 * above it, and the header of the section at the top stays pinned there while scrolling, pushed up
 * by the next section's first row. It also reports how far the list has scrolled from its top.
 */
public class StickyListHeadersListView extends ListView {

    /**
     * top is in pixels, as computed by getScrollDistance.
     */
    public interface onListViewScrollDistanceListener {
        void onListViewScrollDistance(int top);
    }

    /**
     * Null when the adapter given to setAdapter is not a StickyListHeadersAdapter; dispatchDraw
     * then pins nothing.
     */
    private StickyListHeadersAdapter stickyAdapter;
    /**
     * Handed back to getHeaderView as its convertView on every frame; reset when the adapter
     * changes.
     */
    private View stickyHeader;
    private OnScrollListener onScrollListener;
    private onListViewScrollDistanceListener distanceListener;
    // Heights of the rows seen so far, by list position, to sum the rows scrolled off the top.
    private final SparseIntArray rowHeights = new SparseIntArray();

    public StickyListHeadersListView(Context context) {
        super(context);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Installed on super so that the overriding setOnScrollListener below can never replace
        // it.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // getScrollDistance reads child 0, so it only runs while at least one child
                // exists.
                if (distanceListener != null && getChildCount() > 0) {
                    distanceListener.onListViewScrollDistance(getScrollDistance(first));
                }
                // Forwarded after the distance is reported, with the same arguments.
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, first, visibleCount, totalCount);
                }
            }
        });
    }

    /** The listener gets the scroll callbacks next to this list's own handling. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setDistanceListener(onListViewScrollDistanceListener listener) {
        distanceListener = listener;
    }

    /** A StickyListHeadersAdapter is shown with its section headers; other adapters as they are. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stored heights and the pinned header view belong to the old adapter's rows, so both are
        // dropped.
        rowHeights.clear();
        stickyHeader = null;
        if (adapter instanceof StickyListHeadersAdapter) {
            stickyAdapter = (StickyListHeadersAdapter) adapter;
            // The ListView itself only sees the wrapper; stickyAdapter keeps the original for
            // header ids and header views.
            adapter = new SectionAdapter(stickyAdapter);
        } else {
            stickyAdapter = null;
        }
        super.setAdapter(adapter);
    }

    private int getScrollDistance(int first) {
        View top = getChildAt(0);
        // Records each visible row's current height first, so the sum below uses fresh values for
        // rows just scrolled off.
        for (int i = 0; i < getChildCount(); i++) {
            rowHeights.put(first + i, getChildAt(i).getHeight());
        }
        // The top child's negative top is the part of it already scrolled past.
        int distance = -top.getTop();
        for (int p = 0; p < first; p++) {
            // A row never measured counts as the top row's height. Example: first is 2, stored
            // heights are 100 and 120, and the top child sits at -30, giving 30 + 100 + 120 = 250.
            distance += rowHeights.get(p, top.getHeight());
        }
        return distance;
    }

    private boolean isSectionStart(int position) {
        // Only called from SectionAdapter, which exists only while stickyAdapter is set.
        return position == 0 || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the pinned header paints over them.
        super.dispatchDraw(canvas);
        int headers = getHeaderViewsCount();
        // Adapter positions exclude the ListView's own header views, so those are subtracted.
        int position = getFirstVisiblePosition() - headers;
        // Nothing is pinned while a list header or footer view is the first visible row.
        if (stickyAdapter == null || getChildCount() == 0 || position < 0 || position >= stickyAdapter.getCount()) {
            return;
        }
        stickyHeader = stickyAdapter.getHeaderView(position, stickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Exactly the inner width, with unlimited height, so the header takes its natural height.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, width, height);

        // The first row of the next section pushes the pinned header up.
        int offset = getPaddingTop();
        long id = stickyAdapter.getHeaderId(position);
        for (int i = 1; i < getChildCount(); i++) {
            // Treats the children as consecutive positions after the first visible one; reaching a
            // footer ends the scan.
            int p = position + i;
            if (p >= stickyAdapter.getCount()) {
                break;
            }
            if (stickyAdapter.getHeaderId(p) != id) {
                // Example: with header height 40 and the next section's row top at 25, offset
                // becomes -15. The header's bottom then meets that row, which starts with its own
                // header.
                offset = Math.min(offset, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        // Clipping to the padded area keeps a header that is pushed up out of the top padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), offset);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** A row: the section header (first row of a section only) above the adapter's item view. */
    private static class SectionRow extends LinearLayout {
        /**
         * Kept so the same header and item views go back to the adapters as convertViews when the
         * row is reused.
         */
        View header;
        View item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    /** Shows the wrapped adapter's rows, each section's first row with its header on top. */
    private class SectionAdapter implements ListAdapter {
        private final StickyListHeadersAdapter adapter;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(getContext());
            // A recycled row may still hold a section header, so it is emptied before refilling.
            row.removeAllViews();
            // Offers the row's previous item for reuse; the view type comes from the wrapped
            // adapter, so a recycled row holds an item of the same type.
            row.item = adapter.getView(position, row.item, parent);
            if (isSectionStart(position)) {
                row.header = adapter.getHeaderView(position, row.header, parent);
                row.addView(row.header);
            }
            row.addView(row.item);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its data changes reach the
            // ListView.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
