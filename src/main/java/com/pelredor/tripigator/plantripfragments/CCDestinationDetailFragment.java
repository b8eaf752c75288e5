/*
 * Shows details of one travel destination in one of two layouts: a planned-trip layout that adds
 * days, nights, price and added items from the host activity's current plan, or an explore layout
 * that adds today's weather. Data arrives late through updateDestinationDetail and
 * updateWeatherDetail, which store it and redraw only once the view exists; initUI covers the
 * opposite order by drawing a destination that was already set. Taps on the section rows are
 * routed back to CCHomeActivity, which opens the matching list, route or practicalities screen.
 */
package com.pelredor.tripigator.plantripfragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCWeather;
import com.pelredor.tripigator.model.CCWeatherCurrent;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.NetworkConstants.RainValue;
import com.pelredor.tripigator.network.NetworkConstants.ThermalValue;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.ViewID;
import com.pelredor.tripigator.view.CCWrapPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Both lifecycle code and click handling cast getActivity() to CCHomeActivity, so the fragment
 * must be hosted by that activity.
 */
public class CCDestinationDetailFragment extends Fragment implements OnClickListener {

    /**
     * Null until updateDestinationDetail is called; setDataToUI and every section click except
     * Getting Here do nothing without it.
     */
    CCDestination destination;
    /**
     * Read from the host activity in onCreate only when the plan flag is set, so in explore mode
     * it stays null and is never dereferenced.
     */
    ModelTrip tripPlanSelectedDestination;
    ModelPlan tripPlanCustomized;
    CCWeather weatherDetail;

    CCWrapPanelLayout wrapPanelBestVisitedIn;
    private OnClickListener onClickListner;

    /**
     * Chooses the layout, which fields setDataToUI fills, and whether clicks pass a destination
     * id; it is read from the arguments once in onCreate and defaults to explore mode.
     */
    private boolean isPlanedDestination = false;

    /**
     * Argument key whose boolean value turns on planned-trip mode.
     */
    public static String DESTINATION_FROM_PLAN_KEY = "key_destination_plan";
    public static final String IS_FROM_NEAR_ME = "IsFromNearMe";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null
                && getArguments().containsKey(DESTINATION_FROM_PLAN_KEY)) {
            isPlanedDestination = getArguments().getBoolean(
                    DESTINATION_FROM_PLAN_KEY);
        }

        // The planned trip and its selected destination are taken from the activity once, so later
        // changes made there are seen only if the activity returns the same objects.
        if (isPlanedDestination) {
            tripPlanCustomized = ((CCHomeActivity) getActivity())
                    .getTripPlanCustomized();
            tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
                    .getTripPlanSelectedDestination();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // The two layouts must both contain every id looked up in initUI and setDataToUI for the
        // current mode, because findViewById results are used without null checks.
        if (isPlanedDestination) {
            view = inflater.inflate(R.layout.fragment_ccdestination_detail,
                    container, false);
        } else {
            view = inflater.inflate(
                    R.layout.fragment_ccdestination_explore_detail, container,
                    false);
        }
        initUI(view);

        return view;
    }

    private void initUI(View view) {

        view.findViewById(R.id.relActivities).setOnClickListener(this);
        view.findViewById(R.id.relEateries).setOnClickListener(this);
        view.findViewById(R.id.relHotels).setOnClickListener(this);
        view.findViewById(R.id.relGettingHere).setOnClickListener(this);
        view.findViewById(R.id.relPracticalities).setOnClickListener(this);
        view.findViewById(R.id.rel6th).setOnClickListener(this);
        // The spacing and equal width and height settings make each month bubble a uniform circle
        // in the panel.
        wrapPanelBestVisitedIn = (CCWrapPanelLayout) view
                .findViewById(R.id.wrapPanelBestVisitedIn);
        wrapPanelBestVisitedIn.setHorizontalSpacing(6);
        wrapPanelBestVisitedIn.setVerticalSpacing(6);
        wrapPanelBestVisitedIn.setSetWidthAndHeightEqual(true);
        // Covers a destination supplied before the view existed; weather stored earlier is also
        // drawn only through this path, since setDataToUI ends with updateWeatherToUI.
        if (destination != null) {
            setDataToUI(view);
        }
    }

    private void setDataToUI(View view) {
        TextView tvDuringMonth = (TextView) view
                .findViewById(R.id.tvDuringMonth);
        TextView tvActivityCount = (TextView) view
                .findViewById(R.id.tvActivityCount);
        TextView tvEateriesCount = (TextView) view
                .findViewById(R.id.tvEateriesCount);
        TextView tvHotelsCount = (TextView) view
                .findViewById(R.id.tvHotelsCount);

        // Filled by either branch below, so the initial empty value is always replaced before
        // display.
        String duringMonth = new String();
        if (isPlanedDestination) {
            TextView tvAddedActivityCount = (TextView) view
                    .findViewById(R.id.tvAddedActivityCount);
            TextView tvAddedHotelsCount = (TextView) view
                    .findViewById(R.id.tvAddedHotelsCount);
            TextView tvDaysCount = (TextView) view
                    .findViewById(R.id.tvDaysCount);
            TextView tvNightsCount = (TextView) view
                    .findViewById(R.id.tvNightCount);
            TextView tvApproxPrice = (TextView) view
                    .findViewById(R.id.tvApproxPrice);

            // Failures while setting days and nights are only logged, so the price and month lines
            // that follow still run.
            try {
                tvDaysCount.setText(String.valueOf(tripPlanSelectedDestination
                        .getDestinationDays()));
                tvNightsCount
                        .setText(String.valueOf(tripPlanSelectedDestination
                                .getDestinationNights()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null cost or a cost below 1 (for example 0) shows "Not Available" and clears the
            // rupee icon, which also removes any icon left from an earlier call.
            if (tripPlanSelectedDestination.getDestinationCost() != null
                    && tripPlanSelectedDestination.getDestinationCost() >= 1) {
                tvApproxPrice.setText(String
                        .valueOf(tripPlanSelectedDestination
                                .getDestinationCost()));
                tvApproxPrice
                        .setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.price_rupee_medium), null,
                                null, null);
            } else {
                tvApproxPrice.setText("Not Available");
                tvApproxPrice.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
            }

            // The arrival date is parsed with the pattern dd-MM-yyyy and reformatted with the
            // month-name pattern, giving the word "During" followed by the arrival month.
            duringMonth = getString(R.string.During)
                    + " "
                    + CCUtility.getFormatedDateTime(
                    tripPlanSelectedDestination.getArrivalDate(),
                    "dd-MM-yyyy", getString(R.string.datetime_format_MMMM));

            int activityCount = 0;
            if (tripPlanSelectedDestination.getActivities() != null) {
                activityCount = tripPlanSelectedDestination.getActivities()
                        .size();
            }
            tvAddedActivityCount.setText(String.valueOf(activityCount));

            view.findViewById(R.id.relAddedActivities)
                    .setOnClickListener(this);

            // The count becomes 1 only when a hotel is attached; otherwise the text keeps whatever
            // it showed before.
            if (tripPlanSelectedDestination.getHotelInfo() != null
                    && tripPlanSelectedDestination.getHotelInfo().getHotel() != null) {
                tvAddedHotelsCount.setText(String.valueOf(1));
            }
            view.findViewById(R.id.relAddedHotels).setOnClickListener(this);
        } else {
            // In explore mode the month comes from the current time instead of a trip date.
            duringMonth = getString(R.string.During)
                    + " "
                    + CCUtility.getFormatedDateTime(System.currentTimeMillis(),
                    getString(R.string.datetime_format_MMMM));
        }
        tvDuringMonth.setText(duringMonth);

        try {
            int index = -1;
            ViewID viewIDGenerator = ViewID.getInstance();
            // The children list and the views are both cleared so that a repeated
            // updateDestinationDetail call redraws the bubbles instead of appending to them.
            wrapPanelBestVisitedIn
                    .setChildrens(new ArrayList<>());
            wrapPanelBestVisitedIn.removeAllViews();
            int month = Integer.valueOf((int) (destination
                    .getBest_season_start()));

            // Starting one below the season start lets the first pass of the loop land exactly on
            // the start value.
            month = month - 1;

            CCUtility.CCDisplayLog("Best Season Starts="
                    + destination.getBest_season_start()
                    + " & Best Season Ends="
                    + destination.getBest_season_end());
            // One month bubble per month from season start to season end, wrapping past December
            do {
                index++;
                // Values run 0 to 11 and wrap, and the name lookup receives value plus one; for
                // example start 10 and end 1 give the values 10, 11, 0 and 1 and the lookups 11,
                // 12, 1 and 2, four bubbles. When start equals end, the do-while still draws one
                // bubble.
                month = (month + 1) % 12;
                TextView tvMonth = new TextView(view.getContext());
                // Only the first three characters of the month name are shown.
                tvMonth.setText(CCUtility.getMonthName((int) (month + 1))
                        .substring(0, 3));
                tvMonth.setPadding(20, 20, 20, 20);
                tvMonth.setGravity(Gravity.CENTER);
                tvMonth.setTypeface(tvMonth.getTypeface(), Typeface.BOLD);
                tvMonth.setTextAppearance(getActivity()
                                .getApplicationContext(),
                        android.R.style.TextAppearance_Small);
                tvMonth.setBackgroundResource(R.drawable.shape_circle_white);
                tvMonth.setTextColor(getResources().getColor(R.color.White));
                // Each bubble gets a fresh id from the shared ViewID generator.
                tvMonth.setId((int) (viewIDGenerator.getUniqueId()));
                wrapPanelBestVisitedIn.addView(tvMonth, index);

            } while (month != Integer.valueOf((int) (destination
                    .getBest_season_end())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // postInvalidate asks the panel to redraw after the bubbles were replaced.
        wrapPanelBestVisitedIn.postInvalidate();
        tvActivityCount.setText(String.valueOf(destination.getActivity_count()));
        tvEateriesCount
                .setText(String.valueOf(destination.getRestuarant_count()));
        tvHotelsCount.setText(String.valueOf(destination.getHotel_count()));

        updateWeatherToUI(view);

        // Info and photo taps go to the listener set through setOnClickNavigatonListner; a
        // listener set after this point is attached only on the next setDataToUI.
        if (!isPlanedDestination) {
            if (onClickListner != null) {
                view.findViewById(R.id.ivDestInfo).setOnClickListener(
                        onClickListner);
                view.findViewById(R.id.ivDestPhotos).setOnClickListener(
                        onClickListner);
            }
        }
    }

    private void updateWeatherToUI(View view) {
        try {
            // Without weather nothing is touched, so the layout's default texts stay until
            // updateWeatherDetail supplies data.
            if (weatherDetail != null) {
                TextView tvHeatStress = (TextView) view
                        .findViewById(R.id.tvHeatStress);
                TextView tvRainFall = (TextView) view
                        .findViewById(R.id.tvRainFall);
                TextView tvTemperature = (TextView) view
                        .findViewById(R.id.tvTemperature);

                ThermalValue thermalValue = null;
                // The first entry whose index equals the thermal stress wins; with no match the
                // heat stress and temperature texts stay unchanged.
                for (ThermalValue tValue : NetworkConstants.THERMAL_VALUE_LIST) {
                    if (weatherDetail.getThermalStress() == tValue.thermalIndex) {
                        thermalValue = tValue;
                        break;
                    }
                }
                if (thermalValue != null) {

                    tvHeatStress.setText(thermalValue.heatStress);
                    tvTemperature.setText(getString(R.string.Feels_like)
                            + " "
                            + thermalValue.feelsLike.replace("*",
                            CCConstants.DEGREE_CHAR));
                }

                RainValue rainValue = null;
                // Same first-match lookup, comparing the rainfall index with each rain entry.
                for (RainValue rValue : NetworkConstants.RAIN_VALUE_LIST) {
                    if (weatherDetail.getRainfallIndex() == rValue.rainIndex) {
                        rainValue = rValue;
                        break;
                    }
                }

                if (rainValue != null) {

                    tvRainFall.setText(rainValue.rainFall);
                }
                if (!isPlanedDestination) {
                    if (weatherDetail.getDisplayTemp() != null) {
                        TextView tvTodayWeather = (TextView) view
                                .findViewById(R.id.tvTodayWeather);
                        // intValue truncates the display temperature, so 27.8 is shown as 27
                        // degrees C.
                        tvTodayWeather
                                .setText("" + weatherDetail.getDisplayTemp().intValue()
                                        + CCConstants.DEGREE_CHAR + "C");
                        // The condition may be null when no forecast entry matches today's day of
                        // month, and it is passed on as it is.
                        String condition = getCondition(weatherDetail);

                        NetworkConstants.TodayWeather tWeather = CCUtility
                                .getTodayWeatherEnum(condition);

                        tvTodayWeather
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        getResources()
                                                .getDrawable(
                                                        CCUtility
                                                                .getTodayWeatherIcon(tWeather)),
                                        null, null);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the condition of the first forecast entry whose day of month equals today's, by the
     * device's default calendar; only the day is compared, not the month or year.
     */
    private String getCondition(CCWeather wDetail) {
        String condition = null;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        for (CCWeatherCurrent currentW : wDetail.getWeather()) {
            if (currentW.getDayOfMonth() == dayOfMonth) {
                condition = currentW.getCondition();
                break;
            }
        }
        return condition;
    }

    /**
     * Stores the destination and redraws at once if the view exists; otherwise initUI draws it
     * when the view is created.
     */
    public void updateDestinationDetail(CCDestination destinationIn) {
        this.destination = destinationIn;
        if (getView() != null) {
            setDataToUI(getView());
        }
    }

    /**
     * Stores the weather and redraws it if the view exists; before that, it is drawn only as part
     * of setDataToUI.
     */
    public void updateWeatherDetail(CCWeather weatherIn) {
        this.weatherDetail = weatherIn;
        if (getView() != null) {
            updateWeatherToUI(getView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View view) {
        // Stays null in planned mode, so the activities, hotels and restaurants screens receive a
        // null id there and a real destination id only in explore mode.
        String destID = null;

        if (!isPlanedDestination && destination != null) {
            destID = destination.getDestination_id();
        }

        switch (view.getId()) {
            // Both the added-activities row and the general activities row open the same
            // activities list, with the destination's activity count.
            case R.id.relAddedActivities:
            case R.id.relActivities:

                if (destination != null) {

                    // The last analytics argument is 0 in planned mode and 1 in explore mode, as
                    // in the other rows.
                    CCUtility.sendGA(getActivity(), "Destination_Detail", "Destination_Detail", "option_selected", "activity",isPlanedDestination?0:1);
                        ((CCHomeActivity) getActivity()).addActivitiesFragment(
                                destID, 0, 0, false, destination.getActivity_count());
                }
                break;

            // Both hotel rows open the same hotel list, with the destination's hotel count.
            case R.id.relAddedHotels:
            case R.id.relHotels:

                if (destination != null) {
                    CCUtility.sendGA(getActivity(), "Destination_Detail", "Destination_Detail", "option_selected", "hotel",isPlanedDestination?0:1);
                        ((CCHomeActivity) getActivity()).addHotelsFragment(destID,
                                0, 0, false, destination.getHotel_count());
                }
                break;

            case R.id.relEateries:
                if (destination != null) {
                    CCUtility.sendGA(getActivity(), "Destination_Detail", "Destination_Detail", "option_selected",
                            "eatery",isPlanedDestination?0:1);
                        ((CCHomeActivity) getActivity()).addRestaurantsFragment(
                                destID, 0, 0, false, destination.getRestuarant_count());
                }
                break;

            case R.id.relGettingHere:
                // Unlike the other rows, this event is sent even when no destination is set.
                CCUtility.sendGA(getActivity(), "Destination_Detail", "Destination_Detail",
                        "option_selected", "getting_here",isPlanedDestination?0:1);
                if (destination != null) {

                    if (isPlanedDestination) {
                        int index = 0;
                        // A copy of the plan's trip list is searched for the first trip whose
                        // destination id matches this destination.
                        ArrayList<ModelTrip> lstTrips = new ArrayList<>(((CCHomeActivity) getActivity())
                                .getTripPlanCustomized().getTrip());
                        for (int i = 0; i < lstTrips.size(); i++) {
                            if (lstTrips.get(i)
                                    .getDestinationId() != null
                                    && lstTrips.get(i)
                                    .getDestinationId()
                                    .equals(destination.getDestination_id())) {
                                // The stored index is the trip before the match, for example 1
                                // when the match is at position 2; a match at position 0 gives -1,
                                // and no match leaves 0.
                                index = i - 1;
                                break;
                            }

                        }
                        ((CCHomeActivity) getActivity()).setTripIndex(index);
                    }

                    // Planned mode opens the route screen titled with the selected destination's
                    // name, and explore mode opens source selection instead.
                    if (isPlanedDestination) {

                        String title = CCUtility.getOnlyDestinationName(((CCHomeActivity) getActivity())
                                .getTripPlanSelectedDestination().getDestinationName());
                        ((CCHomeActivity) getActivity()).addTripRouteFragment(title);
                    } else {
                        ((CCHomeActivity) getActivity())
                                .addCCSelectSourceForExplore(false);
                    }
                }
                break;

            case R.id.relPracticalities:
                // The whole destination object is handed to the practicalities screen.
                if (destination != null) {
                    ((CCHomeActivity) getActivity())
                            .addPracticalitiesFragment(destination);
                }
                break;
            // This row has a click listener, but a tap on it does nothing.
            case R.id.rel6th:

                break;

            default:
                break;
        }
    }

    /**
     * Must be called before the destination is drawn for the info and photo icons to respond, and
     * is used only in explore mode.
     */
    public void setOnClickNavigatonListner(OnClickListener onClick) {
        onClickListner = onClick;
    }

}
