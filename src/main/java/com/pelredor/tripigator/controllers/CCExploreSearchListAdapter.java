/*
 * Binds CCExploreSearch results to rows that show an icon chosen from the result's type string, a
 * title, and an address when one is present. Row views are reused through a ViewHolder kept in the
 * view's tag, and every bind resets the icon and the address visibility.
 */
package com.pelredor.tripigator.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCExploreSearch;
import com.pelredor.tripigator.view.CCCustomTextView;

import java.util.ArrayList;

public class CCExploreSearchListAdapter extends BaseAdapter {

	private ArrayList<CCExploreSearch> exploreSearchs = null;

	public CCExploreSearchListAdapter(ArrayList<CCExploreSearch> release) {
		exploreSearchs = release;
	}

	@Override
	public int getCount() {
		// A null list makes the adapter empty instead of throwing.
		return exploreSearchs == null ? 0 : exploreSearchs.size();
	}

	@Override
	public Object getItem(int position) {
		return exploreSearchs == null ? null : exploreSearchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(
					R.layout.list_item_explore_search, null);

			holder = new ViewHolder();
			holder.tvAddress = (CCCustomTextView) convertView
					.findViewById(R.id.tv_explore_search_list_item_address);
			holder.tvTitle = (CCCustomTextView) convertView
					.findViewById(R.id.tv_explore_search_list_item_title);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_explore_search_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The default icon is set first, so a type that matches no branch below keeps it and never
		// shows the previous row's icon.
		holder.imageView.setBackgroundResource(R.drawable.layer_list_explore_search_near_me);
		CCExploreSearch search = exploreSearchs.get(position);
		// Matching ignores case and takes singular or plural forms, so "Hotels" and "hotel" give
		// the same icon, and "region" shares the destination icon. getType must not be null.
		if (search.getType().equalsIgnoreCase("destination")) {
			holder.imageView.setBackgroundResource(R.drawable.search_destinations);
        } 
		else if (search.getType().equalsIgnoreCase("hotel") || search.getType().equalsIgnoreCase("hotels")) {
			holder.imageView.setBackgroundResource(R.drawable.search_hotels);
		}
		else if (search.getType().equalsIgnoreCase("restaurants")
				|| search.getType().equalsIgnoreCase("restaurant")) {
			holder.imageView.setBackgroundResource(R.drawable.search_resturants);
		}
		else if (search.getType().equalsIgnoreCase("activities")
				|| search.getType().equalsIgnoreCase("activity")) {
			holder.imageView.setBackgroundResource(R.drawable.search_activities);
		}
		else if (search.getType().equalsIgnoreCase("region")) {
			holder.imageView.setBackgroundResource(R.drawable.search_destinations);
		}

		holder.tvTitle.setText(search.getTitle());
		
		// Only null hides the address; an empty string still leaves it visible. Both branches set
		// visibility so a recycled row is always correct.
		if(search.getAddress() == null)
			holder.tvAddress.setVisibility(View.GONE);
		else{
			holder.tvAddress.setVisibility(View.VISIBLE);
			holder.tvAddress.setText(search.getAddress());
		}

		return convertView;
	}

	private static class ViewHolder {
		private CCCustomTextView tvTitle = null;
		private CCCustomTextView tvAddress = null;
		private ImageView imageView = null;
	}

	

}
