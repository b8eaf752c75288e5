/*
 * Hosts a sticky-header list beside a custom right-hand scroll bar made of a thumb image and a
 * text label, and moves both as the list scrolls. Each scroll event estimates one uniform row
 * height, turns the first visible data row and its bottom edge into a pixel scroll position, and
 * maps that onto the bar to place the thumb and label. The bar position also picks an entry in a
 * caller-supplied distance list, and the label shows a value interpolated toward the next entry.
 * The custom bar does nothing until setCustomScrollBar(true), which captures this view's height at
 * once or after layout. Listeners are told when the thumb enters a new row segment and how far the
 * first two rows have scrolled.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

public class ScrollBarListView extends RelativeLayout implements AbsListView.OnScrollListener {

    /**
     * Scrollbar with Listview
     */

    RelativeLayout rl_parentLayout;
    /**
     * Holds the thumb and label; setCustomScrollBarToListView gives it a height of
     * scrollBarHeight, right-aligned and vertically centered.
     */
    RelativeLayout scrollBarContainer;
    ImageView scrollThumb;
    TextView scrollTextView;
    /**
     * Bar length of one middle row segment, recomputed in updateDistanceText as (scrollBarHeight -
     * 2 * firstSegmentLength) / (totalItemCount - 2).
     */
    float eachSegmentLength = 0f;
    /**
     * Bar length of the first segment, from computeFirstSegmentLength; the middle-segment formula
     * also subtracts it once more for the last segment.
     */
    float firstSegmentLength = 0f;
    int scrollTextViewHeight = 0;
    /**
     * Header plus footer count, read on a scroll while it is still 0, so a list with neither
     * re-reads it on every scroll.
     */
    int headFootCount = 0;
    CCListViewStickyHeader listView;
    /**
     * Static, so every instance shares it; it is set to thumb height plus label height and used to
     * pin the label when either height is still unknown.
     */
    private static int SCROLL_TEXT_END_OFFSET = 0;
    /**
     * This view's height in pixels, captured when the custom bar is enabled, and used as the
     * visible height of the list.
     */
    private int height;
    private int width;
    private int scrollBarHeight;
    /**
     * Fraction of the view height the bar occupies; init sets it to 1.0.
     */
    private double scrollBarRatio;
    /**
     * Data row count without headers or footers; init sets it to 10, and onScroll or
     * setTotalItemCount replaces it.
     */
    private int totalItemCount;
    private int totalLoadedItemCount;
    int visibleItemCount = 0;
    /**
     * Scroll position from the previous update, compared with the new one to choose the thumb's
     * rotation.
     */
    private int topPosition;
    private boolean isUsingCostomScrollBar;
    /**
     * Measured once from a single child and then assumed for every row, so rows of other heights
     * skew the thumb.
     */
    private int rowHeight;
    /**
     * One distance per data row; the label reads and interpolates these by segment index.
     */
    private ArrayList<Integer> distanceArray;
    /**
     * Set by a nonzero setTotalItemCount; after that onScroll only raises totalItemCount and never
     * lowers it to the adapter count.
     */
    private boolean totalSetForPagination;
    private int scrollBarThumbHeight;
    int scrollUpThumbResourceId;
    int scrollDownThumbResourceId;
    int firstRowExtraHeight = 0;
    private View currentCollidedView;
    int currentCollisionItem = -1;
    private final int COLLISION_OFFSET = 20;
    private OnIntersectionListener onIntersectionListener;
    /**
     * Last segment index reported to the intersection listener; -1 means the bar is back at
     * position zero.
     */
    int currentIndex = -1;
    /**
     * This flag and the next one let each global layout listener act only once, though the
     * listeners stay registered.
     */
    private boolean gotThumbHeight = false;
    private boolean gotListViewHeight = false;
    /**
     * This class calls only onScrollThumbTextEnteredView, passing a segment index and that index's
     * distanceArray value.
     */
    public interface OnIntersectionListener{
        public void onScrollThumbTextEnteredView(int newIndex,int distance);
        public void onScrollThumbIntersectItem(int itemIndex);
    }

    /**
     * Receives how many pixels the list has scrolled past its top, tracked across the first two
     * rows only.
     */
    public interface OnHeaderScrollDistanceListener {
        public void distanceScrolled(int scroll);
    }




    OnHeaderScrollDistanceListener distanceListener;

    /**
     * Height of child 0, recorded while item 0 is first visible and reused once item 1 becomes
     * first.
     */
    int headerHeight;

    public OnHeaderScrollDistanceListener getDistanceListener() {
        return distanceListener;
    }

    public void setDistanceListener(OnHeaderScrollDistanceListener distanceListener) {
        this.distanceListener = distanceListener;
    }

    public ScrollBarListView(Context context) {
        super(context);
        init(context);
    }

    public ScrollBarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollBarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * initLayouts must run first, because it creates the listView that the next line subscribes
     * to.
     */
    private void init(Context context) {
        initLayouts(context);
        listView.setOnScrollListener(this);
        isUsingCostomScrollBar = false;
        scrollBarRatio = 1.0f;
        totalItemCount = 10;
        rowHeight = 0;
        visibleItemCount = 0;
    }

    private void initLayouts(Context context) {
        // Inflated with no parent, so the root's own layout_ attributes are ignored; it is then
        // added as this view's only child.
        rl_parentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_custom_scroll_bar, null);
        // The layout must hold a list_view of this sticky-header type, or the cast throws.
        listView = (CCListViewStickyHeader) rl_parentLayout.findViewById(R.id.list_view);
        scrollBarContainer = (RelativeLayout) rl_parentLayout.findViewById(R.id.rl_scroll_container);
        scrollThumb = (ImageView) scrollBarContainer.findViewById(R.id.iv_scroll_thumb);
        scrollTextView = (TextView) scrollBarContainer.findViewById(R.id.tv_scroll_text);
        addView(rl_parentLayout);

    }

    /**
     * Shows the bar when the distance list has at least as many entries as visible rows; with 6
     * visible rows it needs size above 5.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (distanceArray != null) {
            if (distanceArray.size() > visibleItemCount - 1) {
                showCustomScrollBar(true);
            } else {
                showCustomScrollBar(false);
            }
        }

    }

    /**
     * The visibleItemCount parameter shadows the field; the field is updated only once headers
     * have scrolled away.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int total) {
        if (isUsingCostomScrollBar) {
			// With item 0 first, child 0 height 200 and bottom 150, scroll is 50; with item 1
			// first, child height 80 and bottom 30, scroll is 200 + 80 - 30 = 250.
			if (total > visibleItemCount && distanceListener != null && view.getChildAt(0) != null) {
				if (firstVisibleItem == 0) {
					headerHeight = view.getChildAt(0).getHeight();
					int scroll = headerHeight - view.getChildAt(0).getBottom();
					distanceListener.distanceScrolled(scroll);
				} else if (firstVisibleItem == 1) {
					if (view.getChildAt(0) != null) {
						int scroll = headerHeight + view.getChildAt(0).getHeight() - view.getChildAt(0).getBottom();
						distanceListener.distanceScrolled(scroll);
					}
				}

			}

            // The bar appears only when the list holds more items than fit on screen, and is
            // hidden otherwise.
            if (total > visibleItemCount && isUsingCostomScrollBar) {
                if (headFootCount == 0) {
                    int headCount = ((ListView) view).getHeaderViewsCount();
                    headFootCount = headCount + ((ListView) view).getFooterViewsCount();
                }
                showLog("headFootCount " + headFootCount);

                // Without a pagination total, totalItemCount follows the adapter count minus
                // headers and footers on every scroll.
                if (totalItemCount < total-headFootCount) {
                    totalItemCount = total-headFootCount;
                }
                if (totalSetForPagination) {

                } else {
                    totalItemCount = total-headFootCount;
                }

                // Show scroll bar only when scroll possible
                showCustomScrollBar(true);
                showLog("visibleItemCount+ " + visibleItemCount);
                showLog("total+ " + total);
                // Measured once while the list is at the top, as first data row height minus
                // second data row height.
                if(firstRowExtraHeight==0){
                    if(firstVisibleItem == 0){
						int headerCount = ((ListView) view).getHeaderViewsCount();
						if(view.getChildAt(headerCount) !=null && view.getChildAt(headerCount+1) != null) {
							int childHeight = view.getChildAt(headerCount).getHeight();
							int nextChildHeight = view.getChildAt(headerCount + 1).getHeight();
							firstRowExtraHeight = childHeight - nextChildHeight;
							showLog("firstRowExtraHeight+ " + firstRowExtraHeight);
						}
                    }
                }

                // Row height is taken from the last visible child unless the list end is visible,
                // where the last row may be partial, and then from child 0.
                if (rowHeight == 0) {
                    if ((firstVisibleItem + visibleItemCount) != total && view.getChildAt((visibleItemCount - 1)) != null) {
                        rowHeight = view.getChildAt((visibleItemCount - 1)).getHeight();
                        showLog("realRowHeight " + rowHeight);
                    } else {
						if (view.getChildAt((0)) != null) {
							rowHeight = view.getChildAt((0)).getHeight();
						}
                    }
                }

                // Custom scroll thumb may not work well if items are different in size from each other.
                // Get rowHeight from the bottom of the list if possible
                int top = 0;
                // Headers have scrolled out once the first visible position reaches the header
                // count; until then the else branch keeps everything at the top.
                if (((ListView) view).getHeaderViewsCount() <= firstVisibleItem) {
                    // Store visible item count to use the info in other methods
                    this.visibleItemCount = visibleItemCount;

					showLog("computeFirstSegmentLength height " + height);
					showLog("computeFirstSegmentLength rowHeight " + rowHeight);
					showLog("computeFirstSegmentLength scrollBarHeight " + scrollBarHeight);
                    firstSegmentLength = computeFirstSegmentLength();
                    if (total > 0) {
                        if (view.getChildAt(0) != null) {
                            int headerCount = ((ListView) view).getHeaderViewsCount();

                            // With data index 3, rowHeight 100 and child 0 bottom at 40, top is 3
                            // * 100 + (100 - 40) = 360 pixels scrolled.
                            top = getTopPositionBasedOnTotalCount(firstVisibleItem - headerCount, rowHeight, view.getChildAt(0).getBottom());
                            // A position of exactly 0 leaves the thumb and label where they were.
                            if (top > 0) {
                                updateScrollBar(top, (totalItemCount * rowHeight),firstVisibleItem-headerCount);
                                showLog("getCenterPositionBasedOnTotalCount " + top);

                                // set scroll thumb based on scroll direction
                                setScrollThumbBasedOnScrollDirection(top);
                            }
                        }

                    }

                } else {
                    // While a header is visible, the thumb and label sit at the top and show the
                    // first distance.
                    if(distanceArray!=null && distanceArray.size()>0){
                        if (scrollTextView != null) {
                            scrollTextView.setText(CCUtility.getFormattedDistanceWithoutSpace(distanceArray.get(0)));
                            scrollTextView.setY(0);
                        }
                        if (scrollThumb != null) {
                            scrollThumb.setY(0);
                        }
                        if(firstVisibleItem ==1 && view.getChildAt(0)!=null && onIntersectionListener!=null) {
                            onIntersectionListener.onScrollThumbTextEnteredView(0, distanceArray.get(0));
                        }

                    }

                }
            } else {
                showCustomScrollBar(false);
            }



        }
    }



    /**
     * Measures how much of the bar the first row fills, allowing for the gaps above and below a
     * shorter, centered bar. With height 1000, scrollBarHeight 900, rowHeight 100 and 50 rows: gap
     * 100, offset 100 - 50 = 50, which is 1% of 5000, so 9 pixels. Returns 0 until both heights
     * are known.
     */
    private float computeFirstSegmentLength() {
        float endParts =0f;
        if(scrollBarHeight != 0 && rowHeight != 0) {
            int listScrollBarHeightDifference = height - scrollBarHeight;

            int firstChildOffset = 0;

            if (listScrollBarHeightDifference != 0) {
                // Integer division, so an odd gap loses half a pixel.
                firstChildOffset = (rowHeight - (listScrollBarHeightDifference / 2));
            } else {
                firstChildOffset = rowHeight;
            }
            showLog("computeFirstSegmentLength height " + height);
            showLog("computeFirstSegmentLength rowHeight " + rowHeight);
            showLog("computeFirstSegmentLength scrollBarHeight " + scrollBarHeight);
            showLog("computeFirstSegmentLength listScrollBarHeightDifference " + listScrollBarHeightDifference);
            showLog("computeFirstSegmentLength firstChildOffset " + firstChildOffset);

            float firstChildPercentage = ((float) firstChildOffset / (float) (totalItemCount * rowHeight)) * 100f;
            showLog("computeFirstSegmentLength firstChildOffset percent " + firstChildPercentage);

            endParts = scrollBarHeight / 100f * (firstChildPercentage);
            showLog("computeFirstSegmentLength endParts " + endParts);

        }

        return endParts;

    }

    /**
     * Rotation 0 marks downward scrolling and 180 upward; an equal position keeps the last
     * rotation, but the position is always stored.
     */
    private void setScrollThumbBasedOnScrollDirection(int curPosition) {
        if (scrollThumb != null) {
            if (curPosition > topPosition) {
                // scrolling down
                scrollThumb.setRotation(0);
            } else if (curPosition < topPosition) {
                // scrolling up
                scrollThumb.setRotation(180);
            }
        }
        topPosition = curPosition;

    }

    /**
     * The third argument is the bottom edge of the first visible child, so rowHeight minus it is
     * the part of that row already scrolled off.
     */
    private int getTopPositionBasedOnTotalCount(int firstVisibleItem, int rowHeight, int firstChildHeight) {
        return ((firstVisibleItem * rowHeight)+ (rowHeight - firstChildHeight));

    }


    /**
     * Places the thumb from the thumb-corrected position and sets the label text from the
     * uncorrected one.
     */
    private void updateScrollBar(int centerPosition, int totalItemLength, int firstItem) {

        float currentScrollY = getCurrentScrollY(centerPosition, totalItemLength);
		float scrollForDistance = getScrollForDistance(centerPosition, totalItemLength);
        getCurrentScrollOffset(centerPosition, totalItemLength);

        showLog("currentScrollY " + currentScrollY);
        showLog("centerScroll-currentScrollY " + ((float)(scrollBarHeight / 2) - (float)scrollForDistance));

        if (scrollBarContainer != null && scrollThumb != null && scrollTextView != null) {
            // Cached only when both heights are known, for use by the bottom-pinning branch.
            if (scrollBarThumbHeight != 0 && scrollTextViewHeight != 0) {
                SCROLL_TEXT_END_OFFSET = scrollBarThumbHeight+scrollTextViewHeight;
            }
            showLog("updateScrollBar scrollBarThumbHeight " + scrollBarThumbHeight);
            showLog("updateScrollBar scrollTextViewHeight " + scrollTextViewHeight);

            // Set scroll bar top position as current y position
            if ((scrollBarThumbHeight + currentScrollY) <= scrollBarHeight) {

                scrollThumb.setY(currentScrollY);

                // To align scroll text with scroll thumb
                if (scrollTextViewHeight == 0) {
                    scrollTextViewHeight = scrollTextView.getHeight();
                }
                if ((scrollTextViewHeight + currentScrollY) < scrollBarHeight) {

                    // Move the text view only when it is visible
                    if (currentScrollY - scrollTextViewHeight > 0) {
                        scrollTextView.setY(currentScrollY - scrollTextViewHeight);
                    }
                }

            } else if ((scrollBarThumbHeight + currentScrollY) > scrollBarHeight) {
                // Pin the thumb and text to the bottom of the scroll bar
                scrollThumb.setY(scrollBarHeight-scrollBarThumbHeight);
                if (scrollBarThumbHeight!=0 && scrollTextViewHeight!=0) {
                    scrollTextView.setY(scrollBarHeight - (scrollTextViewHeight + scrollBarThumbHeight));
                } else {
                    scrollTextView.setY(scrollBarHeight - SCROLL_TEXT_END_OFFSET);
                }

            }

            // The uncorrected bar position decides which distance segment the label reports.
            updateDistanceText(scrollForDistance);

        }
    }

    private void getCurrentScrollOffset(int centerPosition, int totalItemLength) {
        float scrollOffsetPercent = (((float) centerPosition / (float) (totalItemLength-height))*100f);

        // Multiply the percent value with scrollBarRatio to get calculated scroll bar height.
        // eg , if value in percent = 76, then it should be 76% of height 300, which is 228.
        scrollOffsetPercent = (float) (scrollOffsetPercent*scrollBarRatio);
        showLog("ScrollOffsetPercent " + scrollOffsetPercent);

    }

    /**
     * Turns a bar position into a label value. Position 0 resets the index and shows the first
     * distance. Within the first segment it interpolates between entries 0 and 1: with
     * firstSegmentLength 9 and position 4.5, percent is 50, so distances 0 and 1000 give 500. Past
     * it, the offset is divided into equal middle segments.
     */
    private void updateDistanceText(float endParts) {
        if (endParts == 0) {
            currentIndex = -1;
        }
        if(distanceArray!=null && scrollBarHeight!=0) {
            if (endParts != 0) {
                if (endParts <= firstSegmentLength) {

                    // Fires on every update inside the first segment, not only on entry.
                    if(onIntersectionListener!=null && distanceArray!=null && distanceArray.size()>currentIndex && distanceArray.size()>0){
                        onIntersectionListener.onScrollThumbTextEnteredView(0,distanceArray.get(0));
                    }
                    currentIndex = 0;
                    int cDistance = 0;
                    int nDistance = 0;
                    if(distanceArray.size()>0){
                        cDistance = distanceArray.get(0);
                        showLog("updateDistanceText cDistance " + cDistance);
                        if(distanceArray.size()>1){
                            nDistance = distanceArray.get(1);
                        }
                        showLog("updateDistanceText nDistance " + nDistance);
                        // A next distance of 0, or none, shows the current value without
                        // interpolation.
                        if(nDistance!=0){
                            int percent = (int)((endParts%firstSegmentLength/firstSegmentLength)*100f);
                            showLog("updateDistanceText percent " + percent);

                            int distanceDifference = nDistance-cDistance;
                            showLog("updateDistanceText distanceDifference " + distanceDifference);

                            int distanceOffSet = (int) ((distanceDifference/100f)*percent);
                            showLog("updateDistanceText distanceOffset " + distanceOffSet);
                            scrollTextView.setText(CCUtility.getFormattedDistanceWithoutSpace(cDistance + distanceOffSet));
                        }else{
                            scrollTextView.setText(CCUtility.getFormattedDistanceWithoutSpace(cDistance));
                        }

                    }

                } else {
                    endParts = endParts - firstSegmentLength;
                        // With scrollBarHeight 900, firstSegmentLength 9 and 50 rows, each segment
                        // is (900 - 18) / 48 = 18.375.
                        eachSegmentLength = (scrollBarHeight - (firstSegmentLength * 2f)) / (totalItemCount - 2);

                    showLog("updateDistanceText eachSegmentLength " + eachSegmentLength);
                    showLog("updateDistanceText currentScrollY " + endParts);
                    showLog("updateDistanceText scrollBarHeight " + scrollBarHeight);
                    showLog("updateDistanceText itemCount " + distanceArray.size());
                    // Position 50 gives offset 41; 41 / 18.375 = 2.23, so index 3. The remainder
                    // 4.25 is 23% of a segment, used below to interpolate toward entry 4.
                    int currentIndex = (int) (endParts / eachSegmentLength) + 1;
                    // The listener fires only when the index grows, so scrolling back up through
                    // middle segments is silent until the first segment resets the index to 0.
                    if (currentIndex > this.currentIndex) {
                        this.currentIndex = currentIndex;
                        if (onIntersectionListener != null) {
                            View v_collisiondetector = listView.getChildAt(0);
                            if(distanceArray!=null && distanceArray.size()>currentIndex) {
                                onIntersectionListener.onScrollThumbTextEnteredView(currentIndex, distanceArray.get(currentIndex));
                            }
                        }

                    }

                    showLog("updateDistanceText currentIndex " + currentIndex);
                    if (currentIndex >= 0) {
                        int cDistance = 0;
                        int nDistance = 0;
                        if(distanceArray.size()>currentIndex){
                            cDistance = distanceArray.get(currentIndex);
                            showLog("updateDistanceText cDistance " + cDistance);
                            if(distanceArray.size()>currentIndex+1){
                                nDistance = distanceArray.get(currentIndex+1);
                            }
                            showLog("updateDistanceText nDistance " + nDistance);
                            if(nDistance!=0){
                                int percent = (int)((endParts%eachSegmentLength/eachSegmentLength)*100f);
                                showLog("updateDistanceText percent " + percent);

                                int distanceDifference = nDistance-cDistance;
                                showLog("updateDistanceText distanceDifference " + distanceDifference);

                                int distanceOffSet = (int) ((distanceDifference/100f)*percent);
                                showLog("updateDistanceText distanceOffset " + distanceOffSet);
                                scrollTextView.setText(CCUtility.getFormattedDistanceWithoutSpace(cDistance + distanceOffSet));
                            }else{
                                scrollTextView.setText(CCUtility.getFormattedDistanceWithoutSpace(cDistance));
                            }

                        }

                    }
                }


            } else {
                // At position 0 the label falls back to the first distance.
                if (distanceArray.size() > 0) {
                    scrollTextView.setText(CCUtility.getFormattedDistanceWithoutSpace(distanceArray.get(0)));
                }
            }

        }

    }

    /**
     * Returns the fraction of the scrollable length (content minus view height) times (bar height
     * minus thumb height); the 10000 scaling cancels out. With top 360, content 5000 and height
     * 1000 the fraction is 0.09, so a 900 bar and 60 thumb give 75.6.
     */
    private float getCurrentScrollY(int centerPosition, int totalItemLength) {
        showLog("topPosition ,totalItemLength  " + centerPosition + "," + totalItemLength);

        float scrollPercent = ((float) centerPosition / (float) (totalItemLength - height))*10000f;
        showLog("scrollPercent " + scrollPercent);

        float scrollBarThumbHeightPercent = (float) (scrollBarThumbHeight/10000f*(scrollPercent));
        showLog("scrollBarThumbHeightPercent " + scrollBarThumbHeightPercent);

        float currentScrollY = ((float)scrollBarHeight / 10000f * (scrollPercent))-(scrollBarThumbHeightPercent);

        return currentScrollY;

    }

	/**
	 * Returns the same scroll fraction times the full bar height, with no thumb correction; the
	 * same example gives 0.09 * 900 = 81.
	 */
	private float getScrollForDistance(int centerPosition, int totalItemLength) {
		showLog("centerPosition ,totalItemLength  " + centerPosition + "," + totalItemLength);

		float scrollPercent = ((float) centerPosition / (float) (totalItemLength - height))*10000f;
		showLog("scrollPercent " + scrollPercent);

		float scrollBarThumbHeightInPercent = (float)(scrollBarThumbHeight/(float)totalItemCount)*(visibleItemCount-1);
		float scrollBarThumbHeightPercent = (float)(scrollBarThumbHeightInPercent/10000f*(scrollPercent));
		showLog("scrollBarThumbHeightPercent " + scrollBarThumbHeightPercent);

		float currentScrollY = ((float)scrollBarHeight / 10000f * (scrollPercent));

		float scrollBarThumbHeightBasedOnItemCount = (float)scrollBarHeight/(float)totalItemCount;
		float percentage = (scrollBarThumbHeightBasedOnItemCount/(float)totalItemLength)*1000f;
		float offsetBasedOnItemCount = (float)(scrollBarHeight/1000f)*percentage;
		showLog("offsetBasedOnItemCount " + offsetBasedOnItemCount);

		float percentage1 = (currentScrollY/(float)firstSegmentLength)*1000f;

		float scrollDistance = (float)(offsetBasedOnItemCount/1000f*percentage1);



		return currentScrollY;

	}

    /**
     * The flag is set before showCustomScrollBar, which does nothing while it is false. If this
     * view is not yet measured, sizing waits for layout.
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

        }else {
            // Hiding must come before the flag is cleared, or the built-in scroll bars would stay
            // disabled.
            showCustomScrollBar(false);
            isUsingCostomScrollBar = false;
        }
    }

    /**
     * Switches between the custom container and the list's built-in scroll bars; INVISIBLE keeps
     * the container's layout space.
     */
    private void showCustomScrollBar(boolean show) {
        if (isUsingCostomScrollBar) {
            if (show) {
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalScrollBarEnabled(false);

                if (scrollBarContainer != null) {
                    scrollBarContainer.setVisibility(VISIBLE);
                }

            } else {
                listView.setVerticalScrollBarEnabled(true);
                listView.setHorizontalScrollBarEnabled(true);

                if (scrollBarContainer != null) {
                    scrollBarContainer.setVisibility(INVISIBLE);
                }

            }
        }
    }

    /**
     * Needs height to be set first. The bar is right-aligned and vertically centered, leaving half
     * the height difference above and below, the gap computeFirstSegmentLength allows for.
     */
    private void setCustomScrollBarToListView() {

        // Get height for the scrollbar
        scrollBarHeight = getScrollBarHeight();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rlp.height = scrollBarHeight;

        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);

        scrollBarContainer.setLayoutParams(rlp);

        if (scrollThumb != null) {
            // If the thumb has not been laid out yet, its height is taken after the next layout
            // pass.
            if (scrollThumb.getHeight() != 0) {
                scrollBarThumbHeight = scrollThumb.getHeight();
            } else {
                getScrollThumbHeight();
            }

        }

    }

    /**
     * Registered on the list's observer but reads this view's size; it runs on every layout pass,
     * and the flag makes it act once.
     */
    private void getListViewHeight() {
        ViewTreeObserver vto = listView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(!gotListViewHeight) {
                    if (getHeight() != 0) {
                        gotListViewHeight = true;
                        height = getHeight();
                        width = getWidth();
                        setCustomScrollBarToListView();
                    }
                }


            }

        });

    }

    /**
     * Captures the thumb height after the first layout that gives it a positive size.
     */
    private void getScrollThumbHeight() {
        ViewTreeObserver vto = scrollThumb.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(!gotThumbHeight) {
                    if (scrollThumb.getHeight() > 0) {
                        gotThumbHeight = true;
                        scrollBarThumbHeight =scrollThumb.getHeight();
                        showLog("Got scrollBarThumbHeight " + scrollBarThumbHeight);
                    }
                }


            }

        });

    }

    /**
     * Returns 0 until height is known; 1000 * 0.9 gives 900, truncated toward zero.
     */
    private int getScrollBarHeight() {
        int scrollBarHeight = 0;
        if (height != 0) {

            scrollBarHeight = (int) (height * scrollBarRatio);

        }

        return scrollBarHeight;

    }

    /**
     * The body is empty, so every showLog call does nothing.
     */
    private void showLog(String s) {
    }
    /**
     * Keeps the caller's list itself, so later changes to it affect the label; the visibility rule
     * matches onScrollStateChanged.
     */
    public void setDistanceArray(ArrayList<Integer> arrayList){
        distanceArray = arrayList;
        if (distanceArray != null) {
            if (distanceArray.size() > visibleItemCount - 1) {
                showCustomScrollBar(true);
            } else {
                showCustomScrollBar(false);
            }
        }
    }

    public CCListViewStickyHeader getListView() {
        return listView;
    }

    /**
     * A nonzero total turns on pagination mode, and passing 0 later does not turn it off.
     */
    public void setTotalItemCount(int totalItemCount) {
        if(totalItemCount!=0){
            totalSetForPagination = true;
        }

        this.totalItemCount = totalItemCount;
    }

    public int getTotalLoadedItemCount() {
        return totalLoadedItemCount;
    }

    public void setTotalLoadedItemCount(int totalLoadedItemCount) {
        this.totalLoadedItemCount = totalLoadedItemCount;
    }

    /**
     * Takes effect the next time the bar is sized, which happens when the custom bar is enabled.
     */
    public void setScrollBarRatio(double scrollBarRatio) {
        this.scrollBarRatio = scrollBarRatio;
    }

    public void setScrollUpThumbResourceId(int scrollUpThumbResourceId) {
        this.scrollUpThumbResourceId = scrollUpThumbResourceId;
    }

    /**
     * Applies the drawable to the thumb, then registers a layout listener to measure the thumb.
     */
    public void setScrollDownThumbResourceId(int scrollDownThumbResourceId) {
        this.scrollDownThumbResourceId = scrollDownThumbResourceId;
        if(scrollThumb!=null){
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
     * Formats the number with the same helper used for distance entries.
     */
    public void setScrollBarDistanceText(int distance){

        String distanceText = CCUtility.getFormattedDistanceWithoutSpace(distance);
        setScrollBarDistanceText(distanceText);
    }
    public void setScrollBarDistanceText(String distance){

        if(scrollTextView!=null){
            scrollTextView.setText(distance);
        }
    }
    /**
     * Returns an empty string when there is no label or no text.
     */
    public String getScrollBarDistanceText(){
        if(scrollTextView!=null && scrollTextView.getText()!=null){
            return scrollTextView.getText().toString();
        }
        return "";

    }

    /**
     * Moves the thumb and label to the top and shows the first distance; currentIndex and
     * topPosition keep their values.
     */
    public void resetScrollBar(){
        if(scrollThumb!=null){
            scrollThumb.setY(0);
        }
        if(scrollTextView!=null){
            scrollTextView.setY(0);
            if(distanceArray!=null && distanceArray.size()>0){
                scrollTextView.setText(CCUtility.getFormattedDistanceWithoutSpace(distanceArray.get(0)));
            }
        }
    }
    /**
     * getLocalVisibleRect overwrites the hit rect and returns true when any part of the view is
     * visible; null gives false.
     */
    public static boolean isViewVisible (View view) {
        boolean isViewVisible = false;
        if (view != null) {
        Rect scrollBounds = new Rect();
        view.getHitRect(scrollBounds);
        if(view.getLocalVisibleRect(scrollBounds)){
            isViewVisible = true;
        }else{
            isViewVisible = false;
        }
        }
        return isViewVisible;
}
}
