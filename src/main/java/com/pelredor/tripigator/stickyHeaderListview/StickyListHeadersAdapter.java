package com.pelredor.tripigator.stickyHeaderListview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter that also supplies a header view per item for sticky headers.
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	
	

	/***
	 * Returns the header view for an item
	 * @param position 	0 for first item and so on
	 * @param convertView (can be recycled)
	 * @param parent
	 */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Returns the id of the header for an item
     * @param position 0 for first item and so on
     * @return long
     */
    public long getHeaderId(int position);

    
}
