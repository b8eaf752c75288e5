/*
 * Shows search results as rows for the practicalities list. Each row shows the result's name, an
 * image loaded through Volley, the address, and one small label per type. The address button is
 * tagged with its `CCGoogleSearch` object, so the shared click listener gets the whole result. The
 * button is hidden when both coordinates are 0.0.
 */
package com.pelredor.tripigator.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCGoogleSearch;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.view.CCCustomTextView;
import com.pelredor.tripigator.view.CCRectangleImageView;

import java.util.ArrayList;

public class CCPracticalitiesListAdapter extends BaseAdapter {
	private ArrayList<CCGoogleSearch> googleSearchs = null;
	private View.OnClickListener clickListener = null;
	/**
	 * This one static params object is shared by every type label in every row, so changing it
	 * affects them all.
	 */
	private static LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	
	public CCPracticalitiesListAdapter(ArrayList<CCGoogleSearch> googleSearchs, View.OnClickListener clickListener) {
		this.googleSearchs = googleSearchs;
		this.clickListener = clickListener;
	}
	
	
	@Override
	public int getCount() {
		return googleSearchs == null ? 0 : googleSearchs.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list is treated as empty.
		return googleSearchs == null ? null : googleSearchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_practicalities, null);
			holder = new ViewHolder();
			holder.tvName = (CCCustomTextView) convertView.findViewById(R.id.tv_practicalities_list_name);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_practicalities_types_container);
			holder.imageView = (CCRectangleImageView) convertView.findViewById(R.id.iv_practicalities_list);
			holder.tvAddress = (CCCustomTextView) convertView.findViewById(R.id.tv_practicalities_list_address);
			holder.ibAddress = (ImageButton) convertView.findViewById(R.id.ib_practicalities_list_address);
			// The listener is set once per inflated view; only the tag changes when the view is
			// reused.
			holder.ibAddress.setOnClickListener(clickListener);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CCGoogleSearch googleSearch = googleSearchs.get(position); 
		// The tag is replaced on every bind so a recycled button points at its current result.
		holder.ibAddress.setTag(googleSearch);
		holder.tvName.setText(googleSearch.getName());
		holder.imageView.setDefaultImageResId(R.drawable.default_bg_1);
		holder.imageView.setImageUrl(googleSearch.getImageUrl(), VolleyHelper.getInstance(parent.getContext()).getImageLoader());
		holder.tvAddress.setText(googleSearch.getAddress());
		
		// A recycled row still holds the previous result's type labels, so they are cleared before
		// new ones are added; types ["cafe", "food"] give exactly two labels.
		holder.linearLayout.removeAllViewsInLayout();
		
		if(googleSearch.getTypes() != null){
			for(String type : googleSearch.getTypes()){
				CCCustomTextView customTextView = (CCCustomTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_types_textview, null);
				customTextView.setText(type);
				// Layout params margins are in pixels, so this is a 10 px gap to the right of each
				// label.
				layoutParams.rightMargin = 10;
				customTextView.setLayoutParams(layoutParams);
				holder.linearLayout.addView(customTextView);
			}
		}
		
		// Coordinates of exactly 0.0 and 0.0 count as having no location, so the address button is
		// hidden. Any other pair, even with one value at 0.0, shows it.
		if (googleSearch != null && googleSearch.getLatitude() == 0.0 && googleSearch.getLongitude() == 0.0) {
			convertView.findViewById(R.id.ib_practicalities_list_address).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.ib_practicalities_list_address).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private static class ViewHolder{

		private CCCustomTextView tvName = null;
		private LinearLayout linearLayout = null;
		private CCCustomTextView tvAddress = null;
		private CCRectangleImageView imageView = null;
		private ImageButton ibAddress = null;
	}

}
