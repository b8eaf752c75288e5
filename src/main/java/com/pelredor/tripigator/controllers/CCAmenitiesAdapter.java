/*
 * Shows a list of amenity names, each row pairing the name with an icon that
 * CCUtility.getAmenityResource picks from that name, reusing recycled row views through a
 * ViewHolder tag.
 */
package com.pelredor.tripigator.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

public class CCAmenitiesAdapter extends BaseAdapter {

	private ArrayList<String> lstAmenities = null;

	public CCAmenitiesAdapter(ArrayList<String> lstAmenities) {
		super();
		this.lstAmenities = lstAmenities;
	}

	@Override
	public int getCount() {
		return lstAmenities.size();
	}

	@Override
	public Object getItem(int position) {
		return lstAmenities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String amenity = lstAmenities.get(position);

        // Inflation and view lookups happen only for a new view; a recycled view keeps its holder.
        if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_amenities, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvAmenityName = (TextView) convertView.findViewById(R.id.tvAmenityName);
			viewHolder.ivAmenity = (ImageView) convertView.findViewById(R.id.ivAmenity);
			convertView.setTag(viewHolder);
		}

        ViewHolder holder = (ViewHolder) convertView.getTag();

		// Both name and icon are set on every bind, so a recycled row never keeps the previous
		// amenity.
		holder.tvAmenityName.setText(amenity);
		holder.ivAmenity.setImageResource(CCUtility.getAmenityResource(amenity));

		return convertView;
	}

	public static class ViewHolder {

		private TextView tvAmenityName = null;
		private ImageView ivAmenity = null;
	}

}
