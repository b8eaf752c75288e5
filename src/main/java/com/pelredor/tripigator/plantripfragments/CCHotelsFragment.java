/*
 * Shows a paged, searchable list of hotels for one destination and lets the user filter, sort,
 * favorite or add a hotel to the trip being planned. The fragment opens either from the trip
 * planner or, when its arguments carry EXPLORE_NAV_HOTELS, from destination browsing. onCreate
 * reads the arguments and starts the first server request. Each response is appended to an
 * accumulated hotel list, and the visible list is rebuilt from it. Filter and sort dialogs report
 * back through onDismiss, which resets paging and fetches again. Adding or removing a hotel edits
 * the trip model held by the home activity and the trip's running total price.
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
import com.pelredor.tripigator.controllers.CCHotelController;
import com.pelredor.tripigator.controllers.CCHotelsAdapter;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelHotelInfo;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.stickyHeaderListview.StickyListHeadersListView;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCHotelFilterDialog;
import com.pelredor.tripigator.view.CCSortHotelDialog;
import com.pelredor.tripigator.view.ScrollBarListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own clicks, API responses, dialog dismissals, list scrolling,
 * load-more and the custom distance scroll bar, so nearly every event funnels into one instance
 * whose fields carry the shared state.
 */
public class CCHotelsFragment extends Fragment implements  View.OnClickListener, APIObserver, DialogInterface.OnDismissListener, StickyListHeadersListView.onListViewScrollDistanceListener, 
CCOnLoadMoreListViewListener,ScrollBarListView.OnIntersectionListener, ScrollBarListView.OnHeaderScrollDistanceListener{
	
	private EditText etSearch;
	private View searchView;
	private View rlFilter;
	private View rlSort;
	private String destinationID;
	private CCHotelsAdapter hotelsAdapter;
	/**
	 * Distance per hotel, at the same index as the accumulated hotel list. It outlives the view,
	 * so initUI can hand it back to a recreated list.
	 */
	ArrayList<Integer> distanceArray;
	
	/**
	 * Accumulates the hotels across pages. It is created from the first response, so its count,
	 * price range and destination fields come from that response only.
	 */
	private ModelHotelInfo hotels;
	int adultCount, childrenCount;
	
	String checkInDate;
	String checkOutDate;
	private CCHotelFilterDialog activityFilter;
	
	private Favorites favorites;
	private ModelHotel hotelSelForFav;
	
	/**
	 * The unfiltered price bounds come from the server. The filtered pair is what the user picked,
	 * and a filtered end of 0 means no price filter is sent.
	 */
	private int priceRangeStarts, priceRangeEnds, filteredPriceRangeStarts, filteredPriceRangeEnds;
	/**
	 * Becomes true once a response has a minimum price below its maximum, and it never resets.
	 * Until then the filter dialog cannot open.
	 */
	boolean filterInitialized = false;
	HashMap<NetworkConstants.Amenities, Boolean> lstAmenities;
	NetworkConstants.HotelSort sortType;
	private NetworkConstants.HotelClass hotelClass;
	/**
	 * Holds the single label of the current sort, which the adapter receives at construction. It
	 * is cleared and refilled whenever the sort changes.
	 */
	private ArrayList<String> sortList = new ArrayList<String>();
	private ImageView ivSearchClear;
	/**
	 * One-shot dates from the filter dialog. getRequestParam sends them and then clears both, so
	 * only the next request carries them.
	 */
	private Date CheckInDate;
	private Date CheckOutDate;
	/**
	 * Server hotel count for the custom scroll bar, set only in the near-me distance case.
	 */
	private int totalHotelsCount;
	
	public static final String EXPLORE_NAV_HOTELS = "navigation_From_explore_destination";
	public static final String HOTELS_COUNT = "HOTELS_COUNT";
	public static final String LAT = "lat";
	public static final String LONG = "long";
	public static final String IS_FROM_NEAR_ME = "IsFromNearMe";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Explore navigation passes the destination id directly. An optional position and near-me
		// flag come with it. Otherwise the destination comes later from the trip held by the
		// activity.
		Bundle args = getArguments();
		if (args != null && args.containsKey(EXPLORE_NAV_HOTELS)) {
			destinationID = args.getString(EXPLORE_NAV_HOTELS);
			isFromExplore = true;
			if (args.containsKey(LAT) && args.containsKey(LONG)) {
				latitude = args.getDouble(LAT);
				longitude = args.getDouble(LONG);
			}
			if(args.containsKey(IS_FROM_NEAR_ME)){
				isFromNearMe = args.getBoolean(IS_FROM_NEAR_ME);
			}
		}
		if (args != null && args.containsKey(HOTELS_COUNT)) {
			// A count of zero or less from the caller makes initUI detach the filter and sort
			// listeners.
			if(args.getInt(HOTELS_COUNT) <= 0){
				isDisableButtons = true;
			}
		}
		
		// The first hotel request is sent here, before onCreateView, so a fast response may arrive
		// while the list view is still null.
		initialize();
	}
	
	private ModelPlan tripPlanCustomized;
	private ModelTrip tripPlanSelectedDestination;
	
	/**
	 * Builds all non-view state and sends the first request. For the planner case it reads guests,
	 * dates and any hotel already chosen from the activity's trip models. The explore case uses
	 * today's date and distance sorting.
	 */
	private void initialize() {
		
		application = (CCApplication) getActivity().getApplication();
		
		if(!isFromExplore){
			tripPlanSelectedDestination = ((CCHomeActivity)getActivity()).getTripPlanSelectedDestination();
			tripPlanCustomized = ((CCHomeActivity)getActivity()).getTripPlanCustomized();
			if (tripPlanSelectedDestination != null) {
				destinationID = tripPlanSelectedDestination.getDestinationId();
			}
		}
		
		this.favorites = getFavorites();
		this.hotelCntrl = new CCHotelController();
		if(isFromExplore){
			sortType = NetworkConstants.HotelSort.DISTANCE;
		}else{
			sortType = NetworkConstants.HotelSort.RELEVANCE;
		}
		
		ModelHotelInfo hotelInfo = null;
		
		if(!isFromExplore){
			// Guest counts are pulled from the plan request parameters by name. A value that is
			// not an integer throws out of onCreate.
			List<BasicNameValuePair> lstParam = ((CCHomeActivity)getActivity()).getPlanRequestParam();
			if(lstParam != null){
				for(BasicNameValuePair bNVP : lstParam){
					if(bNVP.getName().equals("adults")){
						adultCount = Integer.parseInt(bNVP.getValue());
					}
					
					if(bNVP.getName().equals("children")){
						childrenCount = Integer.parseInt(bNVP.getValue());
					}
				}
			}
			
			// Stay dates come from the hotel info when the trip has one, and otherwise from the
			// destination's arrival and departure dates.
			if(tripPlanSelectedDestination.getHotelInfo() != null){
				checkInDate = tripPlanSelectedDestination.getHotelInfo().getCheckInDate();
				checkOutDate = tripPlanSelectedDestination.getHotelInfo().getCheckOutDate();
			}else{
				checkInDate = tripPlanSelectedDestination.getArrivalDate();
				checkOutDate = tripPlanSelectedDestination.getDepartDate();
			}
			
			hotelInfo = tripPlanSelectedDestination.getHotelInfo();
			
			// The hotel already in the trip is listed before any response arrives. Its cost
			// becomes the baseline that later add or remove actions replace in the trip total.
			if(hotelInfo != null && hotelInfo.getHotel() != null){
				lstHotels.add(hotelInfo.getHotel());
				Integer old = hotelInfo.getHotelCost();
				// A stored cost of -1 falls back to the hotel's listed price. For example, a cost
				// of -1 with a price of 4500 makes the baseline 4500.
				if(old.intValue() == -1) {
					old = hotelInfo.getHotel().getPrice();
				}

				((CCHomeActivity)getActivity()).setOldHotelCost(old);
				oldHotelCost = old;
			}
		}else{
			// Explore searches send only a check-in of today in dd-MM-yyyy form, with no checkout.
			checkInDate = CCUtility.getFormatedDateTime(System.currentTimeMillis(), "dd-MM-yyyy");
		}
			
		lstAmenities = CCUtility.getAllAmenities();
		
		// The adapter receives lstHotels and sortList. This class changes them in place and then
		// calls notifyDataSetChanged.
		hotelsAdapter = new CCHotelsAdapter(lstHotels , favorites, hotelInfo, getPerNightText(), this, isFromExplore, sortList);

		hotelClass = NetworkConstants.HotelClass.NONE;
		
		getHotelsFromServer(true);
	}
	
	/**
	 * Builds the price caption shown with each hotel. In the planner case it joins the rooms and
	 * nights of the trip's hotel info, for example 1 single plus 1 double room over 3 days gives
	 * "2 " plus the rooms text plus " 3 " plus the nights text. Any exception, such as missing
	 * hotel info, returns an empty string.
	 */
	private String getPerNightText(){
		
		String perNight = new String();
		
		try{
			if(isFromExplore){
				perNight = "1 " + getString(R.string.night) ;
			}else{
				ModelHotelInfo hotelInfo = tripPlanSelectedDestination.getHotelInfo();
				int room = hotelInfo.getSingleRooms() + hotelInfo.getDoubleRooms();
				if(room > 1){
					perNight = room + " " + getString(R.string.rooms);
				}else{
					perNight = room + " " + getString(R.string.room);
				}
				perNight = perNight + " " + hotelInfo.getStayDays();
				if(hotelInfo.getStayDays() > 1){
					perNight = perNight + " " + getString(R.string.nights);
				}else{
					perNight = perNight + " " + getString(R.string.night);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return perNight;
	}
	
	/**
	 * Parses the favorites JSON stored by CCUtility into a Favorites object. It returns null when
	 * parsing fails.
	 */
	private Favorites getFavorites() {
		Favorites favorites = null;
		try {
            favorites = 
                new Gson().fromJson(CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext()),
                    Favorites.class);
			
			
			CCUtility.CCDisplayLog("fav: " + CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return favorites;
	}
	
	/**
	 * The value 20 is the API index that onAPIResponse switches on to route the reply to
	 * setHotelList. When offline, no request is made and an error dialog is shown instead.
	 */
	private void getHotelsFromServer(boolean isShowProgress) {
		if (application.isOnline()) {			
			if(isShowProgress){
				application.showProgressDialog(getActivity(), 
					getString(R.string.please_wait), true, 20);
			}
			
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getHotels(20, destinationID, getRequestParam(), this);
		} else {

			application.displayInternetConnectionError(getActivity(), this);
		}
	}
	
	private CCHotelController hotelCntrl;
	/**
	 * The displayed hotels, shared with the adapter. They are rebuilt from hotels after every
	 * response, search or clear, so positions taken from view tags index into this list.
	 */
	private ArrayList<ModelHotel> lstHotels = new ArrayList<ModelHotel>();
	private CCApplication application = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hotels, container, false);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "Hotel_List");
		return view;
	}

	/**
	 * The page to request next, starting at 1. onLoadMore raises it, and applySortAndFilter resets
	 * it to 1.
	 */
	private int pageNumber = 1;
	private int totalPageCount = 0;
	private ScrollBarListView listView = null; 
	double latitude = 0.0; 
	double longitude = 0.0;
	
	private boolean isFromExplore = false;
	
	private boolean onLoad = false;
	
	/**
	 * Wires the views to the adapter built in onCreate. The header and footer are invisible and
	 * not selectable. They are added before setAdapter, which older ListView versions require.
	 */
	private void initUI(View view) {
		rlFilter = view.findViewById(R.id.rlFilter);
		rlFilter.setOnClickListener(this);
		rlSort = view.findViewById(R.id.rlSort);
		rlSort.setOnClickListener(this);
		sortList.clear();
		sortList.add(CCUtility.getSortName(sortType));
		listView = (ScrollBarListView) view.findViewById(R.id.lvHotels);
		
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		
		View headerView = inflater.inflate(R.layout.layout_sort_type_selected, null);
		View footerView = inflater.inflate(R.layout.layout_activity_filter_sort, null);
		footerView.setVisibility(View.INVISIBLE);
		headerView.setVisibility(View.INVISIBLE);
                            
		listView.getListView().addHeaderView(headerView, null, false);
		listView.getListView().addFooterView(footerView, null, false);
		listView.getListView().setAdapter(hotelsAdapter);	
		listView.getListView().setDistanceListener(this);
		listView.getListView().setOnLoadMoreListener(this);
		listView.setTotalItemCount(totalHotelsCount);
		listView.setDistanceListener(this);
		listView.setOnIntersectionListener(this);
		
		ivSearchClear = (ImageView) view.findViewById(R.id.ivSearchClear);
		ivSearchClear.setOnClickListener(this);
		
		// Restores the distances computed before the view was destroyed, since the fragment
		// instance and its fields outlive the view.
		if(distanceArray != null)
		listView.setDistanceArray(distanceArray);
		
		listView.setScrollBarRatio(0.78);
		listView.setScrollDownThumbResourceId(R.drawable.nearme_arrow);
		listView.setScrollUpThumbResourceId(R.drawable.nearme_arrow);
		
		
		// The custom distance scroll bar appears only for near-me explore searches sorted by
		// distance with a known current location. It shows the text saved in onDestroyView.
		if(
			isFromExplore && 
			sortType == NetworkConstants.HotelSort.DISTANCE &&
			getActivity() != null &&
			((CCHomeActivity)getActivity()).getCurrentLocation() != null && 
			isFromNearMe){
			listView.setCustomScrollBar(true);
			listView.setScrollBarDistanceText(currentScrollBarDistance);
		}
		
		// When opened from explore, 0 is passed in place of the add-to-trip icon.
		int drawableActivityAdded = 0;
		
		
		if(!isFromExplore){
			drawableActivityAdded = R.drawable.nav_addto_trips;
		}
		
		CCUtility.setUpTopBarUI(view, getString(R.string.Hotels), null, R.drawable.nav_brand_logo, 
				R.drawable.nav_map, drawableActivityAdded, this);
		
		searchView = view.findViewById(R.id.search_view_hotels_list_fragment);
		etSearch = (EditText) searchView.findViewById(R.id.etSearch);
		etSearch.setHint(getString(R.string.Search_for_hotels_or_resorts));
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text refilters the local list; an empty text restores the full list.
				searchHotels();
				ivSearchClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});

		// Removing the click listeners disables filter and sort when the caller reported no
		// hotels.
		if(isDisableButtons){
			rlFilter.setOnClickListener(null);
			rlSort.setOnClickListener(null);
		}
	}

	/**
	 * Filters the accumulated hotels into lstHotels locally, through the controller's search,
	 * without a server call. If no response has arrived yet, the list is just emptied.
	 */
	protected void searchHotels(){
		String searchText = etSearch.getText().toString();
		
		try{
			lstHotels.clear();
			
			if(hotels != null && hotels.getHotels() != null){				
				if(searchText != null && searchText.trim().length() > 0){
					lstHotels.addAll(hotelCntrl.searchHotels(hotels.getHotels(), searchText));
				}else{
					lstHotels.addAll(hotels.getHotels());
				}
			}
			
			hotelsAdapter.notifyDataSetChanged();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Favorites are reread from storage on resume so that changes made while the fragment was
		// paused show in the list.
		this.favorites = getFavorites();
		this.hotelsAdapter.setFavories(this.favorites);
		this.hotelsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((CCHomeActivity)getActivity()).hideKeyBoard(etSearch);
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// A filter dialog triggers a new fetch only if it reports a change. Its dates go into the
		// one-shot Date fields that the next request consumes.
		if(dialog instanceof CCHotelFilterDialog){
			CCHotelFilterDialog hotelDialog = ((CCHotelFilterDialog)dialog);
			
			if(hotelDialog.isUpdated()){
				this.filteredPriceRangeStarts = hotelDialog.getSelectedPriceRangeStarts();
				this.filteredPriceRangeEnds = hotelDialog.getSelectedPriceRangeEnds();
				this.lstAmenities = hotelDialog.getLstAmenities();
				this.hotelClass = hotelDialog.getHotelClass();
				setCheckInDate(hotelDialog.getCheckInDate());
				setCheckOutDate(hotelDialog.getCheckOutDate());
				applySortAndFilter();
			}
		}else if(dialog instanceof CCSortHotelDialog){
			CCSortHotelDialog hotelSortDialog = (CCSortHotelDialog)dialog;
			NetworkConstants.HotelSort sortTypeSelected = hotelSortDialog.getSortSelected();
			// Picking the same sort again does nothing. A new sort refetches from page 1 and
			// relabels the header entry.
			if(sortTypeSelected != sortType){
				sortType = sortTypeSelected;
				applySortAndFilter();
				sortList.clear();
				sortList.add(CCUtility.getSortName(sortType));
				hotelsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Builds the query for one hotel page from the current guests, filters, sort, location, dates
	 * and page number. Calling it clears the one-shot check-in and check-out dates.
	 */
	private List<BasicNameValuePair> getRequestParam(){
		
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		
		if(!isFromExplore){
			param.add(new BasicNameValuePair("checkout", checkOutDate));
			
			param.add(new BasicNameValuePair("adults", String.valueOf(adultCount)));
			param.add(new BasicNameValuePair("children", String.valueOf(childrenCount)));
		}
		
		String filter = getSelectedFilters();
		if(filter != null && filter.length() > 0){
			param.add(new BasicNameValuePair("filter", filter));
		}
		
		// Before the first response sets the price range, filteredPriceRangeEnds is 0, so no price
		// bounds are sent.
		if(filteredPriceRangeEnds != 0){
			param.add(new BasicNameValuePair("min_price", String.valueOf(filteredPriceRangeStarts)));
			param.add(new BasicNameValuePair("max_price", String.valueOf(filteredPriceRangeEnds)));
		}
		
		if(hotelClass != NetworkConstants.HotelClass.NONE){
			param.add(new BasicNameValuePair("star_rating", String.valueOf(CCUtility.getHotelClassValue(this.hotelClass))));
		}
		
		// The ADDED sort is not sent to the server. setHotelList applies it locally through the
		// controller instead.
		if(this.sortType != NetworkConstants.HotelSort.ADDED){
			param.add(new BasicNameValuePair("sort_by", this.sortType.toString()));
		}
		
		// Coordinates are sent unless both are zero. The 0.0 defaults therefore
		// mean "no location".
		if(latitude != 0.0 || longitude != 0.0){
			param.add(new BasicNameValuePair("latitude", String.valueOf(this.latitude)));
			param.add(new BasicNameValuePair("longitude", String.valueOf(this.longitude)));
		}
		
		// Dates picked in the filter dialog win. Otherwise only the stored check-in string is sent
		// here.
		if(getCheckInDate() != null && getCheckOutDate() != null) {
			param.add(new BasicNameValuePair("checkin", CCUtility.getFormatedDateTime(getCheckInDate().getTime(), "dd-MM-yyyy")));
			param.add(new BasicNameValuePair("checkout", CCUtility.getFormatedDateTime(getCheckOutDate().getTime(), "dd-MM-yyyy")));
		} else {
			param.add(new BasicNameValuePair("checkin", this.checkInDate));
		}
		setCheckInDate(null);
		setCheckOutDate(null);
		
		param.add(new BasicNameValuePair("page", String.valueOf(pageNumber)));
		
		return param;
	}
	
	/**
	 * Joins the names of the amenities set to true. A comma follows each selected key that is not
	 * the last key in the array, so with keys A, B, C and only A and C selected, the result is
	 * "A,C".
	 */
	private String getSelectedFilters(){
		
		String strAmenities = new String();
		
		Object[] actTypes = lstAmenities.keySet().toArray();

		for(int i = 0; i < actTypes.length; i ++){
			if(lstAmenities.get(actTypes[i])){
				strAmenities = strAmenities + ((NetworkConstants.Amenities)actTypes[i]).toString();
				if(i != (actTypes.length - 1)){
					strAmenities = strAmenities + ",";
				}
			}
		}
		
		return strAmenities;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// The map opens only after a response has filled hotels. It receives the list as currently
		// shown, including any search filtering.
		case R.id.imageButton_topbar_right_icon:
			if (hotels != null && hotels.getHotels() != null) {
				((CCHomeActivity)getActivity()).setCustomizedHotels(lstHotels);
				CCUtility.sendGA(getActivity(), "Hotel_List", "Map", "map_selected", null, null);
				((CCHomeActivity)getActivity()).addHotelMapFragment(-1L, isFromExplore, null);
			}
			break;
		case R.id.ivSearchClear:
			// Clearing restores the full accumulated list directly. setText("") also triggers the
			// text watcher, which rebuilds the same list.
			if( etSearch.getText().toString().length() > 0){
				etSearch.setText("");
				ivSearchClear.setVisibility(View.GONE);
				lstHotels.clear();
				lstHotels.addAll(hotels.getHotels());
				hotelsAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.ivMyFavorite:
			// The tag holds the row's position in lstHotels. The chosen hotel is kept in
			// hotelSelForFav so the API response can update the stored favorites for it.
			if (view.getTag() != null) {
				if (((CCHomeActivity)getActivity()).checkIfuserLogedIn()) {
					hotelSelForFav = lstHotels.get((Integer)view.getTag());
					if (this.hotelCntrl.isFavorite(favorites, hotelSelForFav)) {
						favoriteAPICall(false);
					} else {
						favoriteAPICall(true);
					}
				}
			} 
			
			break;

		// Toggles whether this row's hotel is the trip's hotel. Any exception, such as a missing
		// tag or trip, is caught and the click is ignored.
		case R.id.ivAddHotel:
			try {
				ModelHotel hotel = lstHotels.get((Integer)view.getTag());
            
            	if (this.hotelCntrl.isHotelAdded(tripPlanSelectedDestination, hotel)) {
            		if(tripPlanSelectedDestination != null && 
            				tripPlanSelectedDestination.getHotelInfo() != null){
	            		// On removal, the previous hotel cost is subtracted from the destination
	            		// cost, but only when that cost is non-zero. For example, a destination
	            		// cost of 12000 with a hotel cost of 4500 becomes 7500.
	            		Integer prevCost = tripPlanSelectedDestination.getHotelInfo().getHotelCost();
	            		Integer currentCost = tripPlanSelectedDestination.getDestinationCost();
	            		
	            		if(prevCost != null && currentCost != 0){
	            			currentCost = currentCost - prevCost;
	            			tripPlanSelectedDestination.setDestinationCost(currentCost);
	            		}
            		}
            		
            		tripPlanSelectedDestination.getHotelInfo().setHotel(null);
    				tripPlanSelectedDestination.getHotelInfo().setHotelCost(0);
    				((ImageView) view).setImageResource(R.drawable.ic_add);
    				
    				int[] location = new int[2];
                	View addView = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);
                	addView.getLocationOnScreen(location);
                	((CCHomeActivity)getActivity()).showCustomToast(
							getString(R.string.Hotel_removed),
							location, addView.getMeasuredWidth(), getView()
									.findViewById(R.id.top_bar)
									.getMeasuredHeight(), R.id.imageButton_topbar_right_before1_icon);
    				
    				// The trip total swaps the counted hotel price for 0. The baseline is then
    				// reset and mirrored to the activity.
    				CCUtility.updateTripTotalPrice(getActivity(), oldHotelCost, 0);
    				oldHotelCost = 0;
    				((CCHomeActivity)getActivity()).setOldHotelCost(oldHotelCost);
    				hotelsAdapter.notifyDataSetChanged();
				} else {
					// Only hotels marked available can be added. The message says added when the
					// trip had no hotel and changed when one is replaced.
					if(hotel.getIsAvailable() != null && hotel.getIsAvailable()) {
						String notificationText = getString(R.string.Hotel_changed);
						if(tripPlanSelectedDestination.getHotelInfo().getHotel() == null){
							notificationText = getString(R.string.Hotel_added);
						}
						
						hotelCntrl.addHotel(tripPlanSelectedDestination, hotel);
						((ImageView) view).setImageResource(R.drawable.general_added_green);
						
	                	int[] location = new int[2];
	                	
	                	View addView = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);
	                	addView.getLocationOnScreen(location);
	                	((CCHomeActivity)getActivity()).showCustomToast(
	                			notificationText,
								location, addView.getMeasuredWidth(), getView()
										.findViewById(R.id.top_bar)
										.getMeasuredHeight(), R.id.imageButton_topbar_right_before1_icon);
						hotelsAdapter.notifyDataSetChanged();
						// The trip total swaps the old counted price for the new hotel's price,
						// for example from 4500 to 6000. The new price becomes the baseline for
						// the next change.
						CCUtility.updateTripTotalPrice(getActivity(), oldHotelCost, hotel.getPrice());
						oldHotelCost = hotel.getPrice();
						((CCHomeActivity)getActivity()).setOldHotelCost(oldHotelCost);
					}
				}
            } catch(Exception ex){
            	ex.printStackTrace();
            }
			break;
			
		case R.id.rlFilter:
			// The filter dialog needs the price bounds from a response, so clicks before then are
			// ignored.
			if(filterInitialized){
				showFilterDialog();
			}
			
			break;
		case R.id.rlSort:
			showSortDialog();
			break;
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.imageButton_topbar_right_before1_icon:
			CCUtility.sendGA(getActivity(), "Hotel_List", "Trip_Summary", "trip_summary_selected", null, null);
			((CCHomeActivity)getActivity()).addTripItenaryFragment("Hotels");
			break;
		
		default:
			// Row clicks carry a ViewHolder tag whose position indexes lstHotels. The selected
			// hotel gets the destination fields from the first response before the detail screen
			// opens.
			if (hotels != null && hotels.getHotels() != null && view.getTag() != null && view.getTag() instanceof CCHotelsAdapter.ViewHolder) {
				((CCHomeActivity)getActivity()).setCustomizedHotels(lstHotels);
				int position = ((CCHotelsAdapter.ViewHolder) view.getTag()).getPosition();
				ModelHotel hotelSel = lstHotels.get(position);
				hotelSel.setDestinationId(hotels.getDestinationId());
				hotelSel.setDestinationName(hotels.getDestinationName());
				((CCHomeActivity)getActivity()).addHotelDetailFragment(destinationID, hotelSel.getHotelId(), hotelSel, isFromExplore);
			}
			break;
		}
	}

	private void showSortDialog() {
		if(hotels != null && hotels.getHotels() != null){
			CCSortHotelDialog hotelSort = new CCSortHotelDialog(getActivity(), sortType, android.R.style.Theme_Translucent_NoTitleBar, isFromExplore);
			hotelSort.setOnDismissListener(this);
			hotelSort.show();
		}
	}

	/**
	 * The dialog starts from the server range and the current selections. Its result comes back
	 * through onDismiss.
	 */
	private void showFilterDialog() {
		if (hotels != null && hotels.getHotels() != null) {
			try{
				activityFilter = new CCHotelFilterDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, 
					priceRangeStarts, priceRangeEnds, filteredPriceRangeStarts,filteredPriceRangeEnds, lstAmenities, hotelClass, isFromExplore);
				activityFilter.setOnDismissListener(this);
				activityFilter.show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the hotels object, with its first-response count and range, but empties its list and
	 * restarts paging so the next response rebuilds it. This needs a response to have arrived,
	 * since hotels is used without a null check.
	 */
	protected void applySortAndFilter() {
		hotels.getHotels().clear();
		pageNumber = 1;
		getHotelsFromServer(true);
	}

	/**
	 * The hotel price currently counted in the trip total. It is kept in step with the activity's
	 * copy.
	 */
	private int oldHotelCost;
	/**
	 * Every reply closes the progress dialog and ends the load-more indicator, even on failure,
	 * before it is parsed. Replies with an invalid token are dropped. Index 15 is the favorite
	 * request and index 20 is the hotel page request. A JSON "error" key shows its message in a
	 * dialog instead.
	 */
	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, final int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		application.dismissProgressDialog();
		try{
			listView.getListView().onLoadMoreComplete();
		}catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("listView is null");
		}
		
		if (success) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
					switch (apiIndex) {
					case 15:
						if (jsonObject.has("error")) {
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(getActivity(),
									getString(R.string.error), message,
									getString(R.string.close), -1, this);
						} else {
							updatedFavorites();
						}
						break;
					case 20:
						if (jsonObject.has("error")) {
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(
									getActivity(),
									getString(R.string.error),
									message,
									getString(R.string.close),-1, 
									this);
						} else {
							setHotelList(response);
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
	 * Merges one page of results into hotels and rebuilds lstHotels from it. It also sets the page
	 * count, distance scroll bar and price range, and finally moves the trip's hotel to the top.
	 */
	private void setHotelList(String response){
		
		ModelHotelInfo hotelInfo = null;
		
		if(!isFromExplore){
			tripPlanSelectedDestination = ((CCHomeActivity)getActivity()).getTripPlanSelectedDestination();
			hotelInfo = tripPlanSelectedDestination.getHotelInfo();
		}
		
		try {
			lstHotels.clear();
            ModelHotelInfo hotelsReceived = new Gson().fromJson(response, ModelHotelInfo.class);
			
			// The first response becomes the accumulator. Its list is emptied here because the
			// same hotels are added again from hotelsReceived below.
			if (hotels == null) { 
				hotels = new Gson().fromJson(response, ModelHotelInfo.class);
				
                hotels.getHotels().clear();
			}
			
			// Pages are assumed to hold 10 hotels. A count of 25 gives ceil(2.5), which is 3
			// pages.
			double pages = Math.ceil(hotels.getHotelCount() / 10d);
			
			totalPageCount = (int) pages;
			
			if(sortType == NetworkConstants.HotelSort.ADDED){
				if(!isFromExplore){
					// keep the hotel already in the trip and drop its duplicate from the received page
					if(tripPlanSelectedDestination.getHotelInfo().getHotel() != null 
							&& !hotels.getHotels().contains(tripPlanSelectedDestination.getHotelInfo().getHotel())){
						hotels.getHotels().add(tripPlanSelectedDestination.getHotelInfo().getHotel());
						// The loop breaks right after removing one match, since the for-each loop
						// would throw ConcurrentModificationException if it kept iterating over
						// the modified list.
						for (ModelHotel hotel : hotelsReceived.getHotels()) {
							if(hotel.getHotelId().equals(tripPlanSelectedDestination.getHotelInfo().getHotel().getHotelId())) {
								hotelsReceived.getHotels().remove(hotel);
								break;
							}
						}
					}
				}
				hotels.getHotels().addAll(hotelsReceived.getHotels());
				hotelCntrl.sortHotel(hotels.getHotels(), tripPlanSelectedDestination, sortType);
			}else{
				hotels.getHotels().addAll(hotelsReceived.getHotels());
			}
			
			
			// Distances are recomputed over every accumulated hotel on each page, so the array
			// always matches the whole list.
			if (hotels != null && hotels.getHotels() != null && isFromExplore){
				if(sortType == NetworkConstants.HotelSort.DISTANCE &&
						getActivity() != null &&
						((CCHomeActivity)getActivity()).getCurrentLocation() != null && isFromNearMe){
					setDistanceList(hotels.getHotels());
					totalHotelsCount = hotelsReceived.getHotelCount();
					listView.setTotalItemCount(totalHotelsCount);
					listView.setCustomScrollBar(true);
				}else{
					listView.setCustomScrollBar(false);
				}
			}
			
			// The server minimum and maximum go through the CCUtility price helpers with a step
			// argument of 500, and the filtered selection starts at the full range. If the minimum
			// equals the maximum, for example 1200 and 1200, both buttons stay disabled.
			if (filterInitialized == false && hotels.getMinRange() < hotels.getMaxRange()){
				 priceRangeStarts = CCUtility.getFloorPriceValue(hotels.getMinRange(), 500);
				 filteredPriceRangeStarts = priceRangeStarts;
				 priceRangeEnds = CCUtility.getSealPriceValue(hotels.getMaxRange(), 500);
				 filteredPriceRangeEnds = priceRangeEnds;
				 filterInitialized = true;
			}
			
			if(!filterInitialized){
				rlFilter.setEnabled(false);
				rlSort.setEnabled(false);
			}
			
			lstHotels.addAll(hotels.getHotels());
			
			// The trip's hotel is read from the activity again so a selection made on another
			// screen is reflected.
			if(!isFromExplore && hotelInfo != null && hotelInfo.getHotel() != null){
				resetAndPushHotelTop(hotelInfo.getHotel());
			}
			
			if(lstHotels.size() <= 0){
				CCUtility.DisplayToastMessage(getActivity(), getResources().getString(R.string.no_result_found));
			}
			
			hotelsAdapter.notifyDataSetChanged();
			
			CCUtility.CCDisplayLog("adapter set--->:" + lstHotels.size());
			
			// Only the first page scrolls back to the top and resets the search bar's fade, so
			// loading more pages keeps the user's position.
			if(lstHotels.size() > 0 && pageNumber == 1){
				listView.resetScrollBar();
				listView.getListView().setSelection(0);
				onListViewScrollDistance(0);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
    /**
     * Fills distanceArray with the distance from the current location to each hotel, using
     * CCUtility.distanceFromLatLong. It then gives the array to the scroll bar.
     */
    private void setDistanceList(ArrayList<ModelHotel> hotels) {
        if (getActivity() != null && ((CCHomeActivity)getActivity()).getCurrentLocation() != null) {
			double c_lat = ((CCHomeActivity)getActivity()).getCurrentLocation().getLatitude();
			double c_lng = ((CCHomeActivity)getActivity()).getCurrentLocation().getLongitude();
			
			// Distances are computed unless both current coordinates are zero. A hotel whose
			// coordinates are both zero repeats the previous hotel's distance, which is 0 if it
			// comes first.
			if(c_lat != 0.0 || c_lng != 0.0){
				if(listView != null){
					// The total count is zeroed first. setHotelList sets it to the server count
					// right after this method returns.
					listView.setTotalItemCount(0);
				}
				
				if(distanceArray == null){
					distanceArray = new ArrayList<Integer>();
				}
				
				distanceArray.clear();
				int dist = 0;
				
				for(int i = 0; i < hotels.size(); i ++){
					ModelHotel modelHotel = hotels.get(i);
					if(modelHotel.getLatitude() != 0.0 || modelHotel.getLongitude() != 0.0){
						dist = CCUtility.distanceFromLatLong(modelHotel.getLatitude(), modelHotel.getLongitude(), 
								c_lat, 
								c_lng);
						
					}
					distanceArray.add(dist);	
					CCUtility.CCDisplayLog("LatLong: activity " + i  + " lat " + modelHotel.getLatitude() 
							  + " long" + modelHotel.getLongitude() + " distance" + dist);
				}
				if(listView != null){
					listView.setDistanceArray(distanceArray);
				}
			}
		}
    }
    
    /**
     * Moves the trip's hotel to the top of lstHotels, matching ids ignoring case. The matching
     * entry is replaced by the trip's own instance, and if no match exists that instance is
     * inserted at the top. The break right after the change keeps the for-each loop from
     * continuing over the modified list.
     */
    private void resetAndPushHotelTop(ModelHotel savedHotel){
    	boolean found = false;
    	
    	for(ModelHotel modelHotel : lstHotels){
			if(modelHotel.getHotelId().equalsIgnoreCase(savedHotel.getHotelId())){
				lstHotels.remove(modelHotel);
				lstHotels.add(0, savedHotel);
				found = true;
				break;
			}
		}
		
		if(!found){
			lstHotels.add(0, savedHotel);
		}
    }

    private boolean isFromNearMe = false;
    /**
     * Text of the distance scroll bar, saved in onDestroyView and shown again by initUI.
     */
    private String currentScrollBarDistance = null;
    
	/**
	 * Fades the search bar as the list scrolls, with alpha equal to 1 minus top divided by the bar
	 * height. With a 100-pixel bar and a top of 40, the alpha is 0.6. A negative top counts as 0.
	 */
	@Override
	public void onListViewScrollDistance(int top) {

		int headerHeight = searchView.getHeight();
		float ratio = (float) Math.max(top, 0) / (float)headerHeight;
        ratio = 1 - ratio;
		searchView.setAlpha(ratio);
	}
	
	/**
	 * The page number is raised before the request because getRequestParam reads it. When paging
	 * is not allowed, the indicator is closed so the list stops waiting.
	 */
	@Override
	public void onLoadMore() {
		if (pageNumber <= totalPageCount) {
			pageNumber = pageNumber + 1;
			getHotelsFromServer(false);
			onLoad = true;
		} else {
			listView.getListView().onLoadMoreComplete();
		}
	}
	
	/**
	 * The value 15 is the API index that routes the reply to updatedFavorites. When offline, only
	 * a toast is shown and nothing is sent.
	 */
	private void favoriteAPICall(boolean isAdd) {
		if (application.isOnline()) {

			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 15);
			
			VolleyHelper.getInstance(getActivity().getApplicationContext()).addFavourite(15, getRequestPayload(isAdd), this);
		} else {
			CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
		}
	}
	
	/**
	 * Builds a body of the form {"data":{"add" or
	 * "remove":[{"type":"hotel","destination_id","entity_id"}]},"token","user_id"} for
	 * hotelSelForFav. If a put fails, the partly built object is returned.
	 */
	private JSONObject getRequestPayload(boolean isAdd) {
		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();

		JSONObject jsonData;
		try {
			jsonData = new JSONObject();
			jsonData.put("type", "hotel");
			jsonData.put("destination_id", destinationID);
			jsonData.put("entity_id", hotelSelForFav.getHotelId());
			data.put(jsonData);
			
			JSONObject favouriteJson = new JSONObject();
			if (isAdd) {
				favouriteJson.put("add", data);
			} else {
				favouriteJson.put("remove", data);
			}
			
			result.put("data", favouriteJson);
			result.put("token", CCUtility.getUserToken(getActivity().getApplicationContext()));
			result.put("user_id", CCUtility.getUserID(getActivity().getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The stored favorites change only after the server confirms. The hotel is toggled based on
	 * its state before the call, and then the copy the adapter uses is reloaded.
	 */
	private void updatedFavorites() {
		if (this.hotelCntrl.isFavorite(favorites, hotelSelForFav)) {
			hotelCntrl.removeHotelFromFavSharedPref(getActivity().getApplicationContext(), hotelSelForFav);
			CCUtility.DisplayToastMessage(getActivity(), R.string.Removed_from_favorites);
		} else {
			hotelCntrl.addHotelToFavSharedPref(getActivity().getApplicationContext(), hotelSelForFav);
			CCUtility.DisplayToastMessage(getActivity(), R.string.Added_to_favorites);
		}
		favorites = getFavorites();
		hotelsAdapter.setFavories(this.favorites);
		hotelsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Pushes the activity's dates into an open filter dialog, but only in explore mode, where that
	 * dialog can edit dates.
	 */
	public void setDatesToDialog() {
		if (activityFilter != null && isFromExplore) {
			activityFilter.setStartEndDateToUI();
		}
	}
	
	public Date getCheckInDate() {
		return CheckInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.CheckInDate = checkInDate;
	}

	public Date getCheckOutDate() {
		return CheckOutDate;
	}

	public void setCheckOutDate(Date checkOutDate) {
		this.CheckOutDate = checkOutDate;
	}
	
	private boolean isDisableButtons = false;
	
	@Override
	public void onScrollThumbIntersectItem(int position) {
	}
	
	/**
	 * Writes the formatted distance into the hotel under the scroll thumb. The list is redrawn
	 * only when that hotel's distance was hidden before, which avoids a refresh on every thumb
	 * move.
	 */
	@Override
	public void onScrollThumbTextEnteredView(int position, int distance) {
		boolean isShown = true;
		if (lstHotels != null && lstHotels.size() > position) {
			isShown = lstHotels.get(position).isShowDistance();
			String d = CCUtility.getFormattedDistance(distance);
			lstHotels.get(position).setDistance(d);
			lstHotels.get(position).setShowDistance(true);
		}
		if (!isShown && hotelsAdapter != null) {
			hotelsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same fade as onListViewScrollDistance, but over twice the search bar height. A 100-pixel bar
	 * with a top of 40 gives an alpha of 0.8.
	 */
	@Override
	public void distanceScrolled(int top) {
		int headerHeight = searchView.getHeight() * 2;
		float ratio = (float) Math.max(top, 0) / (float)headerHeight;
        ratio = 1 - ratio;
		searchView.setAlpha(ratio);
	}
	

	/**
	 * Clears the dates held by the activity. It also saves the scroll bar text under the same
	 * conditions that initUI uses to show it, so a recreated view can restore it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		((CCHomeActivity)getActivity()).setCheckinDate(null);
		((CCHomeActivity)getActivity()).setCheckOutDate(null);
		
		if(		
			isFromExplore && 
			sortType == NetworkConstants.HotelSort.DISTANCE &&
			getActivity() != null &&
			((CCHomeActivity)getActivity()).getCurrentLocation() != null && 
			isFromNearMe &&
			listView != null){
			currentScrollBarDistance = listView.getScrollBarDistanceText();
		}
	}
}
