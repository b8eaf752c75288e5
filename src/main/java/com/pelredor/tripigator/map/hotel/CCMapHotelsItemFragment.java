/*
 * Displays one hotel card inside the map pager: name, price, guest and star rating, a
 * party-and-nights line from the current trip plan, and either an add button or a not-available
 * label. The hotel and three flags arrive in the arguments bundle. The click listener is kept in a
 * static field rather than the bundle, so each create call replaces the listener for every card.
 * The view is filled in onResume, not onCreateView, so it is refreshed each time the card resumes.
 */
package com.pelredor.tripigator.map.hotel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelHotelInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;

import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CCMapHotelsItemFragment extends Fragment {
	private static final String PLACE = "place";
	private static final String ADDED = "added";
	private static View.OnClickListener onClickListener;
	private static final String IS_FROM_EXPLORE = "IS_FROM_EXPLORE";
	private static final String IS_AVAILABLE = "IS_AVAILABLE";
	private ViewGroup rootView;
	private ModelHotel place;
	private boolean isAdded;
	private boolean isFromExplore = false;
	private boolean isAvailable;
	private CCCustomTextView tvNotAvailable = null;

	/**
	 * Create fragment showing the details of a hotel in the map pager.
	 * 
	 * @param click
	 *            Instance of {@link View.OnClickListener}.
	 * @param hotel
	 *            Instance of {@link ModelHotel}.
	 * @param isAdded
	 *            true if the {@link ModelHotel} is added to the trip.
	 * 
	 * @param pIsFromExplore
	 *            true when opened from explore.
	 */
	public static CCMapHotelsItemFragment create(View.OnClickListener click,
			ModelHotel hotel, boolean isAdded, boolean pIsFromExplore, boolean isAvailable) {
		CCMapHotelsItemFragment hotelFragment = new CCMapHotelsItemFragment();

		Bundle args = new Bundle();
		args.putParcelable(PLACE, hotel);
		args.putBoolean(ADDED, isAdded);
		args.putBoolean(IS_FROM_EXPLORE, pIsFromExplore);
		args.putBoolean(IS_AVAILABLE, isAvailable);

		hotelFragment.setArguments(args);
		onClickListener = click;
		return hotelFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure while reading arguments is only printed; any field not yet read keeps its
			// default (null place, false flags).
			place = getArguments().getParcelable(PLACE);
			isAdded = getArguments().getBoolean(ADDED);
			isFromExplore = getArguments().getBoolean(IS_FROM_EXPLORE);
			isAvailable = getArguments().getBoolean(IS_AVAILABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = (ViewGroup) inflater.inflate(R.layout.map_hotel_item,
				container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		// Runs before super.onResume on every resume and needs onCreateView to have set rootView.
		iniUI();
		super.onResume();
	}

	private void iniUI() {
		setText(R.id.tvHotelName, place.getHotelName());
		// Uses the Integer overload, so a null or non-positive price shows "NA".
		setText(R.id.tvPrice, place.getPrice());
		setText(R.id.tvPerNight, getPerNightText());
		setText(R.id.tvRating, place.getStarRatingText());
		tvNotAvailable = (CCCustomTextView) rootView.findViewById(R.id.tvNotAvailable);
		TextView tvGuestRating = (TextView) rootView
				.findViewById(R.id.tvGuestRating);
		TextView tvGuestRatingGrade = (TextView) rootView
				.findViewById(R.id.tvGuestRatingGrade);

		// The guest rating shows only when every link down to the score is present. Otherwise its
		// four views become INVISIBLE, which keeps their layout space.
		if (place.getApiParams() != null
				&& place.getApiParams().getTrustYou() != null
				&& place.getApiParams().getTrustYou().getSummary() != null
				&& place.getApiParams().getTrustYou().getSummary().getScore() != null) {
			tvGuestRating.setText(String.valueOf(place.getApiParams()
					.getTrustYou().getSummary().getScore()));
			tvGuestRating.setBackgroundResource(CCUtility
					.getGuestRatingBackground(place.getApiParams().getTrustYou()
							.getSummary().getScore()));
			tvGuestRatingGrade.setText(place.getApiParams().getTrustYou()
					.getSummary().getScoreDescription());
		} else {
			tvGuestRating.setVisibility(View.INVISIBLE);
			tvGuestRatingGrade.setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.ivRatingColors).setVisibility(
					View.INVISIBLE);
			rootView.findViewById(R.id.tvStaticGuestRating).setVisibility(
					View.INVISIBLE);
		}
		ImageView ivAdd = (ImageView) rootView.findViewById(R.id.ivAddHotel);
		if (isFromExplore) {
			ivAdd.setVisibility(View.GONE);
		}
		if (onClickListener != null)
			ivAdd.setOnClickListener(onClickListener);
		
		// In trip mode, an added hotel shows the green added icon, an unadded available one shows
		// the add icon, and an unadded unavailable one hides the button and shows the
		// not-available label. In explore mode the button is hidden and the label shows only when
		// the hotel is unavailable.
		if (!isFromExplore) {
			if(isAdded) {
				ivAdd.setImageResource(R.drawable.general_added_green);
				tvNotAvailable.setVisibility(View.GONE);
				ivAdd.setVisibility(View.VISIBLE);
			} else if(!isAdded && isAvailable) {
				ivAdd.setImageResource(R.drawable.ic_add);
				tvNotAvailable.setVisibility(View.GONE);
				ivAdd.setVisibility(View.VISIBLE);
			} else {
				ivAdd.setVisibility(View.GONE);
				tvNotAvailable.setVisibility(View.VISIBLE);
			}
		} else {
			ivAdd.setVisibility(View.GONE);
			if (isAvailable) {
				tvNotAvailable.setVisibility(View.GONE);
			} else {
				tvNotAvailable.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Per night text.
	 * 
	 * @return text
	 */
	private String getPerNightText() {
		// Explore mode returns empty text without reading the trip plan.
		if (isFromExplore) {
			return "";
		}
		ModelTrip tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
				.getTripPlanSelectedDestination();
		int adultCount = 0;
		int childrenCount = 0;
		if (!isFromExplore) {
			// Reads the party size from the activity's plan request parameters named "adults" and
			// "children". A missing name leaves its count at 0, a null list returns empty text,
			// and a non-numeric value makes Integer.parseInt throw NumberFormatException.
			List<BasicNameValuePair> lstParam = ((CCHomeActivity) getActivity())
					.getPlanRequestParam();
			if (lstParam == null) {
				return "";
			}
			Iterator<BasicNameValuePair> iterator = lstParam.iterator();
			while (iterator.hasNext()) {
				BasicNameValuePair bNVP = iterator.next();
				if (bNVP.getName().equals("adults")) {
					adultCount = Integer.parseInt(bNVP.getValue());
				}
				if (bNVP.getName().equals("children")) {
					childrenCount = Integer.parseInt(bNVP.getValue());
				}
			}
		}
		String perNight = new String();
		if (tripPlanSelectedDestination != null) {
			ModelHotelInfo hotelInfo = tripPlanSelectedDestination
					.getHotelInfo();

			// For example, adults 2, children 1 and 3 stay days build "2 " + adults + " 1 " +
			// child + " 3 " + nights from the string resources. A count of 1 or less takes the
			// singular, so 0 adults still reads adult, and children are omitted when 0.
			perNight += adultCount;
			if (adultCount > 1) {
				perNight += " " + getString(R.string.adults);
			} else {
				perNight += " " + getString(R.string.adult);
			}
			if (childrenCount > 0) {
				perNight += " " + childrenCount;
				if (childrenCount > 1) {
					perNight += " " + getString(R.string.children);
				} else {
					perNight += " " + getString(R.string.child);
				}
			}
			// Needs the destination's hotel info to be non-null; the destination itself was
			// checked above.
			perNight += " " + hotelInfo.getStayDays();
			if (hotelInfo.getStayDays() > 1) {
				perNight += " " + getString(R.string.nights);
			} else {
				perNight += " " + getString(R.string.night);
			}
		}
		return perNight;
	}

	private void setText(int resId, String text) {
		// Treats the literal text "null", in any case, like a missing value and shows an empty
		// string.
		if (text == null || text.equalsIgnoreCase("null")) {
			text = "";
		}
		((TextView) rootView.findViewById(resId)).setText(text);
	}

	private void setText(int resId, Integer number) {
		if (number != null && number > 0) {
			setText(resId, String.valueOf(number));
		} else {
			setText(resId, "NA");
		}
	}
}
