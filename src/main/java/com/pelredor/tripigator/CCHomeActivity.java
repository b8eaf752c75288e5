/*
 * Hosts the main screen: a side drawer menu and one fragment container, into which the add...
 * methods swap screens through addFragments, so fragments navigate by calling back into this
 * activity. It also serves as a store that fragments share through getters and setters (trip
 * plans, places, routes, picks, dates, flags). That store is saved as Gson JSON in
 * onSaveInstanceState and reloaded in onCreate by restoreBundleData. Intents carrying notification
 * extras are routed to a trip fetch, the notification list or a web page. Location lookups run
 * through startLocationService and onLocationServiceObserver, and Facebook sharing runs through a
 * UiLifecycleHelper that is fed the lifecycle calls.
 */
package com.pelredor.tripigator;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.cardview.CCTripPlanViewPagerFragment;
import com.pelredor.tripigator.collaborate.CCCollaborateFragment;
import com.pelredor.tripigator.collaborate.CCContactsFragment;
import com.pelredor.tripigator.controllers.LocationServiceObserver;
import com.pelredor.tripigator.exploreFragments.CCExploreFragment;
import com.pelredor.tripigator.exploreFragments.CCExploreSearchFragment;
import com.pelredor.tripigator.fragments.CCChoosePlaceFragment;
import com.pelredor.tripigator.fragments.CCChooseRegionFragment;
import com.pelredor.tripigator.fragments.CCHomeFragment;
import com.pelredor.tripigator.fragments.CCWebViewFragment;
import com.pelredor.tripigator.gettingheremap.CCExploreMap;
import com.pelredor.tripigator.gettingheremap.CCSelectSourceForExplore;
import com.pelredor.tripigator.helpscreenfragments.CCHelpScreenFragment;
import com.pelredor.tripigator.map.CCMapFragment;
import com.pelredor.tripigator.map.activitiy.CCMapActivitiesFragment;
import com.pelredor.tripigator.map.destination.CCMapDestinationMarker;
import com.pelredor.tripigator.map.eatery.CCMapEateriesFragment;
import com.pelredor.tripigator.map.hotel.CCMapHotelFragment;
import com.pelredor.tripigator.map.practicality.CCMapPracticalityFragment;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCExploreSearch;
import com.pelredor.tripigator.model.CCGoogleSearch;
import com.pelredor.tripigator.model.CCPhotos;
import com.pelredor.tripigator.model.CCPlace;
import com.pelredor.tripigator.model.CCRestaurant;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.MyTripsModel;
import com.pelredor.tripigator.model.TripData;
import com.pelredor.tripigator.mytripfragment.CCMyTripsFragment;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.notifications.CCNotificationFragment;
import com.pelredor.tripigator.photosFragment.CCPhotoFragment;
import com.pelredor.tripigator.plantripfragments.CCActivitiesFragment;
import com.pelredor.tripigator.plantripfragments.CCActivityDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;
import com.pelredor.tripigator.plantripfragments.CCHotelDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCHotelsFragment;
import com.pelredor.tripigator.plantripfragments.CCPlanMyTripFragment;
import com.pelredor.tripigator.plantripfragments.CCRestaurantDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCRestaurantsFragment;
import com.pelredor.tripigator.plantripfragments.CCTripItenaryFragment;
import com.pelredor.tripigator.practicalities.CCPracticalitiesFragment;
import com.pelredor.tripigator.practicalities.CCPracticalitiesDetailsFragment;
import com.pelredor.tripigator.practicalities.CCPracticalitiesListFragment;
import com.pelredor.tripigator.profilefragments.CCAvoidDestinationFragment;
import com.pelredor.tripigator.profilefragments.CCMyFavFragment;
import com.pelredor.tripigator.profilefragments.CCProfileDetailFragment;
import com.pelredor.tripigator.route.CCRouteTripDetailFragment;
import com.pelredor.tripigator.route.TripRoutelistFragment;
import com.pelredor.tripigator.tripshared.CCSharedTripsFragment;
import com.pelredor.tripigator.tripshared.model.SharedWithMe;
import com.pelredor.tripigator.tripshared.model.TripSharedRoot;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCRoundImageView;
import com.pelredor.tripigator.view.CCTwoButtonDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener in several roles: it handles clicks on the drawer entries,
 * drawer slide events, dismissal of its two-button dialogs, the result of a location lookup and
 * responses from VolleyHelper requests.
 */
public class CCHomeActivity extends FragmentActivity implements
        View.OnClickListener, DrawerLayout.DrawerListener, DialogInterface.OnDismissListener,
        LocationServiceObserver, APIObserver {

    /**
     * Created in onCreate and then forwarded onResume, onPause, onSaveInstanceState,
     * onActivityResult and onDestroy, so the Facebook SDK can track sessions and pending share
     * dialog calls; each lifecycle method must keep its forward.
     */
    private UiLifecycleHelper uiHelper;
    private DrawerLayout drawerLayout = null;

    /**
     * The drawer panel itself; toggleDrawerLayout passes it to isDrawerOpen, openDrawer and
     * closeDrawer.
     */
    private ScrollView menuScrollView = null;
    /**
     * The main content view, which onDrawerSlide shifts sideways so the content follows the
     * drawer.
     */
    private View drawerMainChildView = null;
    private TextView tvAppVersion = null;
    private TextView tvPlacesNearBy = null;

    /**
     * Dialog type given to setupTWoButtonDialog by checkIfuserLogedIn; onDismiss compares against
     * it to tell the login prompt apart from a dialog of type 1.
     */
    private final static int LOGIN_DIALOG_TYPE = 50;
    /**
     * Used only on pre-Honeycomb devices, where each slide step animates from this offset to the
     * new one and then stores the new one.
     */
    private float lastTranslate = 0.0f;
    private CCRoundImageView userProfileImageView = null;
    private TextView tvUserName = null;
    /**
     * Loaded from stored user details in onCreate and again in every onResume, and lazily by
     * getCcUser; isTokenValid hands it to CCUtility.logout.
     */
    private CCUser ccUser = null;
    private CCDestination currentDestination = null;
    /**
     * The receiver of the most recent startLocationService call; stopLocationService unregisters
     * this one in onDestroy.
     */
    private CCLocationServiceReceiver locationServiceReceiver = null;

    /**
     * Built during field initialization, so it posts to the thread that creates the activity;
     * showCustomToast uses it to schedule the toast-hiding runnable.
     */
    private Handler handler = new Handler();
    /**
     * Id of the navigation icon that showCustomToast makes glow; -1 means no icon has been
     * recorded, and then neither the glow nor its reset touches any view.
     */
    private int nav_trip_image_view_ID = -1;

    /**
     * Posted two seconds after showCustomToast; hides the toast text and arrow and puts the plain
     * background back on the glowing icon.
     */
    private Runnable runnable = new Runnable() {

        public void run() {
            hideXustomNotification();

            resetGlowIcon();

        }
    };

    /**
     * Restores the normal background of the recorded icon; the Throwable catch covers the icon's
     * view being gone by the time the delayed runnable fires, when findViewById returns null.
     */
    private void resetGlowIcon() {
        if (nav_trip_image_view_ID != -1) {
            try {
                View v = findViewById(nav_trip_image_view_ID);
                v.setBackgroundResource(R.drawable.nav_addto_trips);
            } catch (Throwable th) {
                th.printStackTrace();
                Log.e("CC", "oh god, View destroyed before i could reset the glow :(");
            }
        }
    }

    /**
     * Keys used to save the shared fields; restoreBundleData reads the same constants, so each key
     * must be written and read with the same type and Gson class.
     */
    private final static String BUNDLE_TRIP_PLANS_LIST = "lstTripPlans";
    private final static String BUNDLE_TRIP_PLANS_CUSTOMIZED = "tripPlanCustomized";
    private final static String BUNDLE_TRIP_PLANS_SELECTED_DESTINATION = "tripPlanSelectedDestination";
    private final static String BUNDLE_TRIP_INDEX = "tripIndex";
    private final static String BUNDLE_PLAN_INDEX = "planIndex";

    private final static String BUNDLE_IS_LOCATION_FETCHED = "isLocationFetched";
    private final static String BUNDLE_LAST_LOCATION_FETCHED_TIME = "LastLocationFetchedTime";
    private final static String BUNDLE_CURRENT_LOCATION = "currentLocation";
    private final static String BUNDLE_STARTING_FROM = "startingFrom";
    private final static String BUNDLE_LST_GOING_TO = "lstGointTo";

    private final static String BUNDLE_ACTIVE_ROUTE = "activeRoute";
    private final static String BUNDLE_ACTIVE_TRIP = "activeTrip";
    private final static String BUNDLE_MAP_ROUTE_INFO_LIST = "mapRouteInfoList";
    private final static String BUNDLE_MAP_ROUTE_INFO = "mapRouteInfo";

    private final static String BUNDLE_CUSTOMIZED_ACTIVITIES = "customizedActivities";
    private final static String BUNDLE_CUSTOMIZED_HOTELS = "customizedHotels";
    private final static String BUNDLE_CUSTOMIZED_RESTAURANTS = "customizedRestaurants";

    private final static String BUNDLE_EXPLORE_DESTINATION = "exploreDestination";
    private final static String BUNDLE_EXPLORE_SRC_DEST_SOURCE_LATLNG = "exploreSrcLatLng";
    private final static String BUNDLE_EXPLORE_SRC_DEST_DEST_LATLNG = "exploreDestLatLng";
    private final static String BUNDLE_MAP_ROUTE_INFO_LIST_RETURN_ROUTE = "mapRouteInfoListReturn";
    private final static String BUNDLE_PLAN_REQUEST_PARAM = "planRequestParam";
    private final static String BUNDLE_MY_TRIPS_MODEL = "myTrips";
    private final static String BUNDLE_SHARED_TRIPS_USER = "sharedTrips";

    /**
     * Plans kept for the plan-a-trip screens; written to the bundle as a JSON array and parsed
     * back with ModelPlan[].class.
     */
    private ModelPlan[] lstTripPlans;
    private ModelPlan tripPlanCustomized;
    private ModelTrip tripPlanSelectedDestination;

    /**
     * Both indexes are always written to the bundle, even when zero; launchNotificationTripDetails
     * resets planIndex to 0 because it installs a single shared trip.
     */
    private int tripIndex;
    private int planIndex;
    /**
     * Built from the current destination in setCurrentDestinationUI, which also points
     * startingFrom at this same object, so changing one place's fields changes the other until
     * either is replaced.
     */
    private CCPlace currentLocation;
    private CCPlace startingFrom;
    private ArrayList<CCPlace> lstGointTo;

    private ModelRouteInfo activeRoute; // active route being shown
    private ModelRouteInfo activeTrip; // active customer created trip
    private ArrayList<ActivityModel> customizedActivities; // used to save the
    // activities the user
    // selects
    private ArrayList<ModelHotel> customizedHotels; // used to save the hotels
    // the user selects
    private ArrayList<CCRestaurant> customizedRestaurants; // used to save the
    // restaurants the user
    // selects

    private ModelRouteInfo mapRouteInfo; // both info used to exchange info
    private ArrayList<ModelRouteInfo> mapRouteInfoList; // when passing an
    // array for showing
    // the route

    private CCDestination exploreDestination = null; // used to launch destination
    // fragment from explore page and
    // activites fragment

    private LatLng exploreSrcLatLng; // Source LatLng for get here request from
    // UI
    private LatLng exploreDestLatLng; // Destination LatLng for get here request
    // from UI

    private ArrayList<ModelRouteInfo> mapRouteInfoListReturn; // Return
    // ModelRouteInfo
    // list

    private CCExploreSearch exploreSearchItem;

    /**
     * The in-screen toast text and its arrow, both found in onCreate; showCustomToast shows them
     * and runHideTxtActivityAdded hides them.
     */
    TextView tvActivityAdded;
    ImageView ivToastArrowUp;

    List<BasicNameValuePair> planRequestParam = null; // ArrayList<BasicNameValuePair>
    // used to pass
    // parameters
    // between fragments
    // for plan a trip

    private Gson gson;

    /**
     * Trips list shared with the my-trips screens; saved and restored as one JSON object.
     */
    private MyTripsModel myTrips;

    /**
     * Set true before the near-by explore screen opens and false before the plain explore screen
     * opens; fragments read it through getShowCustomScrollBar.
     */
    private boolean showCustomScrollBar = false;

    private String flurryLogID = "Home Screen";

    public void setShowCustomScrollBar(boolean val) {
        showCustomScrollBar = val;
    }

    public boolean getShowCustomScrollBar() {
        return showCustomScrollBar;
    }

    /**
     * Shared-trip data read by the trip screens; launchNotificationTripDetails replaces it with a
     * fresh root holding just the trip fetched for a notification.
     */
    private TripSharedRoot sharedTrips;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each non-null shared field is turned into a JSON string with Gson; a null field leaves
        // its key out, so restoreBundleData leaves that field at its default instead of setting it
        // to null.
        super.onSaveInstanceState(outState);
        CCUtility.CCDisplayLog("onSaveInstanceState saving");
        try {
            // Gson is created lazily and reused by restoreBundleData.
            if (gson == null) {
                gson = new Gson();
            }

            if (lstTripPlans != null) {
                outState.putString(BUNDLE_TRIP_PLANS_LIST,
                        gson.toJson(lstTripPlans));
            }
            if (tripPlanCustomized != null) {
                outState.putString(BUNDLE_TRIP_PLANS_CUSTOMIZED,
                        gson.toJson(tripPlanCustomized));
            }
            if (tripPlanSelectedDestination != null) {
                outState.putString(BUNDLE_TRIP_PLANS_SELECTED_DESTINATION,
                        gson.toJson(tripPlanSelectedDestination));
            }
            // Primitives are always written, so after a restore the indexes, the fetched flag and
            // its time are back to their saved values even when zero or false.
            outState.putInt(BUNDLE_TRIP_INDEX, tripIndex);
            outState.putInt(BUNDLE_PLAN_INDEX, planIndex);
            outState.putBoolean(BUNDLE_IS_LOCATION_FETCHED, isLocationFetched);
            outState.putLong(BUNDLE_LAST_LOCATION_FETCHED_TIME, LastLocationFetchedTime);

            if (currentLocation != null) {
                outState.putString(BUNDLE_CURRENT_LOCATION,
                        gson.toJson(currentLocation));
            }
            if (startingFrom != null) {
                outState.putString(BUNDLE_STARTING_FROM,
                        gson.toJson(startingFrom));
            }
            // Lists are stored as arrays so restoreBundleData can parse them with an array class
            // and wrap them in a new ArrayList.
            if (lstGointTo != null) {
                outState.putString(BUNDLE_LST_GOING_TO,
                        gson.toJson(lstGointTo.toArray()));
            }
            if (activeRoute != null) {
                outState.putString(BUNDLE_ACTIVE_ROUTE,
                        gson.toJson(activeRoute));
            }
            if (activeTrip != null) {
                outState.putString(BUNDLE_ACTIVE_TRIP, gson.toJson(activeTrip));
            }
            if (mapRouteInfoList != null) {
                outState.putString(BUNDLE_MAP_ROUTE_INFO_LIST,
                        gson.toJson(mapRouteInfoList.toArray()));
            }

            if (mapRouteInfo != null) {
                outState.putString(BUNDLE_MAP_ROUTE_INFO,
                        gson.toJson(mapRouteInfo));
            }

            if (customizedActivities != null) {
                outState.putString(BUNDLE_CUSTOMIZED_ACTIVITIES,
                        gson.toJson(customizedActivities.toArray()));
            }
            if (customizedHotels != null) {
                outState.putString(BUNDLE_CUSTOMIZED_HOTELS,
                        gson.toJson(customizedHotels.toArray()));
            }
            if (customizedRestaurants != null) {
                outState.putString(BUNDLE_CUSTOMIZED_RESTAURANTS,
                        gson.toJson(customizedRestaurants.toArray()));
            }

            if (exploreDestination != null) {
                outState.putString(BUNDLE_EXPLORE_DESTINATION,
                        gson.toJson(exploreDestination));
            }

            if (exploreSrcLatLng != null) {
                outState.putString(BUNDLE_EXPLORE_SRC_DEST_SOURCE_LATLNG,
                        gson.toJson(exploreSrcLatLng));
            }
            if (exploreDestLatLng != null) {
                outState.putString(BUNDLE_EXPLORE_SRC_DEST_DEST_LATLNG,
                        gson.toJson(exploreDestLatLng));
            }
            if (mapRouteInfoListReturn != null) {
                outState.putString(BUNDLE_MAP_ROUTE_INFO_LIST_RETURN_ROUTE,
                        gson.toJson(mapRouteInfoListReturn.toArray()));
            }
            // Plan parameters are packed into one string, name and value joined by '#' and pairs
            // ended by '%'; for example adults=2 and children=1 give "adults#2%children#1%",
            // trimmed to "adults#2%children#1".
            String sParams = "";
            if (planRequestParam != null && planRequestParam.size() > 0) {
                for (BasicNameValuePair bvp : planRequestParam) {
                    sParams = sParams + bvp.getName() + "#" + bvp.getValue()
                            + "%";
                }
                // The loop ran at least once because the list is non-empty, so there is always a
                // trailing '%' to drop and the result is never shorter than one character.
                sParams = sParams.substring(0, sParams.length() - 1);
                if (sParams.length() > 0) {
                    outState.putString(BUNDLE_PLAN_REQUEST_PARAM, sParams);
                }
                CCUtility.CCDisplayLog("lstParam being saved: " + sParams);
            }

            if (myTrips != null) {
                outState.putString(BUNDLE_MY_TRIPS_MODEL, gson.toJson(myTrips));
            }

            if (sharedTrips != null) {
                outState.putString(BUNDLE_SHARED_TRIPS_USER,
                        gson.toJson(sharedTrips));
            }

        } catch (Exception e) {
            // A failure while serializing any field stops the writes that follow it, so later
            // fields are missing from the bundle; the error is only logged.
            e.printStackTrace();
            CCUtility.CCDisplayLogError("Error saving bundle CCHomeActivity");
        }
        // Placed after the try block so the Facebook helper always saves its own state, even when
        // the field serialization failed.
        uiHelper.onSaveInstanceState(outState);

    }

    /**
     * Called only from onCreate with a non-null bundle; reverses onSaveInstanceState key by key,
     * and a missing key leaves its field as a new instance has it (null, 0 or false).
     */
    private void restoreBundleData(Bundle savedState) {
        CCUtility.CCDisplayLogError("restoring");
        if (gson == null) {
            gson = new Gson();
        }
        try {

            if (savedState.containsKey(BUNDLE_TRIP_PLANS_LIST)) {

                // Gson parses the array form written by onSaveInstanceState back into a ModelPlan
                // array.
                lstTripPlans = gson.fromJson(
                        savedState.getString(BUNDLE_TRIP_PLANS_LIST),
                        ModelPlan[].class);
            }

            if (savedState.containsKey(BUNDLE_TRIP_PLANS_CUSTOMIZED)) {
                tripPlanCustomized = gson.fromJson(
                        savedState.getString(BUNDLE_TRIP_PLANS_CUSTOMIZED),
                        ModelPlan.class);
            }

            if (savedState
                    .containsKey(BUNDLE_TRIP_PLANS_SELECTED_DESTINATION)) {

                tripPlanSelectedDestination = gson.fromJson(
                        savedState
                                .getString(BUNDLE_TRIP_PLANS_SELECTED_DESTINATION),
                        ModelTrip.class);

            }

            if (savedState.containsKey(BUNDLE_TRIP_INDEX)) {
                tripIndex = savedState.getInt(BUNDLE_TRIP_INDEX);
            }

            if (savedState.containsKey(BUNDLE_PLAN_INDEX)) {
                planIndex = savedState.getInt(BUNDLE_PLAN_INDEX);
            }

            if (savedState.containsKey(BUNDLE_IS_LOCATION_FETCHED)) {
                isLocationFetched = savedState.getBoolean(BUNDLE_IS_LOCATION_FETCHED);
            }
            if (savedState.containsKey(BUNDLE_LAST_LOCATION_FETCHED_TIME)) {
                LastLocationFetchedTime = savedState.getLong(BUNDLE_LAST_LOCATION_FETCHED_TIME);
            }
            if (savedState.containsKey(BUNDLE_CURRENT_LOCATION)) {

                currentLocation = gson.fromJson(
                        savedState.getString(BUNDLE_CURRENT_LOCATION),
                        CCPlace.class);

            }
            if (savedState.containsKey(BUNDLE_STARTING_FROM)) {

                startingFrom = gson.fromJson(
                        savedState.getString(BUNDLE_STARTING_FROM),
                        CCPlace.class);

            }
            if (savedState.containsKey(BUNDLE_LST_GOING_TO)) {

                // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
                // fragments can add to and remove from.
                lstGointTo = new ArrayList<CCPlace>(Arrays.asList(gson
                        .fromJson(
                                savedState.getString(BUNDLE_LST_GOING_TO),
                                CCPlace[].class)));

            }
            if (savedState.containsKey(BUNDLE_ACTIVE_ROUTE)) {

                activeRoute = gson.fromJson(
                        savedState.getString(BUNDLE_ACTIVE_ROUTE),
                        ModelRouteInfo.class);

            }

            if (savedState.containsKey(BUNDLE_ACTIVE_TRIP)) {

                activeTrip = gson.fromJson(
                        savedState.getString(BUNDLE_ACTIVE_TRIP),
                        ModelRouteInfo.class);
            }

            if (savedState.containsKey(BUNDLE_MAP_ROUTE_INFO_LIST)) {
                // Same array-then-ArrayList round trip as lstGointTo; the other route and
                // customized lists below follow the same pattern.
                mapRouteInfoList = new ArrayList<ModelRouteInfo>(Arrays.asList(gson
                        .fromJson(savedState
                                .getString(BUNDLE_MAP_ROUTE_INFO_LIST),
                                ModelRouteInfo[].class)));
            }

            if (savedState.containsKey(BUNDLE_MAP_ROUTE_INFO)) {

                mapRouteInfo = gson.fromJson(
                        savedState.getString(BUNDLE_MAP_ROUTE_INFO),
                        ModelRouteInfo.class);

            }

            if (savedState.containsKey(BUNDLE_CUSTOMIZED_ACTIVITIES)) {
                customizedActivities = new ArrayList<ActivityModel>(Arrays.asList(gson
                        .fromJson(savedState
                                .getString(BUNDLE_CUSTOMIZED_ACTIVITIES),
                                ActivityModel[].class)));

            }
            if (savedState.containsKey(BUNDLE_CUSTOMIZED_HOTELS)) {
                customizedHotels = new ArrayList<ModelHotel>(
                        Arrays.asList(gson.fromJson(
                                savedState.getString(BUNDLE_CUSTOMIZED_HOTELS),
                                ModelHotel[].class)));

            }
            if (savedState.containsKey(BUNDLE_CUSTOMIZED_RESTAURANTS)) {
                customizedRestaurants = new ArrayList<CCRestaurant>(Arrays.asList(gson.fromJson(
                        savedState.getString(BUNDLE_CUSTOMIZED_RESTAURANTS),
                        CCRestaurant[].class)));

            }

            if (savedState.containsKey(BUNDLE_EXPLORE_DESTINATION)) {
                exploreDestination = gson.fromJson(
                        savedState.getString(BUNDLE_EXPLORE_DESTINATION),
                        CCDestination.class);

            }
            if (savedState.containsKey(BUNDLE_EXPLORE_SRC_DEST_SOURCE_LATLNG)) {
                exploreSrcLatLng = gson.fromJson(
                        savedState.getString(BUNDLE_EXPLORE_SRC_DEST_SOURCE_LATLNG),
                        LatLng.class);

            }
            if (savedState.containsKey(BUNDLE_EXPLORE_SRC_DEST_DEST_LATLNG)) {
                exploreDestLatLng = gson.fromJson(
                        savedState.getString(BUNDLE_EXPLORE_SRC_DEST_DEST_LATLNG),
                        LatLng.class);

            }
            if (savedState.containsKey(BUNDLE_MAP_ROUTE_INFO_LIST_RETURN_ROUTE)) {
                mapRouteInfoListReturn = new ArrayList<ModelRouteInfo>(Arrays.asList(gson
                        .fromJson(savedState
                                .getString(BUNDLE_MAP_ROUTE_INFO_LIST_RETURN_ROUTE),
                                ModelRouteInfo[].class)));
            }

            if (savedState.containsKey(BUNDLE_PLAN_REQUEST_PARAM)) {
                // planRequestParam becomes an empty list whenever the key is present, even if no
                // pair in the string turns out to be valid.
                String sParams = savedState.getString(BUNDLE_PLAN_REQUEST_PARAM);

                planRequestParam = new ArrayList<BasicNameValuePair>();
                if (CCUtility.nullCheck(sParams)) {

                    // pairs are separated by '%', name and value by '#'
                    String[] outer = sParams.split("%");

                    if (CCUtility.nullCheck(outer)) {
                        for (String inner : outer) {
                            if (CCUtility.nullCheck(inner)) {
                                String[] nvp = inner.split("#");

                                // Only pieces that split into exactly a name and a value are kept;
                                // a piece with no '#' or with more than one is dropped.
                                if (nvp.length == 2) {
                                    String sKey = nvp[0];
                                    String sValue = nvp[1];
                                    // Pairs whose name or value fails CCUtility.nullCheck are also
                                    // skipped, so "adults#2%children#1" rebuilds both pairs while
                                    // an entry with an empty side is dropped.
                                    if (CCUtility.nullCheck(sKey) && CCUtility.nullCheck(sValue)) {
                                        planRequestParam
                                                .add(new BasicNameValuePair(sKey, sValue));
                                    }
                                }
                            }

                        }
                    }
                }
            }

            if (savedState.containsKey(BUNDLE_MY_TRIPS_MODEL)) {
                myTrips = gson.fromJson(
                        savedState.getString(BUNDLE_MY_TRIPS_MODEL),
                        MyTripsModel.class);

            }
            if (savedState.containsKey(BUNDLE_SHARED_TRIPS_USER)) {
                sharedTrips = gson
                        .fromJson(savedState.getString(BUNDLE_SHARED_TRIPS_USER),
                                TripSharedRoot.class);

            }

        } catch (Exception e) {
            // All reads share one try block, so a field that fails to parse leaves every field
            // after it unrestored; the error is only logged.
            e.printStackTrace();
            CCUtility.CCDisplayLogError("Error reading parcel CCHomeActivity");
        }

    }

    public void send_Notification() {

    }

    /**
     * Request code 11 is also used by launchProfileActivity, so onActivityResult treats the
     * profile screen's result 14 as a logout and finishActivity(11) closes that screen.
     */
    public static final int SKIP_LOG_IN_LAUNCH_HOME_SCREEN_REQUEST_CODE = 11;
    public static final int LOGIN_FROM_HOME_SCREEN = 12;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // With a saved state the fragment manager brings back the old fragments, so they are
        // cleared and the home fragment is added again; the shared fields come back from the
        // bundle.
        super.onCreate(savedInstanceState);
        // The Facebook helper is created before anything else so it can read its own part of the
        // saved bundle; no status callback is passed here.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            try {

                // The entry count is read once and then popBackStack is called that many times;
                // each pop is queued and runs after this method.
                int backStackEntries = getSupportFragmentManager()
                        .getBackStackEntryCount();
                for (int i = 0; i < backStackEntries; i++)
                    getSupportFragmentManager().popBackStack();
                // Fields are restored before setContentView and the home fragment, so fragments
                // created afterwards see the saved trip data.
                restoreBundleData(savedInstanceState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // The layout must be set before initUI and any other findViewById calls below, which would
        // return null otherwise.
        setContentView(R.layout.activity_cchome);

        // application must be set here because onResume, the dialogs and the network calls all use
        // it.
        application = (CCApplication) getApplication();
        // Starts the profile and favorites services and registers the device on every creation,
        // recreations included.
        userProfileIntentService();

        initUI();
        // The near-by label starts from the cached destination; setCurrentDestination also builds
        // currentLocation and startingFrom from it.
        this.setCurrentDestination(CCUtility
                .getCachedDestinationResponse(getApplicationContext()));

        // The home fragment replaces the container and is not put on the back stack, so it becomes
        // the root that Back returns to.
        addHomeFragment();

        setAppVersion();
        tvActivityAdded = (TextView) findViewById(R.id.txtActivityAdded);
        ivToastArrowUp = (ImageView) findViewById(R.id.ivToastArrowUp);

        // Read after initUI; onResume reads the user again and fills the drawer header.
        ccUser = CCUtility.getUserObject(getApplicationContext());

        // Any exception in this notification routing, such as a missing notification_type extra,
        // is logged and the home screen stays as it is.
        try {
            Intent intent = getIntent();
            boolean launchedFromHistory = false;
            // A task reopened from recent apps gets its original intent again, so the flag stops
            // the same notification from being routed twice.
            if (getIntent() != null
                    && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                // Activity was launched from history
                launchedFromHistory = true;

            }

            if ((intent.hasExtra("trip_id") || intent.hasExtra("url"))
                    && !launchedFromHistory) {
                String tripID = intent.getStringExtra("trip_id");
                String notification_type = intent.getStringExtra("notification_type");
                int pendingNotifications = CCUtility
                        .getPendingNotificationsCount(getApplicationContext());
                // A type containing the character 3 opens the url extra in the web fragment with
                // its top bar removed. Any other type opens the trip directly only when exactly
                // one notification is pending and trip_id is non-empty; with a different pending
                // count the notification list opens, and with one pending but no trip id nothing
                // opens.
                if (!notification_type.contains("3")) {
                    if (pendingNotifications == 1) {
                        if (tripID != null && tripID.length() > 0) {
                            getTripDetailFromNotification(tripID);
                        }
                    } else {
                        addNotificationFragment();
                    }
                } else {
                    String url = intent.getStringExtra("url");
                    addAboutFragment(url, true, false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Applies the onCreate routing to intents delivered while the activity already exists;
        // getIntent is not updated here, so later getIntent calls still return the launch intent.
        super.onNewIntent(intent);
        try {
            boolean launchedFromHistory = false;
            // The flag is read from the new intent, so only an intent that itself comes from
            // history suppresses routing.
            if (intent != null
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                // Activity was launched from history
                launchedFromHistory = true;
            }
            if ((intent.hasExtra("trip_id") || intent.hasExtra("url"))
                    && !launchedFromHistory) {
                String tripID = intent.getStringExtra("trip_id");
                String notification_type = intent
                        .getStringExtra("notification_type");
                int pendingNotifications = CCUtility
                        .getPendingNotificationsCount(getApplicationContext());
                if (!notification_type.contains("3")) {
                    if (pendingNotifications == 1) {
                        if (tripID != null && tripID.length() > 0) {
                            getTripDetailFromNotification(tripID);
                        }
                    } else {
                        addNotificationFragment();
                    }
                } else {
                    String url = intent.getStringExtra("url");
                    addAboutFragment(url, true, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a URL in the web view fragment on the back stack. TOP_BAR_TEXT is put only for the
     * blog, so the fragment finds it absent for the about page, and the analytics screen name
     * follows the same flag.
     */
    public void addAboutFragment(String url, boolean isRemoveTopBar,
                                 boolean isBlog) {
        CCWebViewFragment ccWebViewFragment = new CCWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEB_URL", url);
        bundle.putBoolean("REMOVE_TOP_BAR", isRemoveTopBar);
        if (isBlog)
            bundle.putBoolean("TOP_BAR_TEXT", isBlog);
        ccWebViewFragment.setArguments(bundle);
        addFragments(ccWebViewFragment, true, false,
                CCWebViewFragment.class.getSimpleName());
        if (isBlog)
            CCUtility.sendGAScreen(this, "blog");
        else
            CCUtility.sendGAScreen(this, "about_us");
    }

    /**
     * Finds the drawer views and makes this activity the click handler of every drawer entry, so
     * all of them go through onClick.
     */
    private void initUI() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuScrollView = (ScrollView) findViewById(R.id.scrollView_drawer);
        drawerMainChildView = findViewById(R.id.home_main);
        tvAppVersion = (TextView) findViewById(R.id.tv_drawer_app_version);
        tvPlacesNearBy = (TextView) findViewById(R.id.tv_drawer_places_near_by);
        userProfileImageView = (CCRoundImageView) findViewById(R.id.imageView_drawer_user_pic);
        tvUserName = (TextView) findViewById(R.id.tv_drawer_user_name);
        // Registers this activity for drawer events so onDrawerSlide can move the main content
        // with the drawer.
        drawerLayout.setDrawerListener(this);
        findViewById(R.id.tv_drawer_user_name);

        findViewById(R.id.tv_drawer_notification).setOnClickListener(this);

        findViewById(R.id.tv_drawer_recently_viewed).setOnClickListener(this);
        findViewById(R.id.tv_drawer_invite_friends).setOnClickListener(this);
        findViewById(R.id.tv_drawer_my_trips).setOnClickListener(this);
        findViewById(R.id.tv_drawer_sahre_trips).setOnClickListener(this);
        findViewById(R.id.tv_drawer_plan_a_trip).setOnClickListener(this);
        findViewById(R.id.tv_drawer_explore_india).setOnClickListener(this);
        findViewById(R.id.tv_drawer_blog).setOnClickListener(this);
        findViewById(R.id.tv_drawer_accounts_settings).setOnClickListener(this);
        findViewById(R.id.tv_drawer_help_screens).setOnClickListener(this);
        findViewById(R.id.tv_drawer_home).setOnClickListener(this);
        findViewById(R.id.rl_drawer_user_profile_container).setOnClickListener(
                this);
        findViewById(R.id.rl_home_place_near_by_container).setOnClickListener(
                this);
    }

    @Override
    protected void onResume() {
        // The user is read again from storage because login or profile changes in other activities
        // may have replaced the stored details.
        super.onResume();
        ccUser = CCUtility.getUserObject(getApplicationContext());
        setupUserData();

        // Runs before anything reads the flag, so a location older than thirty seconds is looked
        // up again when the near-by entry is chosen.
        resetLocationFetchedStatus();
        // Registered on each resume and unregistered in onPause, so notification broadcasts only
        // update this screen while it is in the foreground.
        registerReceiver(ccHomeBroadcastReceiver, new IntentFilter(
                "notification"));
        // Static flag read by the push service to know whether this screen is in the foreground;
        // onPause clears it.
        CCTripigatorGCMService.isAppActive = true;
        uiHelper.onResume();
        // Removes any progress dialog left open before the activity went to the background.
        application.dismissProgressDialog();
    }

    /**
     * Start-up requests for the user profile, the favorites and device registration;
     * onActivityResult runs them again after a login from this screen.
     */
    private void userProfileIntentService() {
        startUserProfileIntentService();
        startUserFavoriteIntentService();
        registerDevice();
    }

    @Override
    protected void onPause() {
        // The Facebook helper is paused right after the superclass, before the receiver is
        // dropped.
        super.onPause();
        uiHelper.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, for example when
            // onResume failed before registering, so the error is caught and logged.
            unregisterReceiver(ccHomeBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CCTripigatorGCMService.isAppActive = false;
    }

    /**
     * One instance is kept so the same object can be registered in onResume and unregistered in
     * onPause.
     */
    private CCHomeBroadcastReceiver ccHomeBroadcastReceiver = new CCHomeBroadcastReceiver();

    /**
     * Reacts to the "notification" broadcast registered in onResume while the activity is in the
     * foreground.
     */
    private class CCHomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The badge is refreshed on every broadcast, even one without a message.
            setNotifBadgeCount();
            String msg = "";
            if (intent.hasExtra("notification_message")) {
                try {
                    msg = intent
                            .getStringExtra("notification_message");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Html.fromHtml followed by toString removes any markup from the message before it
                // is shown as plain text; if reading the extra failed, an empty toast is shown.
                Toast toast = Toast.makeText(getApplicationContext(),
                        Html.fromHtml(msg).toString(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Sends the saved push registration id with the user id and token through VolleyHelper, with
     * this activity as the observer of the response.
     */
    private void registerDevice() {
        // Builds the registration parameters and sends them to register-device.
        JSONObject params = new JSONObject();
        try {
            params.put(
                    "registration_id",
                    CCUtility
                            .getSavedRegistrationId(getApplicationContext()));
            params.put("user_id",
                    CCUtility.getUserID(getApplicationContext()));
            params.put("token",
                    CCUtility.getUserToken(getApplicationContext()));
            VolleyHelper.getInstance(getApplicationContext()).registerDevice(
                    NetworkConstants.API_INDEX_REGISTER_DEVICE, params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // checks if GPS is available, and displays an error if not
    public boolean checkIfGPSAvailable() {
        boolean isGPSAvailable = true;
        // When the application reports no GPS it shows its error dialog with this activity passed
        // in, and the method returns false so the caller does not start the location service.
        if (!application.isGPSAvailable()) {
            application.displayGPSUnAvailableError(CCHomeActivity.this, this);
            isGPSAvailable = false;
        }
        return isGPSAvailable;
    }

    /**
     * The profile URL is built by VolleyHelper and handed to the intent service as an extra; the
     * service does the request away from the UI thread.
     */
    private void startUserProfileIntentService() {
        Intent ccUserProfile = new Intent(CCHomeActivity.this,
                CCUserProfileIntentService.class);

        String url = VolleyHelper.getInstance(getApplicationContext())
                .userProfileDetails(getApplicationContext());

        ccUserProfile.putExtra("request_url_string", url);

        startService(ccUserProfile);
    }

    /**
     * Fills the drawer header from the stored user; without a user nothing changes, and with an
     * empty profile URL only the name is set.
     */
    private void setupUserData() {
        if (ccUser != null) {
            tvUserName.setText(ccUser.getName());
            if (!TextUtils.isEmpty(ccUser.getProfileUrl())) {
                switch (ccUser.getLoginType()) {
                    case FACEBOOK:

                        String imgUrl = ccUser.getProfileUrl() + "/&tm="
                                + System.currentTimeMillis();
                        imgUrl = ccUser.getProfileUrl();
                        userProfileImageView.setImageUrl(imgUrl,
                                VolleyHelper.getInstance(getApplicationContext())
                                        .getImageLoader());
                        break;
                    // Social logins keep a remote picture URL, so the image is loaded through
                    // Volley's shared image loader.
                    case GOOGLE_PLUS:

                        userProfileImageView.setImageUrl(ccUser.getProfileUrl(),
                                VolleyHelper.getInstance(getApplicationContext())
                                        .getImageLoader());
                        break;
                    case MANUAL:
                        // For manual accounts the profile URL field holds Base64 image data, which
                        // is decoded into a bitmap locally instead of being fetched.
                        Bitmap bitmap = CCUtility.base64StringToImage(ccUser
                                .getProfileUrl());
                        userProfileImageView.setLocalImageBitmap(bitmap);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    public void launchLoginActivity() {
        // The extra tells the launcher it was opened from this screen; its result comes back to
        // onActivityResult under LOGIN_FROM_HOME_SCREEN (12).
        Intent intent = new Intent(CCHomeActivity.this,
                CCLauncherActivity.class);
        intent.putExtra("LOGIN_FROM_HOME_SCREEN", true);

        startActivityForResult(intent, LOGIN_FROM_HOME_SCREEN);
    }

    /**
     * Returns false only when the JSON has an "error" value equal to one of the two token error
     * strings from resources; then the user is logged out, the stored details are cleared and the
     * login screen opens. Any other response, including a parse failure, counts as valid.
     */
    public boolean isTokenValid(JSONObject j) {
        boolean isTokenValid = true;
        try {
            if (j.has("error")) {
                // if response have error string

                String strError = j.getString("error");
                if (strError != null
                        && (strError.equals(getResources().getString(
                        R.string.token_expired)) || strError
                        .equals(getResources().getString(
                                R.string.invalid_token)))) {
                    // Logout runs with the current user before the stored details are cleared,
                    // then the login screen opens for a fresh sign-in.
                    CCUtility.logout(ccUser, getApplicationContext(), this);
                    CCUtility.clearUserDetails(getApplicationContext());
                    launchLoginActivity();
                    isTokenValid = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTokenValid;
    }

    /**
     * Static so it can be called with any context; closes the active Facebook session and clears
     * its token.
     */
    public static void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {

            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {

            // With no active session a new one is created and made active so that
            // closeAndClearTokenInformation also clears any token the SDK cached from an earlier
            // login.
            session = new Session(context);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();
        }

    }

    /**
     * Set in onCreate; every progress dialog, connectivity check and error dialog in this class
     * goes through it.
     */
    private CCApplication application = null;

    @Override
    public void onAPIResponse(boolean success, String responseString,
                              int responseCode, int requestCode) {
        // Every response ends the progress dialog; only a successful response with request code
        // 207, the trip fetch sent by getTripDetailFromNotification, leads to any further action.
        CCUtility.CCDisplayLog("Success: " + success);
        CCUtility.CCDisplayLog("response: " + responseString);
        CCUtility.CCDisplayLog("responseCode: " + responseCode);

        application.dismissProgressDialog();

        if (success) {
            switch (requestCode) {
                case 207:
                    try {
                        // Parsing or navigation errors while opening the trip are logged and the
                        // screen stays where it is.
                        launchNotificationTripDetails(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Turns a single shared-trip response into the state the trip screen reads: a shared-trip root
     * holding just this trip, plan index 0, a customized plan built from the trip data and the
     * adult and child counts. Then it opens that trip as shared, not as the user's own.
     */
    private void launchNotificationTripDetails(String responseString) {
        // The customized plan is cleared first so the old plan is not left in place if parsing
        // fails below.
        setTripPlanCustomized(null);
        Gson gson = new Gson();
        SharedWithMe share = gson.fromJson(responseString, SharedWithMe.class);
        setSharedTrips(new TripSharedRoot());
        getSharedTrips().setSharedWithMe(new ArrayList<SharedWithMe>());
        getSharedTrips().getSharedWithMe().add(share);
        setPlanIndex(0);

        TripData tripData = share.getTripData();

        ModelPlan modelPlan = new ModelPlan();
        modelPlan.setTrip(tripData.getTrip());
        modelPlan.setTripCost(tripData.getTripCost());
        modelPlan.setTripScore(tripData.getTripScore());
        setTripPlanCustomized(modelPlan);
        setTripPlanParam(share);

        addIndividualTripFragment(false, true,
                tripData.getTripName(), share.getTripId());

    }

    /**
     * Rebuilds planRequestParam from the trip's adult and child counts, defaulting missing counts
     * to "1" adult and "0" children; for example a trip with 2 adults and no child count yields
     * adults=2 and children=0.
     */
    private void setTripPlanParam(SharedWithMe myTrip) {

        String adults = null;
        String children = null;

        if (myTrip != null && myTrip.getTripData() != null) {
            adults = myTrip.getTripData().getAdults();
            children = myTrip.getTripData().getChildren();

        }
        if (adults == null) {
            adults = "1";
        }
        if (children == null) {
            children = "0";
        }

        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("adults", adults));
        urlParams.add(new BasicNameValuePair("children", children));

        setPlanRequestParam(urlParams);
    }

    private void addHomeFragment() {
        // Marks Home as the selected drawer entry; the home fragment replaces the container
        // without a back stack entry.
        setSelectedMenuColor(R.id.tv_drawer_home);

        CCHomeFragment homeFragment = new CCHomeFragment();
        addFragments(homeFragment, false, false,
                CCHomeFragment.class.getSimpleName());

    }

    public void addNotificationFragment() {
        setSelectedMenuColor(R.id.tv_drawer_plan_a_trip);
        // Goes on the back stack, so Back returns to the screen it was opened from.
        CCNotificationFragment notificationFragment = new CCNotificationFragment();
        addFragments(notificationFragment, true, false,
                CCNotificationFragment.class.getSimpleName());

    }

    public void addPlanTripFragment() {
        setSelectedMenuColor(R.id.tv_drawer_plan_a_trip);
        CCPlanMyTripFragment planTripFragment = new CCPlanMyTripFragment();
        addFragments(planTripFragment, true, false,
                CCPlanMyTripFragment.class.getSimpleName());
    }

    public void addPlanMyTripViewPagerFragment() {
        Fragment planTripFragment = new CCTripPlanViewPagerFragment();
        addFragments(planTripFragment, true, false,
                CCTripPlanViewPagerFragment.class.getSimpleName());
    }

    /**
     * Opens the scrolling trip plan view; the flags and id go to its create factory.
     */
    public void addIndividualTripFragment(boolean isMyTrip, boolean isShared,
                                          String tripName, String tripID) {

        // Clears any collaborate plan JSON left from an earlier trip so the newly opened trip does
        // not reuse it.
        planJsonObjectForCOllaborate = null;
        Fragment ccTripPlanFragmentScroll = CCTripPlanFragmentScroll.create(
                isMyTrip, isShared, tripName, tripID);
        addFragments(ccTripPlanFragmentScroll, true, false,
                CCTripPlanFragmentScroll.class.getSimpleName());

    }

    /**
     * Passes the explore flag, title and start date to the route detail screen as arguments.
     */
    public void addRouteDetailFragment(boolean isExplore, String title,
                                       String startDate) {
        Fragment routeDetailFragment = new CCRouteTripDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_EXPLORE", isExplore);
        bundle.putString("TITLE", title);
        bundle.putString("START_DATE", startDate);
        routeDetailFragment.setArguments(bundle);
        addFragments(routeDetailFragment, true, false,
                CCRouteTripDetailFragment.class.getSimpleName());
    }

    public void addTripRouteFragment(String title) {
        // Passing nulls for the explore values makes the route list open in its non-explore mode.
        addTripRouteFragment(null, null, null, title);

    }

    public void addTripRouteFragment(String exploreSource, String exploreDest,
                                     String exploreDepartDate, String title) {
        Fragment tripRouteFragment = new TripRoutelistFragment();
        Bundle bundle = new Bundle();

        // Explore mode is set only when source, destination and departure date are all given; if
        // any is null the ids are left out and IS_EXPLORE is false.
        if (exploreSource != null && exploreDest != null
                && exploreDepartDate != null) {
            bundle.putBoolean(
                    "IS_EXPLORE",
                    true);
            bundle.putString("E_SOURCE_ID", exploreSource);
            bundle.putString("E_DEST_ID", exploreDest);
            bundle.putString("E_DEPART_DATE", exploreDepartDate);

        } else {
            bundle.putBoolean(
                    "IS_EXPLORE",
                    false);
        }
        bundle.putString("TITLE", title);
        tripRouteFragment.setArguments(bundle);
        addFragments(tripRouteFragment, true, false,
                TripRoutelistFragment.class.getSimpleName());
    }

    /**
     * Added over the current fragment instead of replacing it, so the screen below stays in place;
     * the hotel parcel is put only when one is given.
     */
    public void addHotelReviewFragment(ModelHotel hotel) {

        Fragment hotelReviewFragment = new CCHotelReviewFragment();
        Bundle bundle = new Bundle();
        if (hotel != null) {
            bundle.putParcelable(ModelHotel.class.getSimpleName(), hotel);
        }
        hotelReviewFragment.setArguments(bundle);
        addFragments(hotelReviewFragment, true, true,
                CCHotelReviewFragment.class.getSimpleName());
    }

    public void addTripItenaryFragment(String title) {
        CCTripItenaryFragment tripItem = new CCTripItenaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        tripItem.setArguments(bundle);
        addFragments(tripItem, true, false,
                CCTripItenaryFragment.class.getSimpleName());
    }

    public void addDestinationFragment() {
        // The flag tells the destination screen it was opened from the plan flow;
        // addExploreDestinationDetailsFragment instead passes a destination id.
        Bundle bundle = new Bundle();
        bundle.putBoolean(CCDestinationFragment.DESTINATION_FROM_PLAN_KEY,
                true);
        CCDestinationFragment fragment = new CCDestinationFragment();
        fragment.setArguments(bundle);
        addFragments(fragment, true, false,
                CCDestinationFragment.class.getSimpleName());
    }

    public void addChoosePlaceFragment() {

        CCChoosePlaceFragment chooseplace = new CCChoosePlaceFragment();
        addFragments(chooseplace, true, false,
                CCChoosePlaceFragment.class.getSimpleName());
    }

    public void addChooseRegionsFragment() {

        CCChooseRegionFragment chooseRegions = new CCChooseRegionFragment();
        addFragments(chooseRegions, true, false,
                CCChooseRegionFragment.class.getSimpleName());
    }

    /**
     * Photos are passed as a parcel here; the other overload passes an API URL instead, and both
     * put the destination name only when it is non-null.
     */
    public void addPhotoFragment(CCPhotos photos,String destinationName) {

        CCPhotoFragment photoFragment = new CCPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CCPhotos.class.getSimpleName(), photos);
        if (destinationName != null) {
            bundle.putString("DESTINATION_NAME", destinationName);
        }
        photoFragment.setArguments(bundle);
        addFragments(photoFragment, true, false,
                CCPhotoFragment.class.getSimpleName());
    }

    public void addPhotoFragment(String photoAPIUrl, String destinationName) {

        CCPhotoFragment photoFragment = new CCPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PHOTO_API_URL", photoAPIUrl);
        if (destinationName != null) {
            bundle.putString("DESTINATION_NAME", destinationName);
        }
        photoFragment.setArguments(bundle);
        addFragments(photoFragment, true, false,
                CCPhotoFragment.class.getSimpleName());
    }

    /**
     * The flag picks the getting-here route mode of the map and the title labels it.
     */
    public void addMapFragment(boolean isGettingHereRoute, String title) {
        Fragment mapFragment = new CCMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_GETTING_HERE", isGettingHereRoute);
        bundle.putString("TITLE", title);
        mapFragment.setArguments(bundle);
        addFragments(mapFragment, true, false,
                CCMapFragment.class.getSimpleName());
    }

    /**
     * The destination value, explore flag and activity are handed unchanged to the map fragment's
     * factory.
     */
    public void addActivityMapFragment(long lat_destination, boolean isExplore,
                                       ActivityModel activity) {
        Fragment mapFragment = CCMapActivitiesFragment.create(lat_destination,
                isExplore, activity);
        addFragments(mapFragment, true, false,
                CCMapActivitiesFragment.class.getSimpleName());
    }

    public void addHotelMapFragment(long lat_destination, boolean isExplore,
                                       ModelHotel hotel) {
        Fragment mapFragment = CCMapHotelFragment.create(lat_destination,
                isExplore, hotel);
        addFragments(mapFragment, true, false,
                CCMapHotelFragment.class.getSimpleName());
    }

    public void addRestaurantMapFragment(long lat_destination,
                                         boolean isExplore) {
        Fragment eateryMapFragment = CCMapEateriesFragment.create(
                lat_destination, isExplore);
        addFragments(eateryMapFragment, true, false,
                CCMapEateriesFragment.class.getSimpleName());
    }

    public void addMyTripFragment() {
        // Highlights My trips in the drawer before the list is shown.
        setSelectedMenuColor(R.id.tv_drawer_my_trips);
        CCMyTripsFragment myTripFragment = new CCMyTripsFragment();
        addFragments(myTripFragment, true, false, CCMyTripsFragment.class
                .getSimpleName());
    }

    public void addSharedTripsFragment() {
        setSelectedMenuColor(R.id.tv_drawer_sahre_trips);
        CCSharedTripsFragment myTripFragment = new CCSharedTripsFragment();
        addFragments(myTripFragment, true, false, CCMyTripsFragment.class
                .getSimpleName());
    }

    /**
     * Every navigation method here ends in this call; isAdd keeps the current fragment under the
     * new one, otherwise the container is replaced. When addToBackStack is true the entry is named
     * by the tag, so Back undoes the transaction.
     */
    private void addFragments(Fragment fragment, boolean addToBackStack,
                              boolean isAdd, String fragTag) {
        // The drawer is locked closed for every screen opened this way; only a later
        // lockDrawer(false) unlocks it, and then only when a token is stored.
        lockDrawer(true);

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            if (isAdd) {
                fragmentTransaction.add(R.id.fragment_container_home, fragment,
                        fragTag);
            } else {
                fragmentTransaction.replace(R.id.fragment_container_home, fragment,
                        fragTag);

            }
            fragmentTransaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragTag);
            }
            // commit throws IllegalStateException once the state has been saved, such as a call
            // after onSaveInstanceState; that failure is caught and logged, so the screen does not
            // change.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            CCUtility
                    .CCDisplayLogError("Unable to commit fragment transaction");
        }

    }

    /**
     * Queues one pop per back stack entry, returning to the root fragment once the pops run;
     * callers such as onClick use it before opening a new top-level screen.
     */
    public void removeFragmentsFromBackstack() {
        try {
            int backStackEntries = getSupportFragmentManager()
                    .getBackStackEntryCount();
            for (int i = 0; i < backStackEntries; i++) {
                getSupportFragmentManager().popBackStack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public void toggleDrawerLayout() {
        // A logged-out user gets the login prompt from checkIfuserLogedIn instead of the drawer
        // opening or closing.
        if (checkIfuserLogedIn()) {
            if (drawerLayout.isDrawerOpen(menuScrollView)) {
                drawerLayout.closeDrawer(menuScrollView);
            } else {
                drawerLayout.openDrawer(menuScrollView);
            }
        }
    }

    /**
     * Opens the profile activity with the requested fragment type under request code 11;
     * onActivityResult logs the user out when it answers with result 14.
     */
    public void launchProfileActivity(int fragmentType) {
        setSelectedMenuColor(R.id.tv_drawer_accounts_settings);
        Intent intent = new Intent(CCHomeActivity.this, CCProfileActivity.class);
        intent.putExtra("FRAGMENT_TYPE", fragmentType);
        startActivityForResult(intent, 11);
    }

    /**
     * Request code 15 is matched in onActivityResult, where result 16 opens the chosen recent
     * item.
     */
    public void launchRecentActivity() {
        setSelectedMenuColor(R.id.tv_drawer_recently_viewed);
        Intent intent = new Intent(CCHomeActivity.this, CCRecentActivity.class);
        startActivityForResult(intent, 15);
    }

    @Override
    public void onClick(View v) {
        // The back stack is cleared first, so every drawer choice opens its screen on top of the
        // root fragment instead of on top of the previous screen.
        removeFragmentsFromBackstack();
        switch (v.getId()) {
            case R.id.rl_drawer_user_profile_container:
                toggleDrawerLayout();
                addProfileDetailsFragment();
                break;
            case R.id.tv_drawer_notification:
                addNotificationFragment();
                break;
            case R.id.tv_drawer_recently_viewed:
                toggleDrawerLayout();
                launchRecentActivity();
                break;
            case R.id.tv_drawer_invite_friends:
                // Shares an invitation text through the system chooser; the clear-when-task-reset
                // flag keeps the chosen app out of this task when it is reset.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I am on Tripigator.\nCheck it out - \nhttps://play.google.com/store/apps/details?id=com.pelredor.tripigator");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

                break;

            case R.id.tv_drawer_home:
                // With the back stack already cleared, Home replaces the container again without a
                // back stack entry.
                addHomeFragment();
                break;

            case R.id.tv_drawer_my_trips:
                CCUtility.sendGA(this, "Navigation_Panel",
                        "My_Trips",
                        "mytrip_selected", null, null);
                addMyTripFragment();
                break;
            case R.id.tv_drawer_sahre_trips:
                addSharedTripsFragment();
                break;
            case R.id.tv_drawer_plan_a_trip:
                addPlanTripFragment();
                break;
            case R.id.tv_drawer_explore_india:
                // The plain explore screen does not show the custom scroll bar; the near-by entry
                // below sets it.
                setShowCustomScrollBar(false);
                addExploreFragment(false);
                break;

            case R.id.tv_drawer_blog:
                // Opens the blog page in the web fragment with its top bar kept and the blog flag
                // set.
                addAboutFragment("http://www.travelblog.example/blog/app/?mobile_app=true&os=android", false, true);
                break;
            case R.id.rl_home_place_near_by_container:
                // A location fetched within the last thirty seconds, as kept by
                // resetLocationFetchedStatus, opens the near-by screen at once. Otherwise a lookup
                // starts, and when online with GPS onLocationServiceObserver opens the screen once
                // the result arrives.
                if (isLocationFetched()) {
                    toggleDrawerLayout();
                    setShowCustomScrollBar(true);
                    addExploreFragment(true);

                } else {
                    if (application.isOnline()) {
                        if (checkIfGPSAvailable())
                            startLocationService(this, true);
                    } else {
                        application.displayInternetConnectionError(
                                CCHomeActivity.this, this);
                    }
                }

                break;
            case R.id.tv_drawer_accounts_settings:
                toggleDrawerLayout();
                // Fragment type 13 is passed to the profile activity for the account settings
                // entry.
                launchProfileActivity(13);
                break;

            case R.id.tv_drawer_help_screens:
                toggleDrawerLayout();
                // Opens the help pages at page 0 over the current screen.
                launchHelpScreenFragment(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The home entry is highlighted again for every result, whichever screen returned.
        super.onActivityResult(requestCode, resultCode, data);

        setSelectedMenuColor(R.id.tv_drawer_home);
        // A successful login from this screen (result 1) reports RESULT_OK to this activity's own
        // caller, closes any activity started for result with code 11, and starts the profile,
        // favorites and device requests for the new user.
        if (requestCode == LOGIN_FROM_HOME_SCREEN
                && resultCode == 1) {

            setResult(RESULT_OK);
            finishActivity(SKIP_LOG_IN_LAUNCH_HOME_SCREEN_REQUEST_CODE);
            userProfileIntentService();

        }

        // Result 14 from a request-11 screen logs out; result 16 from the recent screen opens the
        // saved item by its type, and request 1 asks the open hotels screen to refresh its dates.
        if (requestCode == SKIP_LOG_IN_LAUNCH_HOME_SCREEN_REQUEST_CODE
                && resultCode == 14) {
            logoutUser();
        } else if (requestCode == 15
                && resultCode == 16) {
            // The extras are read without a null check, so a result 16 must always carry the type,
            // id and destination id.
            String savedId = data.getExtras().getString(
                    "key_recent_type");
            String dataId = data.getExtras().getString(
                    "key_recent_id");
            String destId = data.getExtras().getString(
                    "key_recent_dest_id");
            if (savedId.equals("activity")) {
                addActivityDetailFragment(destId, dataId, null, true);
            } else if (savedId.equals("hotel")) {
                addHotelDetailFragment(destId, dataId, null, true);
            } else if (savedId.equals("destination")) {
                // A CCDestination is built only to carry the saved id into the explore destination
                // screen.
                CCDestination destnation = new CCDestination();
                destnation.setDestination_id(destId);
                addExploreDestinationDetailsFragment(destnation
                        .getDestination_id());
            }

        } else if (requestCode == 1) {
            // The hotels screen is looked up by its tag and refreshed only if it is still
            // attached.
            Fragment hotelssFragment = (Fragment) getSupportFragmentManager()
                    .findFragmentByTag(CCHotelsFragment.class.getSimpleName());
            if (hotelssFragment != null) {

                ((CCHotelsFragment) hotelssFragment).setDatesToDialog();
            }
        }

        // Forwarded for every request code; the SDK picks out results of its own pending share
        // calls and calls back with success or error.
        uiHelper.onActivityResult(requestCode, resultCode, data,
                new FacebookDialog.Callback() {

                    @Override
                    public void onError(FacebookDialog.PendingCall pendingCall,
                                        Exception error, Bundle data) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                CCHomeActivity.this);
                        builder.setTitle("Facebook Share");
                        builder.setMessage(String.format("Error: %s",
                                error.toString()));
                        builder.setCancelable(false);
                        builder.setPositiveButton("Okay",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert11 = builder.show();
                    }

                    @Override
                    public void onComplete(
                            FacebookDialog.PendingCall pendingCall, Bundle data) {
                        String postId = FacebookDialog
                                .getNativeDialogCompletionGesture(data);
                        // The completion gesture is compared against "cancel", so a cancelled
                        // share shows no alert while any other non-null gesture shows the success
                        // alert.
                        if (postId != null && !postId.equals("cancel")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    CCHomeActivity.this);
                            builder.setTitle("Facebook Share");
                            builder.setMessage("Facebook Share Success");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert11 = builder.show();
                        }
                    }

                });

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // The content moves by the visible drawer width: a 300 px drawer at slide offset 0.5
        // shifts it by 150 px.
        float moveFactor = drawerView.getWidth() * slideOffset;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            drawerMainChildView.setTranslationX(moveFactor);
        } else {
            // Before Honeycomb there is no setTranslationX, so a zero-length animation that keeps
            // its end position moves the view from the last offset to the new one.
            TranslateAnimation anim = new TranslateAnimation(lastTranslate,
                    moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);
            drawerMainChildView.startAnimation(anim);

            lastTranslate = moveFactor;
        }

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    private void setAppVersion() {
        // "0.0" is shown if the package info cannot be read.
        String strVersion = "0.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            strVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvAppVersion.setText("BETA - Ver " + strVersion);
    }

    /**
     * Clears the stored user, closes this screen and starts the launcher; finish only takes effect
     * after this method returns, so the startActivity call after it still runs.
     */
    private void logoutUser() {
        CCUtility.clearUserDetails(getApplicationContext());
        finish();
        Intent intent = new Intent(CCHomeActivity.this,
                CCLauncherActivity.class);
        startActivity(intent);
    }

    /**
     * Falls back to the stored user the first time it is needed after the field was left null.
     */
    public CCUser getCcUser() {
        if (ccUser == null) {
            ccUser = CCUtility.getUserObject(getApplicationContext());
        }
        return ccUser;
    }

    public void setCcUser(CCUser ccUser) {
        this.ccUser = ccUser;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the positive action (type 1) of a two-button dialog does anything: the login prompt
        // opens the launcher for a result, and dialog type 1 opens the system location settings.
        if (dialog instanceof CCTwoButtonDialog) {
            CCTwoButtonDialog twoBtnDialog = (CCTwoButtonDialog) dialog;
            if (twoBtnDialog.getButtonActionType() == 1) {
                if (twoBtnDialog.getDialogType() == LOGIN_DIALOG_TYPE) {
                    Intent intent = new Intent(this, CCLauncherActivity.class);
                    intent.putExtra("LOGIN_FROM_HOME_SCREEN",
                            true);

                    startActivityForResult(intent, LOGIN_FROM_HOME_SCREEN);

                } else if (twoBtnDialog.getDialogType() == 1) {
                    Intent myIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);

                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Progress and other dialogs are cleared, the location receiver and service are stopped
        // and all pending Volley requests are cancelled before the superclass tears down; the
        // Facebook helper is told last.
        CCUtility.CCDisplayLog("On destroy of CCHomeActivity");
        if (application != null) {
            application.clearDialogs();
        }
        stopLocationService();
        VolleyHelper.getInstance(this).destroyAllRequests();
        super.onDestroy();
        uiHelper.onDestroy();
    }

    // start current location service
    public void startLocationService(LocationServiceObserver lObserver,
                                     boolean showProgress) {
        // Each call creates a new receiver bound to the given observer and registers it for the
        // service's response broadcast; the service is started before the registration and the
        // progress dialog is shown when asked.
        locationServiceReceiver = new CCLocationServiceReceiver(lObserver);
        startService(new Intent(this, CCCurrentDestinationService.class));
        IntentFilter intentFilter = new IntentFilter(
                "location_service_response_service");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(locationServiceReceiver, intentFilter);
        showLocationServiceProgress(showProgress);
    }

    /**
     * Only the receiver from the latest startLocationService call is unregistered; the exception
     * guard covers one that was already unregistered.
     */
    private void stopLocationService() {
        try {
            if (locationServiceReceiver != null) {
                unregisterReceiver(locationServiceReceiver);
                stopService(new Intent(this, CCCurrentDestinationService.class));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static, holding the observer only weakly, so a pending broadcast does not keep a finished
     * activity alive.
     */
    private static class CCLocationServiceReceiver extends BroadcastReceiver {
        private final WeakReference<LocationServiceObserver> activityWeakReference;

        public CCLocationServiceReceiver(LocationServiceObserver lObserve) {
            activityWeakReference = new WeakReference<LocationServiceObserver>(
                    lObserve);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                CCDestination ccDestination = intent
                        .getParcelableExtra("response_string");
                // The destination is stored before the observer check, so the cache is updated
                // even when the activity has already been collected.
                CCUtility.saveCurrentDestination(context, ccDestination);
                CCUtility.CCDisplayLog("Location received=" + ccDestination);

                if (activityWeakReference != null
                        && activityWeakReference.get() != null) {

                    // The observer is told the lookup succeeded only when the broadcast carried a
                    // destination.
                    activityWeakReference.get().onLocationServiceObserver(
                            ccDestination != null, ccDestination);

                    // Clearing the reference means the observer is notified once; later broadcasts
                    // to this receiver still update the cache but notify nobody.
                    activityWeakReference.clear();

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private void showLocationServiceProgress(boolean isShow) {
        // The fetch-location message uses request code 0; otherwise the application's current
        // progress dialog is dismissed.
        if (isShow) {
            application
                    .showProgressDialog(
                            this,
                            getString(R.string.please_wait_while_we_fetch_you_current_location),
                            true, 0);
        } else {
            application.dismissProgressDialog();
        }
    }

    private void setCurrentDestinationUI() {
        try {
            // Posted to the UI thread so it can be called from any thread that updates the
            // destination.
            runOnUiThread(new Runnable() {
                public void run() {
                    // With no destination nothing changes: currentLocation, startingFrom and the
                    // near-by label keep their old values.
                    if (getCurrentDestination() != null) {
                        currentLocation = new CCPlace();
                        currentLocation.setId(getCurrentDestination()
                                .getDestination_id());
                        currentLocation.setName(getCurrentDestination()
                                .getName());
                        currentLocation.setLatitude(getCurrentDestination()
                                .getLatitude());
                        currentLocation.setLongitude(getCurrentDestination()
                                .getLongitude());
                        // The journey start defaults to the current place, sharing the same
                        // object.
                        startingFrom = currentLocation;
                        if (tvPlacesNearBy != null) {
                            tvPlacesNearBy.setText(getCurrentDestination()
                                    .getName());
                        }

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public CCDestination getCurrentDestination() {

        return currentDestination;
    }

    public void setCurrentDestination(CCDestination destination) {
        // Any new destination immediately rebuilds currentLocation and startingFrom and relabels
        // the near-by entry.
        currentDestination = destination;
        setCurrentDestinationUI();
    }

    public CCPlace getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(CCPlace currentLocation) {
        this.currentLocation = currentLocation;
    }

    public ArrayList<CCPlace> getLstGointTo() {
        return lstGointTo;
    }

    public void setLstGointTo(ArrayList<CCPlace> lstGointTo) {
        this.lstGointTo = lstGointTo;
    }

    public CCPlace getStartingFrom() {
        return startingFrom;
    }

    public void setStartingFrom(CCPlace startingFrom) {
        this.startingFrom = startingFrom;
    }

    public ModelTrip getTripPlanSelectedDestination() {
        return tripPlanSelectedDestination;
    }

    public void setTripPlanSelectedDestination(
            ModelTrip tripPlanSelectedDestination) {
        this.tripPlanSelectedDestination = tripPlanSelectedDestination;
    }

    public ModelPlan[] getLstTripPlans() {
        return lstTripPlans;
    }

    public void setLstTripPlans(ModelPlan[] lstTripPlans) {
        this.lstTripPlans = lstTripPlans;
    }

    public ModelPlan getTripPlanCustomized() {
        return tripPlanCustomized;
    }

    public void setTripPlanCustomized(ModelPlan tripPlanCustomized) {
        this.tripPlanCustomized = tripPlanCustomized;
    }

    public ModelRouteInfo getActiveRoute() {

        return activeRoute;
    }

    public void setActiveRoute(ModelRouteInfo activerRoute) {
        this.activeRoute = activerRoute;
    }

    public int getTripIndex() {

        return tripIndex;
    }

    public void setTripIndex(int tripIndex) {
        this.tripIndex = tripIndex;
    }

    public ModelRouteInfo getActiveTrip() {

        return activeTrip;
    }

    public void setActiveTrip(ModelRouteInfo active) {
        this.activeTrip = active;
    }

    public List<BasicNameValuePair> getPlanRequestParam() {
        return planRequestParam;
    }

    public void setPlanRequestParam(List<BasicNameValuePair> planRequestParam) {
        this.planRequestParam = planRequestParam;
    }

    /**
     * A missing token forces the drawer locked closed whatever the caller asked for, so logged-out
     * users cannot slide it open.
     */
    public void lockDrawer(boolean isRequestLock) {
        if (drawerLayout != null) {
            boolean checkUserLogedIn = checkIfUserLogedIn();

            if (!checkUserLogedIn) {
                isRequestLock = true;
            }

            if (isRequestLock) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    public void addActivitiesFragment(String destinationId,
                                      double destinationLat, double destinationLongitude,
                                      boolean isExplore, int recomendedActivitiesCount) {
        // Without a destination id only the recommended count is passed, with no destination,
        // coordinates or near-me flag.
        Fragment activitiesFragment = new CCActivitiesFragment();
        Bundle bundle = new Bundle();
        if (destinationId != null) {
            bundle.putString(
                    "navigation_From_explore_destination",
                    destinationId);
            // Coordinates are passed unless both are zero, so a place with a negative latitude or
            // longitude is sent with them.
            if (destinationLat != 0 || destinationLongitude != 0) {
                bundle.putDouble("lat", destinationLat);
                bundle.putDouble("long", destinationLongitude);

            }
            bundle.putBoolean("IsFromNearMe", isExplore);
        }
        bundle.putInt("ACTIVITY_COUNT",
                recomendedActivitiesCount);
        activitiesFragment.setArguments(bundle);
        addFragments(activitiesFragment, true, false,
                CCActivitiesFragment.class.getSimpleName());
    }

    public void addActivityDetailFragment(String destinationID,
                                          String activityDataID, ActivityModel activitymodel,
                                          boolean isFromExplore) {
        Fragment fragment = new CCActivityDetailFragment();
        Bundle bArgs = new Bundle();
        // The explore flag is put only when true, so a screen opened from elsewhere finds the key
        // absent.
        if (isFromExplore) {
            bArgs.putBoolean(
                    "navigation_From_explore_destination",
                    true);
        }
        if (activitymodel != null) {
            bArgs.putParcelable(ActivityModel.class.getSimpleName(),
                    activitymodel);
        }
        // The destination and activity ids are always passed, even when a full activity parcel is
        // also given.
        bArgs.putString("key_dest_id", destinationID);
        bArgs.putString("key_activity_id", activityDataID);
        fragment.setArguments(bArgs);

        addFragments(fragment, true, false,
                CCActivityDetailFragment.class.getSimpleName());

    }

    public void addExploreFragment(boolean isNearByPlaces) {
        // Highlights the explore entry; the flag tells the fragment whether to show places near
        // the current location.
        setSelectedMenuColor(R.id.tv_drawer_explore_india);
        Fragment exploreFragment = new CCExploreFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_SHOW_PLACE_NEAR_BY", isNearByPlaces);
        exploreFragment.setArguments(bundle);
        addFragments(exploreFragment, true, false,
                CCExploreFragment.class.getSimpleName());

    }

    /**
     * Shows a small message with an arrow under an on-screen view; location holds the view's x and
     * y on screen, and width and height its size. Passing -1 for imageViewID keeps the icon id
     * from an earlier call.
     */
    public void showCustomToast(String message, int[] location, int width,
                                int height, int imageViewID) {
        tvActivityAdded.setVisibility(View.VISIBLE);
        ivToastArrowUp.setVisibility(View.VISIBLE);
        tvActivityAdded.setText(message);

        if (imageViewID != -1) {
            nav_trip_image_view_ID = imageViewID;
        }

        if (nav_trip_image_view_ID != -1) {
            View v = findViewById(nav_trip_image_view_ID);
            // The recorded icon gets its glow background, which resetGlowIcon takes away two
            // seconds later.
            v.setBackgroundResource(R.drawable.nav_my_trips_glow);
        }

        RelativeLayout.LayoutParams layoutPrmArrow = (RelativeLayout.LayoutParams) ivToastArrowUp
                .getLayoutParams();

        // The arrow is centred under the view with integer division: x 100, width 60 and an arrow
        // measured at 20 give a left margin of 100 + (30 - 10) = 120, and the top margin is the
        // given height.
        layoutPrmArrow.setMargins(location[0]
                        + (width / 2 - ivToastArrowUp.getMeasuredWidth() / 2), height,
                0, 0);

        // Removing the pending runnable first restarts the two-second timer on each call, so quick
        // repeats keep the toast visible.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Hides both toast views; run on the UI thread through hideXustomNotification.
     */
    private Runnable runHideTxtActivityAdded = new Runnable() {
        @Override
        public void run() {
            tvActivityAdded.setVisibility(View.GONE);
            ivToastArrowUp.setVisibility(View.GONE);
        }
    };

    private void hideXustomNotification() {
        // Runs the hide on the UI thread whichever thread called it.
        CCHomeActivity.this.runOnUiThread(runHideTxtActivityAdded);
    }

    /**
     * Like the profile service above, the favorites URL is built by VolleyHelper and passed as an
     * extra to its intent service.
     */
    private void startUserFavoriteIntentService() {
        Intent ccUserProfile = new Intent(CCHomeActivity.this,
                CCUserFavoriteIntentService.class);

        String url = VolleyHelper.getInstance(getApplicationContext())
                .userFavoriteDetails(getApplicationContext());
        ccUserProfile.putExtra("request_url_string", url);
        startService(ccUserProfile);
    }

    public int getPlanIndex() {
        return planIndex;
    }

    public void setPlanIndex(int planIndex) {
        this.planIndex = planIndex;
    }

    /**
     * Same argument scheme as the activity detail screen, with the hotel parcel and the hotel id
     * key.
     */
    public void addHotelDetailFragment(String destinationID, String hotelID,
                                       ModelHotel hotel_model, boolean isFromExplore) {
        Fragment fragment = new CCHotelDetailFragment();
        Bundle bArgs = new Bundle();
        if (isFromExplore) {
            bArgs.putBoolean(
                    "navigation_From_explore_destination",
                    true);
        }
        if (hotel_model != null) {
            bArgs.putParcelable(ModelHotel.class.getSimpleName(), hotel_model);
        }
        bArgs.putString("key_dest_id", destinationID);
        bArgs.putString("key_hotel_id", hotelID);
        fragment.setArguments(bArgs);

        addFragments(fragment, true, false,
                CCHotelDetailFragment.class.getSimpleName());
    }

    public void addHotelsFragment(String destinationId, double destinationLat,
                                  double destinationLongitude, boolean isExplore,
                                  int recomendedHotelsCount) {
        // Builds the same arguments as addActivitiesFragment, passing coordinates unless both are
        // zero and the count under HOTELS_COUNT.
        Fragment hotelsFragment = new CCHotelsFragment();
        Bundle bundle = new Bundle();
        if (destinationId != null) {
            bundle.putString(
                    "navigation_From_explore_destination",
                    destinationId);
            if (destinationLat != 0 || destinationLongitude != 0) {
                bundle.putDouble("lat", destinationLat);
                bundle.putDouble("long", destinationLongitude);

            }
            bundle.putBoolean("IsFromNearMe", isExplore);
        }
        bundle.putInt("HOTELS_COUNT",
                recomendedHotelsCount);
        hotelsFragment.setArguments(bundle);
        addFragments(hotelsFragment, true, false,
                CCHotelsFragment.class.getSimpleName());
    }

    // Restaurant Details
    public void addRestaurantDetailFragment(String destinationID,
                                            String restaurantID, CCRestaurant restaurantModel,
                                            boolean isFromExplore, int isContinue) {
        // The last argument is passed under the key "position".
        Fragment fragment = new CCRestaurantDetailFragment();
        Bundle bArgs = new Bundle();
        if (isFromExplore) {
            bArgs.putBoolean(
                    "navigation_From_explore_destination",
                    true);
        }
        if (restaurantModel != null) {
            bArgs.putParcelable(CCRestaurant.class.getSimpleName(),
                    restaurantModel);
        }
        bArgs.putString("key_dest_id", destinationID);
        bArgs.putString("key_restaurant_id", restaurantID);
        bArgs.putInt("position", isContinue);
        fragment.setArguments(bArgs);
        addFragments(fragment, true, false,
                CCRestaurantDetailFragment.class.getSimpleName());
    }

    public void addRestaurantsFragment(String destinationId,
                                       double destinationLat, double destinationLongitude,
                                       boolean isExplore, int recomendedRestaurantCount) {
        // Same argument scheme as the hotels list, with the count under RESTAURANT_COUNT.
        Fragment restaurantFragment = new CCRestaurantsFragment();
        Bundle bundle = new Bundle();
        if (destinationId != null) {
            bundle.putString(
                    "navigation_From_explore_destination",
                    destinationId);
            if (destinationLat != 0 || destinationLongitude != 0) {
                bundle.putDouble("lat", destinationLat);
                bundle.putDouble("long", destinationLongitude);

            }
            bundle.putBoolean("IsFromNearMe", isExplore);
        }

        bundle.putInt("RESTAURANT_COUNT",
                recomendedRestaurantCount);
        restaurantFragment.setArguments(bundle);
        addFragments(restaurantFragment, true, false,
                CCRestaurantsFragment.class.getSimpleName());
    }

    public void showLocationOnMap(double latitude, double longitude) {
        try {

            // Locale.ENGLISH keeps a dot as decimal separator whatever the device language, and %f
            // prints six decimals, so 12.5 and 77.25 become
            // "geo:12.500000,77.250000?q=12.500000,77.250000".
            String uri = String.format(Locale.ENGLISH,
                    "geo:%f,%f?q=%f,%f", latitude, longitude, latitude,
                    longitude);
            Intent launchStartMap = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));

            // Without an app that handles geo URIs this throws, and the catch shows a toast
            // instead.
            startActivity(launchStartMap);

        } catch (Exception ex) {

            CCUtility.DisplayToastMessage(CCHomeActivity.this,
                    R.string.unable_to_launch_map);
        }
    }

    public void showExploreSearchFragment() {
        // Added over the explore screen, so onExploreSearchItemSelected can pop back to it with
        // its state intact.
        Fragment exploreSearchFragment = new CCExploreSearchFragment();

        addFragments(exploreSearchFragment, true, true,
                CCExploreSearchFragment.class.getSimpleName());

    }

    public void onExploreSearchItemSelected(CCExploreSearch item) {
        // Pops the search screen synchronously so the explore fragment is visible again when it is
        // looked up below.
        getSupportFragmentManager().popBackStackImmediate();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                CCExploreFragment.class.getSimpleName());
        // Only a visible explore screen gets the result; a null item means "near me" and asks for
        // places around the current destination.
        if (fragment != null && fragment.isVisible()) {
            CCExploreFragment exploreFragment = (CCExploreFragment) fragment;
            exploreFragment.setCurrentDestination(getCurrentDestination());
            if (item == null) {
                exploreFragment.fetchPlaceNearBy();
            } else {
                exploreFragment.fetchDataFromSearch(item);
            }
        }

    }

    public ArrayList<ActivityModel> getCustomizedActivities() {
        return customizedActivities;
    }

    public void setCustomizedActivities(
            ArrayList<ActivityModel> customizedActivities) {
        this.customizedActivities = customizedActivities;
    }

    public ArrayList<ModelHotel> getCustomizedHotels() {
        return customizedHotels;
    }

    public void setCustomizedHotels(ArrayList<ModelHotel> customizedHotels) {
        this.customizedHotels = customizedHotels;
    }

    public ArrayList<CCRestaurant> getCustomizedRestaurants() {
        return customizedRestaurants;
    }

    public void setCustomizedRestaurants(
            ArrayList<CCRestaurant> customizedRestaurants) {
        this.customizedRestaurants = customizedRestaurants;
    }

    public void addPracticalitiesFragment(CCDestination destinationData) {

        // The destination travels as a parcel under its class name.
        Fragment fragment = new CCPracticalitiesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CCDestination.class.getSimpleName(),
                destinationData);
        fragment.setArguments(bundle);
        addFragments(fragment, true, false,
                CCPracticalitiesFragment.class.getSimpleName());

    }

    public MyTripsModel getMyTrips() {
        return myTrips;
    }

    public TripSharedRoot getSharedTrips() {
        return sharedTrips;
    }

    public void setSharedTrips(TripSharedRoot sharedTrips) {
        this.sharedTrips = sharedTrips;
    }

    public void setMyTrips(MyTripsModel myTrips) {
        this.myTrips = myTrips;
    }

    public void addPracticalitiesListFragment(CCDestination destinationData,
                                              String practicalitiesType, String searchHint, String title) {

        // Passes the destination, the practicality type, the search hint and the title together to
        // the list screen.
        Fragment fragment = new CCPracticalitiesListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CCDestination.class.getSimpleName(),
                destinationData);
        bundle.putString("SEARCH_HINT_TEXT", searchHint);
        bundle.putString("PRACTICALITIE_TYPE", practicalitiesType);
        bundle.putString("TITLE", title);

        fragment.setArguments(bundle);
        addFragments(fragment, true, false,
                CCPracticalitiesListFragment.class.getSimpleName());
    }

    public void addPracticalitiesDetailsFragment(CCGoogleSearch googleSearch, String title) {
        Fragment fragment = new CCPracticalitiesDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CCGoogleSearch.class.getSimpleName(), googleSearch);
        bundle.putString("TITLE", title);
        fragment.setArguments(bundle);
        addFragments(fragment, true, false,
                CCPracticalitiesDetailsFragment.class.getSimpleName());
    }

    public void addExploreDestinationDetailsFragment(String destinationID) {
        // Passes only the id, so the destination screen fetches its own data, unlike the plan-flow
        // entry from addDestinationFragment.
        Fragment fragment = new CCDestinationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("destination_id", destinationID);
        fragment.setArguments(bundle);
        addFragments(fragment, true, false,
                CCDestinationFragment.class.getSimpleName());
    }

    public ModelRouteInfo getMapRouteInfo() {
        return mapRouteInfo;
    }

    public void setMapRouteInfo(ModelRouteInfo mapRouteInfo) {
        this.mapRouteInfo = mapRouteInfo;
    }

    public List<ModelRouteInfo> getMapRouteInfoList() {
        return mapRouteInfoList;
    }

    public void setMapRouteInfoList(ArrayList<ModelRouteInfo> mapRouteInfoList) {
        this.mapRouteInfoList = mapRouteInfoList;
    }

    public void addMyFavoritesFragment() {
        Fragment fragment = new CCMyFavFragment();
        addFragments(fragment, true, false,
                CCMyFavFragment.class.getSimpleName());
    }

    public CCDestination getExploreDestination() {
        return exploreDestination;
    }

    public void setExploreDestination(CCDestination destination) {
        exploreDestination = destination;
    }

    public LatLng getExploreSrcLatLng() {
        return exploreSrcLatLng;
    }

    public void setExploreSrcLatLng(LatLng exploreSrcLatLng) {
        this.exploreSrcLatLng = exploreSrcLatLng;
    }

    public LatLng getExploreDestLatLng() {
        return exploreDestLatLng;
    }

    public void setExploreDestLatLng(LatLng exploreDestLatLng) {
        this.exploreDestLatLng = exploreDestLatLng;
    }

    public List<ModelRouteInfo> getMapRouteInfoListReturn() {
        return mapRouteInfoListReturn;
    }

    public void setMapRouteInfoListReturn(
            ArrayList<ModelRouteInfo> mapRouteInfoListReturn) {
        this.mapRouteInfoListReturn = mapRouteInfoListReturn;
    }

    public void addCCSelectSourceForExplore(boolean isRoutRequest) {
        // The route flag is stored here too, so fragments can read it through isRouteFromTORequest
        // as well as from the arguments.
        setRouteFromTORequest(isRoutRequest);
        Fragment fragment = new CCSelectSourceForExplore();
        Bundle bArgs = new Bundle();
        bArgs.putBoolean("route_request", isRoutRequest);
        fragment.setArguments(bArgs);
        addFragments(fragment, true, false,
                CCSelectSourceForExplore.class.getSimpleName());
    }

    public void addExploreMapFragment(String title, boolean isExplore) {
        // Passes the title and the explore flag to the explore map.
        Fragment fragment = new CCExploreMap();
        Bundle bArgs = new Bundle();

        bArgs.putString("TITLE", title);
        bArgs.putBoolean("IS_FROM_EXPLORE", isExplore);
        fragment.setArguments(bArgs);
        addFragments(fragment, true, false,
                CCExploreMap.class.getSimpleName());
    }

    public void addMapDestinationMarker(double latitude, double longitude,
                                        String name) {
        // The marker map is built by its factory from the coordinates and name.
        Fragment fragment = CCMapDestinationMarker.create(latitude, longitude,
                name);
        addFragments(fragment, true, false,
                CCMapDestinationMarker.class.getSimpleName());
    }

    @Override
    public void onLocationServiceObserver(boolean result,
                                          CCDestination ccDestination) {
        // On success the destination is stored, marked as fetched now and installed; on failure
        // the cached destination comes back and an error toast is shown.
        if (result) {
            CCUtility.saveCurrentDestination(getApplicationContext(),
                    ccDestination);

            setLocationFetched(true);
            setLastLocationFetchedTime(System.currentTimeMillis());

            setCurrentDestination(ccDestination);
            setCurrentDestinationUI();
        } else {
            setCurrentDestination(CCUtility
                    .getCachedDestinationResponse(getApplicationContext()));
            CCUtility.DisplayToastMessage(getApplicationContext(),
                    getString(R.string.unable_to_get_current_location));
        }
        // The near-by explore screen opens whenever a destination is known afterwards, including a
        // cached one after a failed lookup.
        if(getCurrentDestination()!=null) {
            toggleDrawerLayout();
            addExploreFragment(true);
        }

        // Closes the progress dialog that startLocationService opened.
        application.dismissProgressDialog();
    }

    public void setExploreSearchItem(CCExploreSearch item) {
        exploreSearchItem = item;
    }

    public CCExploreSearch getExploreSearchItem() {
        return exploreSearchItem;
    }

    public void addCollaborateFragment(boolean isMyTrip, boolean isShared,
                                       String tripId, String tripName, String strRoute) {
        // The collaborate screen is built by its factory from the trip flags, id, name and route
        // string.
        Fragment fragment = CCCollaborateFragment.create(isMyTrip, isShared,
                tripId, tripName, strRoute);
        addFragments(fragment, true, false,
                CCCollaborateFragment.class.getSimpleName());
    }

    public void addCContactsFragment(String tripId, String tripName) {
        Fragment fragment = CCContactsFragment.create(tripId, tripName);
        addFragments(fragment, true, false,
                CCContactsFragment.class.getSimpleName());
    }

    private void addProfileDetailsFragment() {
        // Highlights the user name in the drawer header as the selected entry.
        setSelectedMenuColor(R.id.tv_drawer_user_name);
        Fragment fragment = new CCProfileDetailFragment();

        addFragments(fragment, true, false,
                CCProfileDetailFragment.class.getSimpleName());
    }

    public void addAvoidDestinationFragment() {
        // Opens the avoid-destination screen on the back stack.
        CCAvoidDestinationFragment avoidDest = new CCAvoidDestinationFragment();
        addFragments(avoidDest, true, false,
                CCAvoidDestinationFragment.class.getSimpleName());
    }

    public void hideKeyBoard(View v) {
        // A null view is ignored; any failure while hiding the keyboard is only logged.
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * A user counts as logged in whenever a token is stored, whatever its value.
     */
    private boolean checkIfUserLogedIn() {
        String user_id = CCUtility.getUserToken((getApplicationContext()));
        return user_id != null;
    }

    // Display Login Error Dialog

    public boolean checkIfuserLogedIn() {

        // Same check as the private method, but it also shows the login dialog, whose positive
        // button onDismiss turns into a launcher start.
        boolean isUserLogedIn = checkIfUserLogedIn();
        if (!isUserLogedIn) {
            application.setupTWoButtonDialog(this, "Account",
                    "You need to Log in/Register, before you can continue with this feature.",
                    "Continue", "Cancel",
                    LOGIN_DIALOG_TYPE, this);
        }
        return isUserLogedIn;

    }

    /**
     * Unlike addFragments, this does not lock the drawer; the help page slides over the current
     * screen with custom enter, exit and back animations and is on the back stack so Back closes
     * it.
     */
    private void launchHelpScreenFragment(int helpScreenFor) {
        setSelectedMenuColor(R.id.tv_drawer_help_screens);
        Fragment fragment = new CCHelpScreenFragment();
        Bundle bArgs = new Bundle();
        bArgs.putInt("HELP_SCREEN_FOR", helpScreenFor);
        fragment.setArguments(bArgs);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction
                .setCustomAnimations(R.anim.slide_in_from_bottom,
                        R.anim.slide_out_to_top, R.anim.slide_in_from_top,
                        R.anim.slide_out_to_bottom);
        fragmentTransaction.add(R.id.fragment_container_home, fragment,
                CCHelpScreenFragment.class.getSimpleName());
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(CCHelpScreenFragment.class
                .getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Opens the help pages only when the stored setting says this help has to be shown for the
     * given screen key.
     */
    public void checkHelpScreenStatus(String helpScreenFor, int pageNum) {
        if (CCUtility.isShowHelpScreenFor(getApplicationContext(),
                helpScreenFor)) {
            launchHelpScreenFragment(pageNum);
        }
    }

    private boolean isLocationFetched = false; // used to track if location is fetched or not
    /**
     * Time of the last successful lookup in milliseconds since the epoch; 0 until one succeeds.
     */
    private long LastLocationFetchedTime = 0L;

    public long getLastLocationFetchedTime() {
        return LastLocationFetchedTime;
    }

    public void setLastLocationFetchedTime(long lastLocationFetchedTime) {
        LastLocationFetchedTime = lastLocationFetchedTime;
    }

    public boolean isLocationFetched() {
        return isLocationFetched;
    }

    public void setLocationFetched(boolean isLocationFetched) {
        this.isLocationFetched = isLocationFetched;
    }

    /**
     * A fetched flag older than thirty seconds is cleared: fetched at t and resumed at t + 45000
     * ms gives a difference of 45000, which is over 30000, so the flag becomes false.
     */
    private void resetLocationFetchedStatus() {
        if (isLocationFetched()) {
            long diff = System.currentTimeMillis()
                    - getLastLocationFetchedTime();
            if (diff > 30 * 1000) // if we have fetched the location, we reset
            // the fetched status after 30 seconds
            {
                setLocationFetched(false);

            }
        }
    }

    /**
     * Kept so the session callback can open the feed dialog with the same parameters after a
     * login.
     */
    private Bundle facebookParams = null;


    /**
     * Keys read from the share bundle; each value stays null when its key is absent.
     */
    private final String NAME = "name";
    private final String DESCRIPTION = "description";
    private final String LINK = "link";
    private final String PICTURE = "picture";
    private final String CAPTION = "caption";

    /**
     * Uses the native share dialog when it can be shown and tracks its pending call for
     * onActivityResult. Otherwise it uses the web feed dialog when a session is open, or opens a
     * session first and lets mFacebookCallback show the feed dialog.
     */
    public void onFacebookShare(Bundle params) {

        facebookParams = params;
        String name = null;
        String picture = null;
        String link = null;
        String description = null;
        String caption = null;
        if (params.containsKey(NAME)) {
            name = params.getString(NAME);
        }
        if (params.containsKey(PICTURE)) {
            picture = params.getString(PICTURE);
        }

        if (params.containsKey(LINK)) {
            link = params.getString(LINK);
        }

        if (params.containsKey(DESCRIPTION)) {
            description = params.getString(DESCRIPTION);
        }

        if (params.containsKey(CAPTION)) {
            caption = params.getString(CAPTION);
        }

        if (FacebookDialog.canPresentShareDialog(CCHomeActivity.this,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                    CCHomeActivity.this).setLink(link).setCaption(caption)
                    .setDescription(description).setPicture(picture)
                    .setName(name).build();

            uiHelper.trackPendingDialogCall(shareDialog.present());

        } else if (Session.getActiveSession() != null
                && Session.getActiveSession().isOpened()) {

            publishFeedDialog(params);

        } else {
            Session session = Session.getActiveSession();
            // A session that is neither open nor closed is opened for reading in place; otherwise
            // a new active session is opened with login UI allowed.
            if (!session.isOpened() && !session.isClosed()) {
                session.openForRead(new Session.OpenRequest(this)
                        .setCallback(mFacebookCallback));
            } else {
                Session.openActiveSession(this, true, mFacebookCallback);
            }
        }

    }

    /**
     * Once the session is open, a "me" request is made and the feed dialog opens with the saved
     * parameters when it completes; other states are ignored.
     */
    private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {

        @Override
        public void call(final Session session, SessionState state,
                         Exception exception) {
            if (state.isOpened()) {

                Log.i("MainActivityFaceBook", "Facebook session opened");

                Request.newMeRequest(session,
                        new Request.GraphUserCallback() {

                            @Override
                            public void onCompleted(GraphUser user,
                                                    Response response) {
                                publishFeedDialog(facebookParams);
                            }
                        }).executeAsync();
            }

        }
    };

    /**
     * Shows the web feed dialog for the active session; success with a post id shows a success
     * alert, the close button shows nothing, and any other error is shown in an alert.
     */
    private void publishFeedDialog(Bundle params) {
        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
                CCHomeActivity.this, Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        CCHomeActivity.this);
                                builder.setTitle("Facebook Share");
                                builder.setMessage("Facebook Share Success");
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Okay",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert11 = builder.show();

                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button


                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    CCHomeActivity.this);
                            builder.setTitle("Facebook Share");
                            builder.setMessage(String.format("Error: %s",
                                    error.toString()));
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert11 = builder.show();
                        }

                    }

                }).build();
        feedDialog.show();

    }

    /**
     * Drawer entry currently shown in orange; -1 until the first selection.
     */
    private int prevTextViewId = -1;

    /**
     * Turns the previously selected entry white and the new one orange, then remembers the new id;
     * the id must belong to a TextView in the layout.
     */
    public void setSelectedMenuColor(int textViewId) {

        if (prevTextViewId != -1) {
            ((TextView) findViewById(prevTextViewId)).setTextColor(getResources().getColor(R.color.White));
        }

        ((TextView) findViewById(textViewId)).setTextColor(getResources().getColor(R.color.Orange));
        prevTextViewId = textViewId;

    }

    private void setNotifBadgeCount() {

        // The badge is updated only while the home fragment is visible and the notification list
        // is not shown over it.
        final Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(
                CCHomeFragment.class.getSimpleName());
        final CCNotificationFragment notificationFragment = (CCNotificationFragment) getSupportFragmentManager()
                .findFragmentByTag(CCNotificationFragment.class.getSimpleName());

        if (homeFragment != null) {
            if (homeFragment.isVisible() && (notificationFragment == null || !notificationFragment.isVisible())) {
                ((CCHomeFragment) (homeFragment)).setNotificationBadgeCount();
            }
        }
    }

    /**
     * Fetches one trip by id with the user's id and token under request code 207, which
     * onAPIResponse matches to open it; offline, only a toast is shown.
     */
    private void getTripDetailFromNotification(String notification_trip_id) {
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("user_id", CCUtility.getUserID(getApplicationContext())));
        nameValuePairs.add(new BasicNameValuePair("token", CCUtility.getUserToken(getApplicationContext())));
        nameValuePairs.add(new BasicNameValuePair("trip_id", notification_trip_id));

        if (this.application.isOnline()) {

            application
                    .showProgressDialog(
                            CCHomeActivity.this,
                            getString(R.string.please_wait),
                            true,
                            207);
            VolleyHelper.getInstance(getApplicationContext()).getTripById(
                    207, nameValuePairs, this);
        } else {
            CCUtility.DisplayToastMessage(CCHomeActivity.this, R.string.internet_disabled_error_message);
        }
    }

    public void addPracticalityMapFragment(
            ArrayList<CCGoogleSearch> nearByPracticalitie, String title) {

        // The map is built by its factory from the practicalities list and the title.
        Fragment fragment = CCMapPracticalityFragment.create(nearByPracticalitie, title);
        addFragments(fragment, true, false, CCMapPracticalityFragment.class.getSimpleName());

    }

    /**
     * Lets a fragment record which icon should glow before showCustomToast is called with -1.
     */
    public void setNav_trip_image_view_ID(int nav_trip_image_view_ID) {
        this.nav_trip_image_view_ID = nav_trip_image_view_ID;
    }

    /**
     * Flags and previous costs that trip fragments share through the accessors below; they are not
     * written by onSaveInstanceState, so a recreated activity starts them at false and 0.
     */
    private boolean isDestination = false;
    private boolean isRouteFromTORequest = false;
    private Integer oldRouteCost = 0;
    private Integer oldHotelCost = 0;

    public boolean isDestination() {
        return isDestination;
    }


    public void setDestination(boolean isDestination) {
        this.isDestination = isDestination;
    }

    public boolean isRouteFromTORequest() {
        return isRouteFromTORequest;
    }

    public void setRouteFromTORequest(boolean isRouteFromTORequest) {
        this.isRouteFromTORequest = isRouteFromTORequest;
    }

    public Integer getOldRouteCost() {
        return oldRouteCost;
    }

    public void setOldRouteCost(Integer oldRouteCost) {
        this.oldRouteCost = oldRouteCost;
    }

    public Integer getOldHotelCost() {
        return oldHotelCost;
    }

    public void setOldHotelCost(Integer oldHotelCost) {
        this.oldHotelCost = oldHotelCost;
    }

    /**
     * Plan JSON passed between the trip and collaborate screens; addIndividualTripFragment resets
     * it to null.
     */
    private JSONObject planJsonObjectForCOllaborate = null;

    public JSONObject getPlanJsonObjectForCOllaborate() {
        return planJsonObjectForCOllaborate;
    }


    public void setPlanJsonObjectForCOllaborate(JSONObject planJsonObjectForCOllaborate) {
        this.planJsonObjectForCOllaborate = planJsonObjectForCOllaborate;
    }


    /**
     * Needs the plan JSON to exist; when it is null the exception is caught and logged and nothing
     * is stored.
     */
    public void setPlanJsonObjectTripID(String tripID) {
        try {
            planJsonObjectForCOllaborate.put("trip_id", tripID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check-in, check-out and general dates shared by hotel and trip screens; not in the saved
     * bundle, so they are null after recreation.
     */
    private Date checkinDate = null;


    private Date checkOutDate = null;

    private Date dateString = null;

    public Date getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(Date checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public Date getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(Date checkinDate) {
        this.checkinDate = checkinDate;
    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Starts true; fragments read and change it through the accessors below, and it is not saved
     * in the bundle.
     */
    private boolean isSaved = true;

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public Date getDate() {
        return dateString;
    }

    public void setDate(Date dateString) {
        this.dateString = dateString;
    }

}
