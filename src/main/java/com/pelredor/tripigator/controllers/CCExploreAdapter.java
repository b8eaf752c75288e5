/*
 * Binds a list of CCDestination objects to explore-list rows. A row layout is inflated only when
 * no recycled view is given, and its child views are cached in a ViewHolder stored as the view's
 * tag. Every getView call then resets each field: name, rating, image, distance and up to four
 * interest badges. This matters because a recycled row still shows the previous destination's
 * values. The image comes from the display photo's URL when there is one, otherwise from the
 * destination's own image URL, and is loaded through the shared Volley ImageLoader.
 */
package com.pelredor.tripigator.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCDestinationRatingType;
import com.pelredor.tripigator.model.CCPhoto;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;
import com.pelredor.tripigator.view.CCExploreListImageView;

import java.util.ArrayList;

public class CCExploreAdapter extends BaseAdapter {

	private ArrayList<CCDestination> destinations = null;

	public CCExploreAdapter(ArrayList<CCDestination> release) {
		destinations = release;
	}

	@Override
	public int getCount() {
		// A null list makes the adapter empty instead of throwing.
		return destinations != null ? destinations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return destinations != null ? destinations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Stays 0 until setImageHeight is called; it is handed to every image view in getView.
	 */
	private int imageHeight = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows skip inflation and lookup and get their cached holder back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(
					R.layout.list_item_explore_fragment, null);

			holder = new ViewHolder();
			holder.tvName = (CCCustomTextView) convertView
					.findViewById(R.id.tv_explore_list_item_destination_name);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar_explore_list_item);
			holder.imageView = (CCExploreListImageView) convertView
					.findViewById(R.id.iv_explore_list_item);

			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);

			holder.rlCategoryRoots[0] = (View) convertView
					.findViewById(R.id.rlCategoryRoot1);
			holder.rlCategoryRoots[1] = (View) convertView
					.findViewById(R.id.rlCategoryRoot2);
			holder.rlCategoryRoots[2] = (View) convertView
					.findViewById(R.id.rlCategoryRoot3);
			holder.rlCategoryRoots[3] = (View) convertView
					.findViewById(R.id.rlCategoryRoot4);

			holder.ivDestinationRatingName[0] = (CCCustomTextView) convertView
					.findViewById(R.id.iv_destination_rating_name1);
			holder.ivDestinationRatingName[1] = (CCCustomTextView) convertView
					.findViewById(R.id.iv_destination_rating_name2);
			holder.ivDestinationRatingName[2] = (CCCustomTextView) convertView
					.findViewById(R.id.iv_destination_rating_name3);
			holder.ivDestinationRatingName[3] = (CCCustomTextView) convertView
					.findViewById(R.id.iv_destination_rating_name4);

			holder.ivDestinationRating[0] = (ImageView) convertView
					.findViewById(R.id.iv_destination_rating1);
			holder.ivDestinationRating[1] = (ImageView) convertView
					.findViewById(R.id.iv_destination_rating2);
			holder.ivDestinationRating[2] = (ImageView) convertView
					.findViewById(R.id.iv_destination_rating3);
			holder.ivDestinationRating[3] = (ImageView) convertView
					.findViewById(R.id.iv_destination_rating4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set on every bind because the holder may come from another row.
		holder.imageView.setDefaultImageResId(R.drawable.default_bg_1);

		CCDestination destination = destinations.get(position);
		holder.ratingBar.setVisibility(View.VISIBLE);
		holder.tvName.setText(CCUtility.getOnlyDestinationName(destination
				.getName()));
		// Calls floatValue on the score, so each destination needs a non-null score.
		holder.ratingBar.setRating(destination.getDestination_score().floatValue());
		
		holder.imageView.setImageParentHeight(imageHeight);
		// The display photo's URL takes priority; the destination's own image URL is used only
		// when there is no display photo.
		CCPhoto defaultPhoto = destination.getDisplayPic();
		if(defaultPhoto!= null){
			holder.imageView.setImageUrl(defaultPhoto.getImageUrl(),
					VolleyHelper.getInstance(parent.getContext())
							.getImageLoader());
		}
		else{
			holder.imageView.setImageUrl(destination.getImage_url(),
					VolleyHelper.getInstance(parent.getContext())
							.getImageLoader());
		}
		
		// INVISIBLE rather than GONE, so the distance keeps its space and the row layout does not
		// shift.
		if (destination.isShowDIstance()) {
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.tvDistance.setText(String.valueOf(destination.getDistance()));
	}
		else{
			holder.tvDistance.setVisibility(View.INVISIBLE);
		}
		
		// At most four badge slots exist. For example, 6 rating types show slots 0 to 3, while 2
		// types fill slots 0 and 1 and hide slots 2 and 3. Every slot's visibility is set on every
		// bind, because rows are recycled.
		if(destination.getRatingTypes().size() > 0){
			int size= destination.getRatingTypes().size();
			if(size > 4)
				size = 4;
			for(int index=0; index<size; index++){
				holder.rlCategoryRoots[index].setVisibility(View.VISIBLE);
				CCDestinationRatingType renum = (CCDestinationRatingType) destination.getRatingTypes().get(index);
				holder.ivDestinationRatingName[index].setText(renum.getRatingType().toString());
				holder.ivDestinationRating[index].setBackgroundResource(getDrawableFromType(renum.getRatingType()));
			}
			for(int index=size; index< 4; index++){
				holder.rlCategoryRoots[index].setVisibility(View.GONE);
			}
			
		}
		else{
			for(int index=0; index<4; index++){
				holder.rlCategoryRoots[index].setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Maps each listed rating type to its interest icon, with SPIRITUAL using the religious icon;
	 * a type that matches no case leaves -1.
	 */
	private int getDrawableFromType(CCConstants.CCDestinationRatingType types){
		int  drawable = -1;
		switch(types){
		case ADVENTURE:
			drawable = R.drawable.interest_adventure;
			break;
		case CULTURE:
			drawable = R.drawable.interest_culture;
			break;
		case FAMILY:
			drawable = R.drawable.interest_family;
			break;
		case FRIENDS:
			drawable = R.drawable.interest_friends;
			break;
		case HIDEAWAY:
			drawable = R.drawable.interest_hideaway;
			break;
		case LIFESTYLE:
			drawable = R.drawable.interest_lifestyle;
			break;
		case NATURE:
			drawable = R.drawable.interest_nature;
			break;
		case ROMANTIC:
				drawable = R.drawable.interest_romantic;
			break;
		case SPIRITUAL:
			drawable = R.drawable.interest_religious;
			break;
		case WILDLIFE:
			drawable = R.drawable.interest_wildlife;
			break;
		}
		return drawable;
	}
	
	/**
	 * The three arrays hold four entries each, one per badge slot in the row layout, matching the
	 * cap of 4 in getView.
	 */
	private static class ViewHolder {
		private CCExploreListImageView imageView;
		private CCCustomTextView tvName;
		private RatingBar ratingBar;
		public TextView tvDistance = null;
		public View[] rlCategoryRoots = new View[4];
		public CCCustomTextView[] ivDestinationRatingName = new CCCustomTextView[4];
		public ImageView[] ivDestinationRating = new ImageView[4];
	}

	/**
	 * Only read when rows are bound, so rows already on screen keep the old height until getView
	 * runs for them again.
	 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

}
