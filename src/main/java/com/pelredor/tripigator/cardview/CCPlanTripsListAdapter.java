/*
 * Adapts an array of plans to list rows, inflating the row layout only for new rows and caching
 * its views in a ViewHolder stored as the row's tag. Each bind sets the rank label from the list
 * position and the cost. It builds the date range from the first leg's departure to the last leg's
 * arrival. It then passes the legs to MyTripsListAdapter.addLegCards to fill the card container.
 */
package com.pelredor.tripigator.cardview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.mytripfragment.MyTripsListAdapter;

import java.util.List;

/**
 * List view of the plan search results: each row shows the plan's rank, its date range, its
 * approximate cost and the same leg cards as a saved trip's row in MyTripsListAdapter.
 */
public class CCPlanTripsListAdapter extends ArrayAdapter<ModelPlan> {

	/**
	 * The row layout given to the constructor, inflated once for each new row; ArrayAdapter
	 * receives the same id.
	 */
	private final int layoutRes;

	public CCPlanTripsListAdapter(Context context, int resource, ModelPlan[] objects) {
		super(context, resource, objects);
		this.layoutRes = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelPlan item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
			holder.name = (TextView) convertView.findViewById(R.id.tvRatedN);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.price = (TextView) convertView.findViewById(R.id.tvPrice);
			// Rows open the plan through the list's item click, so there is no menu.
			convertView.findViewById(R.id.ivIcMore).setVisibility(View.GONE);
			holder.llDetail = (LinearLayout) convertView.findViewById(R.id.llPlanMapCards);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Results are listed in rank order, as on the pager cards.
		holder.name.setText(getContext().getString(R.string.rated_) + (position + 1));
		// A missing cost is written as an empty string, so a recycled row never keeps the previous
		// plan's price.
		holder.price.setText(item.getTripCost() == null ? "" : String.valueOf(item.getTripCost()));

		List<ModelTrip> trips = item.getTrip();
		// Needs at least one trip: an empty list throws IndexOutOfBoundsException here. With a
		// single trip, both ends of the range come from that one trip.
		holder.date.setText(MyTripsListAdapter.getDateAndMonth(trips.get(0).getDepartDate()) + " - "
				+ MyTripsListAdapter.getDateAndMonth(trips.get(trips.size() - 1).getArrivalDate()));
		MyTripsListAdapter.addLegCards(getContext(), holder.llDetail, trips);

		return convertView;
	}

	private class ViewHolder {
		TextView name, date, price;
		LinearLayout llDetail;
	}
}
