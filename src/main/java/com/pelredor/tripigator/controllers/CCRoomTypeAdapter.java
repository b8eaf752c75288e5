/*
 * Binds room types to a list whose rows show the room type, a price and a tick mark. Reused rows
 * are restyled on each bind from the room's selected flag. Every row shares one click listener,
 * which can read the row index from the ViewHolder in the tag. Selected rows are orange with the
 * tick visible, and all other rows are white with the tick hidden.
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
import com.pelredor.tripigator.model.ModelRoom;

import java.util.ArrayList;

public class CCRoomTypeAdapter extends BaseAdapter {

	private ArrayList<ModelRoom> lstRooms = null;
	private View.OnClickListener onClickListener = null;

	public CCRoomTypeAdapter(ArrayList<ModelRoom> lstRooms,
			View.OnClickListener onClickListener) {
		this.lstRooms = lstRooms;
		this.onClickListener = onClickListener;

	}

	@Override
	public int getCount() {
		return this.lstRooms.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lstRooms.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ModelRoom room = this.lstRooms.get(position);
		Context context = parent.getContext();
		// Views are inflated and looked up only for a new row. A recycled row already has its
		// holder and listener.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_template_roomtype, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvRoomType = (TextView) convertView
					.findViewById(R.id.tvRoomType);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			viewHolder.ivTickMark = (ImageView) convertView
					.findViewById(R.id.ivTickMark);

			convertView.setOnClickListener(this.onClickListener);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.tvRoomType.setText(room.getRoomType());

		// A null or non-positive cost shows the na string and no drawable. For example, a cost of
		// 0 shows na, while 1500 shows "1500" with the medium rupee icon.
		if (room.getRoomCost() != null && room.getRoomCost() > 0) {
			holder.tvPrice.setText(String.valueOf(room.getRoomCost()));
			holder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.price_rupee_medium),
					null, null, null);
		} else {
			holder.tvPrice.setText(context.getString(R.string.na));
			holder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}
		
		//set color on if selected
		if (room.getSelected() != null && room.getSelected()) {
			holder.tvRoomType.setTextColor(context.getResources().getColor(
					R.color.Orange));
			holder.tvPrice.setTextColor(context.getResources().getColor(
					R.color.Orange));
			holder.ivTickMark.setVisibility(View.VISIBLE);
			holder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.rupee_small_red),
					null, null, null);
		} else {
			holder.tvRoomType.setTextColor(context.getResources().getColor(
					R.color.White));
			holder.tvPrice.setTextColor(context.getResources().getColor(
					R.color.White));
			holder.ivTickMark.setVisibility(View.INVISIBLE);
			holder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.rupee_small_white),
					null, null, null);
		}

		// The position lets the shared click listener find which room was tapped.
		holder.position = position;

		return convertView;
	}

	public static class ViewHolder {
		private int position = -1;
		private TextView tvRoomType = null;
		private TextView tvPrice = null;
		ImageView ivTickMark = null;

		public int getPosition() {
			return position;
		}
	}

}
