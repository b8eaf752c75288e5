/*
 * Shows one multi-leg journey as a vertical list of leg rows, hosted inside a parent CCExploreMap
 * fragment. The create factory puts the route info and date into the arguments, onCreate reads
 * them back, and onCreateView inflates the layout and builds every row through iniUI. Each row
 * shows cost, the wait before the next leg, times, a carrier label and an icon, all chosen by the
 * first letter of the leg's transport type. Clicks on the close icon and the top bar are passed on
 * to the parent fragment, so the parent must be a CCExploreMap and the activity a CCHomeActivity.
 */
package com.pelredor.tripigator.gettingheremap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

public class CCMapTransportExplore extends Fragment implements View.OnClickListener {

    private ViewGroup        rootView;
    private View             rlTop           = null;
    private CCExploreMap     mainMapFragment;
    private ModelRouteInfo   routeInfo;
    private List<ModelRoute> routeList;
    private String           date;
    private CCHomeActivity home;
    private LinearLayout   llTripRoot;

    private static final String      ROUTES = "routes";
    private static       String      TYPE   = "type";
    private static final String      DATE   = "date";
    private              int totalContents;

    /**
     * The route info goes into the arguments as a Parcelable, and the date as a String. The
     * arguments survive recreation of the fragment, so onCreate can always read them back.
     */
    public static CCMapTransportExplore create(ModelRouteInfo r, String date, boolean fullStoryAvaiable) {
        CCMapTransportExplore mapTransport = new CCMapTransportExplore();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ROUTES, r);
        bundle.putString(DATE, date);
        mapTransport.setArguments(bundle);
        return mapTransport;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by create; a fragment built any other way has no arguments
        // to read here.
        routeInfo = getArguments().getParcelable(ROUTES);
        routeList = routeInfo.getRoute();
        date = getArguments().getString(DATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.list_item_map_travel, container, false);
        // iniUI looks up views inside rootView, so rootView must be assigned first.
        iniUI();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void iniUI() {
        // These casts throw ClassCastException unless the parent fragment is a CCExploreMap and
        // the host activity is a CCHomeActivity.
        mainMapFragment = (CCExploreMap) getParentFragment();
        rlTop = rootView.findViewById(R.id.rlTop);
        home = (CCHomeActivity) getActivity();
        llTripRoot = (LinearLayout) rootView.findViewById(R.id.llTravelDetailRoot);
        rootView.findViewById(R.id.ivClose).setOnClickListener(this);

        rlTop.setOnClickListener(this);
        // totalContents becomes the number of legs and is the bound of the row loop below.
        setTotalContents(routeList.size());
        // For a single-leg journey the top bar is made INVISIBLE rather than GONE, so its space in
        // the layout is kept.
        if(routeList.size()<2) {
            rlTop.setVisibility(View.INVISIBLE);
        }

        // Clears old rows so that a second view creation does not add duplicate rows.
        llTripRoot.removeAllViews();
        // The heading joins the first leg's source and the last leg's destination, so legs A→B and
        // B→C give "A to C". An empty route list throws here.
        String journeySrc = getSourceName(routeList.get(0));
        String journeyDest = getDestinationName(routeList.get(routeList.size()-1));
        setText(rootView, R.id.tvFromTo, journeySrc+" to "+journeyDest);

        for (int i = 0; i < getTotalContents(); i++) {
            ModelRoute route = routeList.get(i);
            // Inflated with no parent because the row is added to llTripRoot at the end of the
            // loop.
            View rootViewTD  = getActivity().getLayoutInflater().inflate(R.layout.trip_detail_fragment, null);
            ImageView ivButton  = (ImageView) rootViewTD.findViewById(R.id.ivAddButton);
            ImageView ivTick    = (ImageView) rootViewTD.findViewById(R.id.ivAddded);
            CCCustomTextView tvSecondLine = (CCCustomTextView) rootViewTD.findViewById(R.id.tvSecondLine);
            ivButton.setVisibility(View.GONE);
            ivTick.setVisibility(View.GONE);
            setText(rootViewTD, R.id.tvPrice, route.getCost());
            // With no cost, the price text is blanked by setText and the rupee icon is hidden.
            if( route.getCost() == null ){
                hideView(rootViewTD, R.id.ivRupeeIcon);
            }

            if (i == 0) {
                rootViewTD.findViewById(R.id.vBorder).setVisibility(View.VISIBLE);
            }
            // Set waiting time
            if (i >= 0 && i < routeList.size() - 1) {
                // Waiting time i is the gap between leg i and leg i+1, so the last leg never shows
                // one. A value such as "01:05" becomes "01 HRS 05 MINS", prefixed with the
                // waiting_time string.
                String waitingTime = getWaitingTime(this.routeInfo, i);
                if (waitingTime != null) {
                    waitingTime = getActivity().getString(R.string.waiting_time) + waitingTime;
                }
                if (waitingTime != null) {
                    // The waiting-time block is only made visible when a value exists.
                    View outerLayout = rootViewTD.findViewById(R.id.rlWaitingTime);
                    TextView tvWaitingTime = (TextView) outerLayout.findViewById(R.id.tvWiatingTime);
                    outerLayout.setVisibility(View.VISIBLE);
                    tvWaitingTime.setText(waitingTime);
                }
            }

            String src = getSourceName(routeList.get(i));
            String dest = getDestinationName(routeList.get(i));
            String duration = CCUtility.addLeadingZeroIfNeededTime(route.getDuration());
            String departTime="", arrivalTime="";
            // Keeps the first five characters, so "09:15:00" becomes "09:15". If the arrival time
            // fails, the depart time already set is kept and the arrival time stays "".
            try{
                departTime  = route.getDepartTime().substring(0, 5);
                arrivalTime = route.getArrivalTime().substring(0, 5);
                CCUtility.addLeadingZeroIfNeededTime(departTime);
                CCUtility.addLeadingZeroIfNeededTime(arrivalTime);
            } catch (Exception e){
                // Do nothing
            }
            // Only the first character picks the layout; an empty type string throws here.
            char tType = route.getTransportType().charAt(0);
            // Expects duration in HH:MM form, so "02:35" becomes "02h 35m".
            duration = duration.substring(0, 2) + "h " + duration.substring(3, 5) + "m";
            String dateToDisplay = getFormattedDayOnlyDayMonth(date, route.getArriveDay() );
            // These defaults stay in place for any type that no case below handles, such as 'F'.
            String info1 = duration + "  "+dateToDisplay + " " + CCUtility.addLeadingZeroIfNeededTime(departTime);
            String info2 =  CCUtility.addLeadingZeroIfNeededTime(arrivalTime);
            switch(tType) {
                // For a cab, the second line joins the optional distance and the duration, for
                // example "12km (02h 35m)". It is only made visible when at least one part is
                // present.
                case 'C': // Cab

                    Integer cabDistance = route.getDistance();
                    String secondLine = null;
                    setText(rootViewTD, R.id.tvCarrierName, "Cab");

                    if( CCUtility.nullCheck(cabDistance)){
                        secondLine = cabDistance+"km ";
                    }
                    if( CCUtility.nullCheck(duration) ){
                        secondLine = (secondLine != null ? secondLine : "")+"("+duration+")";
                    }
                    if( secondLine!=null ){
                        tvSecondLine.setVisibility(View.VISIBLE);
                        tvSecondLine.setText(secondLine);
                    }

                    // Cab and bus rows show place names, with a time added only when one was
                    // parsed.
                    info1 = src;
                    info2 = dest;
                    if( CCUtility.nullCheck(departTime) ){
                        info1 = info1 +" "+CCUtility.addLeadingZeroIfNeededTime(departTime);
                    }
                    if( CCUtility.nullCheck(arrivalTime) ){
                        info2 = info2 + " "+CCUtility.addLeadingZeroIfNeededTime(arrivalTime);
                    }
                    CCUtility.setText(rootViewTD, R.id.tvCarrierName, "Cab");
                    break;

                case 'B': // Bus
                    // For a bus, the second line always shows the formatted duration.
                    tvSecondLine.setText(duration);
                    tvSecondLine.setVisibility(View.VISIBLE);
                    CCUtility.setText(rootViewTD, R.id.tvCarrierName, "Bus");
                    info1 = src;
                    info2 = dest;
                    if( CCUtility.nullCheck(departTime) ){
                        info1 = info1 +" "+CCUtility.addLeadingZeroIfNeededTime(departTime);
                    }
                    if( CCUtility.nullCheck(arrivalTime) ){
                        info2 = info2 + " "+CCUtility.addLeadingZeroIfNeededTime(arrivalTime);
                    }
                    break;

                // Flights show source and destination codes plus the flight logo. Trains replace
                // the codes with names.
                case 'A':
                case 'T':
                    String tansportService = route.getTransportService();
                    info1 = duration + "  "+dateToDisplay + " " + route.getSourceCode() + "  " + departTime;
                    info2 = route.getDestinationCode()+" "+ arrivalTime;

                    if (tType == 'A' ) {
                        View ivFlightLogo = rootViewTD.findViewById(R.id.ivFlightLogo);
                        ivFlightLogo.setVisibility(View.VISIBLE);
                    }

                    if (tType == 'T') {
                        String tId = route.getTransportId();
                        info1 = route.getSourceName() + "  " + departTime;
                        info2 = route.getDestinationName() + " " + arrivalTime;
                        // A transport id containing '/' is split: the part before it becomes the
                        // carrier label and the part after it goes on the second line, so "X/Y"
                        // gives label "X" and second line "Y".
                        if( tId.indexOf('/')!=-1){
                            String[] services = tId.split("/");
                            tansportService = services[0];
                            tvSecondLine.setVisibility(View.VISIBLE);
                            tvSecondLine.setText(services[1]);
                        }
                    }
                    // The carrier label is cut to 18 characters by the utility helper.
                    setText(rootViewTD, R.id.tvCarrierName, CCUtility.truncate(tansportService, 18, getActivity()));
                    break;
            }
            setText(rootViewTD, R.id.tvInfo1, info1);
            setText(rootViewTD, R.id.tvInfo2, info2);
            setImage(rootViewTD, R.id.ivCarrierGenericLogo, tType);
            llTripRoot.addView(rootViewTD);
        }
    }

    /**
     * Keeps characters 0–2 and 5–8 of "DD - Mon - YYYY", so "05 - Mar - 2024" becomes "05Mar" when
     * the month name has three letters. Returns null when getFormattedDay does.
     */
    public static String getFormattedDayOnlyDayMonth(String defaultDate, Integer arriveDay) {
        String x = getFormattedDay(defaultDate, arriveDay);
        if( x!=null )
            x = x.substring(0,2)+x.substring(5,8);
        return x;
    }

    public static String getFormattedDay(String defaultDate, Integer arriveDay) {
        // Returns null when the date is null after it is normalised.
        defaultDate= CCUtility.addLeadingZeroIfNeededDate(defaultDate);
        String x = null;
        if (defaultDate == null) {
            return null;
        }
        // Expects the normalised input as "DD?MM?YYYY" and reorders it to "YYYY-MM-DD" for
        // DateTime, so "05/03/2024" becomes "2024-03-05". The arriveDay offset is then added.
        x = defaultDate.substring(6, 10)+"-" + defaultDate.substring(3, 5)+"-"+defaultDate.substring(0, 2);
        // plusDays rolls over months and years, so "31/01/2024" with arriveDay 1 gives 01 Feb
        // 2024. A null offset leaves the date unchanged.
        DateTime d = new DateTime(x);
        if (arriveDay != null)
            d = d.plusDays(arriveDay);
        // The day is padded to two digits, and the month number is turned into a name by
        // getMonthFromNum.
        String day = String.valueOf(d.getDay());
        if(day.length()<2)
            day = "0"+day;
        int mi = d.getMonth();
        x = day+" - "+CCUtility.getMonthFromNum(mi )+" - "+d.getYear();
        return x;
    }

    /**
     * Returns null when there is no waiting-time list. The list needs an entry for every gap the
     * loop asks for, or get(index) throws. If the value is too short to slice, the exception is
     * caught and null is returned, so no waiting row is shown.
     */
    private String getWaitingTime(ModelRouteInfo routeInfo, int index) {
        String hour = null;
        if (routeInfo == null || routeInfo.getWaitingTime() == null) {
            return null;
        }
        String waitingtime = routeInfo.getWaitingTime().get(index);
        waitingtime = CCUtility.addLeadingZeroIfNeededTime(waitingtime);
        if (waitingtime == null ) {
            return null;
        }
        try {
            String res = waitingtime.substring(0, 2);
            res = res + " HRS ";
            res = res + waitingtime.substring(3, 5);
            hour = res + " MINS";
        } catch (Exception e) {
            // Do nothing
        }
        return hour;
    }


    /**
     * INVISIBLE keeps the hidden view's space, so the row layout does not shift.
     */
    private void hideView(View root, int viewToHide){
        ((View) root.findViewById(viewToHide)).setVisibility( View.INVISIBLE);
    }


    private String getDateToDisplay(String date, Integer arrivedays) {
        DateTime dt = DateTime.today(TimeZone.getDefault());
        dt = dt.plusDays(arrivedays);
        String m = String.valueOf(dt.getMonth());
        if( m.length()<2)
            m ="0"+m;
        String d = String.valueOf(dt.getMonth());
        if(d.length()<2)
            d= "0"+d;
        String dtDisplay = m+"/"+d;
        return dtDisplay;
    }

    /**
     * Keeps only the text before the first comma, so "Paris, France" becomes "Paris". With no
     * comma, indexOf gives -1, substring throws, and the whole string is returned; null also comes
     * back unchanged.
     */
    private String truncate(String place) {
        try{
            place = place.substring(0, place.indexOf(','));
        } catch (Exception e){
            // Do nothing
        }
        return place;
    }

    private String getSourceName(ModelRoute route){
        // When a leg has no source name, the truncated source id is used instead;
        // getDestinationName does the same for destinations.
        String sourceName = route.getSourceName();
        if( sourceName == null )
            sourceName = truncate(route.getSourceId());
        return sourceName;

    }

    private String getDestinationName(ModelRoute route){
        String destName = route.getDestinationName();
        if(destName == null)
            destName = truncate(route.getDestinationId());
        return destName;

    }

    /**
     * Types 'A', 'C', 'T', 'B' and 'F' get their own icon; any other letter falls back to the
     * walking icon.
     */
    private void setImage(View root, int ivId, char transportType) {
        int ivImage;
        switch (transportType) {
            case 'A':
                ivImage = R.drawable.airplane_smallest;
                break;
            case 'C':
                ivImage = R.drawable.car_smallest;
                break;
            case 'T':
                ivImage = R.drawable.train_smallest;
                break;
            case 'B':
                ivImage = R.drawable.bus_smallest;
                break;
            case 'F':
                ivImage = R.drawable.ferry_smallest;
                break;
            default:
                ivImage = R.drawable.walk_smallest;
                break;
        }
        ((ImageView) root.findViewById(ivId)).setImageResource(ivImage);
    }

    private void setText(View vg, int tviewId, String text){
        // Both null and the literal text "null" in any letter case are shown as an empty string.
        if(text == null || text.equalsIgnoreCase("null"))
            text = "";
        ((TextView) vg.findViewById(tviewId)).setText(text);
    }

    private void setText(View vg, int tviewId, Integer text){
        // String.valueOf of a null Integer gives "null", which the String overload then shows as
        // empty.
        setText(vg, tviewId, String.valueOf(text));
    }

    @Override
    public void onClick(View view) {
        // Close asks the parent map fragment to hide via hideShowVP(false). The top bar passes
        // itself to the parent's toggleTransportType.
        switch (view.getId()) {

            case R.id.ivClose:
                mainMapFragment.hideShowVP(false);
                break;

            case R.id.rlTop:
                mainMapFragment.toggleTransportType(true, rlTop);
                break;
        }
    }

    public int getTotalContents() {
        return totalContents;
    }

    public void setTotalContents(int totalContents) {
        this.totalContents = totalContents;
    }
}
