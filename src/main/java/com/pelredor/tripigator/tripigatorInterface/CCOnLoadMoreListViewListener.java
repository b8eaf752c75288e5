package com.pelredor.tripigator.tripigatorInterface;

/**
 * Callback for paging a list when the end is reached or load more is tapped.
 */
public interface CCOnLoadMoreListViewListener {
	
    //Action: This method would be used for loading more data when user scrolls to end, load more button is clicked etc.
	//Triggers: When user scrolls to end of the list view or taps on load more button.
	public void onLoadMore();

}
