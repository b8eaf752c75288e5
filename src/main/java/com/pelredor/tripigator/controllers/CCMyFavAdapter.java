/*
 * Shows a mixed list of favourites and group headers. Each `FavoritePlace` item becomes a title
 * and subtitle row. Any other item must be a `String[]` holding an icon resource id and header
 * text, and it becomes a group header row. Two view types tell the list to recycle each kind only
 * into a view of the same layout. The click listener is attached only to favourite rows, which can
 * identify themselves through their holder's position.
 */
package com.pelredor.tripigator.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.FavoritePlace;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

public class CCMyFavAdapter extends BaseAdapter {
	private ArrayList<Object> lstRecentActivity = null;
	private View.OnClickListener onClickListener = null;

	public CCMyFavAdapter(ArrayList<Object> lstRecentActivity, View.OnClickListener onclickListener) {
		this.lstRecentActivity = lstRecentActivity;
		this.onClickListener = onclickListener;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
		return lstRecentActivity.size();
	}

	@Override
	public Object getItem(int position) {
		return lstRecentActivity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object object = lstRecentActivity.get(position);
		// Favourite rows are type 0 and every other item is type 1; this must match the layout
		// chosen in `getView`.
		return (object instanceof FavoritePlace) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = lstRecentActivity.get(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.item_template_recent_activity, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSubTitle = (TextView) convertView
						.findViewById(R.id.tvSubTitle);
				convertView.setTag(holder);
				convertView.setOnClickListener(onClickListener);
				break;
			case 1:
				convertView = inflater.inflate(
						R.layout.item_template_recent_activity_group_header,
						null);
				break;
			}
			// Header views also get a holder, with empty text fields, so the `getTag` cast below
			// works on every recycled view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;

		if (object instanceof FavoritePlace) {
			FavoritePlace fav = (FavoritePlace) object;
			// The title depends on the favourite's type. For destinations, the name is shortened
			// by `CCUtility`, while the subtitle always shows the full destination name.
			if(fav.getType().equals("activity")){
				holder.tvTitle.setText(fav.getActivityName());
			}else if(fav.getType().equals("hotel")){
				holder.tvTitle.setText(fav.getHotelName());
			}else if(fav.getType().equals("destination")){
				holder.tvTitle.setText(CCUtility.getOnlyDestinationName(fav.getDestinationName()));
			}
			holder.tvSubTitle.setText(fav.getDestinationName());
		} else {
			// group header: [0] icon resource id, [1] header text
			String[] strArray = (String[]) object;
			((ImageView) convertView.findViewById(R.id.imgIcon))
					.setImageResource(Integer.parseInt(strArray[0]));
			((TextView) convertView.findViewById(R.id.tvGroupHeader))
					.setText(strArray[1].toString());
		}
		return convertView;
	}

	public static class ViewHolder {
		private int position = -1;
		private TextView tvTitle = null;
		private TextView tvSubTitle = null;

		public int getPosition() {
			return position;
		}

	}
}
