/*
 * Lists place search results. The current-location place, matched by object identity, gets its own
 * layout. Places already added show a remove control, and other places make the whole row
 * clickable. All clicks go to one shared listener, which can read the position from a view tag.
 */
package com.pelredor.tripigator.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCPlace;

import java.util.ArrayList;

public class CCSearchPlaceAdapter extends BaseAdapter {

	private ArrayList<CCPlace> lstPlaces = null;
	private View.OnClickListener onClickListener = null;
	private CCPlace currentLocation;

	public CCSearchPlaceAdapter(ArrayList<CCPlace> lstPlacesIn, CCPlace currentLocation,
			View.OnClickListener onClickListener) {
		this.lstPlaces = lstPlacesIn;
		this.currentLocation = currentLocation;
		this.onClickListener = onClickListener;
	}

	/**
	 * The count includes the current-location entry when it is in the list.
	 */
	@Override
	public int getCount() {
		return this.lstPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lstPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every row, and convertView is replaced rather than reused.
		CCPlace dest = this.lstPlaces.get(position);
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		try {
			// Reference equality is used, so only the same object passed to the constructor gets
			// the current-location layout, not an equal copy.
			if (dest == currentLocation) {
				convertView = inflater.inflate(R.layout.item_template_current_location, null);
				convertView.setOnClickListener(this.onClickListener);
			} else {
				convertView = inflater.inflate(R.layout.item_template_place_search, null);
				TextView tvName = (TextView) convertView.findViewById(R.id.tvMiddleText);
				tvName.setText(dest.getName());
				// For an added place, only the remove control is clickable, and it carries the
				// position in its tag. Other places are selected by tapping the row.
				if(dest.isAdded()) {
					TextView tvRemove = (TextView) convertView.findViewById(R.id.tvRemove);
					tvRemove.setVisibility(View.VISIBLE);
					tvRemove.setTag(position);
					tvRemove.setOnClickListener(this.onClickListener);
				} else {
					convertView.setOnClickListener(this.onClickListener);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The row tag is the position, read by the listener for current-location and row clicks.
		convertView.setTag(position);
		return convertView;
	}

	public static class ViewHolder {
		private TextView tvName = null;
	}

}
