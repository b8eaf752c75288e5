/*
 * Shows the restaurants for a destination as a searchable, filterable list and fetches them from
 * the server. Arguments decide the source: an explore entry brings its own destination ID,
 * coordinates and near-me flag, while trip planning takes the destination from the home activity.
 * The parsed response stays in restaurants as the full set. The filter dialog narrows it into
 * lstSortFilterAppliedList, and search narrows that into lstRestaurants, the list the adapter
 * draws. A new sort order triggers a fresh request, while filtering and search work locally. In
 * near-me explore mode with distance sort, per-row distances drive a custom scroll bar whose thumb
 * text is written back into the rows.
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
import com.pelredor.tripigator.controllers.CCRestaurantController;
import com.pelredor.tripigator.controllers.CCRestaurantsAdapter;
import com.pelredor.tripigator.model.CCRestaurant;
import com.pelredor.tripigator.model.CCRestaurants;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.stickyHeaderListview.StickyListHeadersListView;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCRestaurantFilterDialog;
import com.pelredor.tripigator.view.CCSortRestaurantDialog;
import com.pelredor.tripigator.view.ScrollBarListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CCRestaurantsFragment extends Fragment implements View.OnClickListener, APIObserver, DialogInterface.OnDismissListener, StickyListHeadersListView.onListViewScrollDistanceListener, ScrollBarListView.OnHeaderScrollDistanceListener, ScrollBarListView.OnIntersectionListener {

	/**
	 * Argument key whose value is the destination ID; its presence alone marks the fragment as
	 * opened from explore.
	 */
	public static final String EXPLORE_NAV_RESTAURANTS = "navigation_From_explore_destination";
	public static final String LAT = "lat";
	public static final String LONG = "long";
	public static final String IS_FROM_NEAR_ME = "IsFromNearMe";
	public static final String RESTAURANT_COUNT = "RESTAURANT_COUNT";
	private String destinationID;
	private CCRestaurantController restaurantCntrl;
	/**
	 * Rows the adapter draws. The adapter holds this same instance, so it is only ever cleared and
	 * refilled in place, followed by notifyDataSetChanged.
	 */
	private ArrayList<CCRestaurant> lstRestaurants = new ArrayList<CCRestaurant>();
	private CCRestaurants restaurants;
	private CCRestaurantsAdapter restaurantAdapter;
	private ScrollBarListView lvRestaurants;
	private EditText etSearch;
	private CCApplication application = null;
	/**
	 * Result of the type filter before search text is applied; search and the clear button rebuild
	 * lstRestaurants from it.
	 */
	ArrayList<CCRestaurant> lstSortFilterAppliedList = new ArrayList<CCRestaurant>();
	/**
	 * Single-entry list shared with the adapter, holding the display name of the current sort.
	 */
	private ArrayList<String> sortList = new ArrayList<String>();
	/**
	 * Set after the first non-empty response; until then the filter and sort buttons are disabled
	 * and later responses go through applySortAndFilter.
	 */
	boolean filterInitialized = false;
	/**
	 * Restaurant type to selected flag, filled from the first response and replaced by the filter
	 * dialog's selection.
	 */
	HashMap<String,Boolean> lstRestaurantTypes;
	private ModelTrip tripPlanSelectedDestination;
	private Favorites favorites;
	private ModelPlan tripPlanCustomized;
	private boolean isFromExplore = false; 
	NetworkConstants.EateriesSort sortType;
	private View rlFilter, rlSort;        // For disabling filter and sort
	private View searchView = null;
	double latitude = 0.0;
	double longitude = 0.0;
	private ImageView ivSearchClear = null;
	private boolean isFromNearMe = false;
	/**
	 * Distance per displayed row, index-aligned with the list; kept across view recreation and
	 * handed back to the new list view in initUI.
	 */
	ArrayList<Integer> distanceArray;
	/**
	 * Scroll-bar thumb text saved in onDestroyView and restored in initUI when the view is
	 * rebuilt.
	 */
	private String currentScrollBarDistance = null;
	private boolean isDisableButtons = false;     // To disable Filter and Sort button


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		
		// Coordinates and the near-me flag are read only for explore entries; otherwise latitude
		// and longitude stay 0.0, and getRequestParam then sends no location.
		if (bundle != null && bundle.containsKey(EXPLORE_NAV_RESTAURANTS)){
			destinationID = bundle.getString(EXPLORE_NAV_RESTAURANTS);
			isFromExplore = true; 
			if (bundle.containsKey(LAT) && bundle.containsKey(LONG)) {
				latitude = bundle.getDouble(LAT);
				longitude = bundle.getDouble(LONG);
			}
			if (bundle.containsKey(IS_FROM_NEAR_ME)){
				isFromNearMe = bundle.getBoolean(IS_FROM_NEAR_ME);
			}
		}
		
		// A count of zero or less marks an empty destination, so initUI later removes the filter
		// and sort click listeners.
		if(bundle != null && bundle.containsKey(RESTAURANT_COUNT)){
			int restaurantCount = bundle.getInt(RESTAURANT_COUNT);
			isDisableButtons = restaurantCount <= 0;
		}
		
		// The request is started here, before any view exists, so it is not repeated each time the
		// view is recreated from the back stack.
		initialize();
				
	}

	private void initialize() {
		application = (CCApplication) getActivity().getApplication();
		// In trip planning the destination comes from the home activity; if it has none,
		// destinationID stays null.
		if (!isFromExplore){
			tripPlanSelectedDestination = ((CCHomeActivity) getActivity()).getTripPlanSelectedDestination();
			tripPlanCustomized = ((CCHomeActivity) getActivity()).getTripPlanCustomized();
			if (tripPlanSelectedDestination != null) {
				destinationID = tripPlanSelectedDestination.getDestinationId();
			}
		}
		favorites = getFavorites();

		// The adapter receives the shared list instances, so later clear and addAll calls on them
		// change what it shows.
		restaurantAdapter = new CCRestaurantsAdapter(lstRestaurants, favorites, this, sortList);
		restaurantCntrl = new CCRestaurantController();

		// Explore entries start sorted by distance, trip planning by popularity; the value goes
		// into the first request's sort_by parameter.
		if (isFromExplore) {
			sortType = NetworkConstants.EateriesSort.DISTANCE;}
		else{
			sortType = NetworkConstants.EateriesSort.POPULARITY;}

		getRestaurantsFromServer();

	}

	private Favorites getFavorites() {
		Favorites favorites = null;
		try {
			// A parse failure is only logged, leaving favorites null for the adapter.
			favorites = new Gson().fromJson(CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext()), Favorites.class);
			CCUtility.CCDisplayLog("fav: " + CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext()));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return favorites;
	}

	private void getRestaurantsFromServer() {
		if (application.isOnline()) {
			// 19 is the API index that onAPIResponse matches; the progress dialog opened here is
			// dismissed there, whatever the outcome.
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 19);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getRestaurants(19, destinationID, getRequestParam(), this);
		} else
			application.displayInternetConnectionError(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ccrestaurants, container,false);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "Eatery_List");
		return view;
	}

	private void initUI(View view) {


		rlFilter = view.findViewById(R.id.rlFilter);
		rlFilter.setOnClickListener(this);
		
		rlSort = view.findViewById(R.id.rlSort);
		rlSort.setOnClickListener(this);
		
		// Cleared first so a recreated view does not add a second sort name.
		sortList.clear();

		sortList.add(CCUtility.getSortName(sortType));

		lvRestaurants = (ScrollBarListView) view.findViewById(R.id.lvRestaurants);
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		View HeaderView = inflater.inflate(R.layout.search_layout, null);
		View footerView = inflater.inflate(R.layout.layout_activity_filter_sort, null);


		// Both views are invisible, so they only reserve space at the top and bottom of the list.
		// The footer is added as not selectable.
		footerView.setVisibility(View.INVISIBLE);
		HeaderView.setVisibility(View.INVISIBLE);
		lvRestaurants.getListView().addHeaderView(HeaderView);
		lvRestaurants.getListView().addFooterView(footerView, null, false);
		lvRestaurants.getListView().setAdapter(restaurantAdapter);
		lvRestaurants.getListView().setDistanceListener(this);
		lvRestaurants.setDistanceListener(this);
		lvRestaurants.setOnIntersectionListener(this);
		// On a recreated view the distances computed earlier are handed straight to the new list
		// view.
		if (distanceArray!=null){lvRestaurants.setDistanceArray(distanceArray);}
		lvRestaurants.setScrollBarRatio(0.78);
		lvRestaurants.setScrollDownThumbResourceId(R.drawable.nearme_arrow);
		lvRestaurants.setScrollUpThumbResourceId(R.drawable.nearme_arrow);
		
		// The custom distance scroll bar appears only for near-me explore with distance sort and a
		// known location. The saved thumb text is put back so the scroll bar resumes where it was.
		if(isFromExplore && sortType == NetworkConstants.EateriesSort.DISTANCE  && getActivity() != null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null && isFromNearMe){
			lvRestaurants.setCustomScrollBar(true);
			lvRestaurants.setScrollBarDistanceText(currentScrollBarDistance);
		}
		// 0 passes no icon, so the add-to-trips button appears only when a trip destination
		// exists.
		int drawableActivityAdded = 0;
		if (tripPlanSelectedDestination!=null){
			drawableActivityAdded = R.drawable.nav_addto_trips;
		}
		CCUtility.setUpTopBarUI(view, getString(R.string.Eateries), null, R.drawable.nav_brand_logo, R.drawable.nav_map, drawableActivityAdded, this);

		searchView = view.findViewById(R.id.search_view_restaurants_list_fragment);
		ivSearchClear = (ImageView) searchView.findViewById(R.id.ivSearchClear);
		ivSearchClear.setOnClickListener(this);
		etSearch = (EditText) searchView.findViewById(R.id.etSearch);
		etSearch.setHint(getString(R.string.Search_for_restaurants_or_eateries));
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field restores the full filtered list through searchRestaurants.
				searchRestaurants();
				// The clear button is shown only while the field has text.
				ivSearchClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// This runs after the listeners above are set, so for an empty destination it overrides
		// them and the buttons do nothing.
		if (isDisableButtons){
			rlFilter.setOnClickListener(null);
			rlSort.setOnClickListener(null);
		}

	}

	/**
	 * Text that is only whitespace, such as "  ", trims to length 0 and restores the whole
	 * filtered list. Any failure is only logged, leaving whatever the list held at that point.
	 */
	protected void searchRestaurants() {
		try{
			String searchText = etSearch.getText().toString();
			
			lstRestaurants.clear();
			if (searchText != null && searchText.trim().length() > 0)
				lstRestaurants.addAll(restaurantCntrl.searchRestaurants(lstSortFilterAppliedList, searchText));
			else
				lstRestaurants.addAll(lstSortFilterAppliedList);
			restaurantAdapter.notifyDataSetChanged();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows when the fragment returns to the foreground, picking up changes made to the
		// shared restaurant objects.
		restaurantAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		((CCHomeActivity) getActivity()).hideKeyBoard(etSearch);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// A filter change is applied locally to the data already loaded.
		if(dialog instanceof CCRestaurantFilterDialog){
			CCRestaurantFilterDialog restaurantDialog = (CCRestaurantFilterDialog) dialog;
			lstRestaurantTypes = restaurantDialog.getLstRestaurantTypes();
			applySortAndFilter();
		}
		else if(dialog instanceof CCSortRestaurantDialog){
			CCSortRestaurantDialog restaurantSortDialog = (CCSortRestaurantDialog) dialog;
			NetworkConstants.EateriesSort sortTypeSelected  = restaurantSortDialog.getSortSelected();
			// The server does the ordering, so only a different choice refetches. sortType must be
			// assigned before the call because getRequestParam reads it.
			if(sortTypeSelected != sortType){
				sortType = sortTypeSelected;
				getRestaurantsFromServer();
				sortList.clear();
				sortList.add(CCUtility.getSortName(sortType));
				restaurantAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds the query for the restaurants request. The sort key always goes in; coordinates go in
	 * unless both are zero, so the default 0.0 pair sends no location at all. A point with a
	 * negative latitude or longitude is sent as well.
	 */
	private List<BasicNameValuePair> getRequestParam() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("sort_by", sortType.toString()));
		if(latitude != 0 || longitude != 0){
			param.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
			param.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
		}
		return param;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Besides emptying the field, this restores the filtered list and hides the clear icon
		// directly.
		case R.id.ivSearchClear:
			if (etSearch.getText().toString().length() > 0) {
				etSearch.setText("");
				ivSearchClear.setVisibility(View.GONE);
				lstRestaurants.clear();
				lstRestaurants.addAll(lstSortFilterAppliedList);
				restaurantAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.rlSort:
			showSortDialog();
			break;
		case R.id.rlFilter:
			showFilterDialog();
			break;
		// The map icon hands the displayed list to the activity; the second argument is true when
		// there is no trip destination.
		case R.id.imageButton_topbar_right_icon:
			((CCHomeActivity) getActivity()).setCustomizedRestaurants(lstRestaurants);
			CCUtility.sendGA(getActivity(), "Eatery_List", "Map", "map_selected", null, null);
			 ((CCHomeActivity) getActivity()).addRestaurantMapFragment(-1,tripPlanSelectedDestination == null);
			break;
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.imageButton_topbar_right_before1_icon:
			CCUtility.sendGA(getActivity(), "Eatery_List", "Trip_Summary", "trip_summary_selected", null, null);
			((CCHomeActivity) getActivity()).addTripItenaryFragment("Restaurants");
			break;

		default:
			// Rows carry an adapter ViewHolder as tag. Its position indexes lstRestaurants, so it
			// refers to the list as currently searched and filtered.
			if (view.getTag() != null && view.getTag() instanceof CCRestaurantsAdapter.ViewHolder) {
				((CCHomeActivity) getActivity()).setCustomizedRestaurants(lstRestaurants);
				int position = ((CCRestaurantsAdapter.ViewHolder) view.getTag()).getPosition();
				CCRestaurant restaurantSel = lstRestaurants.get(position);
				((CCHomeActivity) getActivity()).addRestaurantDetailFragment(destinationID, restaurantSel.getRestaurantId(),restaurantSel,isFromExplore, position);
			}
			break;
		}
	}

	private void showSortDialog() {
		// The dialog opens only after a response has been parsed; earlier taps are ignored.
		if(restaurants != null && restaurants.getRestaurantsArrayList() != null){
			CCSortRestaurantDialog restaurantSort = new CCSortRestaurantDialog(getActivity(), sortType,android.R.style.Theme_Translucent_NoTitleBar);
			restaurantSort.setOnDismissListener(this);
			restaurantSort.show();
		}
	}

	private void showFilterDialog() {
		// Same guard as the sort dialog. The current type selection is passed in so the dialog
		// opens with it.
		if(restaurants != null && restaurants.getRestaurantsArrayList() != null){
			try{
				CCRestaurantFilterDialog restaurantFilter = new CCRestaurantFilterDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar , lstRestaurantTypes);
				restaurantFilter.setOnDismissListener(this);
				restaurantFilter.show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The filter always starts from the full server list, not from the last filtered or searched
	 * one. Distances are recomputed for the filtered rows so distanceArray stays index-aligned
	 * with what is shown. The new list replaces lstSortFilterAppliedList.
	 */
	protected void applySortAndFilter() {
		lstRestaurants.clear();
		ArrayList<CCRestaurant> lstActivitiesFilteredAndSorted = restaurantCntrl.filterRestaurants(restaurants.getRestaurantsArrayList(), lstRestaurantTypes);
		setFilteredDistanceList(lstActivitiesFilteredAndSorted);
		lstSortFilterAppliedList = lstActivitiesFilteredAndSorted;  
		lstRestaurants.addAll(lstActivitiesFilteredAndSorted);
		restaurantAdapter.notifyDataSetChanged();

		// A non-empty result scrolls back to the top. Passing 0 to onListViewScrollDistance sets
		// the search bar's alpha to 1, fully visible.
		if (lstRestaurants.size() > 0) {
			lvRestaurants.resetScrollBar();
			lvRestaurants.getListView().setSelection(0);
			onListViewScrollDistance(0);
		} else {
			CCUtility.DisplayToastMessage(getActivity(), getResources().getString(R.string.no_result_found));
		}
	}



	@Override
	public void onAPIResponse(boolean success, String response, int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		// The dialog is closed before success is checked, so failed requests close it too.
		application.dismissProgressDialog();
		if(success){
			try{
				JSONObject jsonObject = new JSONObject(response);
					// Responses are processed only when the activity accepts the token; parse
					// errors are logged and dropped.
					if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
						switch (apiIndex) {
						case 19:
							// A body with an "error" key is shown as a dialog with its message
							// instead of being parsed as restaurants.
							if (jsonObject.has("error")) {
								String message = jsonObject.optString("message");
								application.setupSingleButtonDialog(getActivity(), getString(R.string.error), message, getString(R.string.close), -1, this);
							} else {
								setRestaurantList(response);
							}
							break;
						default:
							break;
						}
					}

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	private void setRestaurantList(String response) {
		try {
			lstRestaurants.clear();
			restaurants = new Gson().fromJson(response, CCRestaurants.class);

			// The distance scroll bar is turned on or off only for explore entries, and only
			// near-me with distance sort and a known location turns it on.
			if (restaurants != null && isFromExplore) {
				if (sortType == NetworkConstants.EateriesSort.DISTANCE && getActivity() != null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null && isFromNearMe){
					setDistanceList(restaurants);
					lvRestaurants.resetScrollBar();
					lvRestaurants.setCustomScrollBar(true);
				}
				else
					lvRestaurants.setCustomScrollBar(false);
			}
			
			// On the first non-empty load every restaurant type is selected unless a selection
			// exists, and the unfiltered list is shown. Later loads, such as after a sort change,
			// keep the current type filter by going through applySortAndFilter.
			if (!filterInitialized && restaurants != null && restaurants.getRestaurantCount() > 0) {
				if (lstRestaurantTypes == null || lstRestaurantTypes.size() == 0)
					lstRestaurantTypes = restaurantCntrl.getAllRestaurantTypes(restaurants.getRestaurantsArrayList());
				lstRestaurants.addAll(restaurants.getRestaurantsArrayList());
				restaurantAdapter.notifyDataSetChanged();
				lstSortFilterAppliedList.clear();
				lstSortFilterAppliedList.addAll(restaurants.getRestaurantsArrayList());
				filterInitialized = true;
			}
			else
				applySortAndFilter();

			if (lstRestaurants.size() <= 0) {
				CCUtility.DisplayToastMessage(getActivity(), getResources().getString(R.string.no_result_found));
			}

			CCUtility.CCDisplayLog("adapter set--->");
			// An empty first load leaves filterInitialized false, which disables the filter and
			// sort buttons.
			if (!filterInitialized) {
				rlFilter.setEnabled(false);
				rlSort.setEnabled(false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onListViewScrollDistance(int top) {
		// The search bar fades over twice its own height. For example, with a height of 50 and top
		// 30 the ratio is 30/100 = 0.3 and alpha becomes 0.7. A negative top is clamped to 0,
		// giving alpha 1.
		int headerHeight = (int) (searchView.getHeight()*2);
		float ratio = (float) Math.max(top, 0) / (float) headerHeight;
		ratio = 1 - ratio;
		searchView.setAlpha(ratio);
		
	}

    /**
     * Fills distanceArray with one entry per restaurant, in list order, so that index i matches
     * row i of the list view. This runs only when the current location is not the 0,0 point.
     */
    private void setDistanceList(CCRestaurants restaurants) {
        
        double c_lat, c_lng;
        if (getActivity() !=null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null){
            c_lat = ((CCHomeActivity) getActivity()).getCurrentLocation().getLatitude();
            c_lng = ((CCHomeActivity) getActivity()).getCurrentLocation().getLongitude();
            if (c_lat != 0 || c_lng != 0) {
                // The item count is reset before the new distance array is supplied to the scroll
                // bar.
                if (lvRestaurants!=null){lvRestaurants.setTotalItemCount(0);}
                if (distanceArray==null){distanceArray = new ArrayList<Integer>();}
                distanceArray.clear();
                int dist = 0;
                for (int i = 0; i < restaurants.getRestaurantsArrayList().size(); i++) {
                    CCRestaurant restaurant = restaurants.getRestaurantsArrayList().get(i);
                    // A restaurant without coordinates (both zero) gets no fresh distance. It reuses
                    // the value of the previous restaurant, or 0 if it is first. The entry is
                    // still added so the indices stay aligned.
                    if (restaurant.getLatitude() != 0 || restaurant.getLongitude() != 0) {
                        dist = CCUtility.distanceFromLatLong(restaurant.getLatitude(), restaurant.getLongitude(), c_lat, c_lng);
                    }
                    distanceArray.add(dist);
                    CCUtility.CCDisplayLog("LatLong: activity " + i + " lat " + restaurant.getLatitude() + " long" + restaurant.getLongitude() + " distance" + dist);
                }
                if (lvRestaurants!=null){lvRestaurants.setDistanceArray(distanceArray);}
            }
        }
    }
    
    /**
     * Works like setDistanceList but over the given filtered rows, so indices match the filtered
     * display. A row without coordinates reuses the previous distance. For example, A at 1200
     * followed by B at 0,0 gives [1200, 1200].
     */
    private void setFilteredDistanceList(ArrayList<CCRestaurant> lstRestaurants) {
        
        double c_lat, c_lng;
        if (getActivity() !=null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null){
            c_lat = ((CCHomeActivity) getActivity()).getCurrentLocation().getLatitude();
            c_lng = ((CCHomeActivity) getActivity()).getCurrentLocation().getLongitude();
            if (c_lat != 0 || c_lng != 0) {
                if (lvRestaurants!=null){lvRestaurants.setTotalItemCount(0);}
                if (distanceArray==null){distanceArray = new ArrayList<Integer>();}
                distanceArray.clear();
                int dist = 0;
                for (int i = 0; i < lstRestaurants.size(); i++) {
                    CCRestaurant restaurant = lstRestaurants.get(i);
                    if (restaurant.getLatitude() != 0 || restaurant.getLongitude() != 0) {
                        dist = CCUtility.distanceFromLatLong(restaurant.getLatitude(), restaurant.getLongitude(), c_lat, c_lng);
                    }
                    distanceArray.add(dist);
                    CCUtility.CCDisplayLog("LatLong: activity " + i + " lat " + restaurant.getLatitude() + " long" + restaurant.getLongitude() + " distance" + dist);
                }
                if (lvRestaurants!=null){lvRestaurants.setDistanceArray(distanceArray);}
            }
        }
    }


	@Override
	public void distanceScrolled(int top) {
		// The same fade as onListViewScrollDistance, driven by the scroll-bar view's header
		// callback.
		int headerHeight = (int) (searchView.getHeight()*2);
		float ratio = (float) Math.max(top, 0) / (float) headerHeight;
		ratio = 1 - ratio;
		searchView.setAlpha(ratio);

	}
	
	@Override
	public void onScrollThumbIntersectItem(int position) {

	}

	@Override
	public void onScrollThumbTextEnteredView(int intersectedPosition, int distance) {
		// Starts as true so an out-of-range position causes no refresh.
		boolean isShown = true;
        // When the thumb text reaches a row, the formatted distance is stored in that row. The
        // adapter is refreshed only the first time the row starts showing a distance, so repeated
        // crossings do not redraw the list.
        if (lstRestaurants!=null && lstRestaurants.size() > intersectedPosition) {
            isShown = lstRestaurants.get(intersectedPosition).isShowDistance();
            String d = CCUtility.getFormattedDistance(distance);
            lstRestaurants.get(intersectedPosition).setDistance(d);
            lstRestaurants.get(intersectedPosition).setShowDistance(true);
        }
        if (!isShown && restaurantAdapter!=null) {
            restaurantAdapter.notifyDataSetChanged();
        }
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fragment instance survives on the back stack while its view is destroyed. The thumb
		// text is therefore saved here, under the same conditions that enable the custom scroll
		// bar, for initUI to restore.
		if(isFromExplore && sortType == NetworkConstants.EateriesSort.DISTANCE  && getActivity() != null && ((CCHomeActivity) getActivity()).getCurrentLocation() != null && isFromNearMe){
		   if (lvRestaurants!=null) {currentScrollBarDistance = lvRestaurants.getScrollBarDistanceText();}
        }
	}

}
