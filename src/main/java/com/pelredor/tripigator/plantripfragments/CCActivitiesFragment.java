/*
 * Shows a destination's activities in a list, either for a trip being planned or, when opened with
 * an explore argument, for browsing a destination. onCreate reads the arguments and initialize
 * sends the list request with tag 16. onAPIResponse then hands the JSON to setActivityList, which
 * parses it into activities and fills lstActivities, the list the adapter draws. The filter
 * dialog's dismissal rebuilds that list locally through applySortAndFilter, while a new sort
 * choice fetches it again from the server. Search narrows lstSortFilterAppliedList into
 * lstActivities, and favorite taps send tag 15 requests whose success updates the stored
 * favorites.
 */
package com.pelredor.tripigator.plantripfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCActivitiesAdapter;
import com.pelredor.tripigator.controllers.CCActivityController;
import com.pelredor.tripigator.model.Activities;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.NetworkConstants.ActivitySort;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.stickyHeaderListview.StickyListHeadersListView;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCActivityFilterDialog;
import com.pelredor.tripigator.view.CCSortActivityDialog;
import com.pelredor.tripigator.view.ScrollBarListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks, API results, dialog dismissals and scroll-distance reports from both the
 * inner list view and the custom scroll bar wrapper.
 */
public class CCActivitiesFragment  extends Fragment implements View.OnClickListener,APIObserver,DialogInterface.OnDismissListener,StickyListHeadersListView.onListViewScrollDistanceListener,ScrollBarListView.OnHeaderScrollDistanceListener,ScrollBarListView.OnIntersectionListener {

    private CCActivityController activityCntrl;
    ScrollBarListView lvActivities;
    private CCActivitiesAdapter activitiesAdapter;
    private ModelTrip tripPlanSelectedDestination;
    private ModelPlan tripPlanCustomized;
    private Activities activities;
    /**
     * Rows shown by the adapter; the same object goes to the adapter constructor, and the code
     * only clears and refills it in place, never reassigning it.
     */
    private ArrayList<ActivityModel> lstActivities = new ArrayList<ActivityModel>();
    private CCApplication application = null;
    NetworkConstants.ActivitySort sortType;
    private int filteredTimeRangeStarts;
    private int filteredTimeRangeEnds;
    /**
     * Activity type to selected flag; null until setActivityList collects the types from the first
     * non-empty response or the filter dialog returns its selection.
     */
    HashMap<String,Boolean> lstActivityTypes;
    private View rlFilter, rlSort;
    /**
     * Result of the last filter pass and the base that search and the clear button restore from;
     * applySortAndFilter replaces it, and setActivityList refills it in place.
     */
    ArrayList<ActivityModel> lstSortFilterAppliedList = new ArrayList<ActivityModel>();
    private ArrayList<String> sortList = new ArrayList<String>();
    private String destinationID;
    /**
     * Becomes true after the first non-empty response is shown; after that every response goes
     * through applySortAndFilter so the current filter stays applied.
     */
    boolean filterInitialized = false;
    private boolean isFromExplore = false;
    public final static String LAT="lat";
    public final static String LONG="long";
    private View searchView =null;
    double latitude = 0;
    double longitude = 0;
    private EditText etSearch;
    private ImageView ivSearchClear =null;
    /**
     * One distance per activity in list order, given to the scroll bar; built only in explore mode
     * with a known device location.
     */
    ArrayList<Integer> distanceArray;
    private boolean isFromNearMe = false;
    /**
     * Its presence in the arguments switches to explore mode, and its value is the destination ID.
     */
    public static final String EXPLORE_NAV_ACTIVITIES = "navigation_From_explore_destination";
    public static final String IS_FROM_NEAR_ME = "IsFromNearMe";
    public static final String ACTIVITY_COUNT = "ACTIVITY_COUNT";
    /**
     * True when the arguments report zero or fewer activities; initUI then removes the filter and
     * sort click listeners.
     */
    private boolean isDisableButtons = false;
    /**
     * Scroll bar distance text saved in onDestroyView and put back by initUI when the view is
     * rebuilt.
     */
    private String currentScrollBarDistance;
    private Favorites favorites;
    /**
     * Activity whose favorite state is being toggled; set on tap and read again when the payload
     * is built and when the tag 15 response arrives.
     */
    private ActivityModel activitySelForFav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, so each lookup below checks for null first.
        Bundle b=this.getArguments();

        if(b!=null && b.containsKey(EXPLORE_NAV_ACTIVITIES))
        {
            destinationID = b.getString(EXPLORE_NAV_ACTIVITIES);
            isFromExplore = true;
            // The location is kept only when both keys are present; otherwise latitude and
            // longitude stay 0 and no location is sent.
            if(b.containsKey(LAT) && b.containsKey(LONG) )
            {
                latitude = b.getDouble(LAT);
                longitude = b.getDouble(LONG);
            }
            if(b.containsKey(IS_FROM_NEAR_ME))
            {
                isFromNearMe = b.getBoolean(IS_FROM_NEAR_ME);
            }
        }

        if(b!=null && b.containsKey(ACTIVITY_COUNT)){
            // For example, a count of 0 disables the buttons, while a count of 3 or a missing key
            // leaves them enabled.
            int activityCount = b.getInt(ACTIVITY_COUNT);
            if(activityCount<=0){
                isDisableButtons = true;
            }
        }


        // Runs in onCreate, so the request is started before onCreateView builds the list views.
        initialize();
    }

    private void initialize() {

        application = (CCApplication) getActivity().getApplication();

        // In trip mode the destination and plan come from the home activity; in explore mode
        // tripPlanSelectedDestination stays null, which resetViewListItems checks and
        // getRequestParam avoids.
        if(!isFromExplore) {
            tripPlanSelectedDestination = ((CCHomeActivity) getActivity()).getTripPlanSelectedDestination();
            tripPlanCustomized =  ((CCHomeActivity) getActivity()).getTripPlanCustomized();
            destinationID = tripPlanSelectedDestination.getDestinationId();
        }
        // Loaded before the adapter is built so the adapter receives them; this may be null if the
        // stored JSON cannot be parsed.
        favorites = getFavorites();

        activitiesAdapter = new CCActivitiesAdapter(lstActivities,favorites, this,isFromExplore,sortList);
        activityCntrl = new CCActivityController();
        // Explore mode starts sorted by distance, trip mode by relevance; the sort dialog can
        // change this later.
        if(isFromExplore) {
            sortType = ActivitySort.DISTANCE;
        } else {
            sortType = ActivitySort.RELEVANCE;
        }
        // Default time range passed to the filter dialog and to filterActivities until the dialog
        // returns new bounds.
        filteredTimeRangeStarts = 1;
        filteredTimeRangeEnds = 5;


        getActivitiesFromServer();

    }

    /**
     * Parses the stored favorites JSON with Gson; any exception is printed and null is returned.
     */
    private Favorites getFavorites() {
        Favorites favoritesObj = null;
        try {
            Gson gson =new Gson();
            favoritesObj= gson.fromJson(CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext()), Favorites.class);
            CCUtility.CCDisplayLog("fav: "+CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext()));
        } catch (Exception ignored) {ignored.printStackTrace();}

        return favoritesObj;
    }

    /**
     * Tag 16 is used both for the progress dialog and for the response switch in onAPIResponse;
     * while offline, no request is sent and an error is shown with this fragment as its listener.
     */
    private void getActivitiesFromServer() {
        if(application.isOnline()) {
            application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 16);
            VolleyHelper.getInstance(getActivity().getApplicationContext()).getActivities(16, destinationID, getRequestParam(), this);
        }
        else{
            application.displayInternetConnectionError(getActivity(), this);
        }
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View rootView = inflater.inflate(R.layout.fragment_activities, container, false);

        initUI(rootView);

        CCUtility.sendGAScreen(getActivity(),"Activity_List");

        return rootView;
    }



    /**
     * Binds the filter, sort and search controls, attaches the adapter, and configures the scroll
     * bar from the state set in initialize.
     */
    private void initUI(View rootView) {

        rlFilter = rootView.findViewById(R.id.rlFilter);
        rlSort = rootView.findViewById(R.id.rlSort);

        rlFilter.setOnClickListener(this);
        rlSort.setOnClickListener(this);

        // Holds the single display name of the current sort; the adapter holds the same list
        // object.
        sortList.clear();
        sortList.add(CCUtility.getSortName(sortType));

        lvActivities = (ScrollBarListView)rootView.findViewById(R.id.lvActivities);

        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        View HeaderView = inflater.inflate(R.layout.search_layout, null);
        View footerView = inflater.inflate(R.layout.layout_activity_filter_sort, null);
        // Header and footer are added invisible, so they only take up space at the ends of the
        // list; the false argument keeps the footer from being selected.
        footerView.setVisibility(View.INVISIBLE);
        HeaderView.setVisibility(View.INVISIBLE);
        this.lvActivities.getListView().addHeaderView(HeaderView);
        this.lvActivities.getListView().addFooterView(footerView, null, false);

        lvActivities.getListView().setAdapter(activitiesAdapter);

        // Both the inner list and the scroll bar report scroll distance; each callback fades the
        // search view the same way.
        lvActivities.getListView().setDistanceListener(this);
        lvActivities.setDistanceListener(this);
        lvActivities.setOnIntersectionListener(this);

        // The distances may already exist if a response arrived earlier or the view is being
        // recreated.
        if(distanceArray!=null)
            lvActivities.setDistanceArray(distanceArray);

        lvActivities.setScrollBarRatio(.78);
        lvActivities.setScrollDownThumbResourceId(R.drawable.nearme_arrow);
        lvActivities.setScrollUpThumbResourceId(R.drawable.nearme_arrow);

        // The custom distance scroll bar is used only in explore mode with distance sort, a known
        // device location and the near-me flag; it restores the text saved in onDestroyView.
        if(isFromExplore && sortType == ActivitySort.DISTANCE ){
            if (getActivity() != null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null) {
                if(isFromNearMe) {
                    lvActivities.setCustomScrollBar(true);
                    lvActivities.setScrollBarDistanceText(currentScrollBarDistance);
                }

            }
        }

        // 0 is passed in explore mode, where the add-to-trips top bar button is not wanted.
        int activitiesNavDstID = 0;
        if (!isFromExplore) {
            activitiesNavDstID = R.drawable.nav_addto_trips;
        }

        CCUtility.setUpTopBarUI(rootView, getString(R.string.Activities), null, R.drawable.nav_brand_logo,R.drawable.nav_map, activitiesNavDstID, this);

        searchView = rootView.findViewById(R.id.search_view_activities_list_fragment);

        etSearch = (EditText)searchView.findViewById(R.id.etSearch);
        etSearch.setHint(getString(R.string.Search_for_place_or_activities));

        ivSearchClear = (ImageView)searchView.findViewById(R.id.ivSearchClear);
        ivSearchClear.setOnClickListener(this);


        // Every text change re-runs the search over the filtered base list.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text searches; empty text restores the filtered base list and hides
                // ivSearchClear.
                searchActivities();
                if(s.length()>0) {
                    ivSearchClear.setVisibility(View.VISIBLE);
                } else {
                    ivSearchClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //disabling the filter and sort button if activity count is zero
         if(isDisableButtons){
             // These override the listeners set at the top of initUI, so they must stay after
             // them.
             rlFilter.setOnClickListener(null);
             rlSort.setOnClickListener(null);
          }

    }


    /**
     * Rebuilds the shown list from lstSortFilterAppliedList; a keyword of only spaces trims to
     * length 0 and restores the whole filtered list.
     */
    protected void searchActivities() {
        String keyword = etSearch.getText().toString();
        lstActivities.clear();
        if(keyword!=null && keyword.trim().length()>0)
            lstActivities.addAll(activityCntrl.searchActivies(lstSortFilterAppliedList, keyword));
        else
            lstActivities.addAll(lstSortFilterAppliedList);

        activitiesAdapter.notifyDataSetChanged();

    }

    /**
     * Reloads favorites from storage on each resume and moves activities already in the trip to
     * the front again.
     */
    @Override
    public void onResume(){
        super.onResume();
        favorites = getFavorites();
        activitiesAdapter.setFavories(favorites);
        activitiesAdapter.notifyDataSetChanged();
        resetViewListItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((CCHomeActivity) getActivity()).hideKeyBoard(etSearch);

        // Hands the current rows to the home activity only after a response has been parsed.
        if(activities!=null && activities.getActivities()!=null && lstActivities!=null)
             ((CCHomeActivity) getActivity()).setCustomizedActivities(lstActivities);
    }

    /**
     * Filter dismissal re-filters the list already loaded without a server call; sort dismissal
     * fetches again only when the choice changed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (dialog instanceof CCActivityFilterDialog) {

            lvActivities.resetScrollBar();
            CCActivityFilterDialog activityFilterDialog = (CCActivityFilterDialog) dialog;
            filteredTimeRangeStarts = activityFilterDialog.getTimeRangeStarts();
            filteredTimeRangeEnds = activityFilterDialog.getTimeRangeEnds();
            lstActivityTypes = activityFilterDialog.getLstActivityTypes();
            applySortAndFilter();

        } else if(dialog instanceof CCSortActivityDialog) {

            CCSortActivityDialog activitySortDialog = (CCSortActivityDialog) dialog;
            ActivitySort sortSelected = activitySortDialog.getSortSelected();
            // The sort label updates at once, while the list itself changes only when the new tag
            // 16 response arrives.
            if(sortSelected != sortType) {
                sortType = sortSelected;
                getActivitiesFromServer();
                sortList.clear();
                sortList.add(CCUtility.getSortName(sortType));
                activitiesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the query for the activities request; trip mode sends the arrival month, and explore
     * mode skips it because there is no trip destination.
     */
    private List<BasicNameValuePair> getRequestParam() {
        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

        if(!isFromExplore) {
            long arrivaldateTimeStamp = 0;
            String arrivalDate = tripPlanSelectedDestination.getArrivalDate();

            Calendar cal = Calendar.getInstance();

            arrivaldateTimeStamp = CCUtility.getTimeStamp(arrivalDate, "dd-MM-yyyy");

            cal.setTimeInMillis(arrivaldateTimeStamp);

            // Calendar.MONTH counts from 0, so March yields 2 and "3" is sent.
            int month = cal.get(Calendar.MONTH);

            param.add(new BasicNameValuePair("month", String.valueOf(month + 1)));
        }

        // ADDED is not sent to the server; that order is applied locally in applySortAndFilter and
        // setActivityList.
        if(sortType != NetworkConstants.ActivitySort.ADDED)
            param.add(new BasicNameValuePair("sort_by", sortType.toString()));

        // Coordinates of 0 mean no location was given, so the location is sent unless both are
        // 0.
        if(latitude!=0 || longitude!=0){
            param.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
            param.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        }
        return param;
    }

    @Override
    public void onClick(View v) {

        // Buttons are matched by ID, and list row views fall to the default branch and are
        // recognised by their tag.
        switch (v.getId()) {

            case R.id.ivAddActivity:

                try {

                    // The button's tag holds the row position in lstActivities; any exception,
                    // such as a missing tag, is printed and the tap has no effect.
                    int pos = (Integer) v.getTag();
                    ActivityModel activity = lstActivities.get(pos);

                    if(activity.isAdded()) {

                        activity.setAdded(false);

                        ImageView btnAddActivity = (ImageView)v;
                        btnAddActivity.setImageResource(R.drawable.ic_add);

                        activityCntrl.removeActivity(tripPlanSelectedDestination, activity);

                        // The top bar button's screen position and the top bar height place the
                        // toast next to that button.
                        int[] addBtnLocation = new int[2];
                        View addedBtn = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);

                        addedBtn.getLocationOnScreen(addBtnLocation);

                        ((CCHomeActivity) getActivity()).showCustomToast(getString(R.string.Activity_removed),addBtnLocation, addedBtn.getMeasuredWidth(),  getView().findViewById(R.id.top_bar).getMeasuredHeight(),R.id.imageButton_topbar_right_before1_icon);
                    } else {

                        activity.setAdded(true);

                        ImageView btnAddActivity = (ImageView)v;
                        btnAddActivity.setImageResource(R.drawable.general_added_green);

                        activityCntrl.addActivity(tripPlanSelectedDestination, activity);

                        int[] addBtnLocation = new int[2];
                        View addedBtn = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);

                        addedBtn.getLocationOnScreen(addBtnLocation);

                        ((CCHomeActivity) getActivity()).showCustomToast(getString(R.string.Activity_added),addBtnLocation, addedBtn.getMeasuredWidth(),  getView().findViewById(R.id.top_bar).getMeasuredHeight(),R.id.imageButton_topbar_right_before1_icon);
                    }

                }catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.ivMyFavorite:
                // Acts only for a tagged button and a logged-in user; the current favorite state
                // decides whether an add or a remove request is sent.
                if(v.getTag()!= null){
                    if(((CCHomeActivity) getActivity()).checkIfuserLogedIn()){
                        int activitySelectedTag= (Integer) v.getTag();
                        activitySelForFav = lstActivities.get(activitySelectedTag);
                        if(activityCntrl.isFavorite(favorites, activitySelForFav)){
                            favoriteAPICall(false);
                        }else{
                            favoriteAPICall(true);
                        }
                    }
                }
                break;

            case R.id.ivSearchClear:
                // Acts only when there is text to clear.
                if(etSearch.getText().toString().length()>0){
                    etSearch.setText("");
                    ivSearchClear.setVisibility(View.GONE);
                    lstActivities.clear();
                    lstActivities.addAll(lstSortFilterAppliedList);
                    activitiesAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.rlFilter:
                showFilterDialog();
                break;

            case R.id.rlSort:
                showSortDialog();
                break;

            case R.id.rl_topbar_back_button_container:

                getActivity().getSupportFragmentManager().popBackStack();

                break;

            case R.id.imageButton_topbar_right_icon:

                // Opens the map only once a response has been parsed, after giving the home
                // activity the rows currently shown.
                if(activities != null && activities.getActivities() != null) {
                    ((CCHomeActivity) getActivity()).setCustomizedActivities(lstActivities);

                    CCUtility.sendGA(getActivity(),"Activity_List", "Map", "map_selected", null, null);

                    ((CCHomeActivity) getActivity()).addActivityMapFragment(-1, isFromExplore,null);
                }

                break;

            case R.id.imageButton_topbar_right_before1_icon:
                CCUtility.sendGA(getActivity(),"Activity_List", "Trip_Summary", "trip_summary_selected", null, null);

                ((CCHomeActivity) getActivity()).addTripItenaryFragment("Activities");

                break;

            default:
                try{
                    if (v.getTag() != null) {
                        // Row clicks carry a ViewHolder tag; the destination ID and name from the
                        // response are copied onto the model before the detail screen opens, and
                        // any Throwable is printed.
                        if (v.getTag() instanceof CCActivitiesAdapter.ViewHolder) {
                            ((CCHomeActivity) getActivity()).setCustomizedActivities(lstActivities);

                            int pos = ((CCActivitiesAdapter.ViewHolder)v.getTag()).getPosition();
                            ActivityModel activitySel = lstActivities.get(pos);
                            activitySel.setDestinationId(activities.getDestinationId());
                            activitySel.setDestinationName(activities.getDestinationName());

                            ((CCHomeActivity) getActivity()).addActivityDetailFragment( destinationID, activitySel.getActivityId(), activitySel,isFromExplore);

                        }
                    }
                }catch(Throwable th){
                    th.printStackTrace();
                }
        }

    }

    /**
     * Finds the first home-activity entry whose ID matches the given activity, ignoring case, and
     * sets its added flag to the opposite of isRemove; null entries and null IDs are skipped. For
     * example, isRemove true sets added to false.
     */
    private void removeActivitiesFromCustomizedActivityList(ActivityModel activity, boolean isRemove) {

        ArrayList<ActivityModel> homeActivities = ((CCHomeActivity) getActivity()).getCustomizedActivities();

        for(int i=0; i < homeActivities.size(); i++) {

            ActivityModel activityModel = homeActivities.get(i);
            if (activityModel != null) {
                if (activityModel.getActivityId() != null) {
                    if (activityModel.getActivityId().equalsIgnoreCase(activity.getActivityId())) {
                        activityModel.setAdded(!isRemove);
                        break;
                    }
                }
            }
        }
    }

    private void showSortDialog() {

        // The dialog opens only after a response has been parsed.
        if(activities != null){
            CCSortActivityDialog activitySort = new CCSortActivityDialog(getActivity(), sortType, android.R.style.Theme_Translucent_NoTitleBar,isFromExplore);
            activitySort.setOnDismissListener(this);
            activitySort.show();
        }
    }

    /**
     * Opens the dialog with the current time range and type map, so it shows the filter already in
     * effect; it needs a parsed activity list.
     */
    private void showFilterDialog() {

        if(activities != null) {
            if (activities.getActivities() != null) {
                try {
                    CCActivityFilterDialog activityFilterDialog = new CCActivityFilterDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, filteredTimeRangeStarts, filteredTimeRangeEnds, lstActivityTypes);
                    activityFilterDialog.setOnDismissListener(this);
                    activityFilterDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Always starts again from the full parsed list, filters it by type and time range, and stores
     * the result as the new search base. The search box text is not re-applied here.
     */
    protected void applySortAndFilter() {

        lstActivities.clear();

        ArrayList<ActivityModel> lstActivitiesFilteredAndSorted = activityCntrl.filterActivities(activities.getActivities(), lstActivityTypes, filteredTimeRangeStarts,  filteredTimeRangeEnds);

        if (isFromExplore && sortType == ActivitySort.DISTANCE) {
            if (getActivity() != null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null) {
                if(isFromNearMe) {
                    // Distances are recomputed for the filtered list so each entry lines up with
                    // the filtered rows.
                    setFilteredDistanceList(lstActivitiesFilteredAndSorted);
                }
            }
        }

        if(sortType == NetworkConstants.ActivitySort.ADDED)
            activityCntrl.sortActivities(lstActivitiesFilteredAndSorted, sortType);
        lstSortFilterAppliedList = lstActivitiesFilteredAndSorted;
        lstActivities.addAll(lstActivitiesFilteredAndSorted);
        resetViewListItems();
        activitiesAdapter.notifyDataSetChanged();

        // Jumps back to the top; onListViewScrollDistance(0) gives the search view an alpha of 1.
        if (lstActivities.size() > 0) {
            lvActivities.resetScrollBar();
            lvActivities.getListView().setSelection(0);
            onListViewScrollDistance(0);
        } else {
            CCUtility.DisplayToastMessage(getActivity(), getResources().getString(R.string.no_result_found));
        }
    }

    /**
     * Closes the progress dialog first; a failed result does nothing more. Tag 15 answers a
     * favorite change and tag 16 a list request, and an "error" key in either shows its message in
     * a dialog.
     */
    @Override
    public void onAPIResponse(boolean success, String response,
                              int responseCode, int tag) {

        CCUtility.CCDisplayLog( "Success: " + success);
        CCUtility.CCDisplayLog( "response: " + response);
        CCUtility.CCDisplayLog("responseCode: " + responseCode);

        application.dismissProgressDialog();
        if (success) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
                  switch (tag) {
                      case 15:
                          if(jsonObject.has("error")){
                              String errorMessage= jsonObject.optString("message");
                              application.setupSingleButtonDialog(getActivity(), getString(R.string.error), errorMessage, getString(R.string.close), -1, this);
                          }else {
                            updatedFavorites();
                          }
                      break;
                      case 16:
                        if (jsonObject.has("error")) {
                          String errorMessage = jsonObject.optString("message");
                          application.setupSingleButtonDialog(getActivity(), getString(R.string.error), errorMessage, getString(R.string.close), -1, this);
                        } else {
                          setActivityList(response);
                        }
                      break;
                      default:
                      break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		}
    }

    /**
     * Parses the response into activities and marks those already in the trip, then sets up
     * distances and the scroll bar in explore mode.
     */
    private void setActivityList(String response) {
        try {

            lstActivities.clear();
            Gson gson = new Gson();
            activities = gson.fromJson(response, Activities.class);
            activityCntrl.markAddedActivity(activities.getActivities(), tripPlanSelectedDestination);
            if (activities != null) {

                if (isFromExplore) {
                    setDistanceList(activities);
                    if (sortType == ActivitySort.DISTANCE && getActivity() != null
                            && ((CCHomeActivity) getActivity()).getCurrentLocation() != null && isFromNearMe) {
                        lvActivities.resetScrollBar();
                        lvActivities.setCustomScrollBar(true);
                    } else {
                        lvActivities.setCustomScrollBar(false);
                    }
                 }
            }

            // The first non-empty response fills both lists directly and collects the filter types
            // unless they are already set; later responses, or an empty first one, go through
            // applySortAndFilter instead.
            if (!filterInitialized && activities != null && activities.getActivityCount() > 0) {
                if (lstActivityTypes == null || lstActivityTypes.size() == 0) {
                    lstActivityTypes = activityCntrl.getAllActivityTypes(activities.getActivities());
                }
                if (sortType == NetworkConstants.ActivitySort.ADDED)
                    activityCntrl.sortActivities(activities.getActivities(), sortType);
                lstActivities.addAll(activities.getActivities());
                resetViewListItems();
                if(lstActivities.size()<=0)
                   CCUtility.DisplayToastMessage(getActivity(), getResources().getString(R.string.no_result_found));
                activitiesAdapter.notifyDataSetChanged();
                lstSortFilterAppliedList.clear();
                lstSortFilterAppliedList.addAll(activities.getActivities());
                filterInitialized = true;
            } else {
                applySortAndFilter();
            }

            // Filter and sort stay disabled when no non-empty response has been loaded yet.
            if (!filterInitialized) {
                rlFilter.setEnabled(false);
                rlSort.setEnabled(false);
            }
            CCUtility.CCDisplayLog("adapter set--->");
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /**
     * Computes each activity's distance from the device location and gives the array to the scroll
     * bar. For three activities where only the second has zero coordinates and the others are at 4
     * and 9, the array is [4, 4, 9].
     */
    private void setDistanceList(Activities activities) {


        if (getActivity() != null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null) {


            double c_lat = ((CCHomeActivity) getActivity()).getCurrentLocation().getLatitude();
            double c_lng = ((CCHomeActivity) getActivity()).getCurrentLocation().getLongitude();

            // Device coordinates that are both 0 are treated as no location, and distanceArray is
            // left unchanged.
            if (c_lat != 0 || c_lng != 0) {

                // Resets the scroll bar's item count before the array is rebuilt.
                if (lvActivities != null)
                    lvActivities.setTotalItemCount(0);
                if (distanceArray == null)
                    distanceArray = new ArrayList<>();
                distanceArray.clear();
                ActivityModel activityModel;
                int dist = 0;
                for (int i = 0; i < activities.getActivities().size(); i++) {
                    activityModel = activities.getActivities().get(i);
                    // An activity whose coordinates are both 0 gets the previous activity's
                    // distance, or 0 if it comes first. So distanceArray keeps one entry per
                    // activity, in list order.
                    if (activityModel.getLatitude() != 0 || activityModel.getLongitude() != 0) {
                        dist = CCUtility.distanceFromLatLong(activityModel.getLatitude(), activityModel.getLongitude(), c_lat, c_lng);
                    }
                    distanceArray.add(dist);
                }
                if (lvActivities != null)
                    lvActivities.setDistanceArray(distanceArray);
            }

        }
    }

    /**
     * Same distance computation over the filtered list; unlike setDistanceList, it refills
     * distanceArray in place without calling setDistanceArray. The caller checks that a current
     * location exists.
     */
    private void setFilteredDistanceList(ArrayList<ActivityModel> lstActivities) {


        double c_lat = ((CCHomeActivity) getActivity()).getCurrentLocation().getLatitude();
        double c_lng = ((CCHomeActivity) getActivity()).getCurrentLocation().getLongitude();

        if (c_lat != 0 || c_lng != 0) {

            if (lvActivities != null)
                lvActivities.setTotalItemCount(0);
            if (distanceArray == null)
                distanceArray = new ArrayList<Integer>();
            distanceArray.clear();
            ActivityModel activityModel;
            int dist = 0;
            for (int i = 0; i < lstActivities.size(); i++) {
                activityModel = lstActivities.get(i);
                if (activityModel.getLatitude() != 0 || activityModel.getLongitude() != 0) {
                    dist = CCUtility.distanceFromLatLong(activityModel.getLatitude(), activityModel.getLongitude(), c_lat, c_lng);
                }
                distanceArray.add(dist);
            }
        }
    }

    /**
     * In trip mode, moves rows whose ID matches a trip activity, ignoring case, to the front and
     * keeps their relative order. For rows [A,B,C,D] with D and B in the trip, tempList is [B,D],
     * the rest is [A,C], and inserting the reversed [D,B] at index 0 gives [B,D,A,C].
     */
    private void resetViewListItems(){
        if(tripPlanSelectedDestination !=null){
            List<ActivityModel> activitiesList= tripPlanSelectedDestination.getActivities();
            ActivityModel leftObj;
            ActivityModel rightObj ;
            ArrayList<ActivityModel> tempList = new ArrayList<>();
            int n = lstActivities.size();
            int m =  activitiesList.size();

            for (int i = 0; i < n; i++) {
                leftObj = lstActivities.get(i);
                for(int j=0; j<m; j++) {
                    rightObj = activitiesList.get(j);
                    if (leftObj.getActivityId().equalsIgnoreCase(rightObj.getActivityId())) {
                        tempList.add(leftObj);
                        break;
                    }
                }
            }

            for(int i=0; i< tempList.size(); i++){
                if(lstActivities.contains(tempList.get(i))){
                    lstActivities.remove(tempList.get(i));
                }
            }

            Collections.reverse(tempList);

            for(int i=0; i< tempList.size(); i++){
                lstActivities.add(0, tempList.get(i));
            }
        }
    }

    /**
     * Fades the search view over twice its height: alpha = 1 - distance / (2 × height). For a
     * height of 100, a distance of 50 gives 0.75 and 200 gives 0; negative distances are clamped
     * to 0.
     */
    @Override
    public void onListViewScrollDistance(int distance) {

        int headerHeight = searchView.getHeight() * 2;
        distance = Math.max(distance, 0);
        float alpha = (float)distance / (float)headerHeight;
        alpha = 1f - alpha;
        searchView.setAlpha(alpha);
    }

    /**
     * Tag 15 links this request to the favorite branch of onAPIResponse; while offline, a toast is
     * shown and no request is sent.
     */
    private void favoriteAPICall(boolean isAdd) {
        if(application.isOnline()) {
            application.showProgressDialog(getActivity(),getString(R.string.please_wait),true,15);
            VolleyHelper.getInstance(getActivity().getApplicationContext()).addFavourite(15, getRequestPayload(isAdd), this);
        }else{
            CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
        }
    }

    /**
     * Produces {"data":{"add" or "remove":[{type, destination_id, entity_id}]}, "token",
     * "user_id"}; on an exception it is printed and the partly built object is returned.
     */
    private JSONObject getRequestPayload(boolean isAdd) {

        JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        try
        {

            JSONObject jsonData = new JSONObject();
            jsonData.put("type","activity");
            jsonData.put("destination_id",destinationID);
            jsonData.put("entity_id",activitySelForFav.getActivityId());
             data.put(jsonData);
            JSONObject favouriteJson= new JSONObject();
            if(isAdd)
               favouriteJson.put("add",data);
            else
               favouriteJson.put("remove",data);
            result.put("data", favouriteJson);
            result.put("token",  CCUtility.getUserToken(getActivity().getApplicationContext()));
            result.put("user_id",  CCUtility.getUserID(getActivity().getApplicationContext()));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the same favorite check as the tap did, so the stored favorites flip to match the
     * request sent; they are then reloaded and the rows refreshed.
     */
    private void updatedFavorites() {
        if(activityCntrl.isFavorite(favorites,activitySelForFav)){
            activityCntrl.removeActivityFromFavSharedPref(getActivity().getApplicationContext(), activitySelForFav);
            CCUtility.DisplayToastMessage(getActivity(), R.string.Removed_from_favorites);
        }else{
            activityCntrl.addActivityToFavSharedPref(getActivity().getApplicationContext(), activitySelForFav);
            CCUtility.DisplayToastMessage(getActivity(), R.string.Added_to_favorites);
        }
        favorites =  getFavorites();
        activitiesAdapter.setFavories(favorites);
        activitiesAdapter.notifyDataSetChanged();
    }

    //Scroll Bar
    @Override
    public void distanceScrolled(int distance) {
        int headerHeight = searchView.getHeight() * 2;
        distance = Math.max(distance, 0);
        float alpha = (float) distance / (float) headerHeight;
        alpha = 1f - alpha;
        searchView.setAlpha(alpha);
    }

    @Override
    public void onScrollThumbIntersectItem(int itemIntersected) {

    }

    /**
     * Writes the formatted distance onto the row under the thumb and marks it shown. The adapter
     * refreshes only when that row was not already showing a distance, and an out-of-range index
     * causes no refresh.
     */
    @Override
    public void onScrollThumbTextEnteredView(int itemIntersected, int distance) {

        boolean isShown = true;

        if(lstActivities!=null && lstActivities.size()>itemIntersected) {
            isShown = lstActivities.get(itemIntersected).isShowDIstance();
            String d = CCUtility.getFormattedDistance(distance);
            lstActivities.get(itemIntersected).setDistance(d);
            lstActivities.get(itemIntersected).setShowDIstance(true);
        }

            if (!isShown && activitiesAdapter != null)
                activitiesAdapter.notifyDataSetChanged();

    }

    /**
     * Saves the scroll bar text under the same conditions initUI uses to restore it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(isFromExplore && sortType == ActivitySort.DISTANCE ){
            if (getActivity() != null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null) {
                if(isFromNearMe && lvActivities!= null)
                    currentScrollBarDistance = lvActivities.getScrollBarDistanceText();
            }
        }
    }
}
