/*
 * Collects a trip's starting place and travel date for an explore destination, then opens the trip
 * route screen for that pair. Arguments choose one of two modes: plain mode takes the destination
 * from the home activity and the source from its starting-from place, while route mode takes both
 * from the activity's explore search item. Place picking is handed back to the activity, and the
 * date comes from a calendar activity through a static field. In route mode, two chained network
 * lookups, tagged 208 and 209, fetch source and destination coordinates before navigation.
 */
package com.pelredor.tripigator.gettingheremap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCExploreSearch;
import com.pelredor.tripigator.model.CCPlace;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CalendarTransparentActivity;

import java.util.Date;

import org.json.JSONObject;

public class CCSelectSourceForExplore extends Fragment implements View.OnClickListener, APIObserver {

	/**
	 * Identifies the calendar result in onActivityResult; no other request code is handled.
	 */
	private static final int REQUEST_CODE_TRIP_CALENDAR = 1;
	private CCHomeActivity home;
	private View rootView;
	private TextView tvLocation;
	private TextView tvDate;
	/**
	 * Read from the arguments before initialize runs, because initialize wires the going-to row
	 * and builds the destination label from it.
	 */
	private boolean isRoute = false;
	public static final String IS_ROUTE = "route_request"; 
	final private Date today = new Date();
	/**
	 * Starts as today in initialize and is replaced by the calendar pick; launchNextScreen refuses
	 * to continue while it is null.
	 */
	private Date startDate = null;
	private TextView tvGoingTo;
	private TextView tvStaticPleaseFill;
	private CCExploreSearch exploreSearch = null;
	private CCApplication application;
	/**
	 * Display names from the explore search item, refreshed on each resume in route mode; value2
	 * becomes the route screen's title.
	 */
	private String value1 = null;
	private String value2 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_getting_here_place_selection, container, false);
		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments bundle.
		if(getArguments().containsKey(IS_ROUTE)){
			isRoute = getArguments().getBoolean(IS_ROUTE);
		}
		initialize();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception while refreshing the labels is logged and swallowed, so the screen stays
		// up with whatever text it already had.
		try
		{
			if(home != null && tvLocation!=null){
				if(!isRoute){
					// Re-read on every resume because the place chooser opened from onClick stores
					// its pick in the activity, not here.
					startFrom = home.getStartingFrom();
					String value = "";
					if(startFrom!=null)
						value = CCUtility.getOnlyDestinationName(startFrom.getName());
					tvLocation.setText(""+value);
					// Ids are compared ignoring case; a match turns the hint into a small red
					// warning instead of the normal black prompt.
					if(startFrom.getId().equalsIgnoreCase(home.getExploreDestination().getDestination_id())){
						tvStaticPleaseFill.setText(home.getString(R.string.source_cannot_be_same_as_destination));
						tvStaticPleaseFill.setTextAppearance(getActivity(),android.R.style.TextAppearance_Small);
						tvStaticPleaseFill.setTextColor(Color.parseColor("#FF0000"));
					}else{
						tvStaticPleaseFill.setText(home.getString(R.string.please_fill_in_your_travel));
						tvStaticPleaseFill.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
						tvStaticPleaseFill.setTextColor(Color.parseColor("#000000"));
					}
				}
				if(isRoute){
					value1 = home.getExploreSearchItem().getSrcDisplay();
					value2 = home.getExploreSearchItem().getDestDisplay();
					tvLocation.setText(value1);
					tvGoingTo.setText(value2);
					tvGoingTo.setTextColor(getResources().getColor(R.color.orange_top_bar));
					// Same check as plain mode, but both ids come from the search item since the
					// destination can also be changed here.
					if(home.getExploreSearchItem().getSourceId().equalsIgnoreCase(home.getExploreSearchItem().getDestinationId())){
						tvStaticPleaseFill.setText(home.getString(R.string.source_cannot_be_same_as_destination));
						tvStaticPleaseFill.setTextAppearance(getActivity(),android.R.style.TextAppearance_Small);
						tvStaticPleaseFill.setTextColor(Color.parseColor("#FF0000"));
					}
					else{
						tvStaticPleaseFill.setText(home.getString(R.string.please_fill_in_your_travel));
						tvStaticPleaseFill.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
						tvStaticPleaseFill.setTextColor(Color.parseColor("#000000"));
					}
				}
			}

		}catch(Exception e){
			CCUtility.CCDisplayLogError("Use Real device");
		}
	}
	/**
	 * Only set in plain mode by onResume; route mode leaves it null, which launchNextScreen
	 * allows.
	 */
	private CCPlace startFrom = null;

	private void initialize() {

		home = (CCHomeActivity) getActivity();
		rootView.findViewById(R.id.llDate).setOnClickListener(this);
		rootView.findViewById(R.id.llRootCurrentLocation).setOnClickListener(this);
		tvLocation = (TextView) rootView.findViewById(R.id.llCurrentLocation);
		tvDate = (TextView) rootView.findViewById(R.id.tvDate);
		rootView.findViewById(R.id.bShowResult).setOnClickListener(this);
		tvGoingTo = (TextView) rootView.findViewById(R.id.tvGoingTo);
		home = (CCHomeActivity) getActivity();
		startDate = today;

		// Pushes the default date to the activity so it has a value even if the calendar is never
		// opened.
		home.setDate(startDate);

		tvStaticPleaseFill = (TextView) rootView.findViewById(R.id.tvStaticPleaseFill);

		String goingTo = "";
		if(!isRoute)
			goingTo = goingTo + home.getExploreDestination().getName();

		String split = ",";
		// Keeps only the text before the first comma, so a name like "Lyon, France" shows as
		// "Lyon"; in route mode the string is empty and onResume fills the label instead.
		if(goingTo.contains(split)){
			String[] splitGoingToDest = goingTo.split(split);
			goingTo = splitGoingToDest[0];
		}
		tvGoingTo.setText(goingTo);

		((TextView) rootView.findViewById(R.id.tv_topbar_title)).setText(home.getString(R.string.getting_here));
		rootView.findViewById(R.id.imageButton_topbar_right_icon).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);
		// Only route mode lets the user change the destination; in plain mode the going-to row
		// gets no listener.
		if(isRoute)
			rootView.findViewById(R.id.llGoingTO).setOnClickListener(this);
	}


	private void showCalendarDialog() {
		Intent iCalendarTravelDates = new Intent(getActivity(),CalendarTransparentActivity.class);
		iCalendarTravelDates.putExtra("is_single_date", true);
		// Clears the shared static result before launching, so onActivityResult cannot pick up a
		// date from an earlier calendar session.
		CalendarTransparentActivity.bStart = null;
		startActivityForResult(iCalendarTravelDates, REQUEST_CODE_TRIP_CALENDAR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llRootCurrentLocation:
			// Both place rows pass the mode and a destination flag (false for source, true for
			// destination) before the activity opens its place chooser.
			home.setRouteFromTORequest(isRoute);
			home.setDestination(false);
			home.addChoosePlaceFragment();
			break;
		case R.id.llGoingTO:
			home.setRouteFromTORequest(isRoute);
			home.setDestination(true);
			home.addChoosePlaceFragment();
			break;
		case R.id.llDate:
			showCalendarDialog();
			break;
		case R.id.bShowResult:
			launchNextScreen();
			break;
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Validates in order: date, then start place in plain mode, then that source and destination
	 * ids differ. Each failure shows a toast and stops.
	 */
	private void launchNextScreen() {
		home = (CCHomeActivity) getActivity();
		if (startDate == null) {
			CCUtility.DisplayToastMessage(getActivity(), R.string.please_select_start_date);
			return;
		}

		if(startFrom == null && !isRoute){
			CCUtility.DisplayToastMessage(getActivity(), R.string.please_select_starting_from);
			return;
		}

		// The nested checks skip the comparison when the search item or either id is missing, and
		// carry on to the mode branch.
		if(home.getExploreSearchItem() != null)
			if(home.getExploreSearchItem().getSourceId() != null)
				if(home.getExploreSearchItem().getDestinationId() != null)
					if(home.getExploreSearchItem().getSourceId().equalsIgnoreCase(home.getExploreSearchItem().getDestinationId())){
						CCUtility.DisplayToastMessage(getActivity(), R.string.source_cannot_be_same_as_destination);
						return;
					}

		if(!isRoute){	

			if(!startFrom.getId().equalsIgnoreCase(home.getExploreDestination().getDestination_id())){

				home.setPlanRequestParam(null);
				// Builds day-month-year from the deprecated Date getters: getMonth() is zero-based
				// and getYear() counts from 1900, so month index 0 and year value 100 give
				// "d-1-2000", with no zero padding.
				String startDateTime = (startDate.getDate() + "-" + (startDate .getMonth() + 1) + "-" + (startDate .getYear() + 1900));
				String source = startFrom.getId();
				CCDestination destination = home.getExploreDestination();
				String destinationID = destination.getDestination_id();
				home.setExploreSrcLatLng(new LatLng(startFrom.getLatitude(),startFrom.getLongitude()));
				home.setExploreDestLatLng(new LatLng(destination.getLatitude(),destination.getLongitude()));
				home.addTripRouteFragment(source, destinationID, startDateTime,getName(destination));

			}else{
				CCUtility.DisplayToastMessage(getActivity(), R.string.source_cannot_be_same_as_destination);
			}
		}else{
			home.setRouteFromTORequest(true);
			exploreSearch = home.getExploreSearchItem();
			// Route mode navigates only after both coordinate lookups succeed in onAPIResponse.
			getSrcDestLatLng(exploreSearch);
		}
	}
	
	private void getSrcDestLatLng(CCExploreSearch exploreSearch) {
		// Returns silently when either id is missing or the device is offline, so no progress
		// dialog or navigation follows.
		if(exploreSearch.getSourceId() == null || exploreSearch.getDestinationId() == null)
			return;
		
		// The same tag marks the progress dialog and the request, and onAPIResponse switches on it
		// to know which lookup came back.
		int screenID = 208;
		application = (CCApplication)getActivity().getApplication();
		if(application.isOnline()){
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, screenID);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getDestinationByID(screenID, exploreSearch.getSourceId(), this);
		}
	}

	private String getName(CCDestination destination) {
		// Reads the activity's current explore destination, trims it with CCUtility, and falls
		// back to "Explore" when the trimmed name is null.
		String name = CCUtility.getOnlyDestinationName(home.getExploreDestination().getName());
		if(name == null){
			name = "Explore";
		}
		return name;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; the date is read from the static field however the calendar
		// closed.
		if (requestCode == REQUEST_CODE_TRIP_CALENDAR) {
			setStartEndDateToUI();
		}
	}

	private void setStartEndDateToUI() {
		// If the calendar left bStart null, startDate becomes null, the label keeps its old text,
		// and launchNextScreen will ask for a date.
		startDate = CalendarTransparentActivity.bStart;
		home.setDate(startDate);
		if (startDate != null) {
			if (isSameDay(startDate, today)) {
				tvDate.setText(getString(R.string.today));
			} else {
				tvDate.setText(CCUtility.getFormatedDateTime(startDate.getTime(), getString(R.string.datetime_format_plan_trip)));
			}
		}
	}

	private boolean isSameDay(Date startDate, Date today) {

		// Compares the truncated Date.toString() texts ignoring case, so any two times on the same
		// calendar day give equal strings.
		String startDayText = getTruncatedDate(startDate);
		String todayText = getTruncatedDate(today);
		return startDayText.equalsIgnoreCase(todayText);
	}

	// Keeps the date part of Date.toString(), dropping the time of day
	private String getTruncatedDate(Date parse) {
		String text3 = parse.toString();
		// The text before the first colon ends in the two-digit hour; dropping those two
		// characters leaves weekday, month and day.
		String[] split = text3.split(":");
		String text4 = split[0];

		String truncatedDateText = text4.substring(0, text4.length() - 2);
		return truncatedDateText;
	}

	@Override
	public void onAPIResponse(boolean success, String response, int responseCode, int apiIndex) {
		
		CCUtility.CCDisplayLog("Success: "+success);
		CCUtility.CCDisplayLog("response: "+response);
		CCUtility.CCDisplayLog("responseCode: "+responseCode);
		
		// Dismissed before parsing, so the dialog closes even when the response cannot be read or
		// reports a failure.
		application.dismissProgressDialog();
		try{
			// A response that is not a JSON object throws here and falls to the catch, ending the
			// chain without navigation.
			JSONObject jsonObject = new JSONObject(response);
			if(success){
				switch(apiIndex){
				
				case 208:
					if(!jsonObject.has("error")){
						Gson gson = new Gson();
						CCDestination dest = gson.fromJson(response, CCDestination.class);
						
						// Missing coordinates end the chain here; the second lookup is never sent.
						if(dest == null || dest.getLatitude() == null || dest.getLongitude() == null)
							return;
						
						exploreSearch.setSrcLatLng(new LatLng(dest.getLatitude(), dest.getLongitude()));
						
						if(application.isOnline()){
							// Starts the destination lookup only after the source coordinates are
							// stored, so 209 always follows a successful 208.
							application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 209);
							VolleyHelper.getInstance(getActivity().getApplicationContext()).getDestinationByID(209, exploreSearch.getDestinationId(), this);
						}
					}
					break;

				case 209:
					if(!jsonObject.has("error")){
						Gson gson = new Gson();
						CCDestination dest = gson.fromJson(response, CCDestination.class);
						
						if(dest == null || dest.getLatitude() == null || dest.getLongitude() == null)
							return;
						
						exploreSearch.setDstLatLng(new LatLng(dest.getLatitude(), dest.getLongitude()));
						
						home.setExploreSrcLatLng(exploreSearch.getSrcLatLng());
						home.setExploreDestLatLng(exploreSearch.getDstLatLng());
						// Same day-month-year format as plain mode, built from the date held when
						// the response arrives.
						String startDateTime = (startDate.getDate()+"-"+(startDate.getMonth()+1)+"-"+(startDate.getYear()+1900));
						home.addTripRouteFragment(exploreSearch.getSourceId(), exploreSearch.getDestinationId(), startDateTime,value2);
					}
					break;
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
