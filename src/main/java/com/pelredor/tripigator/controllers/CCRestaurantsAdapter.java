/*
 * Binds restaurant rows and one sticky header to an Android list. Each row shows name, type,
 * opening text, check-in count, a photo and an optional distance, and all rows share one click
 * listener. getView reuses recycled rows through a ViewHolder kept in the view tag. Every field of
 * a reused row is reset for the current restaurant, so no values carry over from the row's
 * previous use. The header shows the first entry of the sort list the adapter was built with.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCRestaurant;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.stickyHeaderListview.StickyListHeadersAdapter;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCRectangleImageView;

import java.util.ArrayList;

public class CCRestaurantsAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	/**
	 * The adapter keeps this list reference and does not copy it, so the list's size and order are
	 * what the ListView shows.
	 */
	private ArrayList<CCRestaurant> lstRestaurants = null;
	private View.OnClickListener onClickListener = null;
	private Favorites favories = null;
	private ArrayList<String> sortList = null;
	private CCActivityController activityCntrl;

	public CCRestaurantsAdapter(ArrayList<CCRestaurant> lstRestaurants,
			Favorites favories,
			View.OnClickListener onClickListener, ArrayList<String> sortList) {
		this.lstRestaurants = lstRestaurants;
		this.favories = favories;
		this.onClickListener = onClickListener;
		this.activityCntrl = new CCActivityController();
		this.sortList = sortList;
	}

	@Override
	public int getCount() {
		return this.lstRestaurants.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lstRestaurants.get(position);
	}

	/**
	 * Every row reports id 0, so rows cannot be told apart by id.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CCRestaurant restaurant = this.lstRestaurants.get(position);
		Context context = parent.getContext();
		// Views are inflated and looked up only for a new row. A recycled row already carries its
		// ViewHolder and click listener in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_template_restaurants, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvRestaurantName = (TextView) convertView
					.findViewById(R.id.tvRestaurantName);
			viewHolder.tvRestaurantType = (TextView) convertView
					.findViewById(R.id.tvRestaurantType);
			viewHolder.tvOpenHours = (TextView) convertView
					.findViewById(R.id.tvOpenHours);
			viewHolder.tvCheckInCount = (TextView) convertView
					.findViewById(R.id.tvCheckInCount);
			viewHolder.ivRestaurantPhoto = (CCRectangleImageView) convertView
					.findViewById(R.id.ivRestaurantPhoto);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setOnClickListener(this.onClickListener);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (restaurant.isShowDistance()) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistance.setText(String.valueOf(restaurant.getDistance()));
		} else {
			// GONE frees the distance view's space. A missing type below uses INVISIBLE, which
			// keeps its space.
			holder.tvDistance.setVisibility(View.GONE);
		}

		holder.tvRestaurantName.setText(restaurant.getRestaurantName());
		if (restaurant.getRestaurantType() != null
				&& restaurant.getRestaurantType().length() > 0) {

			holder.tvRestaurantType.setVisibility(View.VISIBLE);
			holder.tvRestaurantType.setText(restaurant.getRestaurantType());
		} else {

			holder.tvRestaurantType.setVisibility(View.INVISIBLE);
		}

		// Opening hours come first and closed days are then appended on a new line. The append
		// reads back the text set here, so this order is needed. The empty-string branch also
		// clears text left over from a recycled row.
		String openHours = CCUtility.getOpenHourRestaurant(restaurant
				.getTimings());
		if (openHours != null && openHours.length() > 0) {

			holder.tvOpenHours.setText(context.getString(R.string.Open_hours)
					+ " " + openHours);
		} else {

			holder.tvOpenHours.setText("");
		}

		String closedOn = CCUtility.getClosedDaysRestaurant(restaurant.getTimings());
		if (closedOn != null && closedOn.length() > 0){
			String openH = holder.tvOpenHours.getText().toString();
			holder.tvOpenHours.setText(openH + "\n" + closedOn);
		}

		holder.tvCheckInCount.setText(String.valueOf(restaurant.getCheckinsCount()));
		// The default image shows until the image loader delivers the photo from the URL.
		holder.ivRestaurantPhoto.setDefaultImageResId(R.drawable.default_bg_1);
		holder.ivRestaurantPhoto.setImageUrl(restaurant.getImageUrl(),
				VolleyHelper.getInstance(context).getImageLoader());

		// The click listener gets only the clicked view. Storing the position lets it read the row
		// index through getTag() and getPosition().
		holder.position = position;

		return convertView;
	}

	/**
	 * The holder caches a row's child views. Its position stays -1 until the row is first bound.
	 */
	public static class ViewHolder {
		private int position = -1;
		private TextView tvRestaurantName = null;
		private TextView tvRestaurantType = null;
		private TextView tvOpenHours = null;
		private TextView tvCheckInCount = null;
		private CCRectangleImageView ivRestaurantPhoto = null;
		public TextView tvDistance = null;

		public int getPosition() {
			return position;
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sort_type_selected, null);
			headerViewHolder = new HeaderViewHolder();
			headerViewHolder.tv = (TextView) convertView.findViewById(R.id.tvSortSelected);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		// header shows the first entry of the sort list
		if (this.sortList.size() > 0) {
			String text = this.sortList.get(0);
			headerViewHolder.tv.setText(text);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	private static class HeaderViewHolder {
		private TextView tv;
	}

}
