/*
 * Shows a map of a trip between the explore source and destination taken from CCHomeActivity, with
 * one marker pair for the onwards leg and one for the return leg, and slides up a pager of
 * transport details when a transport icon is tapped. onCreateView fetches the map and, if it
 * loaded, initUI draws the overlay and legs. onGlobalLayout then fits the camera to every marker
 * once. onMarkerClick reads the shared markers list by index parity to choose a leg. It fills
 * listTransportFragments from that leg's routes, and onPageSelected resizes the pager and sliding
 * panel to the chosen page's measured views.
 */
package com.pelredor.tripigator.gettingheremap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.MapUtil;
import com.pelredor.tripigator.view.slideup.SlidingUpPanelLayout;
import com.pelredor.tripigator.utility.CCConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CCExploreMap extends Fragment implements GoogleMap.OnMarkerClickListener,
        View.OnClickListener, ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Host activity; it supplies route lists, the explore coordinates and the travel date, and
     * opens the itinerary screen.
     */
    private CCHomeActivity home;
    private ViewGroup rootView;
    /**
     * Number of routes in the selected leg; markerClickTransportGettingHere and
     * populateTransportFragments both overwrite it with currentTransport.size().
     */
    private int NUM_PAGES = 0;
    /**
     * Pager index kept in step by onPageSelected; the panel listeners use it to find the fragment
     * whose arrow they rotate.
     */
    private int currentSelectedPage;
    private GoogleMap mMap;
    /**
     * Markers in the order drawLine adds them; onMarkerClick relies on this order, reading even
     * positions as endpoint dots and odd positions as transport icons.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Onwards and return route lists from the activity; currentTransport points at whichever leg
     * was last tapped.
     */
    private List<ModelRouteInfo> routeInfoListOnwards, routeInfoListReturn,
            currentTransport;
    /**
     * Prebuilt page fragments that ScreenSlidePagerAdapter returns as they are; cleared and
     * rebuilt on every transport icon tap.
     */
    private ArrayList<CCMapTransportExplore> listTransportFragments = new ArrayList<>();

    /**
     * Travel date as day-month-year without zero padding, passed to each CCMapTransportExplore
     * page.
     */
    private String currentDate;
    private SlidingUpPanelLayout mLayout;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private BitmapDescriptor whilteIcon;
    private BitmapDescriptor orangeIcon;

    private Point size;
    /**
     * True until onGlobalLayout has fitted the camera to the markers; onCreateView sets it again
     * so each new view is zoomed once.
     */
    private boolean firstTime = true;

    private Marker selectedMarker;
    private int currentTransportIndex;
    /**
     * Pattern used by diffInDays; it has the same day-month-year field order that currentDate is
     * built with.
     */
    protected final String DATE_FORMAT = "dd-MM-yyyy";
    /**
     * Survives view recreation because onCreateView does not reset it, so initUI can replay the
     * last tap.
     */
    private Marker lastSelectedMarker = null;
    public static final String TITLE = "TITLE";
    public static final String IS_FROM_EXPLORE = "IS_FROM_EXPLORE";
    private boolean isFromExplore = false;
    /**
     * Used by onPageSelected to measure the page on a later pass, after the forced layout has run.
     */
    private Handler h = new Handler();
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by CCHomeActivity; a different activity
        // fails here with ClassCastException.
        home = (CCHomeActivity) getActivity();
        if (getArguments() != null) {
            // Missing arguments leave title null and isFromExplore false; initVariables turns a
            // null or blank title into an empty one.
            title = getArguments().getString(TITLE, "");
            isFromExplore = getArguments().getBoolean(IS_FROM_EXPLORE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.map_layout, container, false);
        // The fragment instance can outlive its view, so map, markers and page lists are reset
        // here and a recreated view starts without objects from the earlier map.
        mMap = null;
        firstTime = true;
        markers = new ArrayList<Marker>();
        currentTransport = new ArrayList<>();
        listTransportFragments = new ArrayList<>();
        setUpMapIfNeeded();
        // Without a map nothing is drawn and no listeners are attached, so the pager, panel and
        // buttons stay inert.
        if (mMap != null) {
            initUI();
        }
        calculateScreenDimension();
        CCUtility.sendGAScreen(getActivity(), "Map");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The map is a child fragment; it is removed explicitly, and commitAllowingStateLoss
            // lets the removal go through even when the state has already been saved.
            android.support.v4.app.Fragment fragment = (getChildFragmentManager()
                    .findFragmentById(R.id.map));
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            CCUtility.CCDisplayLogError("Unable to destroyView: CCMapDestinationMarker");
        }
    }

    /**
     * <p>
     * Method to check whether google maps is successfully initialized or not.
     * </p>
     */
    private void setUpMapIfNeeded() {
        // getMap can return null while the services are unavailable, and the cast or the call
        // throws if R.id.map holds no SupportMapFragment; both cases end in the same toast and
        // leave mMap null.
        try {
            if (mMap == null) {
                mMap = ((SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map)).getMap();

                if (mMap != null) {
                    mMap.setOnMarkerClickListener(this);
                } else {
                    CCUtility.DisplayToastMessage(getActivity(),
                            R.string.unable_to_load_map);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            CCUtility.DisplayToastMessage(getActivity(),
                    R.string.unable_to_load_map);
        }
    }

    /**
     * Draw the type of transport.
     */
    private void initUI() {
        // Only fetches the map when mMap is still null, so when called from onCreateView this just
        // confirms it is set.
        setUpMapIfNeeded();
        initVariables();
        drawOverlay();
        drawLines();
        // Replays the last tap so the highlight and the pager are rebuilt after the view is
        // recreated.
        if (lastSelectedMarker != null) {
            onMarkerClick(lastSelectedMarker);
        }
    }

    /**
     * Get the real screen dimension of the device.
     */
    private void calculateScreenDimension() {
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        size = new Point();
        display.getSize(size);
    }

    /**
     * draw a transparent overly on the map
     */
    private void drawOverlay() {
        if (mMap != null) {
            // A fixed rectangle filled with a translucent black, drawn before the legs so the
            // routes show on top of a darkened map.
            mMap.addPolygon(new PolygonOptions()
                    .add(new LatLng(67.472555, -24.760910),
                            new LatLng(-50.293286, -24.760910),
                            new LatLng(-50.293286, 153.832829),
                            new LatLng(67.472555, 153.832829))
                    .strokeWidth(0)
                    .fillColor(Color.parseColor("#77000000")));
        }
    }

    /**
     * get the route information and other componenet which will requrie for creation of map view.
     */
    private void initVariables() {
        // Read again on each view creation, so a change of route lists in the activity shows up
        // the next time the map is opened.
        routeInfoListOnwards = home.getMapRouteInfoList();
        routeInfoListReturn = home.getMapRouteInfoListReturn();
        mPager = (ViewPager) rootView.findViewById(R.id.pagerMap);
        whilteIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer);
        orangeIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.map_pointer_orange);
        // Registered once per view; onGlobalLayout is the point where the map has a size, which
        // the bounds-based camera update needs.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        rootView.findViewById(R.id.rl_topbar_back_button_container)
                .setOnClickListener(this);
        if (title == null || title.trim().length() < 1) {
            title = "";
        }
        ((TextView) rootView.findViewById(R.id.tv_topbar_title))
                .setText(title);
        View itenery = rootView.findViewById(R.id.ivTitleActivityAddedButton);
        // When opened from explore, the itinerary button is hidden but keeps its space and gets no
        // click listener.
        if (isFromExplore) {
            itenery.setVisibility(View.INVISIBLE);
        } else {
            itenery.setOnClickListener(this);
        }
        rootView.findViewById(R.id.ivTitleMenuButton).setOnClickListener(
                this);
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                // Keeps the selected page's arrow pointing up when expanded and down when
                // collapsed, however the panel was moved.
                setRoationIfExpaned(mLayout, mPagerAdapter.getItem(currentSelectedPage));
            }

            @Override
            public void onPanelCollapsed(View panel) {
                setRoationIfExpaned(mLayout, mPagerAdapter.getItem(currentSelectedPage));
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });
    }

    /**
     * draw the mult=point route information on the map.
     */
    private void drawLines() {
        // Only the first route of each list is drawn; the other routes appear as pager pages once
        // a transport icon is tapped.
        LatLng src = home.getExploreSrcLatLng();
        LatLng dest = home.getExploreDestLatLng();
        if (routeInfoListOnwards != null && routeInfoListOnwards.size() > 0) {
            // The onwards leg is drawn straight from source to destination, and the return leg
            // runs from destination back to source through MapUtil.drawCurveLine.
            drawLine(src, dest, routeInfoListOnwards.get(0), false);
        }
        if (routeInfoListReturn != null && routeInfoListReturn.size() > 0) {
            drawLine(dest, src, routeInfoListReturn.get(0), true);
        }
    }

    /**
     * @param from        from point
     * @param to          to point
     * @param drawCurve   curve or block drawing
     */
    private void drawLine(LatLng from, LatLng to,
                          ModelRouteInfo modelRouteInfo, boolean drawCurve) {
        // Each call adds a white dot at the start point first and the transport icon second; this
        // order gives onMarkerClick its even/odd layout, with markers 0 and 1 for onwards and 2
        // and 3 for return.
        if (mMap != null) {
            LatLng currentLatLng = from;// select the current LatLang
            MarkerOptions markerOption = new MarkerOptions().position(
                    currentLatLng).icon(whilteIcon).anchor(0.3f, .8f);
            MapUtil.addMarker(mMap, markers, markerOption);
            LatLng nextLatLon = to;// select the Next Point
            LatLng middleLatLon = MapUtil.getCenterPoint(currentLatLng,
                    nextLatLon);
            // Letters, one per commute type, from the route string; only the first two are used
            // for the icon.
            char[] commuteType = CCUtility
                    .getCommuteTypes(modelRouteInfo.getRoute());
            // Angle from the midpoint toward the end point, used by getMarkerIconProperty to turn
            // an airplane icon along the line.
            double angle = MapUtil.GetAngleOfLineBetweenTwoPoints(middleLatLon,
                    nextLatLon);
            MarkerOptions markerOptionCenter = getMarkerIconProperty(
                    commuteType, angle, middleLatLon);
            if (drawCurve) {
                MapUtil.drawCurveLine(mMap, currentLatLng, nextLatLon,
                        markers, markerOptionCenter);
            } else {
                // The straight case draws two segments that both meet the icon's midpoint, so the
                // icon sits where they join.
                MapUtil.addMarker(mMap, markers, markerOptionCenter);
                MapUtil.addLine(mMap, currentLatLng, middleLatLon);
                MapUtil.addLine(mMap, nextLatLon, middleLatLon);
            }
        }
    }

    /**
     * <p>
     * Get the marker properties for the mupltipoint routes.
     * </p>
     *
     * @param commuteType commute type.
     * @param angle       angle of line between two points.
     * @param latLng      latitude and longitude.
     * @return MarkerOptions  modified MarkerOptions instance.
     */
    protected MarkerOptions getMarkerIconProperty(char[] commuteType, double angle, LatLng latLng) {
        // Only an airplane ('A') is flat and rotated by the line angle; every other type stays
        // upright with rotation 0.
        MarkerOptions mo = new MarkerOptions().position(latLng);
        mo.flat(false);
        double rotate = 0;
        int commuteResBig = getCommuteResourceBig(commuteType[0], false);
        Bitmap bitMapBig = BitmapFactory.decodeResource(getResources(),
                commuteResBig);
        if (commuteType[0] == 'A') {
            mo.flat(true);
            rotate = angle;// rotate IF AIRPLANE.
        }
        // The title stores the one or two type letters so getBitmapFromMarkerTitle can rebuild the
        // icon on later taps. For types {'B','T'} the title is "BT" and the icon is a big bus
        // combined with a small train; a space in position 1 means a single big icon.
        String title = commuteType[0] + "";
        Bitmap finalBitmap;
        // The length check guards the second index, so a one-letter commute array yields a single
        // big icon.
        if (commuteType.length > 1 && commuteType[1] != ' ') {
            title += commuteType[1] + "";
            int commuteResSmall = getCommuteResourceSmall(
                    commuteType[1], false);
            Bitmap bitMapSmall = BitmapFactory.decodeResource(getResources(),
                    commuteResSmall);
            finalBitmap = CCUtility.combineBitmap(bitMapBig, bitMapSmall);
        } else {
            finalBitmap = bitMapBig;
        }
        mo.title(title);
        mo.icon(BitmapDescriptorFactory.fromBitmap(finalBitmap));
        // Centered on the midpoint so a rotated airplane turns around its own center.
        mo.anchor(0.5f, 0.5f);
        mo.rotation((float) rotate);
        return mo;
    }

    /**
     * get the actual bimap resource.
     *
     * @param commuteType the type of commute.
     * @param isSelected  selection case or normal case.
     * @return int        actual bitmap resource.
     */
    private int getCommuteResourceBig(char commuteType, boolean isSelected) {
        int commuteResBig;
        // Any letter other than C, B, T, F or A, including a space, falls to the walk image.
        switch (commuteType) {
            case 'C':// car
                commuteResBig = isSelected ? R.drawable.big_car_selected
                        : R.drawable.big_car_plain;
                break;
            case 'B':
                commuteResBig = isSelected ? R.drawable.big_bus_selected
                        : R.drawable.big_bus_plain;
                break;
            case 'T':
                commuteResBig = isSelected ? R.drawable.big_train_selected
                        : R.drawable.big_train_plain;

                break;
            case 'F':
                commuteResBig = isSelected ? R.drawable.big_ferry_selected
                        : R.drawable.big_ferry_plain;

                break;
            case 'A':
                commuteResBig = isSelected ? R.drawable.big_airplane_selected
                        : R.drawable.big_airplane_plain;

                break;

            default:
                commuteResBig = isSelected ? R.drawable.big_walk_selected
                        : R.drawable.big_walk_plain;
                break;
        }
        return commuteResBig;
    }

    /**
     * get the actual bitmap resource.
     *
     * @param commuteType the type of commute.
     * @param isSelected  is selected.
     * @return int        the bitmap resource.
     */
    private int getCommuteResourceSmall(char commuteType, boolean isSelected) {
        int commuteResSmall;
        // Same letter mapping as getCommuteResourceBig, with the small images used as the overlay
        // for a second type.
        switch (commuteType) {
            case 'C':// car
                commuteResSmall = isSelected ? R.drawable.small_car_selected
                        : R.drawable.small_car_plain;

                break;
            case 'B':
                commuteResSmall = isSelected ? R.drawable.small_bus_selected
                        : R.drawable.small_bus_plain;

                break;
            case 'T':
                commuteResSmall = isSelected ? R.drawable.small_train_selected
                        : R.drawable.small_train_plain;

                break;
            case 'F':
                commuteResSmall = isSelected ? R.drawable.small_ferry_selected
                        : R.drawable.small_ferry_plain;

                break;
            case 'A':
                commuteResSmall = isSelected ? R.drawable.small_airplane_selected
                        : R.drawable.small_airplane_plain;

                break;

            default:
                commuteResSmall = isSelected ? R.drawable.small_walk_selected
                        : R.drawable.small_walk_plain;
                break;
        }
        return commuteResSmall;
    }

    /**
     * get the marker click and handle the action.
     *
     * @param m           the marker.
     * @return boolean true if this method consumes the event, otherwise false.
     */
    @Override
    public boolean onMarkerClick(Marker m) {
        try {
            // Collapses and hides the panel and resets to page 0 before the loop, so a dot tap
            // leaves it hidden and an icon tap reopens it from its first page.
            mLayout.collapsePanel();
            hideShowVP(false);
            currentSelectedPage = 0;
            lastSelectedMarker = m;
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                // Even positions are the endpoint dots. The tapped one turns orange, the rest go
                // white, and the pager is hidden.
                if (i % 2 == 0) {// this is center dot icon
                    if (MapUtil.isEqual(m, marker)) {
                        Log.e("tag", "Marker click");
                        marker.setIcon(orangeIcon);
                        mPager.setVisibility(View.INVISIBLE);
                    } else {
                        marker.setIcon(whilteIcon);
                    }
                } else {// this is the icon maker
                    // Odd positions are transport icons. A tapped icon at i=3 gives
                    // currentTransportIndex 1, the return leg, and opens the pager; untapped icons
                    // get the plain image rebuilt from their title.
                    if (MapUtil.isEqual(m, marker)) {
                        Log.e("tag", "icon clcik");
                        currentTransportIndex = i / 2;
                        selectedMarker = marker;
                        markerClickTransportGettingHere(i, marker);

                    } else {
                        BitmapDescriptor icons = getBitmapFromMarkerTitle(
                                marker.getTitle(), false);
                        marker.setIcon(icons);
                        Log.e("tag", "no where");
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returning true consumes the tap, so the map does not run its default marker handling of
        // moving the camera and opening an info window.
        return true;
    }

    /**
     * create bitmaps for marker.
     *
     * @param markerTitle marker title.
     * @param isSelected  selected or normal case.
     * @return BitmapDescriptor instance of bitmap.
     */
    private BitmapDescriptor getBitmapFromMarkerTitle(String markerTitle,
                                                      boolean isSelected) {
        // The title carries the type letters set in getMarkerIconProperty, which lets the selected
        // and plain images be rebuilt without keeping the route.
        int resBig = getCommuteResourceBig(markerTitle.charAt(0), isSelected);
        Bitmap big = BitmapFactory.decodeResource(getResources(), resBig);
        if (markerTitle.length() > 1 && markerTitle.charAt(1) != ' ') {
            int resSmall = getCommuteResourceSmall(markerTitle.charAt(1),
                    isSelected);
            Bitmap small = BitmapFactory.decodeResource(getResources(),
                    resSmall);
            big = CCUtility.combineBitmap(big, small);
        }
        return BitmapDescriptorFactory.fromBitmap(big);
    }

    /**
     * get the information related to a transport getting here.
     *
     * @param i       the current index
     * @param marker  marker associated with tranport getting there.
     */
    private void markerClickTransportGettingHere(int i, Marker marker) {
        Date d = new Date();
        d.setTime(System.currentTimeMillis());
        // The value the activity supplies replaces the current time set just above, so the pages
        // get the chosen travel date.
        d = ((CCHomeActivity) getActivity()).getDate();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(d.getTime());
        // Calendar months count from 0, so 1 is added; with no zero padding, day 5 of month index
        // 2 gives "5-3-" followed by the year.
        currentDate = (String.valueOf(cal.get(Calendar.DATE))) + "-"
                + (String.valueOf(cal.get(Calendar.MONTH) + 1)) + "-"
                + (String.valueOf(cal.get(Calendar.YEAR)));
        // The icon index decides the leg: i=1 gives 1/2 = 0 and the onwards list, and i=3 gives 1
        // and the return list.
        if ((i) / 2 == 0) {
            currentTransport = routeInfoListOnwards;
        } else {
            currentTransport = routeInfoListReturn;
        }
        NUM_PAGES = currentTransport.size();
        if (NUM_PAGES == 0) {
            Toast.makeText(getActivity(), "No Transport Type",
                    Toast.LENGTH_SHORT).show();
        }
        setUpPager();
        mPager.setVisibility(View.VISIBLE);
        // Applied after the loop in onMarkerClick has already handled this marker, so it replaces
        // the plain image with the selected one.
        BitmapDescriptor icons = getBitmapFromMarkerTitle(
                selectedMarker.getTitle(), true);
        selectedMarker.setIcon(icons);
    }

    public void setUpPager() {
        populateTransportFragments();
        mPager.setOnPageChangeListener(this);
        // A new adapter on each tap, together with POSITION_NONE, makes the pager drop pages from
        // the previously tapped leg.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(currentSelectedPage);
        // setCurrentItem does not report a page selection when the pager already shows that page,
        // so page 0 is reported directly to size the panel.
        if (currentSelectedPage == 0) {
            onPageSelected(0);
        }
    }

    /**
     * populate the transport.
     */
    private void populateTransportFragments() {
        // Clearing in place keeps the list object the adapter reads; an empty or null leg leaves
        // it empty and the panel hidden.
        if (listTransportFragments != null) {
            listTransportFragments.clear();
        }
        if (currentTransport != null && currentTransport.size() >= 1) {
            NUM_PAGES = currentTransport.size();
            CCMapTransportExplore f;
            for (int i = 0; i < NUM_PAGES; i++) {
                f = CCMapTransportExplore.create(currentTransport.get(i),
                        currentDate, true);
                listTransportFragments.add(f);
            }
            // The panel is only shown once there is at least one page.
            hideShowVP(true);
        }
    }

    /**
     * date difference between two cases.
     *
     * @param strEnd   end date.
     * @param strStart start date.
     * @return long date difference in days.
     */

    protected long diffInDays(String strEnd, String strStart) {
        long diffDays = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Date dStart, dEnd;
        try {
            dEnd = sdf.parse(strEnd);
            dStart = sdf.parse(strStart);
            // Order of arguments does not matter because of abs. Two strings three days apart give
            // 3, and integer division drops a partial day; a parse failure returns 0.
            long diff = Math.abs(dEnd.getTime() - dStart.getTime());
            diffDays = diff / CCConstants.ONE_DAY;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffDays;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_topbar_back_button_container:
            case R.id.ivTitleMenuButton:
                // Back and menu buttons both leave this screen by popping the activity's back
                // stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.ivTitleActivityAddedButton:
                CCUtility.sendGA(getActivity(), "Map",
                        "Trip_Summary", "trip_summary_selected", null,
                        null);
                ((CCHomeActivity) getActivity()).addTripItenaryFragment(title);
                break;
            default:
                break;
        }

    }

    public void toggleTransportType(boolean shouldShow, View v) {
        if (shouldShow) {
            // Only acts when shouldShow is true. The arrow view is turned 180 when expanded and 0
            // when collapsed, which matches setRoationIfExpaned.
            if (mLayout.isPanelExpanded()) {
                mLayout.collapsePanel();
                v.setRotation(0);
            } else {
                mLayout.expandPanel();
                v.setRotation(180);
            }
        }
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
         * (int)
         */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#
     * onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
     * (int)
     */
    @Override
    public void onPageSelected(int pos) {
        currentSelectedPage = pos;
        // Selection needs a prebuilt fragment at pos; listTransportFragments and the adapter count
        // come from the same list.
        final CCMapTransportExplore item = listTransportFragments.get(pos);
        mPager.setVisibility(View.INVISIBLE);
        // The pager is hidden and given a tall fixed height so the page can lay out its full
        // content. The delayed runnable then reads the measured heights from that pass.
        mPager.getLayoutParams().height = 1000;
        mPager.requestLayout();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pager is shrunk to the page's top root height, so the pager wraps the
                // details instead of keeping the temporary height.
                mPager.getLayoutParams().height = item.getView()
                        .findViewById(R.id.rlTransportTopRoot).getMeasuredHeight();
                mPager.requestLayout();
                // From API 21 the pager is shown at once; older versions fade it in, and the
                // animation listener makes it visible when the fade starts.
                if (Build.VERSION.SDK_INT >= 21) {
                    mPager.setVisibility(View.VISIBLE);
                } else {
                    Animation ani = animationTry(true);
                    mPager.setAnimation(ani);
                }
                LinearLayout rootLinearLayout = (LinearLayout) item
                        .getView().findViewById(R.id.llTravelDetailRoot);
                // Collapsed height is the pager height less the detail list, plus its first row
                // only. For a 600 px pager, a 400 px list and an 80 px first row, the panel peeks
                // at 280 px.
                int closedPanelHeight = mPager.getLayoutParams().height
                        - rootLinearLayout.getMeasuredHeight()
                        + rootLinearLayout.getChildAt(0).getMeasuredHeight();
                mLayout.setPanelHeight(closedPanelHeight);
                setRoationIfExpaned(mLayout, item);
            }
        }, 1);
    }


    /**
     * Does nothing when the fragment has no view yet or no rlTop, as can happen before the page is
     * created.
     */
    private void setRoationIfExpaned(SlidingUpPanelLayout mLayout, Fragment item) {
        if (item != null && item.getView() != null) {
            View v = item.getView().findViewById(R.id.rlTop);
            if (v != null) {
                if (mLayout.isPanelExpanded()) {
                    v.setRotation(180);
                } else {
                    v.setRotation(0);
                }
            }
        }
    }


    /**
     * Store viewpager fragment.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Uses the child fragment manager so the pages are nested in this fragment and are removed
         * with it.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in populateTransportFragments rather than a new one, so
            // the page shows the route and date it was created with.
            return listTransportFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and recreate it when the
            // adapter is refreshed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return listTransportFragments == null ? 0 : listTransportFragments
                    .size();
        }
    }

    /**
     * Zoom to marker points.
     */
    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass, and this flag limits the zoom to the first
        // pass that has markers. With no markers it returns early and leaves the flag set, so a
        // later pass tries again.
        if (firstTime) {
            if (mMap != null) {
                if (markers == null || markers.size() < 1) {
                    return;
                }
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();
                // Pixel margin so the outer markers are not drawn on the map's edge.
                int padding = 50; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                        padding);
                // The camera first jumps to the bounds, then the same update is run animated.
                mMap.moveCamera(cu);
                mMap.animateCamera(cu);
                firstTime = false;
            }
        }
    }

    /**
     * Set the animation listener.
     * @param makeVisible true if make visible flag is there.
     * @return Animation instance of Animation.
     */
    private Animation animationTry(final boolean makeVisible) {
        // makeVisible picks fade in or fade out. With fade in the pager is made visible as the
        // animation starts; with fade out it is hidden when the animation ends.
        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                makeVisible ? R.anim.fade_in : R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!makeVisible) {
                    mPager.setVisibility(View.INVISIBLE);
                }
            }

        });
        return anim;
    }

    /**
     * Hide show the layout.
     *
     * @param shouldShow true if should show
     */
    public void hideShowVP(boolean shouldShow) {
        // INVISIBLE rather than GONE keeps the sliding layout's space, so hiding it does not
        // change the layout of the screen.
        if (shouldShow) {
            mLayout.setVisibility(View.VISIBLE);
        } else {
            mLayout.setVisibility(View.INVISIBLE);
        }
    }
}
