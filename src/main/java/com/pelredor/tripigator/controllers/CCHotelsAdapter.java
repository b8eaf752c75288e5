/*
 * Turns a list of `ModelHotel` objects into rows for a list with a sticky header. A single click
 * listener is attached to every row, its add icon and its favourite icon. Each icon is tagged with
 * its row position so the listener can look up the hotel. Each row shows the price, distance, star
 * and guest ratings, the image, and whether the hotel is the trip's chosen hotel, available, or a
 * favourite. The favourite check goes through `CCHotelController.isFavorite`. All rows share one
 * header, which shows the first entry of the sort list.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelHotelInfo;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.stickyHeaderListview.StickyListHeadersAdapter;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCRectangleImageView;

import java.util.ArrayList;

public class CCHotelsAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	/**
	 * The caller's list is kept by reference, so changes such as `sortHotel` moving a hotel show
	 * up after the list is refreshed.
	 */
	private ArrayList<ModelHotel> lstHotels = null;
	private View.OnClickListener onClickListener = null;
	/**
	 * The owner swaps in new favourites through `setFavories` so the heart icons reflect changes
	 * on the next bind.
	 */
	private Favorites favories = null;
	/**
	 * When true, the add icon is hidden and the chosen-hotel check is skipped.
	 */
	private boolean isFromExplore = false;
	private ArrayList<String> sortList = null;
	
	private String perNightText = null;
	
	public Favorites getFavories() {
		return favories;
	}

	public void setFavories(Favorites favories) {
		this.favories = favories;
	}

	/**
	 * This is the trip's current hotel selection; the row whose hotel id matches it gets the
	 * "added" icon.
	 */
	private ModelHotelInfo hotelInfo;
	
	private CCHotelController hotelCntrl = null;
		
	/**
	 * A null hotel list gives an empty list, but `sortList` must not be null because
	 * `getHeaderView` reads its size.
	 */
	public CCHotelsAdapter(ArrayList<ModelHotel> lstHotels, Favorites favories, ModelHotelInfo hotelInfo, String perNightText, View.OnClickListener onClickListener, boolean isFromExplore, ArrayList<String> sortList) {
		this.lstHotels = lstHotels;
		this.favories = favories;
		this.hotelInfo = hotelInfo;
		this.perNightText = perNightText;
		this.onClickListener = onClickListener;
		hotelCntrl = new CCHotelController();
		this.isFromExplore = isFromExplore;
		this.sortList = sortList;
	}
	
	@Override
	public int getCount() {
		return lstHotels == null ? 0 : lstHotels.size();
	}

	@Override
	public Object getItem(int position) {
		return (lstHotels == null) ? null : lstHotels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Views are recycled, so everything below is set again on every call, even when a view is
		// reused.
		ModelHotel hotel = lstHotels.get(position);
		
		Context context = parent.getContext();
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_template_hotel, null);
			
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.tvHotelName = (TextView) convertView.findViewById(R.id.tvHotelName);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHolder.tvPernight = (TextView) convertView.findViewById(R.id.tvPernight);
			viewHolder.tvHotelRating = (TextView) convertView.findViewById(R.id.tvHotelRating);
			viewHolder.tvGuestRating = (TextView) convertView.findViewById(R.id.tvGuestRating);
			viewHolder.tvGuestRatingGrade = (TextView) convertView.findViewById(R.id.tvGuestRatingGrade);
			viewHolder.ivAddHotel = (ImageView) convertView.findViewById(R.id.ivAddHotel);
			viewHolder.tvAvailable = (TextView) convertView.findViewById(R.id.tv_hotel_list_not_available);
			viewHolder.ivHotelImage = (CCRectangleImageView) convertView.findViewById(R.id.ivHotelImage);
			viewHolder.ivMyFavorite = (ImageView)convertView.findViewById(R.id.ivMyFavorite);
			viewHolder.ivMyFavorite = (ImageView)convertView.findViewById(R.id.ivMyFavorite);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			
			// Listeners and the explore-mode hiding are set only when a view is first inflated;
			// reused views already carry them.
			viewHolder.ivAddHotel.setOnClickListener(onClickListener);
			viewHolder.ivMyFavorite.setOnClickListener(onClickListener);
			convertView.setOnClickListener(onClickListener);
			if(isFromExplore){
				// In explore mode nothing later changes this icon's visibility, so it stays hidden
				// on reuse.
				viewHolder.ivAddHotel.setVisibility(View.INVISIBLE);
			}

			convertView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.tvHotelName.setText(hotel.getHotelName());
		
		// Price falls back in order: the price if above 0, then the regular price if above 0,
		// otherwise "NA". For example, a price of 0 and a regular price of 180 shows "180".
		if(hotel.getPrice()!= null && hotel.getPrice()>0){
			holder.tvPrice.setText(String.valueOf(hotel.getPrice()));
		}else if(hotel.getRegularPrice()!= null && hotel.getRegularPrice()>0){
			holder.tvPrice.setText(String.valueOf(hotel.getRegularPrice()));
		}else
			holder.tvPrice.setText("NA");
		//display distance from destination
		if(hotel.isShowDistance()){
			// Visibility is set in both branches because a recycled row may still show the
			// previous hotel's distance.
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistance.setText(String.valueOf(hotel.getDistance()));
		}else{
			holder.tvDistance.setVisibility(View.GONE);
		}
		holder.tvPernight.setText(perNightText);
		holder.tvHotelRating.setText(hotel.getStarRatingText());
		
		// The whole chain must be non-null before the guest score is shown; otherwise the rating
		// block is hidden but keeps its space (`INVISIBLE`), so row heights stay the same.
		if (hotel.getApiParams() != null && hotel.getApiParams().getTrustYou() != null && hotel.getApiParams().getTrustYou().getSummary() != null && hotel.getApiParams().getTrustYou().getSummary().getScore() != null) {
			convertView.findViewById(R.id.rlGuestRating).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.tvGuestRatingText).setVisibility(View.VISIBLE);
			holder.tvGuestRating.setText(String.valueOf(hotel.getApiParams().getTrustYou().getSummary().getScore()));
			// The background is picked from the score by `CCUtility`.
			holder.tvGuestRating.setBackgroundResource(CCUtility.getGuestRatingBackground(hotel.getApiParams().getTrustYou().getSummary().getScore()));
			holder.tvGuestRatingGrade.setText(hotel.getApiParams().getTrustYou().getSummary().getScoreDescription());
		}else {
			convertView.findViewById(R.id.rlGuestRating).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.tvGuestRatingText).setVisibility(View.INVISIBLE);
		}
		holder.ivHotelImage.setDefaultImageResId(R.drawable.default_bg_1);
		String url = hotel.getDisplayPic();
		// The default image shows while Volley loads the URL, and also replaces the previous row's
		// picture on a recycled view.
		holder.ivHotelImage.setImageUrl(url, VolleyHelper.getInstance(context).getImageLoader());
		
		if(!isFromExplore){
			//set the image resource
			if(hotelInfo != null && hotelInfo.getHotel() != null && hotelInfo.getHotel().getHotelId().equals(hotel.getHotelId())) {
				holder.ivAddHotel.setVisibility(View.VISIBLE);
				holder.ivAddHotel.setImageResource(R.drawable.general_added_green);
				holder.tvAvailable.setVisibility(View.GONE);
			}else if (hotel.getIsAvailable() != null && hotel.getIsAvailable()) {
				holder.ivAddHotel.setVisibility(View.VISIBLE);
				holder.ivAddHotel.setImageResource(R.drawable.ic_add);
				holder.tvAvailable.setVisibility(View.GONE);
			} else {
				holder.ivAddHotel.setVisibility(View.INVISIBLE);
				holder.tvAvailable.setVisibility(View.VISIBLE);
				holder.tvAvailable.setText(context.getString(R.string.not_available));
			}
		}else{
			if (hotel.getIsAvailable() != null && hotel.getIsAvailable()) {
				holder.tvAvailable.setVisibility(View.GONE);
			} else {
				holder.tvAvailable.setVisibility(View.VISIBLE);
				holder.tvAvailable.setText(context.getString(R.string.not_available));
			}
		}
		
		    
		//check for is fav
		boolean isFav = hotelCntrl.isFavorite(favories, hotel);
		if (isFav) {
			holder.ivMyFavorite.setImageResource(R.drawable.favourites_clicked);
		}else {
			holder.ivMyFavorite.setImageResource(R.drawable.profile_favourites);
		}
		
		// The shared click listener reads these tags to know which row was tapped.
		holder.ivAddHotel.setTag(position);
		holder.ivMyFavorite.setTag(position);
		
		//updating the position
		holder.position = position;
		
		return convertView;
	}
	
	public static class ViewHolder {
		private int position = -1;
		private TextView tvHotelName = null;
		private TextView tvPrice = null;
		private TextView tvPernight = null;
		private TextView tvHotelRating = null;
		private TextView tvGuestRating = null;
		private TextView tvGuestRatingGrade = null;
		private ImageView ivAddHotel = null;
		private ImageView ivMyFavorite = null;
		private CCRectangleImageView ivHotelImage = null;
		private TextView tvAvailable = null;
		
		// distance from destination
		public TextView tvDistance = null;
		
		public int getPosition() {
			return position;
		}
		
	}

	/**
	 * Only the first sort label is shown. With an empty list, a recycled header keeps its old
	 * text.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sort_type_selected, null);
			headerViewHolder = new HeaderViewHolder();
			headerViewHolder.tv =  (TextView) convertView.findViewById(R.id.tvSortSelected);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		
		if(sortList.size() > 0) {
			String text = sortList.get(0);
			headerViewHolder.tv.setText(text);
		}
		
		return convertView;
	}


	@Override
	public long getHeaderId(int position) {
		// Every row returns the same header id, so the whole list falls under one sticky header.
		return 0;
	}
	
	private static class HeaderViewHolder {
		private TextView tv;
	}

}
