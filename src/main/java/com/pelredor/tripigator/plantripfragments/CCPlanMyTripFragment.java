/*
 * Shows a trip-planning form inside CCHomeActivity, keeps the user's choices in fields, and on
 * Plan Now turns them into name/value request parameters that it hands to that activity. onCreate
 * fills in the defaults, and initUI binds the views and writes those defaults to them. Each row
 * opens either a dialog, whose result onDismiss reads back, or another fragment or activity. Those
 * share state through setters on CCHomeActivity or through static fields of
 * CalendarTransparentActivity, which onResume and onActivityResult read back. The same parameter
 * list is also scanned to send an analytics event before the request is validated.
 */
package com.pelredor.tripigator.plantripfragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCPlace;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCheckBox;
import com.pelredor.tripigator.view.CCCountPeopleDialog;
import com.pelredor.tripigator.view.CCEnergyLevelDialog;
import com.pelredor.tripigator.view.CCPickInterestsDialog;
import com.pelredor.tripigator.view.CCPriceRangeDialog;
import com.pelredor.tripigator.view.CalendarTransparentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every form row and as the dismiss listener for every dialog it
 * opens, so both callbacks must switch on which view or dialog fired.
 */
public class CCPlanMyTripFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener {
	
	/**
	 * Passed to startActivityForResult for the calendar, and onActivityResult refreshes the dates
	 * only when this code comes back.
	 */
	public static final int REQUEST_CODE_TRIP_CALENDAR = 1;
	
	TextView tvStartingFrom;
	TextView tvGoingTo;
	TextView tvPickInterest;
	TextView tvStartOn;
	TextView tvEndsOn;
	TextView tvTravellersText;
	TextView tvTravellersCount;
	TextView tvPriceRange;
	TextView tvEnergyLevel;
	TextView tvTotalNights;
	RelativeLayout relPriceRange;
	RelativeLayout relEnergyLevel;
	RelativeLayout relBudget;

	private CCPlace startFrom;
	private ArrayList<CCPlace> lstGoingTo;
	private ArrayList<CCCheckBox.Type> lstInterests;
	private Date StartDate;
	private Date EndDate;
	private int adultCount;
	private int childrenCount;
	private int budget;
	private CCEnergyLevelDialog.EnergyLevel energyLevel;
	private CCPriceRangeDialog.PriceRange priceRange;
	/**
	 * Starts false, so the price and energy rows are hidden and the request sends trip-type 0
	 * until the budget row is tapped.
	 */
	boolean budgetIncluded;
	private CCApplication application = null;

	/**
	 * Set just before each dialog is shown and never cleared, so onDismiss can tell which dialog's
	 * getter to read.
	 */
	private CCConstants.PlanTripDialogType currentlyOpenedDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These casts assume the host activity is CCHomeActivity and its application is
		// CCApplication; any other host throws ClassCastException here.
		application = (CCApplication) getActivity().getApplication();
		startFrom = ((CCHomeActivity) getActivity()).getCurrentLocation();
		lstGoingTo = new ArrayList<CCPlace>();
		((CCHomeActivity) getActivity()).setLstGointTo(lstGoingTo);
		lstInterests = new ArrayList<CCCheckBox.Type>();
		// Default trip dates: the coming Friday to Sunday
		Calendar cal = Calendar.getInstance();
		// Adding two days moves a Saturday or Sunday into the next Monday-to-Friday span, so
		// setting FRIDAY picks the upcoming Friday and not the one just passed. For example,
		// Saturday becomes Monday and then that week's Friday, while a Wednesday goes straight to
		// the Friday two days later.
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			cal.add(Calendar.DATE, 2);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		// The chained assignment also writes the static fields of CalendarTransparentActivity,
		// because setStartEndDateToUI reads the dates back from those statics and not from these
		// fields.
		CalendarTransparentActivity.bStart = StartDate = cal.getTime();
		cal.add(Calendar.DATE, 2);
		CalendarTransparentActivity.bEnd = EndDate = cal.getTime();
		// Two adults is the default party, which already passes the adult check in validate.
		adultCount = 2;
		childrenCount = 0;
		energyLevel = CCConstants.DEFAULT_ENERGY_LEVEL_PLAN_TRIP;
		priceRange = CCConstants.DEFAULT_PRICE_RANGE_PLAN_TRIP;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ccplan_my_trip, container, false);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "Plan_A_Trip");
		return view;
	}

	private void initUI(View view) {
		view.findViewById(R.id.relStartingFrom).setOnClickListener(this);
		view.findViewById(R.id.relGoingTo).setOnClickListener(this);
		view.findViewById(R.id.relPickInterest).setOnClickListener(this);
		view.findViewById(R.id.relStartAndEndDates).setOnClickListener(this);
		view.findViewById(R.id.relTravellers).setOnClickListener(this);
		view.findViewById(R.id.btnPlanNow).setOnClickListener(this);
		view.findViewById(R.id.imgBtnClearPriceRange).setOnClickListener(this);
		relPriceRange = (RelativeLayout) view.findViewById(R.id.relPriceRange);
		relEnergyLevel = (RelativeLayout) view.findViewById(R.id.relEnergyLevel);
		relBudget = (RelativeLayout) view.findViewById(R.id.relBudget);
		relPriceRange.setOnClickListener(this);
		relEnergyLevel.setOnClickListener(this);
		relBudget.setOnClickListener(this);

		tvStartingFrom = (TextView) view.findViewById(R.id.tvStartingFrom);
		tvGoingTo = (TextView) view.findViewById(R.id.tvGoingTo);
		tvPickInterest = (TextView) view.findViewById(R.id.tvPickInterest);
		tvStartOn = (TextView) view.findViewById(R.id.tvStartOn);
		tvEndsOn = (TextView) view.findViewById(R.id.tvEndsOn);
		tvTravellersText = (TextView) view.findViewById(R.id.tvTravellersText);
		tvTravellersCount = (TextView) view.findViewById(R.id.tvTravellersCount);
		tvPriceRange = (TextView) view.findViewById(R.id.tvPriceRange);
		tvEnergyLevel = (TextView) view.findViewById(R.id.tvEnergyLevel);
		tvTotalNights = (TextView) view.findViewById(R.id.tvTotalNights);

		CCUtility.setUpTopBarUI(view, getString(R.string.plan_a_trip_t_caps), null, R.drawable.nav_brand_logo, R.drawable.menu_my_trips, 0, this);
		setDataToUI();
		// Must follow setDataToUI; it applies the current budgetIncluded value, which is false on
		// first creation.
		showBudgetOptions(budgetIncluded);
	}

	private void setDataToUI() {
		setStartFrom();
		setGoingToToUI();
		setInterestToToUI();
		setStartEndDateToUI();
		setTravellersDetailsToUI();
		tvPriceRange.setText(priceRange.toString());
		tvEnergyLevel.setText(energyLevel.toString());
	}

	private void setTravellersDetailsToUI() {
		String travellersText = new String();
		// For 2 adults and 1 child this builds the plural adult text, a comma and the singular
		// child text, and the total shows 3 with the plural traveller text. With zero adults, only
		// the children part appears and no comma is added.
		if (adultCount > 0) {
			travellersText = adultCount + " " + ((adultCount == 1) ? getString(R.string.adult) : getString(R.string.adults));
		}
		if (childrenCount > 0) {
			if (adultCount > 0)
				travellersText += ", ";
			travellersText += childrenCount + " " + ((childrenCount == 1) ? getString(R.string.child) : getString(R.string.children));
		}
		tvTravellersText.setText(travellersText);
		tvTravellersCount.setText((adultCount + childrenCount) + " " + ((adultCount + childrenCount) == 1 ? getString(R.string.traveller) : getString(R.string.travellers)));
	}

	private void setGoingToToUI() {
		String strGoingTo = new String();
		// At most two names are spelled out. With four destinations A, B, C and D, the text is "A,
		// B" followed by the and_count_more string with $1 replaced by 2.
		if (lstGoingTo == null || lstGoingTo.size() <= 0) {
			strGoingTo = getString(R.string.Choose_Destination_or_Region);
		} else{
			strGoingTo = CCUtility.getOnlyDestinationName(lstGoingTo.get(0).getName());
			if (lstGoingTo.size() > 1)
				strGoingTo += (", " + CCUtility.getOnlyDestinationName(lstGoingTo.get(1).getName()));
			if (lstGoingTo.size() > 2) {
				strGoingTo += " " + getString(R.string.and_count_more).replace("$1", String.valueOf(lstGoingTo.size() - 2));
			}
		}
		tvGoingTo.setText(strGoingTo);
	}

	/**
	 * Despite its name, this returns true only when a start point and list exist and no
	 * destination matches the start. It shows a toast and returns false on a match, and returns
	 * false without a message when either is null.
	 */
	private boolean checkIfSourceAndDestinationsSame () {
		boolean result = false;
		if (startFrom != null && lstGoingTo != null) {
			for (CCPlace destination: lstGoingTo) {
				// Ids are compared ignoring case, and each destination is assumed to have a
				// non-null id.
				if(destination.getId().equalsIgnoreCase(startFrom.getId())) {
					CCUtility.DisplayToastMessage(getActivity().getApplicationContext(), 
											getResources().getString(R.string.destination_cannot_be_same_as_source));
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	private void setInterestToToUI() {
		String strInterests = getString(R.string.Choose_interests);
		if (lstInterests.size() > 0) {
			// Shows an enum constant's name with its first letter kept and the rest lowercased, so
			// a constant ABC displays as "Abc". As with destinations, only two are named and the
			// remainder is counted.
			strInterests = lstInterests.get(0).name().substring(0, 1)
					+ lstInterests.get(0).name().substring(1, lstInterests.get(0).name().length()).toLowerCase();
			if (lstInterests.size() > 1)
				strInterests += (", "
						+ lstInterests.get(1).name().substring(0, 1)
						+ lstInterests.get(1).name().substring(1, lstInterests.get(1).name().length()).toLowerCase());
			if (lstInterests.size() > 2) {
				strInterests += " " + getString(R.string.and_count_more).replace("$1", String.valueOf(lstInterests.size() - 2));
			}
		}
		tvPickInterest.setText(strInterests);
	}

	private void setStartEndDateToUI() {
		// The dates come from the calendar activity's statics, so this also picks up whatever that
		// activity changed before returning.
		StartDate = CalendarTransparentActivity.bStart;
		EndDate = CalendarTransparentActivity.bEnd;
		if ((int) (StartDate.getTime() / CCConstants.ONE_DAY) == (int) ((System.currentTimeMillis()) / CCConstants.ONE_DAY) - 1)
			tvStartOn.setText(getString(R.string.today));
		else
			tvStartOn.setText(CCUtility.getFormatedDateTimeNextLineMonnth(StartDate.getTime(), getString(R.string.datetime_format_plan_trip)));
		tvEndsOn.setText(CCUtility.getFormatedDateTimeNextLineMonnth(EndDate.getTime(), getString(R.string.datetime_format_plan_trip)));
		// The night count is the day difference in milliseconds, rounded so that a 23-hour day at a
		// daylight-saving change still counts. For example, Friday to Sunday is 172800000 /
		// 86400000 = 2 nights.
		tvTotalNights.setText(Math.round((EndDate.getTime() - StartDate.getTime()) / (double) CCConstants.ONE_DAY) + "\n" + getString(R.string.nights));
	}
	
	/**
	 * Pulls the analytics fields out of the request list by key name. A key that is missing leaves
	 * its field null, and a repeated key keeps the last value.
	 */
	private void sendGAStuff(List<BasicNameValuePair>  lnvp) {
		String startFrom = null,
				goingTo = null,
				interest = null,
				startDate = null,
				endDate = null,
				adult = null,
				child = null,
				budget = null,
				energy = null,
				avoidPlaces = null;
		for (BasicNameValuePair nvp : lnvp) {
			if (nvp.getName().equalsIgnoreCase("start-point")) {
				startFrom = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("places")) {
				goingTo = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("theme")) {
				interest = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("start-date")) {
				startDate = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("end-date")) {
				endDate = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("adults")) {
				adult = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("children")) {
				child = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("energy-level")) {
				energy = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("trip-type")) {
				// The trip-type parameter is reported in the budget slot of the analytics call.
				budget = nvp.getValue();
			}
			if (nvp.getName().equalsIgnoreCase("avoid-places")) {
				avoidPlaces = nvp.getValue();
			}
		}
		CCUtility.sendGACustom(getActivity(), "Plan_A_Trip", startFrom, goingTo, interest, startDate, endDate, adult, child, budget, energy, avoidPlaces);
	}

	/**
	 * Builds the parameters in a fixed order. adults and trip-type are always present.
	 * start-point, places, theme, the dates, children, energy-level and avoid-places are added
	 * only when they have a value. Date parameters use the dd-MM-yyyy format.
	 */
	private List<BasicNameValuePair> getRequestPayloads(){
		List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
		
		if (startFrom != null) {
			urlParams.add(new BasicNameValuePair("start-point", startFrom.getId()));
		}

		if (lstGoingTo != null) {
			String goingTo = new String();
			if (lstGoingTo.size() > 0) {
				// Ids are joined with "|" and no trailing separator, so ids a, b and c give
				// "a|b|c". An empty list adds no places parameter at all.
				for (int i=0; i<lstGoingTo.size(); i++) {
					goingTo += lstGoingTo.get(i).getId();
					if (i != lstGoingTo.size()-1)
						goingTo += "|";
				}
				urlParams.add(new BasicNameValuePair("places", goingTo));
			}
		}

		 if (lstInterests != null) {
			String interest = new String();
			 if (lstInterests.size() > 0) {
				for (int i=0; i<lstInterests.size(); i++) {
					// Each name gets a trailing "|", and the last one is cut off after the loop;
					// the size check keeps that substring from running on an empty string.
					interest += lstInterests.get(i).name().toLowerCase();
					interest += "|";
				}
				 interest = interest.substring(0, interest.length()-1);
				urlParams.add(new BasicNameValuePair("theme", interest));
			}
		}

		if (StartDate != null)
			urlParams.add(new BasicNameValuePair("start-date", CCUtility.getFormatedDateTime(StartDate.getTime(), "dd-MM-yyyy")));
		
		if (EndDate != null)
			urlParams.add(new BasicNameValuePair("end-date", CCUtility.getFormatedDateTime(EndDate.getTime(), "dd-MM-yyyy")));
		
		urlParams.add(new BasicNameValuePair("adults", String.valueOf(adultCount)));
		
		if (childrenCount > 0)
			urlParams.add(new BasicNameValuePair("children", String.valueOf(childrenCount)));

		// Energy and price are sent only after the user has opened the budget options; otherwise
		// trip-type is forced to 0 and energy-level is left out.
		if (budgetIncluded) {
			if (energyLevel != null) {
				int energyValue = 0;
				// The mapping is RELAXED 1, NORMAL 2 and ACTIVE 3. Any other constant would send
				// 0.
				switch (energyLevel) {
				case RELAXED:
					energyValue = 1;
					break;
				case NORMAL:
					energyValue = 2;
					break;
				case ACTIVE:
					energyValue = 3;
					break;
				}
				urlParams.add(new BasicNameValuePair("energy-level", String.valueOf(energyValue)));
			}
			if (priceRange != null) {
				int tripTypeValue = 0;
				// The mapping is ECONOMY 1, PREMIUM 2, LUXURY 3 and FLY_ECONOMY 4, so the numbers
				// do not follow the case order. Any other constant would send 0.
				switch (priceRange) {
				case ECONOMY:
					tripTypeValue = 1;
					break;
				case FLY_ECONOMY:
					tripTypeValue = 4;
					break;
				case PREMIUM:
					tripTypeValue  = 2;
					break;
				case LUXURY:
					tripTypeValue  = 3;
					break;
				}
				urlParams.add(new BasicNameValuePair("trip-type", String.valueOf(tripTypeValue)));
			}
		} else {
			urlParams.add(new BasicNameValuePair("trip-type", String.valueOf(0)));
		}

	    // Destinations the stored user has already visited are sent as avoid-places, joined with
	    // "|" like the theme list.
	    String jsonUser =  CCUtility.getUserJsonRespons(getActivity().getApplication());
	    if (jsonUser != null) {
	    	try {
				CCUser user = new CCUser(new JSONObject(jsonUser));
				String avoidDestination = new String();
				ArrayList<CCPlace> lstVisitedDestination = user.getVisitedDestinations();
				if (lstVisitedDestination != null && lstVisitedDestination.size() > 0) {
					for (int i=0; i<lstVisitedDestination.size(); i++) {
						avoidDestination += lstVisitedDestination.get(i).getId();
						avoidDestination += "|";
					}
					avoidDestination = avoidDestination.substring(0, avoidDestination.length()-1);
					urlParams.add(new BasicNameValuePair("avoid-places", avoidDestination));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
		
		return urlParams;
	}

	/**
	 * The starting-place and region fragments write their picks to CCHomeActivity, so returning to
	 * this fragment copies them back and redraws those two rows.
	 */
	public void onResume() {
		super.onResume();
		startFrom = ((CCHomeActivity) getActivity()).getStartingFrom();
		lstGoingTo = ((CCHomeActivity) getActivity()).getLstGointTo();
		setStartFrom();
		setGoingToToUI();
	}

	private void setStartFrom() {
		// Any exception from reading or showing the name is logged and swallowed, so the row keeps
		// its old text.
		try {
			if (startFrom != null)
				tvStartingFrom.setText(CCUtility.getOnlyDestinationName(startFrom.getName()));
		} catch (Exception e) {
			CCUtility.CCDisplayLogError("Use Real device");
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		((CCHomeActivity) getActivity()).setSelectedMenuColor(R.id.tv_drawer_home);
	}

	public void onDetach() {
		super.onDetach();
	}

	public void onDismiss(DialogInterface dialogInterface) {
		if (currentlyOpenedDialog != null) {
			switch (currentlyOpenedDialog) {
			case PICK_INTEREST:
				// The instanceof check keeps a stale currentlyOpenedDialog from casting the wrong
				// dialog type; in that case nothing is read.
				if (dialogInterface instanceof CCPickInterestsDialog) {
					CCPickInterestsDialog picInterestDialog = (CCPickInterestsDialog) dialogInterface;
					lstInterests = picInterestDialog.getCheckedInterests();
					setInterestToToUI();
				}
				break;
			case COUNT_TRAVELLING_PEOPLE:
				if (dialogInterface instanceof CCCountPeopleDialog) {
					CCCountPeopleDialog countTravellingPeopleDialog = (CCCountPeopleDialog) dialogInterface;
					adultCount = countTravellingPeopleDialog.getAdultCount();
					childrenCount = countTravellingPeopleDialog.getChildrenCount();
					setTravellersDetailsToUI();
				}
				break;
			case PRICE_RANGE:
				if (dialogInterface instanceof CCPriceRangeDialog) {
					CCPriceRangeDialog pricaRangeDialog = (CCPriceRangeDialog) dialogInterface;
					priceRange = pricaRangeDialog.getPriceRange();
					tvPriceRange.setText(priceRange.toString());
				}
				break;
			case ENERGY_LEVEL:
				if (dialogInterface instanceof CCEnergyLevelDialog) {
					CCEnergyLevelDialog energyLevelDialog = (CCEnergyLevelDialog) dialogInterface;
					energyLevel = energyLevelDialog.getEnergyLevel();
					tvEnergyLevel.setText(energyLevel.toString());
				}
				break;
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton_topbar_right_icon:
			// My Trips opens only for a logged-in user; the login check itself lives in the
			// activity.
			if (((CCHomeActivity) getActivity()).checkIfuserLogedIn())
			{
				CCUtility.sendGA(getActivity(), "Plan_A_Trip", "My_Trips", "mytrip_selected", null, null);
				((CCHomeActivity) getActivity()).addMyTripFragment();
			}
			break;
		case R.id.btnPlanNow:
			getTripPlan();
			break;
		case R.id.relStartingFrom:
			showStartingFromDialog();
			break;
		case R.id.relGoingTo:
			showGoingToDialog();
			break;
		case R.id.relPickInterest:
			showPickInterestDialog();
			break;
		case R.id.relStartAndEndDates:
			showCalendarDialog();
			break;
		case R.id.relTravellers:
			showCountTravellingPeopleDialog();
			break;
		case R.id.relBudget:
			// Tapping the budget row reveals price and energy, and the clear button below hides
			// them again and drops them from the request.
			budgetIncluded = true;
			showBudgetOptions(budgetIncluded);
			break;
		case R.id.relPriceRange:
			showPriceRangeDialog();
			break;
		case R.id.imgBtnClearPriceRange:
			budgetIncluded = false;
			showBudgetOptions(budgetIncluded);
			break;
		case R.id.relEnergyLevel:
			showEnergyLevelDialog();
			break;
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}

	/**
	 * The parameter shadows the field of the same name, and the two rows and the budget row are
	 * always shown in opposite states.
	 */
	private void showBudgetOptions(boolean budgetIncluded) {
		View v = getView();
		if (budgetIncluded) {
			relPriceRange.setVisibility(View.VISIBLE);
			relEnergyLevel.setVisibility(View.VISIBLE);
			relBudget.setVisibility(View.GONE);
		} else {
			relPriceRange.setVisibility(View.GONE);
			relEnergyLevel.setVisibility(View.GONE);
			relBudget.setVisibility(View.VISIBLE);

		}
	}

	private void getTripPlan() {
		CCUtility.sendGA(getActivity(), "Plan_A_Trip", "Plan_A_Trip", "plan_now", null, null);
		// Analytics run before validation and are wrapped in a catch-all, so a failure there never
		// blocks planning.
		try {
			sendGAStuff(getRequestPayloads());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The && operator short-circuits, so the source check and its toast run only after
		// validate passes. Going-to is not required by either check.
		if (validate() && checkIfSourceAndDestinationsSame()) {
			if (application.isOnline()) {
				// The list is rebuilt rather than reused from the analytics call, and it is stored
				// on the activity for the result pager fragment.
				List<BasicNameValuePair> requestParam = getRequestPayloads();
				((CCHomeActivity) getActivity()).setPlanRequestParam(requestParam);
				((CCHomeActivity) getActivity()).addPlanMyTripViewPagerFragment();
			} else {
				application.displayInternetConnectionError(getActivity(), this);
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast is shown: start point,
	 * then interests, then adults.
	 */
	private boolean validate() {
		boolean isValid = false;
		if (startFrom == null)
			CCUtility.DisplayToastMessage(getActivity(), R.string.Please_select_Starting_from);
		else if (lstInterests.size() == 0)
			CCUtility.DisplayToastMessage(getActivity(), R.string.Please_select_atleast_one_interest);
		else if (adultCount == 0)
			CCUtility.DisplayToastMessage(getActivity(), R.string.Please_select_atleast_one_adult_traveller);
		else
			isValid = true;
		return isValid;
	}

	/**
	 * Pushes the current start point to the activity so the chooser can show it; onResume reads
	 * the choice back.
	 */
	private void showStartingFromDialog() {
		((CCHomeActivity) getActivity()).setStartingFrom(startFrom);
		((CCHomeActivity) getActivity()).addChoosePlaceFragment();
	}

	/**
	 * Hands the live list to the activity before the region chooser opens.
	 */
	private void showGoingToDialog() {
		((CCHomeActivity) getActivity()).setLstGointTo(lstGoingTo);
		((CCHomeActivity) getActivity()).addChooseRegionsFragment();
	}

	private void showPickInterestDialog() {
		CCPickInterestsDialog pickInterestDialog = new CCPickInterestsDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, lstInterests);
		pickInterestDialog.setOnDismissListener(this);
		currentlyOpenedDialog = CCConstants.PlanTripDialogType.PICK_INTEREST;
		pickInterestDialog.show();
	}

	/**
	 * The dates travel through static fields instead of Intent extras, and the activity reads and
	 * updates those statics directly.
	 */
	private void showCalendarDialog() {
		Intent iCalendarTravelDates = new Intent(getActivity(), CalendarTransparentActivity.class);
		CalendarTransparentActivity.bStart = StartDate;
		CalendarTransparentActivity.bEnd = EndDate;
		startActivityForResult(iCalendarTravelDates, REQUEST_CODE_TRIP_CALENDAR);
	}

	private void showCountTravellingPeopleDialog() {
		// Each dialog receives the current values as its starting state, and currentlyOpenedDialog
		// is set before show so that onDismiss reads the right result.
		CCCountPeopleDialog countTravellingPeopleDialog = new CCCountPeopleDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, adultCount, childrenCount);
		countTravellingPeopleDialog.setOnDismissListener(this);
		currentlyOpenedDialog = CCConstants.PlanTripDialogType.COUNT_TRAVELLING_PEOPLE;
		countTravellingPeopleDialog.show();
	}

	private void showPriceRangeDialog() {
		CCPriceRangeDialog priceRangeDialog = new CCPriceRangeDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, priceRange);
		priceRangeDialog.setOnDismissListener(this);
		currentlyOpenedDialog = CCConstants.PlanTripDialogType.PRICE_RANGE;
		priceRangeDialog.show();
	}

	private void showEnergyLevelDialog() {
		CCEnergyLevelDialog energyLevelDialog = new CCEnergyLevelDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, energyLevel);
		energyLevelDialog.setOnDismissListener(this);
		currentlyOpenedDialog = CCConstants.PlanTripDialogType.ENERGY_LEVEL;
		energyLevelDialog.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dates are refreshed whatever the result code is, since they are simply re-read from
		// the calendar statics.
		if (requestCode == REQUEST_CODE_TRIP_CALENDAR)
			setStartEndDateToUI();
	}
}
