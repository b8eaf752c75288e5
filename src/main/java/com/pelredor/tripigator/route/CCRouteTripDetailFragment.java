/*
 * Shows the route currently active in the hosting CCHomeActivity as a detail screen: total price,
 * overall duration, first and last stop, traveller count, start date, and one inflated row per leg
 * with its carrier, times, waiting time and date. onCreate reads the fragment arguments and the
 * activity's old route cost, and onCreateView then builds every view in one pass through initUI.
 * Outside explore mode the add-to-trip button writes the active route into the current trip and
 * updates the trip's total price. It then keeps oldRouteCost in step with the activity's copy. Leg
 * dates come from startDate plus a day offset that grows from leg to leg.
 */
package com.pelredor.tripigator.route;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;

import hirondelle.date4j.DateTime;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class CCRouteTripDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys for the arguments bundle that onCreate reads; a missing key falls back to false or an
     * empty string.
     */
    public final static String IS_EXPLORE = "IS_EXPLORE";
    public final static String START_DATE = "START_DATE";
    public final static String TITLE = "TITLE";
    public final static String OLD_TRAVEL_COST = "OLD_TRAVEL_COST";
    private String title;
    private Button btAddToTrip = null;
    private boolean isExplore = false;
    /**
     * Cost of the route last stored in the trip; the add-to-trip handler passes it as the old
     * amount when it updates the trip total.
     */
    private Integer oldRouteCost = 0;
    private String prevId = null;
    private String startDate;
    /**
     * Collects the distinct transport types of all legs for the summary line; as a HashSet it
     * keeps no iteration order.
     */
    private Set<String> sortedSet;
    private ModelRouteInfo newRouteInfo = null;

    public CCRouteTripDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments isExplore stays false and title and startDate stay null.
        if (getArguments() != null) {
            isExplore = getArguments().getBoolean(IS_EXPLORE, false);
            title = getArguments().getString(TITLE, "");
            startDate = getArguments().getString(START_DATE, "");
        }
        // Casting to CCHomeActivity here and in other methods ties this fragment to that host;
        // another host would throw ClassCastException.
        oldRouteCost = ((CCHomeActivity) getActivity()).getOldRouteCost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.routetripdetail, container, false);
        // initUI has to run before the view is returned, because it fills every field and
        // registers the click listeners.
        initUI(view);
        CCUtility.sendGAScreen(getActivity(), "Route_Detail");
        return view;
    }


    @Override
    public void onResume() {
        // The onPause call below undoes this one, so the two must stay paired.
        super.onResume();
        ((CCHomeActivity) getActivity()).lockDrawer(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        ((CCHomeActivity) getActivity()).lockDrawer(true);
    }

    private void initUI(View v) {
        v.findViewById(R.id.route_topBar).setBackgroundColor(getResources().getColor(R.color.topbar_bg));

        btAddToTrip = (Button) v.findViewById(R.id.bt_add_to_trip);
        // If not from plan trip screen then hide add to trip button
        if (isExplore) {
            btAddToTrip.setVisibility(View.GONE);
        } else {
            // In explore mode the button is hidden and never gets a listener, which is why onClick
            // can only see bt_add_to_trip outside explore mode.
            btAddToTrip.setOnClickListener(this);
        }

        // This top-bar icon opens the map through launchMap in onClick.
        v.findViewById(R.id.imageButton_topbar_right_icon).setOnClickListener(this);

        TextView tvTransPort = (TextView) v.findViewById(R.id.route_type);
        TextView tvPrice = (TextView) v.findViewById(R.id.route_price_textview);
        TextView tvHours = (TextView) v.findViewById(R.id.route_hour_textview);
        LinearLayout destinationTransportLayout = (LinearLayout) v.findViewById(R.id.deatinationLayout);
        TextView tvDestination = (TextView) v.findViewById(R.id.destinationname);
        TextView tvDate = (TextView) v.findViewById(R.id.date);
        TextView tvTravellerCount = (TextView) v.findViewById(R.id.traveller_count);


        // With no active route the whole detail block is skipped, and the top bar below falls back
        // to the route_type text from the layout.
        ModelRouteInfo routeInfo = ((CCHomeActivity) getActivity()).getActiveRoute();
        List<ModelRoute> routeList = routeInfo != null ? routeInfo.getRoute() : null;
        int incrementDayCount = 0;

        if (routeInfo != null) {
            prevId = routeInfo.getRouteId();
            // Setting Price
            if (routeInfo.getTravelCost() != null) {
                tvPrice.setText(String.valueOf(routeInfo.getTravelCost()));
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.economy, 0, 0, 0);
            } else {
                tvPrice.setText("NA");
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Setting overall duration
            if (routeInfo.getDuration() != null) {
                String overallDuration = CCUtility.getFormattedTime(routeInfo.getDuration());
                // getFormattedTime may return null, and then the hours view keeps its layout text;
                // otherwise every colon becomes a space.
                if (overallDuration != null) {
                    tvHours.setText(overallDuration.replace(":", " "));
                }
            }


            // Setting start-end stations
            if (routeList != null) {
                // The first leg gives the source name and the last leg the destination name, so a
                // one-leg route uses the same leg for both; the list is expected to hold at least
                // one leg.
                ModelRoute startRoute = routeList.get(0);
                ModelRoute endRoute = routeList.get(routeList.size() - 1);
                if (startRoute != null && startRoute.getSourceId() != null &&
                        endRoute != null && endRoute.getDestinationId() != null) {
                    tvDestination.setText(CCUtility.getAnySourceName(startRoute) + " to " +
                            CCUtility.getAnyDestinationName(endRoute));
                }
            }

            // Setting traveller count
            int adults = 0;
            int children = 0;
            // Counts come from the plan request parameters named "adults" and "children"; a
            // missing name counts as 0, a repeated one keeps its last value, and a non-numeric
            // value throws NumberFormatException here.
            List<BasicNameValuePair> lstParam = ((CCHomeActivity) getActivity()).getPlanRequestParam();
            if (lstParam != null) {
                for (BasicNameValuePair bNVP : lstParam) {
                    if (bNVP.getName().equals("adults")) {
                        adults = Integer.parseInt(bNVP.getValue());
                    }
                    if (bNVP.getName().equals("children")) {
                        children = Integer.parseInt(bNVP.getValue());
                    }
                }
                int total = adults + children;
                tvTravellerCount.setText(String.valueOf(total));
                // Only a total above 1 takes the plural, so 2 adults and 1 child show "3
                // travellers", while 0 or 1 show "traveller".
                if (total > 1) {
                    tvTravellerCount.append(" travellers");
                } else {
                    tvTravellerCount.append(" traveller");
                }
            } else {
                // INVISIBLE hides the count but keeps its space in the layout.
                tvTravellerCount.setVisibility(View.INVISIBLE);
            }

            try {
                // Offset 0 shows the start date itself; any exception from parsing startDate hides
                // the date view instead of stopping the screen.
                String dateToDisplay = getFormattedDay(startDate, 0);
                if (dateToDisplay != null) {
                    tvDate.setText("" + dateToDisplay);
                    tvDate.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tvDate.setVisibility(View.GONE);
            }

            // Setting carrier details
            if (routeList != null) {
                int routeListSize = routeList.size();
                sortedSet = new HashSet<String>();
                // One row is built per leg and added to destinationTransportLayout in list order.
                for (int index = 0; index < routeListSize; index++) {
                    ModelRoute modelRoute = routeList.get(index);
                    LayoutInflater transInflater = LayoutInflater.from(getActivity().getApplicationContext());
                    View v1 = transInflater.inflate(R.layout.routetrip_selected_view, null);
                    TextView tvSecond = (TextView) v1.findViewById(R.id.tvSecondLine);
                    String waitingTime = null;

                    // Waiting time
                    if (routeListSize > 1 && (index != routeListSize - 1)) {
                        waitingTime = getWaitingTime(routeInfo, index);
                        if (waitingTime != null)
                            waitingTime = getActivity().getString(R.string.waiting_time) + waitingTime;
                    }

                    if (waitingTime != null) {
                        View outerLayout = v1.findViewById(R.id.rlWaitingTime);
                        TextView tvWaitingTime = (TextView) outerLayout.findViewById(R.id.tvWiatingTime);
                        outerLayout.setVisibility(View.VISIBLE);
                        tvWaitingTime.setText(waitingTime);
                    } else {
                        // A row without a waiting block gets the separator line instead.
                        v1.findViewById(R.id.vBottomSeparator).setVisibility(View.VISIBLE);
                    }

                    // A leg without a cost shows "NA" and hides the rupee icon.
                    if (modelRoute.getCost() == null) {
                        CCUtility.setText(v1, R.id.tvPrice, "NA");
                        CCUtility.hideView(v1, R.id.ivRupeeIcon);
                    } else {
                        CCUtility.setText(v1, R.id.tvPrice, modelRoute.getCost());
                        CCUtility.showView(v1, R.id.ivRupeeIcon);
                    }

                    // Time and location display
                    String src = CCUtility.getAnySourceName(modelRoute);
                    String dest = CCUtility.getAnyDestinationName(modelRoute);

                    String duration = CCUtility.addLeadingZeroIfNeededTime(modelRoute.getDuration());

                    String formattedDuration = CCUtility.getFormattedTime(duration);

                    String departTime = modelRoute.getDepartTime();
                    String arrivalTime = modelRoute.getArrivalTime();

                    departTime = CCUtility.addLeadingZeroIfNeededTime(departTime);
                    arrivalTime = CCUtility.addLeadingZeroIfNeededTime(arrivalTime);

                    // Keeping the first five characters turns a padded "07:05:00" into "07:05".
                    if (CCUtility.nullCheck(departTime)) {
                        departTime = departTime.substring(0, 5);
                    }
                    if (CCUtility.nullCheck(arrivalTime)) {
                        arrivalTime = arrivalTime.substring(0, 5);
                    }

                    // The first character of the transport type picks one of three row layouts
                    // below: A and T, C and W, or any other value.
                    char tType = modelRoute.getTransportType().charAt(0);
                    int numToAdd = modelRoute.getArriveDay();
                    if (CCUtility.nullCheck(numToAdd)) {
                        // The day offset is cumulative across legs. An arrive day of 0 means the
                        // same day and adds nothing, while 1 adds one day to this and every later
                        // leg's date.
                        incrementDayCount += numToAdd;
                    }

                    // increment day count if the previous leg plus its waiting time runs past midnight
                    if (index != 0) {
                        // Uses the previous leg's raw arrival time and waiting-time entry index -
                        // 1. An arrival of 22:30:00 with a wait of 02:00:00 gives 81000 + 7200 =
                        // 88200 seconds, above the 86399 limit, so one more day is added. This can
                        // stack with the arrive-day offset for the same leg.
                        if (isGreaterThan2359(routeList.get(index - 1).getArrivalTime(), routeInfo.getWaitingTime().get(index - 1))) {
                            incrementDayCount++;
                        }
                    }

                    // Each leg's date is startDate moved on by the running offset, in the short
                    // day-and-month form.
                    String individualDateToDisplay = getFormattedDayOnlyDayMonth(startDate, incrementDayCount);
                    // Default info lines, kept for the branch that handles other transport types;
                    // the A, T, C and W branches overwrite them.
                    String info1 = src + (" " + departTime);
                    String info2 = dest + (" " + arrivalTime);

                    if (tType == 'A' || tType == 'T') {
                        String tansportService = modelRoute.getTransportService();
                        // For type A the first line packs duration, leg date, source code and
                        // departure time; the leg date appears in no other row layout.
                        info1 = formattedDuration + "  " + individualDateToDisplay + " " + modelRoute.getSourceCode() + "  " + departTime;
                        info2 = modelRoute.getDestinationCode() + " " + arrivalTime;

                        if (tType == 'A') {
                            v1.findViewById(R.id.ivFlightLogo).setVisibility(View.VISIBLE);
                        }
                        if (tType == 'T') {
                            // For type T the info lines use station names, and a transport id
                            // holding a slash is split: the part before the first slash becomes
                            // the carrier name and the next part, plus the duration on a new line
                            // when present, fills the second line.
                            String tId = modelRoute.getTransportId();
                            info1 = modelRoute.getSourceName() + "  " + departTime;
                            info2 = modelRoute.getDestinationName() + " " + arrivalTime;
                            if (tId.indexOf('/') != -1) {
                                String[] split = tId.split("/");
                                tansportService = split[0];
                                tvSecond.setVisibility(View.VISIBLE);
                                String trainNumAndDuration = split[1];
                                if (CCUtility.nullCheck(formattedDuration)) {
                                    trainNumAndDuration += "\n" + formattedDuration;
                                }
                                tvSecond.setText(trainNumAndDuration);
                            }
                        }
                        // The carrier name goes through CCUtility.truncate with 58 and the
                        // activity; when a T id has no slash the service name from the route is
                        // used unchanged.
                        CCUtility.setText(v1, R.id.tvCarrierName, CCUtility.truncate(tansportService, 58, getActivity()));
                    } else if (tType == 'C' || tType == 'W') {
                        // The second line joins the distance and the bracketed duration; a
                        // distance of 12 gives "12km (" plus the duration and ")", and either part
                        // may be missing on its own.
                        Integer cabDistance = modelRoute.getDistance();
                        String secondLine = null;
                        if (CCUtility.nullCheck(cabDistance)) {
                            secondLine = cabDistance + "km ";
                        }
                        if (CCUtility.nullCheck(formattedDuration)) {
                            secondLine = (secondLine != null ? secondLine : "") + "(" + formattedDuration + ")";
                        }
                        if (secondLine != null) {
                            tvSecond.setVisibility(View.VISIBLE);
                            tvSecond.setText(secondLine);
                        }

                        // Setting transport type name
                        String carrier = CCUtility.getTransportTypeName(String.valueOf(tType).toUpperCase(), getActivity());
                        if (CCUtility.nullCheck(carrier)) {
                            CCUtility.setText(v1, R.id.tvCarrierName, carrier);
                        }

                        info1 = src;
                        info2 = dest;
                        // In explore mode C and W rows show place names only, without departure
                        // and arrival times.
                        if (CCUtility.nullCheck(departTime) && !isExplore) {
                            info1 += " " + departTime;
                        }
                        if (CCUtility.nullCheck(arrivalTime) && !isExplore) {
                            info2 += " " + arrivalTime;
                        }
                    } else {
                        // Other types show only the formatted duration as a second line, and their
                        // info lines keep the default name-and-time form.
                        if (CCUtility.nullCheck(formattedDuration)) {
                            tvSecond.setVisibility(View.VISIBLE);
                            tvSecond.setText(formattedDuration);
                        }
                        // Setting transport type name
                        String carrier = CCUtility.getTransportTypeName(String.valueOf(tType).toUpperCase(), getActivity());
                        if (CCUtility.nullCheck(carrier)) {
                            CCUtility.setText(v1, R.id.tvCarrierName, carrier);
                        }
                    }

                    CCUtility.setText(v1, R.id.tvInfo1, info1);
                    CCUtility.setText(v1, R.id.tvInfo2, info2);
                    // Every row, whatever its type, gets both info lines and a generic logo chosen
                    // by the type character.
                    CCUtility.setImage(v1, R.id.ivCarrierGenericLogo, tType);
                    sortedSet.add(modelRoute.getTransportType());
                    destinationTransportLayout.addView(v1);

                }
                String text1 = CCUtility.getCarriersFromSet(sortedSet, getActivity().getApplicationContext());
                String text2;
                // A transit count of 0 shows "(Non-stop)"; any other count shows it with the word
                // "stop", so 2 gives "(2 stop)".
                if (routeInfo.getTransitCount().intValue() == 0) {
                    text2 = "(Non-stop)";
                } else {
                    text2 = "(" + routeInfo.getTransitCount() + " stop)";
                }

                String[] dump = text1.split("&");
                // Three or more parts around '&', meaning at least two '&' characters in the
                // carrier text, push the stop text onto its own line.
                if (dump.length > 2) {
                    text2 = "\n" + text2;
                }
                // The carrier text is black at full size, and the stop text uses the small-text
                // colour at half size.
                SpannableString spannablecontent = new SpannableString(text1);
                spannablecontent.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannablecontent.length(), 0);
                spannablecontent.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannablecontent.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannablecontent.setSpan(new RelativeSizeSpan(1.00f), 0, spannablecontent.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString spannablecontent2 = new SpannableString(text2);
                spannablecontent2.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannablecontent2.length(), 0);
                spannablecontent2.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(
                        R.color.plan_trip_small_text_color)), 0, spannablecontent2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannablecontent2.setSpan(new RelativeSizeSpan(0.5f), 0, spannablecontent2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvTransPort.setText(TextUtils.concat(spannablecontent, " ", spannablecontent2));
            }
        }
        // Passing 0 as the itinerary icon leaves it out of the top bar in explore mode.
        int itenaryRes = R.drawable.nav_addto_trips;
        if (isExplore) {
            itenaryRes = 0;
        }

        // toString drops the spans, so the top bar gets the summary as plain text.
        CCUtility.setUpTopBarUI(v, getString(R.string.Getting_here), tvTransPort.getText().toString(),
                R.drawable.nav_brand_logo, R.drawable.nav_map, itenaryRes, this);


        CCHomeActivity home = (CCHomeActivity) getActivity();
        if (!isExplore) {
            ModelTrip trip = home.getTripPlanCustomized().getTrip().get(home.getTripIndex());
            // A route already stored in any trip opens with the button showing "ADDED" and
            // disabled, so it can't be added twice.
            if (routeInfo != null && isAddedRoute(routeInfo.getRouteId())) {
                btAddToTrip.setText("ADDED");
                btAddToTrip.setEnabled(false);
                btAddToTrip.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Compares route ids ignoring case, first against the trip at the activity's trip index and
     * then against every trip. The current trip is drawn from the same list, so the loop covers it
     * as well. Because the loop breaks on the first match, the result is true exactly when some
     * trip's route id matches.
     */
    private boolean isAddedRoute(String routeId) {
        boolean success = false;
        CCHomeActivity home = (CCHomeActivity) getActivity();
        ModelTrip tripRouteDestinationFrom = home.getTripPlanCustomized().getTrip().get(home.getTripIndex());
        if (tripRouteDestinationFrom != null && tripRouteDestinationFrom.getRouteInfo() != null && tripRouteDestinationFrom.getRouteInfo().getRouteId() != null && routeId.equalsIgnoreCase(tripRouteDestinationFrom.getRouteInfo().getRouteId())) {
            success = true;
        } else {
            List<ModelTrip> myTrips = home.getTripPlanCustomized().getTrip();
            if (myTrips != null) {
                for (ModelTrip modelTrip : myTrips) {
                    if (modelTrip.getRouteInfo() != null && modelTrip.getRouteInfo().getRouteId() != null && modelTrip.getRouteInfo().getRouteId().equalsIgnoreCase(routeId)) {
                        success = true;
                        break;
                    } else {
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    // Waiting time. Will return null if no time between trains or if some exception occurs
    private String getWaitingTime(ModelRouteInfo routeInfo, int index) {
        String result = null;
        // An index past the end of the waiting-time list, or a missing list, gives null and so no
        // waiting block.
        if (routeInfo != null && routeInfo.getWaitingTime() != null && index < routeInfo.getWaitingTime().size()) {
            String waitingTime = (routeInfo.getWaitingTime().get(index));
            waitingTime = CCUtility.addLeadingZeroIfNeededTime(waitingTime);

            if (waitingTime != null) {
                try {
                    // Characters 0–1 become the hours and 3–4 the minutes, so "01:45" gives "01
                    // HRS 45 MINS"; a string too short for these substrings throws, and the catch
                    // leaves the result null.
                    String text = waitingTime.substring(0, 2);
                    text += " HRS ";
                    text += waitingTime.substring(3, 5);
                    result = text + " MINS";
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    // Returns true if first string time is > 2359 when added to second string time
    private boolean isGreaterThan2359(String time1, String time2) {
        boolean result = false;
        try {
            int first = CCUtility.getSeconds(time1);
            int second = CCUtility.getSeconds(time2);
            // 23*3600 + 59*60 + 59 = 86399 seconds, the last second of a day, so a sum of 86400 or
            // more means the leg crosses midnight.
            int limit = ((60 * 60 * 23) + (59 * 60) + 59);
            if ((first + second) > limit) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The back and itinerary ids are not registered in initUI; setUpTopBarUI is the call that
        // receives this fragment along with the top-bar icons.
        switch (v.getId()) {
            case R.id.imageButton_topbar_right_icon:
                launchMap();
                break;
            case R.id.rl_topbar_back_button_container:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.imageButton_topbar_right_before1_icon:
                CCUtility.sendGA(getActivity(), "Route_Detail", "Trip_Summary", "trip_summary_selected", null, null);
                ((CCHomeActivity) getActivity()).addTripItenaryFragment(title);
                break;
            case R.id.bt_add_to_trip:
                // Update route information in trip
                ModelRouteInfo routeInfo = ((CCHomeActivity) getActivity()).getActiveRoute();
                if (routeInfo != null) {

                    ((CCHomeActivity) getActivity()).setActiveTrip(routeInfo);
                    CCHomeActivity home = (CCHomeActivity) getActivity();
                    ModelTrip tripRouteDestinationFrom = home.getTripPlanCustomized().getTrip().get(home.getTripIndex());
                    tripRouteDestinationFrom.setRouteInfo(routeInfo);

                    // The toast is placed from the itinerary icon's on-screen position, its
                    // measured width and the top bar's measured height.
                    int[] location = new int[2];
                    View addedView = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);
                    addedView.getLocationOnScreen(location);
                    ((CCHomeActivity) getActivity()).showCustomToast(getString(R.string.Route_changed), location, addedView.getMeasuredWidth(), getView().findViewById(R.id.route_topBar).getMeasuredHeight(), R.id.imageButton_topbar_right_before1_icon);
                    btAddToTrip.setText("ADDED");
                    btAddToTrip.setCompoundDrawables(null, null, null, null);
                    btAddToTrip.setEnabled(false);
                    // The total is updated before oldRouteCost is overwritten, so the old cost is
                    // swapped for the new one; the activity's copy and the field are then set to
                    // the new cost for the next change.
                    CCUtility.updateTripTotalPrice(getActivity(), oldRouteCost, routeInfo.getTravelCost());
                    ((CCHomeActivity) getActivity()).setOldRouteCost(routeInfo.getTravelCost());
                    oldRouteCost = routeInfo.getTravelCost();
                }
                break;
        }
    }

    public void launchMap() {
        CCUtility.sendGA(getActivity(), "Route_Detail", "Map", "map_selected", null, null);
        // Explore mode opens the explore map with the title; otherwise the plan map opens with
        // true and the title.
        if (isExplore) {
            ((CCHomeActivity) getActivity()).addExploreMapFragment(title, isExplore);
        } else {
            ((CCHomeActivity) getActivity()).addMapFragment(true, title);

        }
    }

    public static String getFormattedDayOnlyDayMonth(String date, Integer arriveDay) {
        String formatted = getFormattedDay(date, arriveDay);
        // Takes the two-digit day and the three characters that follow "dd - ", so the month sits
        // right after the day with no separator.
        return formatted != null ? formatted.substring(0, 2) + formatted.substring(5, 8) : null;
    }

    public static String getFormattedDay(String date, Integer arriveDay) {
        date = CCUtility.addLeadingZeroIfNeededDate(date);
        String result;
        if (date == null) {
            result = null;
        } else {
            // After padding, the input is read as day at characters 0–1, month at 3–4 and year at
            // 6–9, with any single separator between them. It is rebuilt in year-month-day order
            // for date4j and then moved on by arriveDay days, so month and year rollovers come
            // from the library.
            String dateString = date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
            DateTime dt = new DateTime(dateString);
            dt = dt.plusDays(arriveDay);
            String dayText = String.valueOf(dt.getDay());
            // Adding 0 to single digit days
            if (dayText.length() < 2) {
                dayText = "0" + dayText;
            }
            int month = dt.getMonth();
            // Single-digit days get a leading zero, so the result always starts with two day
            // digits and " - ", which getFormattedDayOnlyDayMonth relies on.
            result = dayText + " - " + CCUtility.getMonthFromNum(month) + " - " + dt.getYear();
        }
        return result;
    }
}
