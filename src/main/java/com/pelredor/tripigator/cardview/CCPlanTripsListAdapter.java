package com.pelredor.tripigator.cardview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.List;

/**
 * List view of the plan search results: each row shows the plan's rank, its date range, its
 * approximate cost and one card per leg, ending with a closing leg back to the start.
 */
public class CCPlanTripsListAdapter extends ArrayAdapter<ModelPlan> {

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
		holder.price.setText(item.getTripCost() == null ? "" : String.valueOf(item.getTripCost()));

		List<ModelTrip> trips = item.getTrip();
		int tripSize = trips.size();
		holder.date.setText(getDateAndMonth(trips.get(0).getDepartDate()) + " - " + getDateAndMonth(trips.get(tripSize - 1).getArrivalDate()));

		String src = trips.get(0).getStartPointNameTrunc(), dest;
		holder.llDetail.removeAllViews();
		// Leg j runs from the previous destination to entry j, with the route of entry j-1; a
		// failing leg is logged and dropped so the rest still show.
		for (int j = 1; j < tripSize - 1; j++) {
			try {
				ModelTrip trip = trips.get(j);
				dest = trip.getDestinationNameTrunc();
				char[] ct = CCUtility.getCommuteTypes(trips.get(j - 1).getRouteInfo().getRoute());
				boolean hasHotel = (trip.getHotelInfo() != null && trip.getHotelInfo().getHotel() != null);
				int activityCount = trip.getActivities() == null ? 0 : trip.getActivities().size();
				holder.llDetail.addView(addCardDetail(src, dest, ct[0], true, hasHotel ? 1 : 0, activityCount));
				src = dest;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Closing leg back to the starting point
			holder.llDetail.addView(addCardDetail(src, trips.get(0).getStartPointNameTrunc(),
					CCUtility.getSingleCommuteType(trips.get(tripSize - 2).getRouteInfo()), false, 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private RelativeLayout addCardDetail(String src, String dest, char ct, boolean isShowHotelCount, int hotelCount, int activityCount) {
		RelativeLayout llCardDetail = (RelativeLayout)
				LayoutInflater.from(getContext()).inflate(R.layout.list_of_plans_toggle_item_sub, null);

		CCUtility.setFormattedText((TextView) llCardDetail.findViewById(R.id.tvSource), src);
		CCUtility.setFormattedText((TextView) llCardDetail.findViewById(R.id.tvDest), dest);
		((ImageView) llCardDetail.findViewById(R.id.ivCommuteType)).setImageResource(getCommuteIcon(ct));
		View rootCount = llCardDetail.findViewById(R.id.llHotelActivityCount);
		if (isShowHotelCount) {
			rootCount.setVisibility(View.VISIBLE);
			((TextView) llCardDetail.findViewById(R.id.tvHotelCount)).setText(String.valueOf(hotelCount));
			((TextView) llCardDetail.findViewById(R.id.tvActivityCount)).setText(String.valueOf(activityCount));
		} else {
			// INVISIBLE keeps the closing card as high as the others.
			rootCount.setVisibility(View.INVISIBLE);
		}
		return llCardDetail;
	}

	private int getCommuteIcon(char ct) {
		switch (ct) {
		case 'T':
			return R.drawable.train_smallest;
		case 'B':
			return R.drawable.bus_smallest;
		case 'A':
			return R.drawable.airplane_smallest;
		case 'C':
			return R.drawable.car_smallest;
		case 'F':
			return R.drawable.ferry_smallest;
		default:
			return R.drawable.walk_smallest;
		}
	}

	/**
	 * "dd-MM-yyyy" (padded) gives "dd Mon"; a null or blank date gives "".
	 */
	private String getDateAndMonth(String date) {
		if (date == null || date.trim().length() == 0)
			return "";
		date = CCUtility.addLeadingZeroIfNeededDate(date);
		return date.substring(0, 2) + " " + CCUtility.getMonthFromNum(Integer.parseInt(date.substring(3, 5)));
	}

	private class ViewHolder {
		TextView name, date, price;
		LinearLayout llDetail;
	}
}
