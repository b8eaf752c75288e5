/*
 * Shows a trip plan on a Google map and lets the user inspect each stop and each leg between stops
 * in swipeable card pagers. When the view is built, every trip becomes a location marker and every
 * leg a route marker. Those markers land in one list that onMarkerClick splits by even and odd
 * index. A location click fills the activity pager from that stop's activities. A route click
 * fills the transport pager inside a sliding panel, either from the saved route or from routes
 * fetched by a network call whose reply arrives in onAPIResponse. Selection state, page counts and
 * the chosen pager type live in fields shared by the click, pager and network callbacks, so each
 * path sets them before calling setUpPager.
 */
package com.pelredor.tripigator.map;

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
import android.support.v4.view.PagerAdapter;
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
import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentBase;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.RouteTrip;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.MapUtil;
import com.pelredor.tripigator.view.CustomViewPager;
import com.pelredor.tripigator.view.slideup.SlidingUpPanelLayout;
import com.pelredor.tripigator.utility.CCConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own listener for marker clicks, view clicks, network replies, page changes of both
 * pagers and the first global layout pass, so all of those paths share the fields below.
 */
public class CCMapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, View.OnClickListener, APIObserver, ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Fetched from the nested SupportMapFragment by setUpMapIfNeeded; it stays null when the map
     * cannot be loaded, and every drawing and UI step checks for that.
     */
    private GoogleMap mMap;

    private CCApplication application = null;

    /**
     * When true, a route marker click asks the server for routes (getRoutToTrip) instead of
     * showing the saved route of the trip.
     */
    private boolean isGettingHere = false;

    /**
     * Lets onGlobalLayout fit the camera to the markers only once per created view; onCreateView
     * sets it back to true.
     */
    private boolean firstTime = true;
    /**
     * Used only when there are exactly three trips: the first leg is drawn straight and later legs
     * are drawn as curves.
     */
    private boolean firstLine = true;
    /**
     * Unlike firstTime and firstLine, this is never reset in onCreateView, so the automatic route
     * click in getting-here mode happens once per fragment instance, not on each view recreation.
     */
    private boolean reallyFirstTime = true;

    private SlidingUpPanelLayout mLayout;

    /**
     * Index of the visible page in whichever pager is active; onMarkerClick resets it to 0 and
     * onPageSelected keeps it current.
     */
    private int currentSelectedPage;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private ViewPager mPager;

    private CustomViewPager mPagerActivities;
    private ScreenSlidePagerAdapterActivities mPagerAdapterActivities;

    /**
     * Trips of the customized plan held by CCHomeActivity, loaded in initVariables; trip k owns
     * location marker 2k and, except for the last trip, route marker 2k+1.
     */
    private List<ModelTrip> trips;

    private ArrayList<CCMapTransportFragment> listTransportFragments;
    /**
     * Filled while drawing and expected to alternate: a location marker at each even index and a
     * route marker at each odd index, as onMarkerClick and changeMarkerIcon assume.
     */
    private ArrayList<Marker> markers;
    private BitmapDescriptor whilteIcon;
    private BitmapDescriptor orangeIcon;
    /**
     * Index of the trip a selected leg starts from, taken as marker index / 2; for example route
     * marker 3 gives 1, the leg from trip 1 to trip 2.
     */
    private int currentTransportIndex;
    /**
     * Index of the trip whose location marker was clicked, such as location marker 4 giving trip
     * 2.
     */
    private int currentActivitiyIndex;
    /**
     * Routes shown in the transport pager: either the one saved route of the leg or the routes
     * from the last server reply, with the saved route moved to the front by
     * populateTransportFragments.
     */
    private ArrayList<ModelRouteInfo> currentTransport;

    private String title;

    private ArrayList<CCMapActivityFragment> listActivityFragments;

    /**
     * Activities of the selected trip
     */
    private List<ActivityModel> currentActivities;

    /**
     * Kept so initUI can click it again when the view is recreated, restoring the pager for the
     * same marker.
     */
    private Marker lastMarkerClicked = null;

    /**
     * The number of pages shown in the current pager.
     */
    private int NUM_PAGES = 0;

    /**
     * Route marker whose icon is highlighted when a server reply arrives and whose icon, title and
     * rotation changeMarkerIcon updates.
     */
    private Marker selectedMarker;

    public static String ROUTE_COST = "ROUTE_COST";

    // UI
    private ViewGroup rootView;

    // depart date of the selected transport
    private String currentDate;

    // route info from selected source to destination
    private RouteTrip routeInfo;

    /**
     * Default departure window sent with each route request; both strings must be non-empty for
     * the depart_time_start and depart_time_end parameters to be added.
     */
    private String travelTimeStart = "00:00";
    private String travelTimeEnd = "24:00";
    /**
     * Parsed from the plan request parameters by updateTravellersCount; a count of 0 leaves its
     * parameter out of the route request.
     */
    private int adults = 0;
    private int children = 0;

    /**
     * Route cost last applied to the trip total, so that a transport page reporting a new cost can
     * update the total by the difference and then become the new baseline.
     */
    private Integer oldRouteCost = 0;

    /* Types of fragments that can be added
     *   eg: 1. Travel mode details for a route
     *       2. Activities for a city
     */
    private static enum FragmentType {
        ACTIVITY, TRAVEL
    }

    // variable to store the screen dimensions
    private Point size;
    /**
     * Height of the top part of the current transport page, captured in onClick before another
     * fragment is opened; onPageSelected falls back on it when the page fragment has no view yet.
     */
    private int lastTransportTopRootHeight;
	/**
	 * Collapsed panel height saved at the same moment, for the same fallback in onPageSelected.
	 */
	private int lastClosedPanelHeight;
    /**
     * Selects which pager setUpPager fills and whether onPageSelected resizes the panel; it stays
     * null until a marker has been clicked.
     */
    FragmentType ft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies online checks and the progress dialog used by the route
        // request.
        application = (CCApplication) getActivity().getApplication();
        if (getArguments() != null) {
            setGettingHere(getArguments().getBoolean("IS_GETTING_HERE"));
            title = getArguments().getString("TITLE");
        }
        // Starts from the cost the activity already holds, so the price deltas stay consistent
        // across recreated fragments.
        oldRouteCost =((CCHomeActivity)getActivity()).getOldRouteCost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.map_layout, container, false);

        // Cleared so setUpMapIfNeeded takes the map from the newly inflated child map fragment
        // rather than keeping one from a destroyed view.
        mMap = null;

        firstTime = true;
        firstLine = true;
        // Lists are rebuilt for each view because markers and pager fragments from an earlier view
        // no longer belong to the new map.
        markers = new ArrayList<Marker>();
        currentTransport = new ArrayList<ModelRouteInfo>();
        listTransportFragments = new ArrayList<CCMapTransportFragment>();
        listActivityFragments = new ArrayList<CCMapActivityFragment>();

        // initUI calls this again, but calling it here lets clear() and initUI run only when a map
        // exists; if none does, the layout is returned without markers or pagers.
        setUpMapIfNeeded();

        // perform following if map is not null
        if (mMap != null) {

            // Removes markers, lines and the overlay that may remain on a reused map before
            // drawing them again.
            mMap.clear();

            try {
                initUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stores the display size in pixels in the size field.
        calculateScreenDimension();

        // GA screen tracking
        CCUtility.sendGAScreen(getActivity(), "Map");

        return rootView;
    }

    /**
     * Fills size with the default display's width and height through Display.getSize.
     */
    private void calculateScreenDimension() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);        
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {

    	try {
    		// Removes the nested map fragment from the child fragment manager;
    		// commitAllowingStateLoss lets the removal go through even after the state has been
    		// saved, and any exception is only logged.
    		super.onDestroyView();
    		Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.map));
    		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    		ft.remove(fragment);
    		ft.commitAllowingStateLoss();              
    	} catch (Exception e) {
    		e.printStackTrace();
    		CCUtility.CCDisplayLogError("Unable to destroyView: CCMapFragment");
    	}

    }

    /**
     * ************************************************************************
     * <p/>
     * Map related functions
     * <p/>
     * *************************************************************************
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        try {
            // Only the first call after a view is created looks up the map;
            // SupportMapFragment.getMap can return null, which is reported to the user instead of
            // attaching listeners.
            if (mMap == null) {
                mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
                        .getMap();

                if (mMap!=null)
                {
                    //set on marker on click
                    mMap.setOnMarkerClickListener(this);
                }
                else
                {
                    CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
        }
    }

    /**
     * The order matters: initVariables loads trips and icons, drawLines uses them to fill markers,
     * and only then can markers be clicked by index.
     */
    private void initUI() {

        setUpMapIfNeeded();

        if (mMap == null) {
            // This means the map does not work properly
            CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
        } else {

            // Must run before drawLines because drawLine reads trips and the white icon set here.
            initVariables();

            drawOverlay();

            drawLines();

            if (isGettingHere() && reallyFirstTime) {

                // route from home to first city is being clicked
                int index = ((((CCHomeActivity) getActivity()).getTripIndex())+1)*2 - 1;
                // Route marker of the current trip leg: (tripIndex + 1) * 2 - 1, so trip index 0
                // gives marker 1 and trip index 2 gives marker 5, always an odd index and
                // therefore a route marker.
                onMarkerClick(markers.get(index));

                // set true to disable following on each recreation of view
                reallyFirstTime = false;

            } else {

                // A recreated view reopens the pager for the marker the user last selected, if
                // any.
                if (lastMarkerClicked != null) {
                    onMarkerClick(lastMarkerClicked);
                }
            }

            ((CCHomeActivity) getActivity())
                    .setNav_trip_image_view_ID(R.id.ivTitleActivityAddedButton);
        }

    }

    /**
     * Adds a borderless, semi-transparent black rectangle between fixed corner coordinates on top
     * of the map.
     */
    private void drawOverlay() {
        if (null != mMap) {
            PolygonOptions pgo = new PolygonOptions().add(
                    new LatLng(67.472555, -24.760910), new LatLng(-50.293286, -24.760910),
                    new LatLng(-50.293286, 153.832829), new LatLng(67.472555, 153.832829));

            // No border around the overlay
            pgo.strokeWidth(0);

            // Set the color of the overlay
            pgo.fillColor(Color.parseColor("#77000000"));

            // Add the polygon
            mMap.addPolygon(pgo);
        }

    }

    /**
     * Looks up the views of the current rootView and registers the layout listener, so it must run
     * on each new view before any marker click, since onMarkerClick uses mLayout and the pagers.
     */
    private void initVariables() {
        mPager = (ViewPager) rootView.findViewById(R.id.pagerMap);
        mPagerActivities = (CustomViewPager) rootView.findViewById(R.id.pagerMapActivities);
        // Passes true to setAlterMeasure of the activity pager before any adapter is attached.
        mPagerActivities.setAlterMeasure(true);
        whilteIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer);
        orangeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_orange);
        // The same list CCHomeActivity edits, so route changes made through the activity are
        // visible here.
        trips = ((CCHomeActivity) getActivity()).getTripPlanCustomized().getTrip();

        // Fitting the camera waits for the first layout pass, because a bounds camera update needs
        // the map view to have a size.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        //set on click
        rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);

        if (null != title && title.trim().length() > 0) {
            //set title
            ((TextView) rootView.findViewById(R.id.tv_topbar_title)).setText("" + title);
        }
        
        rootView.findViewById(R.id.ivTitleActivityAddedButton).setOnClickListener(this);
        rootView.findViewById(R.id.ivTitleMenuButton).setOnClickListener(this);
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);

        // Both pagers start hidden until a marker is clicked.
        hideShowVP(false);

        // Only the expand and collapse events matter: each keeps the arrow on the current
        // transport page in step with the panel state.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                // mPagerAdapter is created in setUpPager, so this relies on the panel being moved
                // only after a route marker has opened the transport pager.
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
     * Draws each trip in order; the order fixes marker indexes, because each trip adds its
     * location marker before its leg marker.
     */
    private void drawLines() {
        int SIZE = trips.size();
        // loop over all the trip location and draw markers and poly line
        for (int i = 0; i < SIZE; i++) {
            drawLine(i, SIZE);
        }

    }

    /**
     * Adds the location marker for trip i and, unless i is the last trip, a leg marker at the
     * midpoint toward trip i + 1 plus the line between them.
     */
    private void drawLine(int i, int size) {
        if (mMap != null) {
            ModelTrip trip = trips.get(i);
            LatLng currentLatLng = new LatLng(trip.getLatitude(), trip.getLongitude());

            // add marker for the current location
            String name = getDestinationName(trip);
            // Falls back from destination to start point to return point name; name + "" turns a
            // null from all three into the text null rather than a null title.
            MarkerOptions markerOption = new MarkerOptions().position(currentLatLng).title(name+"").icon(whilteIcon).anchor(0.3f, 0.8f);
            MapUtil.addMarker(mMap, markers, markerOption);

            // the last location has no line to a next one
            if (i + 1 != size) {

                // Because i + 1 is less than size here, the modulo leaves the index as i + 1.
                ModelTrip nextTrip = trips.get((i + 1) % size);
                LatLng nextLatLon = new LatLng(nextTrip.getLatitude(), nextTrip.getLongitude());
                LatLng middleLatLon = MapUtil.getCenterPoint(currentLatLng, nextLatLon);

                // The route's commute codes pick the leg icon, and the midpoint-to-next angle is
                // used only to rotate flight icons.
                char[] commuteType = CCUtility.getCommuteTypes(trip.getRouteInfo().getRoute());
                double angle = MapUtil.GetAngleOfLineBetweenTwoPoints(middleLatLon, nextLatLon);

                // Builds the leg marker options at the midpoint; the MapUtil drawing calls receive
                // it together with the markers list.
                MarkerOptions markerOptionCenter = getMarkerIconProperty(commuteType, angle, middleLatLon);

                // Draw curve if only three locations are being added
                if (size == 3) {
                    // draw a single straight line for the first case
                    if (firstLine) {
                        MapUtil.drawStraightLine(mMap, markers, markerOptionCenter, currentLatLng,
                                middleLatLon, nextLatLon);

                        // set first line to false to avoid drawing another straight line
                        firstLine = false;
                    } else {
                        // For three trips the first leg (i = 0) is straight and the second (i = 1)
                        // is curved, because firstLine is false by then.
                        MapUtil.drawCurveLine(mMap, currentLatLng, nextLatLon, markers, markerOptionCenter);
                    }
                } else {
                    MapUtil.drawStraightLine(mMap, markers, markerOptionCenter, currentLatLng,
                            middleLatLon, nextLatLon);
                }
            }
        }

    }

    /**
     * Builds a leg marker whose icon shows the first commute type, with a smaller second type
     * combined into it when present. The title records the codes, one or two characters, so
     * getBitmapFromMarkerTitle can rebuild the icon later.
     */
    protected MarkerOptions getMarkerIconProperty(char[] commuteType, double angle, LatLng latLng) {
        MarkerOptions mo = new MarkerOptions().position(latLng);
        mo.flat(false); // not flat unless it is a flight
        double rotate = 0;
        int commuteResBig, commuteResSmall;
        Bitmap bitMapBig, bitMapSmall;
        Bitmap finalBitmap;
        // set icon for first commute type
        commuteResBig = CCUtility.getCommuteResource(commuteType[0], false, false);
        bitMapBig = BitmapFactory.decodeResource(getResources(), commuteResBig);

        // perform rotation only if flight mode exists
        if (commuteType[0] == 'A') {
            // Only a leading 'A' code makes the marker flat and rotates it by the line angle;
            // every other code keeps rotation 0.
            mo.flat(true);
            rotate = angle;
        }

        // The title starts as the first code; a second code is appended only when it is not a
        // space, so a title never carries a trailing blank from here.
        String title = commuteType[0] + "";
        // set icon for second commute type

        if (commuteType.length > 1) {
            if (commuteType[1] != ' ') {
                title += "" + commuteType[1];
                commuteResSmall = CCUtility.getCommuteResource(commuteType[1], false, true);
                bitMapSmall = BitmapFactory.decodeResource(getResources(), commuteResSmall);

                // combine two bitmaps for marker
                finalBitmap = CCUtility.combineBitmap(bitMapBig, bitMapSmall);
            } else {
                finalBitmap = bitMapBig;
            }
        } else {
            finalBitmap = bitMapBig;
        }

        mo.title(title);
        mo.icon(BitmapDescriptorFactory.fromBitmap(finalBitmap));
        // A centred anchor keeps the icon on the midpoint and makes rotation turn it about its
        // centre.
        mo.anchor(0.5f, 0.5f);
        mo.rotation((float) rotate);
        return mo;
    }

    /**
     * Returns the first non-null of destination, start point and return point names, or null if
     * all three are null.
     */
    private String getDestinationName(ModelTrip trip) {
        String name = trip.getDestinationName();
        if (name == null) {
            name = trip.getStartPointName();
            if (name == null) {
                name = trip.getReturnPointName();
            }
        }
        return name;
    }

    /**
     * ************************************************************************
     * <p/>
     * Events on map interactions
     * <p/>
     * *************************************************************************
     */
    @Override
    public boolean onMarkerClick(Marker clickedMarker) {

        // Each click first closes the panel and hides both pagers, so a stale pager never stays
        // visible while the new one is prepared.
        mLayout.collapsePanel();

        hideShowVP(false);
        currentSelectedPage = 0;
        // Every marker is visited, so the clicked one is highlighted and all others return to
        // their normal icons in one pass.
        lastMarkerClicked = clickedMarker;
        for (int i = 0; i < markers.size(); i++) {

            Marker marker = markers.get(i);

            // update the icons for the marker on which user has clicked
            // split ranges into two parts odd and even to route between trip and transport to and forth
            // if even means that user has clicked the trip
            // if odd means that user has clicked the transport
            if (i % 2 == 0) {

                // if the current marker is clicked on the map
                if (MapUtil.isEqual(clickedMarker, marker)) {

                    Log.e("tag", "Marker click");

                    // highlight the selected marker
                    marker.setIcon(orangeIcon);

                    // save current Activity index
                    currentActivitiyIndex = i / 2;
                    // Activities of the stop become the page source, and NUM_PAGES, which both
                    // adapters report as their count, is set to match.
                    currentActivities = trips.get(currentActivitiyIndex).getActivities();
                    NUM_PAGES = currentActivities.size();

                    // tell the user when there are no activities
                    if (NUM_PAGES == 0) {
                        Toast.makeText(getActivity(), "No activities", Toast.LENGTH_SHORT).show();
                    }

                    // The pager type must be set before setUpPager, which reads it to choose a
                    // pager.
                    ft = FragmentType.ACTIVITY;
                    setUpPager(true);
                    mPager.setVisibility(View.VISIBLE);

                } else {
                    marker.setIcon(whilteIcon);
                }

            } else {

                // For a route marker, getting-here mode goes to the network and shows the pager
                // later in onAPIResponse; otherwise the saved route is shown at once.
                if (MapUtil.isEqual(clickedMarker, marker)) {

                    Log.e("tag", "icon clcik");
                    currentTransportIndex = i / 2;
                    selectedMarker = marker;

                    // don't check title of marker as it will be changed afterward for highlighting

                    if (isGettingHere()) {
                        markerClickTransportGettingHere(i, marker);
                    } else {
                        markerClickTransport(i, marker);
                    }

                } else {

                    // Unselected leg icons are rebuilt from their titles, since a leg icon can
                    // have one or two commute codes.
                    BitmapDescriptor icons = getBitmapFromMarkerTitle(marker.getTitle(), false);
                    marker.setIcon(icons);
                    Log.e("tag", "no where");
                }
            }

        }

        // Returning true consumes the click, so the map does not run its default marker behaviour
        // of opening an info window and moving the camera.
        return true;
    }

    /**
     * Rebuilds a leg icon from a title made of commute codes: the first character picks the main
     * image and a second non-space character adds a small one. An empty title makes charAt(0)
     * throw.
     */
    private BitmapDescriptor getBitmapFromMarkerTitle(String markerTitle, boolean selected) {
        BitmapDescriptor icons;
        int resBig, resSmall;
        Bitmap big, small;
        resBig = CCUtility.getCommuteResource(markerTitle.charAt(0), selected, false);
        big = BitmapFactory.decodeResource(getResources(), resBig);

        if (markerTitle.length() > 1 && markerTitle.charAt(1) != ' ') {
            resSmall = CCUtility.getCommuteResource(markerTitle.charAt(1), selected, true);
            small = BitmapFactory.decodeResource(getResources(), resSmall);
            big = CCUtility.combineBitmap(big, small);
        }

        icons = BitmapDescriptorFactory.fromBitmap(big);
        return icons;
    }

    /**
     * The index and marker are not used; the reply handler later finds the leg through
     * currentTransportIndex and selectedMarker.
     */
    private void markerClickTransportGettingHere(int i, Marker marker) {
        getRoutToTrip();
    }

    private void markerClickTransport(int i, Marker marker) {

        // save current transport index
        currentTransportIndex = i / 2;
        // Replaces any earlier list with the single saved route of this leg, so the pager shows
        // one page.
        currentTransport.clear();
        currentTransport.add(trips.get(currentTransportIndex).getRouteInfo());
        currentDate = trips.get(currentTransportIndex).getDepartDate();

        // Read by the adapters as their page count, so it is set before setUpPager rebuilds the
        // fragments.
        NUM_PAGES = currentTransport.size();

        if (NUM_PAGES == 0) {
            Toast.makeText(getActivity(), "No Transport Type", Toast.LENGTH_SHORT).show();
        }

        ft = FragmentType.TRAVEL;
        setUpPager(true);
        mPager.setVisibility(View.VISIBLE);

        BitmapDescriptor icons = getBitmapFromMarkerTitle(marker.getTitle(), true);
        marker.setIcon(icons);
    }

    /**
     * Shows the pager chosen by ft and rebuilds its fragments and adapter from the current lists;
     * pushAddedTofront moves the saved route to the first transport page.
     */
    public void setUpPager(boolean pushAddedTofront) {

        // Makes both the panel and the activity pager visible; the branch below then hides
        // whichever one is not used.
        hideShowVP(true);
        mPager.setOnPageChangeListener(this);
        mPagerActivities.setOnPageChangeListener(this);

        if (ft == FragmentType.TRAVEL) {
            populateTransportFragments(pushAddedTofront);
            mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
            mPager.setAdapter(mPagerAdapter);

            // A new adapter leaves the pager on item 0, so setting item 0 dispatches no selection
            // callback; onPageSelected is then called directly to size the panel for the first
            // page.
            if (NUM_PAGES > 0) {
                mPager.setCurrentItem(currentSelectedPage);
                if (currentSelectedPage == 0)
                    onPageSelected(0);
            }
            // The transport pager lives in the sliding panel, so the activity pager is hidden.
            mPagerActivities.setVisibility(View.GONE);

        } else {
            // Activities use their own pager, so the sliding panel is hidden instead.
            populateActivityFragments();
            mPagerAdapterActivities = new ScreenSlidePagerAdapterActivities(getChildFragmentManager());
            mPagerActivities.setAdapter(mPagerAdapterActivities);
            if (NUM_PAGES > 0) {
                mPagerActivities.setCurrentItem(currentSelectedPage);
                if (currentSelectedPage == 0)
                    onPageSelected(0);

            }
            mLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Creates one transport fragment for each route in currentTransport; nothing is created when
     * the list is empty or null.
     */
    private void populateTransportFragments(boolean pushAddedTofront) {

        if (listTransportFragments != null) {
            listTransportFragments.clear();
        }
        // This block needs at least one route; otherwise the fragment list stays empty while
        // NUM_PAGES keeps its earlier value.
        if (currentTransport != null && currentTransport.size() >= 1) {
            NUM_PAGES = currentTransport.size();

            // push the saved route of the trip to index zero
            if (pushAddedTofront) {
                // Set when a fetched route has the same id as the saved route, ignoring case; that
                // entry is then swapped for the saved one.
                boolean pushed = false;
                CCHomeActivity home = ((CCHomeActivity) getActivity());
                // Records the selected leg in the activity so other screens work on the same trip.
                home.setTripIndex(currentTransportIndex);

                ModelRouteInfo savedRouteInfo = home.getTripPlanCustomized().getTrip()
                        .get(currentTransportIndex).getRouteInfo();

                // push the fetched route as the first item in currentTransport
                for (ModelRouteInfo fetchedInfo : currentTransport) {
                    // Removing from the list inside the for-each is followed straight away by
                    // break, so iteration does not go on over the changed list.
                    if (savedRouteInfo.getRouteId().equalsIgnoreCase(fetchedInfo.getRouteId())) {
                        currentTransport.remove(fetchedInfo);
                        currentTransport.add(0, savedRouteInfo);
                        pushed = true;
                        break;
                    } else {
                        pushed = false;
                    }
                }

                // If no fetched route matched, the saved route is added in front, so three fetched
                // routes give four pages.
                if (!pushed) {
                    currentTransport.add(0, savedRouteInfo);
                }
                NUM_PAGES = currentTransport.size();
            }

            // Each fragment carries its route, the depart date and the mode flag, and they are
            // kept in pager order.
            for (int i = 0; i < NUM_PAGES; i++) {
                CCMapTransportFragment transportFragment = CCMapTransportFragment.create(
                        currentTransport.get(i), currentDate, isGettingHere());
                listTransportFragments.add(transportFragment);

                // When a page reports a new route cost, the trip total changes by the difference
                // from oldRouteCost, the new cost is stored in the activity and here, and a toast
                // is shown. Two changes in a row chain correctly because each one becomes the
                // baseline of the next.
                transportFragment.setViewStateChangeListener(new CCMapTransportFragment.ViewStateChangeListener() {
                    @Override
                    public void onViewStateChange(Integer newRouteCost) {

                        //Update Trip Total Price
                        CCUtility.updateTripTotalPrice(getActivity(), oldRouteCost, newRouteCost);

                        ((CCHomeActivity) getActivity()).setOldRouteCost(newRouteCost);

                        oldRouteCost = newRouteCost;

                        // Anchors the toast to the trip summary button, using its on-screen
                        // position, its measured width and the top bar height.
                        setupCustomToastAndGLow();
                    }
                });
            }

        }
    }

    private void populateActivityFragments() {

        if (listActivityFragments != null) {
            listActivityFragments.clear();
        }
        if (currentActivities != null && currentActivities.size() >= 1) {
            NUM_PAGES = currentActivities.size();
            for (int i = 0; i < NUM_PAGES; i++) {
                listActivityFragments.add(activityFragment(i));
            }

        }
    }

    /**
     * Needs a laid-out view, since getView and the measured sizes are read; calling it after the
     * view is destroyed would fail on getView.
     */
    private void setupCustomToastAndGLow() {

        int[] location = new int[2];
        View addedView = getView().findViewById(R.id.ivTitleActivityAddedButton);
        addedView.getLocationOnScreen(location);

        ((CCHomeActivity) getActivity())
                .showCustomToast(
                        getString(R.string.Route_changed),
                        location,
                        addedView.getMeasuredWidth(),
                        getView().findViewById(R.id.layout_top_bar_with_back_button)
                                .getMeasuredHeight(), R.id.ivTitleActivityAddedButton);

    }

    /**
     * Returns the absolute number of whole CCConstants.ONE_DAY periods between two dd-MM-yyyy
     * dates read in UTC, which avoids daylight-saving offsets. A string that cannot be parsed is
     * logged and gives 0.
     */
    protected long diffInDays(String end, String start) {
        // Find the difference of days
        long dif = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date dEnd = sdf.parse(end);
            Date dStart = sdf.parse(start);
            dif = dEnd.getTime() - dStart.getTime();
            // Dividing before Math.abs truncates toward zero, so a partial day is dropped in
            // either direction.
            dif = Math.abs(dif / CCConstants.ONE_DAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dif;
    }

    /**
     * @param position of the fragment
     * @return Fragment
     */
    public CCMapActivityFragment activityFragment(int position) {
        // Stays empty when no plan start date is known, and the activity card then gets no date
        // label.
        String valueToSend = "";
        if (CCTripPlanFragmentBase.startDate != null
                && CCTripPlanFragmentBase.startDate.length() != 0) {
            String start = CCTripPlanFragmentBase.startDate;
            String reference = trips.get(currentActivitiyIndex).getArrivalDate();

            // Adds 1 so that arriving on the start date is labelled Day 1 rather than Day 0.
            long diff = diffInDays(reference, start) + 1;
            // In dd-MM-yyyy, characters 3 and 4 are the month, which must be numeric or parseInt
            // throws; the name is then recased so a value like jUNE becomes June.
            String month = CCUtility
                    .getMonthFromNum(Integer.parseInt(reference.substring(3, 5)));
            month = month.toUpperCase(Locale.getDefault()).charAt(0)
                    + month.toLowerCase(Locale.getDefault()).substring(1, month.length());

            // Characters 0 and 1 of dd-MM-yyyy are the day of the month, kept with any leading
            // zero.
            String day = reference.substring(0, 2);

            valueToSend = month + " " + day + ", Day " + diff;
        }

        // Passes mPager, the transport pager, even though activity cards are shown in
        // mPagerActivities.
        return CCMapActivityFragment.create(mPager, currentActivities.get(position),
                trips.get(currentActivitiyIndex).getDestinationNameTrunc(),
                valueToSend);

    }

    /**
     * ************************************************************************
     * <p/>
     * Click event for views
     * <p/>
     * *************************************************************************
     */
    @Override
    public void onClick(View v) {
        // The back button and the menu button both leave this screen by popping the activity's
        // back stack.
        switch (v.getId()) {

            case R.id.rl_topbar_back_button_container:
            case R.id.ivTitleMenuButton:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            
            case R.id.ivTitleActivityAddedButton:
            	try {
            		// Before the summary screen replaces this one, the current transport page's
            		// heights are saved so onPageSelected can size the panel if that page has no
            		// view when the user returns.
            		if (FragmentType.TRAVEL == ft) {
            			Fragment item = mPagerAdapter.getItem(currentSelectedPage);
                		// Measured height of the top part of the page, which becomes the expanded
                		// pager height.
                		lastTransportTopRootHeight = item.getView().findViewById(R.id.rlTransportTopRoot).getMeasuredHeight();

                		LinearLayout rootLinearLayout = (LinearLayout) item.getView().findViewById(R.id.llTravelDetailRoot);
                		int firstChildHeight = rootLinearLayout.getChildAt(0).getMeasuredHeight();
                		int pageHeight = mPager.getLayoutParams().height;
                		// The collapsed panel keeps the page minus the whole detail list, plus the
                		// list's first row. For a 600 px page, a 500 px list and an 80 px first
                		// row, it is 600 - 500 + 80 = 180 px.
                		lastClosedPanelHeight = pageHeight - rootLinearLayout.getMeasuredHeight() + firstChildHeight;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

                // track the trip summary selection
                CCUtility.sendGA(getActivity(), "Map", "Trip_Summary", "trip_summary_selected", null, null);
            	((CCHomeActivity) getActivity()).addTripItenaryFragment(title);
                // Tracking and opening the trip summary run even when saving the heights failed.
                break;

            default:
                break;
        }
    }

    /**
     * ************************************************************************
     * <p/>
     * <p/>
     * <p/>
     * All methods related to route between two places
     * <p/>
     * <p/>
     * <p/>
     * *************************************************************************
     */
    public void toggleTransportType(boolean toggle, View v) {
        // Flips the panel and turns the arrow view v to match: 180 degrees when expanded and 0
        // when collapsed; nothing happens when toggle is false.
        if (toggle) {
            if (mLayout.isPanelExpanded()) {
                mLayout.collapsePanel();
                v.setRotation(0);
            } else {
                mLayout.expandPanel();
                v.setRotation(180);
            }
        }

    }

    /**
     * ************************************************************************
     * <p/>
     * <p/>
     * <p/>
     * fetch pricing for selected
     * <p/>
     * *************************************************************************
     */
    private void getRoutToTrip() {
        // The request id 14 given to the progress dialog and the route call is the same apiIndex
        // that onAPIResponse switches on.
        if (application.isOnline()) {

            int loadingtrips = R.string.loadingroute;

            application.showProgressDialog(getActivity(), getString(loadingtrips), true,
                    14);
            VolleyHelper.getInstance(getActivity().getApplicationContext()).routeTrip(
                    14, getRequestPayloadRouteToTrip(), this);

        } else {
            CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
        }
    }

    private List<BasicNameValuePair> getRequestPayloadRouteToTrip() {
        CCHomeActivity home = ((CCHomeActivity) getActivity());
        List<ModelTrip> trips = home.getTripPlanCustomized().getTrip();

        // The leg index set by the marker click decides which two trips give the endpoints.
        int i = currentTransportIndex;

        String destinationName = trips.get(i).getDepartDate();
        String source_id = null, destination_id = null;

        // select source id
        if (i == 0) {
            // The first leg starts at the plan's start point and later legs start at the previous
            // trip's destination id. With four trips, leg 0 goes from trip 0's start point to trip
            // 1's destination id.
            source_id = trips.get(i).getStartPoint();
        } else {
            source_id = trips.get(i).getDestinationId();
        }

        // select destination
        if (i == trips.size() - 2) {
            // The last leg, index size - 2, ends at the return point of the last trip; with four
            // trips, leg 2 ends at trip 3's return point.
            destination_id = trips.get(i + 1).getReturnPoint();
        } else {
            destination_id = trips.get(i + 1).getDestinationId();
        }

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("source",source_id));
        param.add(new BasicNameValuePair("destination",destination_id));
        param.add(new BasicNameValuePair("depart_date",destinationName));

        updateTravellersCount();
        // Traveller counts come fresh from the plan parameters before each request and are sent
        // only when positive.
        if(adults > 0){
            param.add(new BasicNameValuePair("adults","" + adults));
        }
        if(children > 0) {
            param.add(new BasicNameValuePair("children", "" + children));
        }

        if (travelTimeStart != null && travelTimeStart.length() > 0 && travelTimeEnd != null
                && travelTimeEnd.length() > 0) {

            param.add(new BasicNameValuePair("depart_time_start",travelTimeStart));
            param.add(new BasicNameValuePair("depart_time_end", travelTimeEnd));
        }

        return param;

    }

    /**
     * Copies the adults and children counts from the activity's plan request parameters. Names not
     * present leave the previous values, and a non-numeric value makes Integer.parseInt throw to
     * the caller.
     */
    private void updateTravellersCount() {

        List<BasicNameValuePair> lstParam = ((CCHomeActivity) getActivity()).getPlanRequestParam();

        if (lstParam != null) {

            // If a name appears more than once, the last occurrence wins.
            for (BasicNameValuePair bNVP : lstParam) {
                if (bNVP.getName().equals("adults")) {
                    adults = Integer.parseInt(bNVP.getValue());
                }

                if (bNVP.getName().equals("children")) {
                    children = Integer.parseInt(bNVP.getValue());
                }
            }
        }
    }

    /**
     * ********************************************************************** *
     * <p/>
     * <p/>
     * <p/>
     * Observer methods
     * <p/>
     * <p/>
     * <p/>
     * *************************************************************************
     */

    @Override
    public void onAPIResponse(boolean success, String response, int responseCode, int apiIndex) {
        Log.i("CC", "success : " + success);
        Log.i("CC", "response : " + response);
        Log.i("CC", "responseCode : " + responseCode);
        Log.i("CC", "apiIndex : " + apiIndex);

        // The dialog is dismissed before parsing, so it closes whether the call succeeded, failed
        // or sent bad JSON.
        application.dismissProgressDialog();

        try {
            if (success) {
                JSONObject jsonObject = new JSONObject(response);
                // The reply is handled only when the activity accepts the token in the JSON;
                // parsing errors are caught below and only logged.
                if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {


                    switch (apiIndex) {
                        // Reply to the route request made in getRoutToTrip: every returned route
                        // replaces the shown list.
                        case 14:
                            routeInfo = new Gson().fromJson(response, RouteTrip.class);
                            currentTransport.clear();
                            for (ModelRouteInfo mri : routeInfo.getRoutes()) {
                                currentTransport.add(mri);
                            }
                            // Uses the leg saved when the marker was clicked, so a reply arriving
                            // after a different selection still applies to currentTransportIndex.
                            currentDate = trips.get(currentTransportIndex).getDepartDate();

                            NUM_PAGES = currentTransport.size();

                            if (NUM_PAGES == 0) {
                                Toast.makeText(getActivity(), "No Transport Type",
                                        Toast.LENGTH_SHORT).show();
                            }

                            ft = FragmentType.TRAVEL;
                            // Passing true moves the saved route to the first page, or adds it
                            // there when the server did not return it.
                            setUpPager(true);
                            mPager.setVisibility(View.VISIBLE);

                            // The clicked route marker is highlighted only when the reply arrives,
                            // unlike the offline path, which does it at once.
                            BitmapDescriptor icons = getBitmapFromMarkerTitle(
                                    selectedMarker.getTitle(), true);
                            selectedMarker.setIcon(icons);

                            break;

                        default:
                            break;
                    }
                }
            }

        } catch (Exception ex) {
            CCUtility.CCDisplayLog("Request URL: " + ex.getMessage());
        }

    }

    /**
     * ************************************************************************
     * <p/>
     * OnpageChangeListener methods
     * <p/>
     * *************************************************************************
     */

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Sizes the sliding panel for the newly selected transport page; activity pages need no
     * resizing.
     */
    @Override
    public void onPageSelected(int position) {

        // as fragments are initialized take total height of their root view and set panel to that height
        currentSelectedPage = position;

        // setting this height is needed so that panel height is correct even if the nex fragment is 
        // not correctly initialized. Otherwise, panel will take the height of nex fragments root which
        // will not be correct as fragment will maintain the size of previous fragment until updated fragment
        // comes into view

        // set panel height only for transport view and not for activity view
        if (mPager != null && ft == FragmentType.TRAVEL) {
            // The list returns the same fragment instance the pager shows, so its view can be
            // measured once it exists.
            final Fragment item = mPagerAdapter.getItem(position);              
            //hide page
            mPager.setVisibility(View.INVISIBLE);                    	 
            // The pager is hidden and given a large temporary height so the new page can lay out
            // its full content before it is measured.
            mPager.getLayoutParams().height = 1000;
            
            mPager.requestLayout();

            // After one layout pass, the pager height is set to the page's top section and the
            // panel height to the collapsed size, then the pager is shown.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                    	
                    	//set correct height
                    	if (item.getView() == null) {
                        	// A page without a view yet uses the height saved in onClick; that
                        	// value is 0 if onClick never saved one.
                        	mPager.getLayoutParams().height = lastTransportTopRootHeight;
						}else {
							 mPager.getLayoutParams()
							 	   .height = item.getView().findViewById(R.id.rlTransportTopRoot)
	                                  .getMeasuredHeight();
						}

	                    mPager.requestLayout();
	                    
	                    // From Lollipop on, the pager is shown directly; older versions fade it
	                    // in, and the animation listener makes it visible when the fade starts.
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                   		 mPager.setVisibility(View.VISIBLE);
	                   	} else {	                   		
                            Animation ani = animationTry(true);
                            mPager.setAnimation(ani);
                    	}
	                    
	                    int closedPanelHeight;
	                    if (item.getView() != null) {
	                    	
	                    	LinearLayout rootLinearLayout = (LinearLayout) item.getView().findViewById(R.id.llTravelDetailRoot);
	                    	int firstChildHeight = rootLinearLayout.getChildAt(0).getMeasuredHeight();
	                    	int pageHeight = mPager.getLayoutParams().height;
	                    	// Same rule as in onClick: page height minus the detail list plus its
	                    	// first row, so only the first row of details shows while the panel is
	                    	// collapsed.
	                    	closedPanelHeight = pageHeight - rootLinearLayout.getMeasuredHeight()+ firstChildHeight;
	    					
						}else{
							// Without a page view there is nothing to measure, so the collapsed
							// height saved in onClick is used.
							closedPanelHeight = lastClosedPanelHeight;
						}
	                    
	                    // After the size changes, the arrow on the page is turned to match the
	                    // panel state.
	                    mLayout.setPanelHeight(closedPanelHeight);
	                    setRoationIfExpaned(mLayout, item);
					} 
                    catch (Exception e) {
						e.printStackTrace();
					}
                }
            }, 1);
        }
    }
    
    /**
     * Loads a fade-in or fade-out animation for the transport pager; the pager becomes visible
     * when either one starts and is hidden again when a fade-out ends.
     */
    private Animation animationTry(final boolean makeVisible){
    	 Animation anim = AnimationUtils.loadAnimation(getActivity() , makeVisible ? R.anim.fade_in :R.anim.fade_out);
         anim.setAnimationListener(new Animation.AnimationListener() {                 
             @Override
             public void onAnimationStart(Animation animation) {
            	 
                 // make it visible
                 mPager.setVisibility(View.VISIBLE);
                 
             }

             @Override
             public void onAnimationRepeat(Animation animation) {
             }

             @Override
             public void onAnimationEnd(Animation animation) {

                 // hide the pager after fading out
                 if (!makeVisible) {
                     mPager.setVisibility(View.INVISIBLE);
                 }
             }
         });
         
         return anim;
    }

    /**
     * Turns the page's rlTop view 180 degrees while the panel is expanded and back to 0 otherwise;
     * a missing fragment, view or rlTop is skipped.
     */
    private void setRoationIfExpaned(SlidingUpPanelLayout mLayout, Fragment item) {
        try {
            if (item != null) {
                if (item.getView() != null) {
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes both the sliding panel and the activity pager together; setUpPager hides whichever
     * one is not in use.
     */
    public void hideShowVP(boolean show) {
        if (show) {
            mLayout.setVisibility(View.VISIBLE);
            mPagerActivities.setVisibility(View.VISIBLE);
        } else {
            mLayout.setVisibility(View.GONE);
            mPagerActivities.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each layout pass until the markers exist, then fits all markers in view once and
     * unregisters itself.
     */
    @Override
    public void onGlobalLayout() {
        try {
            // Checking for markers is needed because LatLngBounds.Builder.build throws when
            // nothing was included.
            if (firstTime && mMap != null && markers != null && markers.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();
                // The padding is in pixels, so on a 1080 px wide map 50 px are kept free on each
                // side.
                int padding = 50; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mMap.moveCamera(cu);
                mMap.animateCamera(cu);
                firstTime = false;

                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
                // use the deprecated removeGlobalOnLayoutListener.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the selected route marker to new commute codes; the title is rewritten too, so later
     * icon rebuilds in onMarkerClick use the new codes. selectedMarker must already be set by a
     * route click.
     */
    public void changeMarkerIcon(char[] iconType) {
        BitmapDescriptor icons = getBitmapFromMarkerTitle(new String(iconType), true);
        selectedMarker.setIcon(icons);
        selectedMarker.setTitle(new String(iconType));

        int nextIndex;
        float rot = 0;

        // For a flight, the angle is taken between the two location markers on either side of the
        // route marker. For route marker 3, nextIndex is 4 and the angle runs from marker 2 to
        // marker 4.
        if (iconType[0] == 'A') {
            selectedMarker.setFlat(true);
            nextIndex = markers.indexOf(selectedMarker) + 1;

            // get angle of the line between the neighbouring markers for the flight marker
            rot = (float) MapUtil.GetAngleOfLineBetweenTwoPoints(
                    markers.get(nextIndex - 2).getPosition(), markers.get(nextIndex).getPosition());

        } else {
            selectedMarker.setFlat(false);
        }

        // A non-flight type gets rotation 0, which undoes any earlier flight rotation.
        selectedMarker.setRotation(rot);
    }

    /**
     * Pages the activity cards built by populateActivityFragments; its count comes from NUM_PAGES,
     * which must match the list size or getItem throws.
     */
    private class ScreenSlidePagerAdapterActivities extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapterActivities(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listActivityFragments.get(position);
        }

        /**
         * POSITION_NONE makes the pager drop and recreate its pages on a data change instead of
         * keeping old fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            // refresh all fragments when data set changed
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Shared with the transport adapter, so each code path sets NUM_PAGES for the pager it
            // is about to show.
            return NUM_PAGES;
        }
    }

    /**
     * Pages the transport fragments built by populateTransportFragments; its count also comes from
     * NUM_PAGES.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listTransportFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // refresh all fragments when data set changed
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Tells route fragments and route clicks whether routes come from the server or from the saved
     * plan.
     */
    public boolean isGettingHere() {
        return isGettingHere;
    }

    public void setGettingHere(boolean isGettingHere) {
        this.isGettingHere = isGettingHere;
    }

    // format pattern for String to date conversion
    protected final String DATE_FORMAT = "dd-MM-yyyy";

    /**
     * Created with the fragment, so it is tied to the looper of the thread that creates it; the
     * delayed panel resizing in onPageSelected runs there.
     */
    private Handler handler = new Handler();
}
