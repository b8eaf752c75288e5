/*
 * Wraps a list view and a custom scroll bar (a thumb image and a distance label) in one layout,
 * and moves the thumb and sets the label as the list scrolls. Each onScroll call turns the rows'
 * pixel offset into a position along a bar whose height is a ratio of this view's height. The
 * label shows a distance interpolated from a caller-supplied per-item list, formatted by
 * CCUtility. View, thumb and label heights are read after layout, some through global-layout
 * listeners, so the bar only takes effect after setCustomScrollBar(true). Listeners receive the
 * header's scrolled distance and the index of each segment the label enters.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

/**
 * Hosts the inflated layout as a child and registers itself as that list's scroll listener, so
 * every scroll event arrives in onScroll below.
 */
public class ScrollBarListView2 extends RelativeLayout implements AbsListView.OnScrollListener {
    /**
     * Static, so one value is shared by every instance. Once both the thumb and label heights are
     * known it holds their sum, and it is used as the label's bottom offset when the thumb is
     * clamped at the end of the bar.
     */
    private static int SCROLL_TEXT_END_OFFSET = 0;
    RelativeLayout rl_parentLayout;
    /**
     * Bar length given to each item between the two end segments, recomputed in
     * updateDistanceText.
     */
    float eachSegmentLength = 0;
    /**
     * Bar length mapped to the first row (and, by the subtraction in updateDistanceText, to the
     * last one), recomputed on every qualifying scroll.
     */
    float firstSegmentLength = 0;
    /**
     * Zero until the label is first measured inside updateScrollBar.
     */
    int scrollTextViewHeight = 0;
    /**
     * Zero means not yet computed, so it is recomputed on each scroll while the list has no
     * headers or footers.
     */
    int headFootCount = 0;
    /**
     * Distance for each item index: entry i is shown while the thumb is in segment i, and is
     * interpolated towards entry i+1.
     */
    private ArrayList<Integer> distanceArray;

    public OnHeaderScrollDistanceListener getDistanceListener() {
        return distanceListener;
    }

    public void setDistanceListener(OnHeaderScrollDistanceListener distanceListener) {
        this.distanceListener = distanceListener;
    }

    OnHeaderScrollDistanceListener distanceListener;

    private boolean isUsingCostomScrollBar;
    /**
     * Last scroll offset, compared with the next one to pick the thumb's rotation.
     */
    private int topPosition;
    private int totalItemCount;
    private int totalLoadedItemCount;
    private boolean totalSetForPagination; // this is to identify the pagination
    /**
     * Measured once from a visible child. While it is zero, computeFirstSegmentLength returns 0.
     */
    private int rowHeight;
    /**
     * Height of this view, read after layout. The list's scrollable range is rowHeight *
     * totalItemCount minus this height.
     */
    private int height, width;
    /**
     * Fraction of the view height the bar spans, 1.0 by default.
     */
    private double scrollBarRatio;
    private int scrollBarHeight;
    private View currentCollidedView;
    CCListViewFadeView listView;
    RelativeLayout scrollBarContainer;
    ImageView scrollThumb;
    TextView scrollTextView;
    int scrollUpThumbResourceId;
    int visibleItemCount = 0;
    int currentCollisionItem = -1;
    private final int COLLISION_OFFSET = 20;
    int scrollDownThumbResourceId;
    /**
     * Thumb height in pixels, zero until measured directly or by the layout listener.
     */
    private int scrollBarThumbHeight;
    private OnIntersectionListener onIntersectionListener;
    /**
     * Highest segment index already reported to onScrollThumbTextEnteredView. It is set to -1 when
     * the bar position is zero, so callbacks fire again after returning to the top.
     */
    int currentIndex = -1;
    /**
     * Both flags make their one-shot layout listeners act on the first usable measurement only.
     */
    private boolean gotThumbHeight = false;
    private boolean gotListViewHeight = false;

    /**
     * Callback method to be invoked if scroll bar view moves to item number
     */
    public interface OnIntersectionListener {
        public void onScrollThumbIntersectItem(int item);

        /**
         * Receives a segment index and the distanceArray value at that index when the label enters
         * that segment, and index 0 while in the first segment.
         */
        public void onScrollThumbTextEnteredView(int index, int distance);
    }

    /**
     * Callback with the distance the list header has scrolled
     */
    public interface OnHeaderScrollDistanceListener {
        /**
         * Receives the first child's height minus its bottom, i.e. how many pixels of it have
         * scrolled out of view.
         */
        public void distanceScrolled(int distance);
    }

    public ScrollBarListView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScrollBarListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollBarListView2(Context context) {
        super(context);
        init(context);
    }

    /**
     * The custom bar starts disabled, so showCustomScrollBar does nothing until
     * setCustomScrollBar(true). totalItemCount starts at 10 until onScroll or setTotalItemCount
     * replaces it.
     */
    private void init(Context context) {
        initLayouts(context);
        listView.setOnScrollListener(this);

        isUsingCostomScrollBar = false;
        scrollBarRatio = 1.0;
        totalItemCount = 10;
        rowHeight = 0;
        visibleItemCount = 0;
    }

    /**
     * To inflate the layout and add to its parent layout
     *
     * @param context
     */
    private void initLayouts(Context context) {
        // Inflated with no root and then added to this layout, so the list and bar views live
        // inside this view.
        rl_parentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_custom_scroll_bar2, null);

        listView = (CCListViewFadeView) rl_parentLayout.findViewById(R.id.list_view);
        scrollBarContainer = (RelativeLayout) rl_parentLayout.findViewById(R.id.rl_scroll_container);
        scrollThumb = (ImageView) scrollBarContainer.findViewById(R.id.iv_scroll_thumb);
        scrollTextView = (TextView) scrollBarContainer.findViewById(R.id.tv_scroll_text);
        addView(rl_parentLayout);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Shows the custom bar when there are at least as many distances as visible rows,
        // otherwise restores the list's own bars. For example, with 5 visible rows a list of 5
        // distances shows it and a list of 4 hides it. A null array changes nothing.
        if (distanceArray != null) {
            if (distanceArray.size() > (visibleItemCount - 1)) {
                showCustomScrollBar(true);
            } else {
                showCustomScrollBar(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int total) {
        if (isUsingCostomScrollBar) {
            // Example: a 300 px header whose bottom is at 120 reports 180 px scrolled.
            if (total > visibleItemCount && distanceListener != null && view.getChildAt(0) != null) {
                // assuming always in 0th position there will be header.
                int top = (view.getChildAt(0).getHeight() - view.getChildAt(0).getBottom());

                distanceListener.distanceScrolled(top);
            }

            // Only lists with more entries than fit on screen get the custom bar. Otherwise the
            // default bars come back in the else branch.
            if (total > visibleItemCount && isUsingCostomScrollBar) {
                // compute the headers and footer count
                if (headFootCount == 0) {
                    headFootCount = ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
                }
                showLog("headFootCount " + headFootCount);

                // compute real item count, to ignore header and footer
                if (totalItemCount < total - headFootCount) {
                    totalItemCount = total - headFootCount;
                }
                if (!totalSetForPagination) // recalculate the total if no pagination
                {
                    totalItemCount = total - headFootCount;
                }

                // show custom scroll bar
                showCustomScrollBar(true);
                showLog("visibleItemCount+ " + visibleItemCount);
                showLog("total+ " + total);
                // calculate row height once
                if (rowHeight == 0) {
                    // When the end of the list is on screen the last child may be a footer, so the
                    // first child is measured instead.
                    if ((firstVisibleItem + visibleItemCount != total) && (view.getChildAt(visibleItemCount - 1)) != null) {
                        // use the last visible row, as the first child may be a header
                        rowHeight = view.getChildAt(visibleItemCount - 1).getHeight();
                        showLog("realRowHeight " + rowHeight);
                    } else if ((view.getChildAt(0)) != null) {
                        rowHeight = view.getChildAt(0).getHeight();
                    }
                }

                if (firstVisibleItem >= 0) {
                    this.visibleItemCount = visibleItemCount;
                    showLog("computeFirstSegmentLength height " + height);
                    showLog("computeFirstSegmentLength rowHeight " + rowHeight);
                    showLog("computeFirstSegmentLength scrollBarHeight " + scrollBarHeight);
                    // Recomputed each time because rowHeight, the bar height and totalItemCount
                    // may all have changed since the last call.
                    firstSegmentLength = computeFirstSegmentLength();

                    // set the slider based on visible item count
                    if (total > 0 && (view.getChildAt(0)) != null) {

                        // Pixel offset of the content scrolled past the top, assuming rows of
                        // equal height.
                        int centerPosition = getTopPositionBasedOnTotalCount(firstVisibleItem, rowHeight, view.getChildAt(0).getBottom());
                        if(centerPosition>=0) {

                            // update scroll bar position
                            updateScrollBar(centerPosition, rowHeight * (totalItemCount), firstVisibleItem);

                            // move the thumb on scrolling
                            showLog("getCenterPositionBasedOnTotalCount " + centerPosition);
                            setScrollThumbBasedOnScrollDirection(centerPosition);
                        }
                    }
                } else if (distanceArray != null && distanceArray.size() > 0) {
                    if (scrollTextView != null) {
                        String d = CCUtility.getFormattedDistanceWithoutSpace(distanceArray.get(0));
                        scrollTextView.setText(d);
                        scrollTextView.setY(0);
                    }
                    if (scrollThumb != null) {
                        scrollThumb.setY(0);
                    }

                    // pinned
                    if (firstVisibleItem == 0 && view.getChildAt(0) != null) {
                        if (onIntersectionListener != null) {
                            onIntersectionListener.onScrollThumbTextEnteredView(0, distanceArray.get(0));
                        }
                    }
                }
            } else {
                // show list scroll bar
                showCustomScrollBar(false);
            }
        }
    }

    // Length of the scroll bar part that maps to the first row
    private float computeFirstSegmentLength() {
        // Returns 0 until both the bar height and the row height are known.
        float endParts = 0;
        if (scrollBarHeight != 0 && rowHeight != 0) {
            int listScrollBarHeightDifference = (height - scrollBarHeight);
            int firstChildOffset = rowHeight;
            if (listScrollBarHeightDifference != 0) {
                // The bar is vertically centred, so (height - scrollBarHeight) / 2 of the view
                // lies above it, and that much is taken off the first row. Example: height 1000,
                // bar 900, row 100 gives an offset of 50.
                firstChildOffset = rowHeight - (listScrollBarHeightDifference / 2);
            }

            showLog("computeFirstSegmentLength height " + height);
            showLog("computeFirstSegmentLength rowHeight " + rowHeight);
            showLog("computeFirstSegmentLength scrollBarHeight " + scrollBarHeight);
            showLog("computeFirstSegmentLength listScrollBarHeightDifference " + listScrollBarHeightDifference);
            showLog("computeFirstSegmentLength firstChildOffset " + firstChildOffset);

            // Continuing the example with 20 items: 50 / 2000 * 100 = 2.5 percent, and 900 / 100 *
            // 2.5 gives a first segment of 22.5 px. With a ratio of 1.0 the offset is the whole
            // row height.
            float percent = (float) firstChildOffset / (totalItemCount * rowHeight) * 100;
            showLog("computeFirstSegmentLength firstChildOffset percent " + percent);

            endParts = (scrollBarHeight / 100.0F) * percent;

            showLog("computeFirstSegmentLength endParts " + endParts);
        }

        return endParts;
    }

    /**
     * Rotation 0 while the offset grows (scrolling down), 180 while it shrinks, unchanged when
     * equal. The offset is stored either way for the next comparison.
     */
    private void setScrollThumbBasedOnScrollDirection(int topPosition) {
        if (scrollThumb != null) {
            if (topPosition > this.topPosition) {
                scrollThumb.setRotation(0);
            } else if (topPosition < this.topPosition) {
                scrollThumb.setRotation(180);
            }
        }
        this.topPosition = topPosition;
    }

    /**
     * Example: first visible item 3, row height 100, first child's bottom at 40 gives 300 + 60 =
     * 360 px.
     */
    private int getTopPositionBasedOnTotalCount(int firstVisibleItem, int rowHeight, int bottom) {
        int centerPosition;
        centerPosition = (firstVisibleItem * rowHeight) + (rowHeight - bottom);

        return centerPosition;
    }

    private void updateScrollBar(int centerPosition, int totalItemLength, int firstVisibleItem) {
        // currentScrollY places the thumb, and centerScroll drives the label text. They differ
        // only by the thumb-height correction.
        float currentScrollY = getCurrentScrollY(centerPosition, totalItemLength);
        float centerScroll = getScrollForDistance(centerPosition, totalItemLength);
        getCurrentScrollOffset(centerPosition, totalItemLength);

        showLog("currentScrollY " + currentScrollY);
        showLog("centerScroll-currentScrollY " + ((scrollBarHeight / 2) - centerScroll));

        if (scrollBarContainer != null && scrollThumb != null && scrollTextView != null) {

            // Cached here so the end-of-bar branch still has an offset once one of the two heights
            // reads zero.
            if(scrollBarThumbHeight!=0 && scrollTextViewHeight!=0) {
                SCROLL_TEXT_END_OFFSET = scrollBarThumbHeight + scrollTextViewHeight;
            }
            showLog("updateScrollBar scrollBarThumbHeight "+scrollBarThumbHeight);
            showLog("updateScrollBar scrollTextViewHeight "+scrollTextViewHeight);
            // for default scrolling
            if ((scrollBarThumbHeight+currentScrollY) <= scrollBarHeight) {
                scrollThumb.setY(currentScrollY);

                if(scrollTextViewHeight==0) { // initially it may be zero so placing it first time to current value
                    scrollTextViewHeight = scrollTextView.getHeight();
                }

                if (currentScrollY > scrollTextViewHeight) {
                    scrollTextView.setY(currentScrollY - scrollTextViewHeight);
                } else {
                    scrollTextView.setY(0);
                }
            } else if ((scrollBarThumbHeight+currentScrollY)> scrollBarHeight) // for slider end
            {
                scrollThumb.setY(scrollBarHeight - scrollBarThumbHeight);
                if(scrollBarThumbHeight!=0 && scrollTextViewHeight!=0) {
                    scrollTextView.setY(scrollBarHeight - (scrollBarThumbHeight+scrollTextViewHeight));
                }
                else {
                    scrollTextView.setY(scrollBarHeight - SCROLL_TEXT_END_OFFSET);
                }
            }

            // update the distance text according to scroll
            updateDistanceText(centerScroll);
        }
    }

    private void getCurrentScrollOffset(int centerPosition, int totalItemLength) {
        float scrollPercent = (float) centerPosition / (totalItemLength - height) * 100;
        scrollPercent = (float) (scrollPercent * scrollBarRatio);
        showLog("ScrollOffsetPercent " + scrollPercent);
    }

    /**
     * Takes a position along the bar and maps it to a segment: the first segment is item 0, and
     * each following segment of eachSegmentLength is the next item.
     */
    private void updateDistanceText(float currentScrollY) {

        // Zero means the bar is at the top, so the entered-segment tracking starts over.
        if (currentScrollY == 0) {
            currentIndex = -1;
        }
        if (distanceArray != null && scrollBarHeight != 0 ) {
            if (currentScrollY != 0) {
                if (currentScrollY <= firstSegmentLength) {
                    // send callback
                    if (onIntersectionListener != null) {
                        if (distanceArray != null && distanceArray.size() > 0) {
                            onIntersectionListener.onScrollThumbTextEnteredView(0, distanceArray.get(0));
                        }
                    }
                    currentIndex = 0;

                    if (distanceArray.size() > 0) {
                        int cDistance = distanceArray.get(0);
                        int nDistance = 0;
                        showLog("updateDistanceText cDistance " + cDistance);
                        if (distanceArray.size() > 1) {
                            nDistance = distanceArray.get(1);
                        }
                        showLog("updateDistanceText nDistance " + nDistance);
                        // A next distance of 0, or no next entry, shows the current distance
                        // without interpolation.
                        if (nDistance != 0) {

                            // Fraction through the first segment. Example: first segment 22.5, y
                            // 11.25 gives 50 percent. With distances 1000 and 1600 the offset is
                            // 300, so the label shows 1300.
                            int percent = (int) (((currentScrollY % firstSegmentLength) / firstSegmentLength) * 100);
                            showLog("updateDistanceText percent " + percent);

                            int distanceDifference = nDistance - cDistance;
                            showLog("updateDistanceText distanceDifference " + distanceDifference);

                            int distanceOffset = (int) (((float) distanceDifference / (float) 100) * percent);
                            showLog("updateDistanceText distanceOffset " + distanceOffset);

                            String d = CCUtility.getFormattedDistanceWithoutSpace((cDistance + distanceOffset));
                            scrollTextView.setText(d);
                        } else {
                            String d = CCUtility.getFormattedDistanceWithoutSpace(cDistance);
                            scrollTextView.setText(d);
                        }
                    }
                } else {
                    currentScrollY = currentScrollY - firstSegmentLength;
                    // The bar minus both end segments is split evenly across the middle items.
                    // Example: bar 800, first 22.5, 20 items gives (800 - 45) / 18, about 41.94 px
                    // each.
                    eachSegmentLength = (scrollBarHeight - (firstSegmentLength * 2)) / (float) (totalItemCount - 2);

                    showLog("updateDistanceText eachSegmentLength " + eachSegmentLength);
                    showLog("updateDistanceText currentScrollY " + currentScrollY);
                    showLog("updateDistanceText scrollBarHeight " + scrollBarHeight);

                    showLog("updateDistanceText itemCount " + distanceArray.size());
                    // +1 because index 0 is the first segment. Example: 288 - 22.5 = 265.5, and
                    // 265.5 / 41.94 is about 6.33, giving index 7.
                    int currentIndex = (int) (((float) currentScrollY) / (eachSegmentLength)) + 1;
                    // Fires only when the index passes the highest one reported, so scrolling back
                    // up reports nothing until the bar returns to 0.
                    if (currentIndex > this.currentIndex) {
                        this.currentIndex = currentIndex;

                        // send callback
                        if (onIntersectionListener != null) {
                            listView.getChildAt(0);
                            if (distanceArray != null && distanceArray.size() > currentIndex) {
                                onIntersectionListener.onScrollThumbTextEnteredView(currentIndex, distanceArray.get(currentIndex));
                            }
                        }
                    }

                    showLog("updateDistanceText currentIndex " + currentIndex);
                    // An index beyond the distance list leaves the label text unchanged.
                    if (currentIndex >= 0 && distanceArray.size() > currentIndex) {
                        int cDistance = distanceArray.get(currentIndex);
                        int nDistance = 0;
                        showLog("updateDistanceText cDistance " + cDistance);
                        if (distanceArray.size() > (currentIndex + 1)) {

                            nDistance = distanceArray.get(currentIndex + 1);
                        }
                        showLog("updateDistanceText nDistance " + nDistance);
                        if (nDistance != 0) {

                            // Continuing the example: 265.5 % 41.94 is about 13.8, which is 33
                            // percent of the way to the next distance.
                            int percent = (int) (((currentScrollY % eachSegmentLength) / eachSegmentLength) * 100);
                            showLog("updateDistanceText percent " + percent);

                            int distanceDifference = nDistance - cDistance;
                            showLog("updateDistanceText distanceDifference " + distanceDifference);

                            int distanceOffset = (int) (((float) distanceDifference / (float) 100) * percent);
                            showLog("updateDistanceText distanceOffset " + distanceOffset);

                            String d = CCUtility.getFormattedDistanceWithoutSpace((cDistance + distanceOffset));
                            scrollTextView.setText(d);
                        } else {
                            String d = CCUtility.getFormattedDistanceWithoutSpace(cDistance);
                            scrollTextView.setText(d);
                        }
                    }
                }
            } else {
                // At the top the label always shows the first distance.
                if (distanceArray.size() > 0) {
                    String d = CCUtility.getFormattedDistanceWithoutSpace(distanceArray.get(0));
                    scrollTextView.setText(d);
                }
            }
        }
    }

    /**
     * The 10000 factors cancel, giving fraction * (scrollBarHeight - thumbHeight), so the thumb
     * travels from 0 to the bar end minus its own height. Example: 360 / (2000 - 1000) = 0.36, and
     * with bar 800 and thumb 40 this gives 0.36 * 760 = 273.6.
     */
    private float getCurrentScrollY(int centerPosition, int totalItemLength) {
        int heightOffsetPercent = 10000;
        float scrollPercent = (float) centerPosition / (float) (totalItemLength - height);

        scrollPercent = scrollPercent * heightOffsetPercent;

        float scrollBarThumbHeightPercent = (float) scrollBarThumbHeight / heightOffsetPercent;
        scrollBarThumbHeightPercent = scrollPercent * scrollBarThumbHeightPercent;

        showLog("scrollBarThumbHeightPercent " + scrollBarThumbHeightPercent);
        float calculatedScrollY = (scrollBarHeight / (float) heightOffsetPercent) * scrollPercent;
        calculatedScrollY = calculatedScrollY - scrollBarThumbHeightPercent;

        return calculatedScrollY;
    }

    /**
     * Same fraction as getCurrentScrollY, but without the thumb correction, so it spans the full
     * bar.
     */
    private float getScrollForDistance(int centerPosition, int totalItemLength) {

        showLog("centerPosition ,totalItemLength  " + centerPosition + "," + totalItemLength);

        int heightOffsetPercent = 10000;
        float scrollPercent = (float) centerPosition / (float) (totalItemLength - height);

        scrollPercent = scrollPercent * heightOffsetPercent;

        float scrollBarThumbHeightPercent = ((float) scrollBarThumbHeight / (float) totalItemCount * (visibleItemCount-1)) / heightOffsetPercent;
        scrollBarThumbHeightPercent = scrollPercent * scrollBarThumbHeightPercent;

        showLog("scrollBarThumbHeightPercent " + scrollBarThumbHeightPercent);
        // Returned as fraction * scrollBarHeight. In the example that is 0.36 * 800 = 288.
        float calculatedScrollY = (scrollBarHeight / (float) heightOffsetPercent) * scrollPercent;

        float offsetBasedOnItemCount = (float) scrollBarHeight / (float) totalItemCount;
        offsetBasedOnItemCount = ((offsetBasedOnItemCount/totalItemLength)*1000);
        offsetBasedOnItemCount = (scrollBarHeight / 1000.0F)* offsetBasedOnItemCount;

        showLog("offsetBasedOnItemCount " + offsetBasedOnItemCount);

        return calculatedScrollY;
    }

    /**
     * To set enable or disable the cutom scroll bar
     *
     * @param set
     */
    public void setCustomScrollBar(boolean set) {
        if (set) {
            isUsingCostomScrollBar = true;

            showCustomScrollBar(true);

            if (getHeight() == 0) {
                getListViewHeight();
            } else {
                height = getHeight();
                width = getWidth();
                setCustomScrollBarToListView();
            }

        } else {
            // unset the custom scroll bar
            showCustomScrollBar(false);

            isUsingCostomScrollBar = false;
        }
    }

    /**
     * To show or hidde the custom scroll bar
     *
     * @param show
     */
    private void showCustomScrollBar(boolean show) {
        // show custom scroll bar
        if (isUsingCostomScrollBar) {
            if (show) {
                // disable default scrollbar
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalScrollBarEnabled(false);

                if (scrollBarContainer != null) {
                    scrollBarContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // enable default scrollbar
                listView.setVerticalScrollBarEnabled(true);
                listView.setHorizontalScrollBarEnabled(true);

                if (scrollBarContainer != null) {
                    scrollBarContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /*
        Sizes and positions the custom scroll bar according to the list view height
     */
    private void setCustomScrollBarToListView() {
        // The bar is right-aligned and vertically centred at height * ratio. This centring gives
        // the equal top and bottom gaps that computeFirstSegmentLength subtracts.
        scrollBarHeight = getScrollBarHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = scrollBarHeight;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        scrollBarContainer.setLayoutParams(layoutParams);

        if (scrollThumb != null) {
            if (scrollThumb.getHeight() != 0) {
                scrollBarThumbHeight = scrollThumb.getHeight();
            } else {
                // The thumb has not been laid out yet, so its height is read in a later layout
                // pass.
                getScrollThumbHeight();
            }
        }
    }

    /**
     * The listener is attached to the list view but reads this view's size. The flag makes every
     * later layout pass a no-op.
     */
    private void getListViewHeight() {
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (!gotListViewHeight && getHeight() != 0) {
                    gotListViewHeight = true;

                    height = getHeight();
                    width = getWidth();
                    setCustomScrollBarToListView();
                }
            }
        });
    }

    /**
     * Waits for a positive thumb height. Once one is recorded, listeners added by later calls skip
     * the measurement.
     */
    private void getScrollThumbHeight() {
        scrollThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (!gotThumbHeight) {
                    if (scrollThumb.getHeight() > 0) {
                        // set the thumb height here
                        gotThumbHeight = true;
                        scrollBarThumbHeight = scrollThumb.getHeight();

                        showLog("Got scrollBarThumbHeight " + scrollBarThumbHeight);
                    }
                }
            }
        });
    }

    /**
     * Example: height 1000 and ratio 0.9 give 900. The result is 0 while the height is unknown.
     */
    private int getScrollBarHeight() {
        int scrollHeght = 0;
        if (height != 0) {
            scrollHeght = (int) (height * scrollBarRatio);
        }
        return scrollHeght;
    }

    /**
     * True if any part of the view is visible on screen. getLocalVisibleRect overwrites the rect
     * filled by getHitRect. A null view gives false.
     */
    public static boolean isViewVisible(View view) {

        boolean isViewVisible = false;
        if (view != null) {

            Rect scrollBounds = new Rect();
            view.getHitRect(scrollBounds);
            if (view.getLocalVisibleRect(scrollBounds)) {
                isViewVisible = true;
            }
        }

        return isViewVisible;
    }

    private void showLog(String message) {
    }

    /**
     * The list is kept as passed, and the same visible-count rule as onScrollStateChanged decides
     * whether the bar shows.
     */
    public void setDistanceArray(ArrayList<Integer> distanceArray) {
        this.distanceArray = distanceArray;
        if (distanceArray != null) {
            if (distanceArray.size() > (visibleItemCount - 1)) {
                showCustomScrollBar(true);
            } else {
                showCustomScrollBar(false);
            }
        }
    }

    /**
     * Returns custom list view instance
     *
     * @return
     */
    public CCListViewFadeView getListView() {
        return listView;
    }

    /**
     * Any nonzero value marks the list as paginated, and later calls with 0 do not clear that
     * mark.
     */
    public void setTotalItemCount(int totalItemCount) {
        if (totalItemCount != 0) {
            this.totalSetForPagination = true;
        }
        this.totalItemCount = totalItemCount;
    }

    public int getTotalLoadedItemCount() {
        return totalLoadedItemCount;
    }

    public void setTotalLoadedItemCount(int totalLoadedItemCount) {
        this.totalLoadedItemCount = totalLoadedItemCount;
    }

    public void setScrollBarRatio(double scrollBarRatio) {
        this.scrollBarRatio = scrollBarRatio;
    }

    public void setScrollUpThumbResourceId(int scrollUpThumbResourceId) {
        this.scrollUpThumbResourceId = scrollUpThumbResourceId;
    }

    /**
     * The new background may change the thumb's size, so a height measurement is requested.
     */
    public void setScrollDownThumbResourceId(int scrollDownThumbResourceId) {
        this.scrollDownThumbResourceId = scrollDownThumbResourceId;
        if (scrollThumb != null) {
            scrollThumb.setBackgroundResource(scrollDownThumbResourceId);
        }

        getScrollThumbHeight();
    }

    public OnIntersectionListener getOnIntersectionListener() {
        return onIntersectionListener;
    }

    public void setOnIntersectionListener(OnIntersectionListener onIntersectionListener) {
        this.onIntersectionListener = onIntersectionListener;
    }

    /**
     * Set the text in distance text view
     *
     * @param value
     */
    public void setScrollBarDistanceText(int value) {
        String d = CCUtility.getFormattedDistanceWithoutSpace(value);
        setScrollBarDistanceText(d);
    }

    public void setScrollBarDistanceText(String value) {
        if (scrollTextView != null) {
            scrollTextView.setText(value);
        }
    }

    /**
     * Get the text in distance text view
     *
     * @return
     */
    public String getScrollBarDistanceText() {
        // Returns an empty string when there is no label or no text.
        String text = "";
        if (scrollTextView != null && scrollTextView.getText() != null) {
            text = scrollTextView.getText().toString();
        }
        return text;
    }

    /**
     * Reset the scroll bar position
     */
    public void resetScrollBar() {
        // Moves the thumb and label back to the top of the bar and shows the first distance.
        if (scrollThumb != null) {
            scrollThumb.setY(0);
        }

        if (scrollTextView != null) {
            scrollTextView.setY(0);
            if (distanceArray != null && distanceArray.size() > 0) {
                String d = CCUtility.getFormattedDistanceWithoutSpace(distanceArray.get(0));
                scrollTextView.setText(d);
            }
        }
    }
}
