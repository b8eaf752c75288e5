/*
 * Renders each saved trip plan as a list row showing its name, a start to end date range and a
 * vertical stack of leg cards. getView recycles rows through a ViewHolder kept in the view tag,
 * then binds the Planned item. addLegCards rebuilds the card container from the plan's ModelTrip
 * entries and appends a closing leg back to the start point. The row's more icon carries its
 * position as a tag, so one shared click listener can tell which row was tapped.
 */
package com.pelredor.tripigator.mytripfragment;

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
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.Planned;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.List;

public class MyTripsListAdapter extends ArrayAdapter<Planned>

{
	/**
	 * Inflated for every new row; it must contain the ids looked up in getView and hideViews, or
	 * findViewById returns null and setting the views throws NullPointerException.
	 */
	private final int layoutRes;
	/**
	 * Attached once to each newly inflated row's more icon; it may be null, and then the icon is
	 * still shown but does nothing on click.
	 */
	private final View.OnClickListener listener;

	public MyTripsListAdapter(final Context context, final int resource, final List<Planned> objects, final View.OnClickListener listener) {
		super(context, resource, objects);
		this.layoutRes = resource;
		this.listener = listener;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Planned item = getItem(position);
		ViewHolder holder;
		// Only a fresh row is inflated and wired; a recycled convertView already has its holder,
		// hidden price views and listener, so that work is skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, null);

			holder.name = (TextView) convertView.findViewById(R.id.tvRatedN);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			// Price views are hidden only at inflation; recycled rows keep that state because
			// nothing here shows them again.
			hideViews(convertView);

			holder.ivMore = (ImageView) convertView.findViewById(R.id.ivIcMore);
			holder.ivMore.setVisibility(View.VISIBLE);

			if (listener != null)
				holder.ivMore.setOnClickListener(listener);

			holder.llDetail = (LinearLayout) convertView.findViewById(R.id.llPlanMapCards);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, not only at inflation, because a recycled row may now stand for
		// another position; the shared listener reads this tag.
		holder.ivMore.setTag(position);

		setText(holder.name, item.getTripData().getTripName());

		List<ModelTrip> trips = item.getTripData().getTrip();
		int tripSize = trips.size();
		// The range runs from the first entry's depart date to the last entry's arrival date, so
		// trips must hold at least one entry; with one entry both ends come from the same element.
		String startDate = getDateAndMonth(trips.get(0).getDepartDate()), endDate = getDateAndMonth(trips.get(tripSize - 1).getArrivalDate());
		setText(holder.date, startDate + " - " + endDate);

		addLegCards(getContext(), holder.llDetail, trips);

		return convertView;
	}

	/**
	 * Fills llDetail with the trip's leg cards; the plan search's list rows show the same cards.
	 */
	public static void addLegCards(Context context, LinearLayout llDetail, List<ModelTrip> trips) {
		// The loop covers j = 1 to tripSize - 2, and each card runs from the previous card's
		// destination to entry j, with its icon taken from entry j - 1's route. For 4 entries that
		// gives cards for j = 1 and 2 plus the closing card, 3 in all. For 2 entries only the
		// closing card is drawn.
		int tripSize = trips.size();
		String src = trips.get(0).getStartPointNameTrunc(), dest;
		// Clearing is required because rows are recycled; without it, cards from the previous plan
		// would stay above the new ones.
		llDetail.removeAllViews();
		int activityCount;
		boolean hasHotel;
		for (int j = 1; j < tripSize - 1; j++) {
			try {
				ModelTrip trip = trips.get(j);
				dest = trip.getDestinationNameTrunc();

				// Only the first commute type of the preceding entry's route picks the icon.
				char[] ct = CCUtility.getCommuteTypes(trips.get(j - 1).getRouteInfo().getRoute());

				hasHotel = (trip.getHotelInfo() != null && trip.getHotelInfo().getHotel() != null);
				activityCount = trip.getActivities() == null ? 0 : trip.getActivities().size();

				RelativeLayout llCardDetail = addCardDetail(context, src, dest, ct[0], true, hasHotel ? 1 : 0, activityCount);

				// src advances only after a card is built, so a leg that throws is skipped and the
				// next card starts from the last place that was shown.
				src = dest;
				llDetail.addView(llCardDetail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The closing card's icon comes from the second-to-last entry's route. It passes false
		// with null counts, so its count area is hidden and no counts are written.
		try {
			// Closing leg back to the starting point
			llDetail.addView(addCardDetail(context, src, trips.get(0).getStartPointNameTrunc(), CCUtility.getSingleCommuteType(trips.get(tripSize - 2).getRouteInfo()),
					false, null, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one leg card. Counts are written only when isShowHotelCount is true, and a null
	 * count leaves that TextView as inflated.
	 */
	private static RelativeLayout addCardDetail(Context context, String src, String dest, char ct, boolean isShowHotelCount, Integer hotelCount, Integer activityCount) {
		RelativeLayout llCardDetail = (RelativeLayout)
				LayoutInflater.from(context).inflate(R.layout.list_of_plans_toggle_item_sub, null);

		CCUtility.setFormattedText((TextView) llCardDetail.findViewById(R.id.tvSource), src);
		CCUtility.setFormattedText((TextView) llCardDetail.findViewById(R.id.tvDest), dest);
		setImage((ImageView) llCardDetail.findViewById(R.id.ivCommuteType), ct);
        View rootCount = llCardDetail.findViewById(R.id.llHotelActivityCount);

		if(isShowHotelCount) {
			rootCount.setVisibility(View.VISIBLE);
			setText((TextView) llCardDetail.findViewById(R.id.tvHotelCount), hotelCount);
			setText((TextView) llCardDetail.findViewById(R.id.tvActivityCount), activityCount);
		} else {
            // INVISIBLE rather than GONE keeps the count area's space, so cards with and without
            // counts line up.
            rootCount.setVisibility(View.INVISIBLE);
        }

		return llCardDetail;
	}

	/**
	 * Maps a commute letter to its small icon. The letters match NetworkConstants.TransportType's
	 * text, and any other char, 'W' included, falls to the walk icon.
	 */
	private static void setImage(ImageView iv, char ct) {
		int res;
		switch (ct) {
		case 'T':
			res = R.drawable.train_smallest;
			break;
		case 'B':
			res = R.drawable.bus_smallest;
			break;
		case 'A':
			res = R.drawable.airplane_smallest;
			break;
		case 'C':
			res = R.drawable.car_smallest;
			break;
		case 'F':
			res = R.drawable.ferry_smallest;
			break;

		default:
			res = R.drawable.walk_smallest;
			break;
		}

		iv.setImageResource(res);
	}

	private void hideViews(View convertView) {
		convertView.findViewById(R.id.tvApproxStatic).setVisibility(View.INVISIBLE);
		convertView.findViewById(R.id.tvPrice).setVisibility(View.INVISIBLE);
		convertView.findViewById(R.id.ivRupeeBlack).setVisibility(View.INVISIBLE);
	}

	/**
	 * Turns a dd-MM-yyyy string into day plus month name. After
	 * CCUtility.addLeadingZeroIfNeededDate, chars 0-2 are the day and chars 3-5 the month number,
	 * so a string starting "05-07" gives "05 " followed by getMonthFromNum(7). Null or blank input
	 * returns an empty string, and a non-numeric month throws NumberFormatException.
	 */
	public static String getDateAndMonth(String date) {

		String strDate = "";

		if (null != date && date.trim().length() >= 1) {

			date = CCUtility.addLeadingZeroIfNeededDate(date);
			int month = Integer.parseInt(date.substring(3, 5));
			strDate = date.substring(0, 2) + " " + CCUtility.getMonthFromNum(month);
		}
		return strDate;
	}

	/**
	 * Holds the row's looked-up views in the row's tag, so rebinding a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {

		TextView name, date;
		ImageView ivMore;
		LinearLayout llDetail;

	}

	private void setText(TextView tv, String text, int limit) {
		setText(tv, text.length() > limit ? (text.substring(0, limit) + getContext().getString(R.string.three_dots)) : text);
	}

	/**
	 * Null text clears the view rather than leaving the previous row's value.
	 */
	private static void setText(TextView tv, String text) {
		tv.setText((text == null) ? "" : text);
	}

	/**
	 * Unlike the String overload, a null Integer leaves the TextView untouched.
	 */
	private static void setText(TextView tv, Integer text) {
		if (text != null)
			setText(tv, String.valueOf(text));
	}

}
