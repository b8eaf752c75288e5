/*
 * Shows a paged list of places on the explore screen, fetched either near the current destination
 * or by region and filter, and lets the user open activities, eateries, hotels or practicalities
 * near them. Requests go through VolleyHelper tagged 18 for the near-by query and 23 for the
 * region query. Both answers return to onAPIResponse, which parses them into explore and merges
 * their destinations into the list the adapter shares. pageNumber, isFetchByFilter and
 * filterParams decide what onLoadMore asks for next. When an option needs a location that isn't
 * fetched yet, the clicked view id is stored, the host activity's location service runs, and
 * onLocationServiceObserver replays the click.
 */
package com.pelredor.tripigator.exploreFragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCExploreAdapter;
import com.pelredor.tripigator.controllers.LocationServiceObserver;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCExplore;
import com.pelredor.tripigator.model.CCExploreSearch;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCSingleButtonDialog;
import com.pelredor.tripigator.view.ScrollBarListView2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, dialog dismissal, API answers, layout, list taps,
 * load-more, location results and scroll-thumb events, so all those callbacks run on this one
 * instance and share its fields.
 */
public class CCExploreFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, APIObserver, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, CCOnLoadMoreListViewListener, LocationServiceObserver, ScrollBarListView2.OnIntersectionListener{
	
	/**
	 * Wrapper around the list: adapter, footer and load-more go through getListView(), while the
	 * distance scroll bar is set on the wrapper itself.
	 */
	private ScrollBarListView2 listView = null;
	private CCExploreAdapter exploreAdapter = null;
	private CCApplication application = null;
	private CCDestination currentDestination = null;
	/**
	 * Last parsed response; it stays null until an answer parses, which makes onResume fetch
	 * again, and it lives as long as the fragment instance, so rebuilding the view doesn't
	 * refetch.
	 */
	private CCExplore explore = null;

	/**
	 * Space left for the list, measured in onGlobalLayout; 0 until measured, and handed to the
	 * adapter as the image height.
	 */
	private int listHeight = 0;
	private View viewExploreOption = null;

	private Animation animationIn = null;
	private Animation animationOut = null;

	private TextView tvEmpty = null;

	private CCExploreFilterDialog filterDialog = null;
	private ImageButton imageButtonExploreNearMe = null;

	/**
	 * 1-based page of the latest request; every fresh query resets it to 1, onLoadMore raises it,
	 * and a failed later page lowers it again.
	 */
	private int pageNumber = 1;
	/**
	 * Page total derived from the destination count of each parsed answer.
	 */
	private int totalPageCount = 0;
	/**
	 * Chooses which request onLoadMore repeats: the region query when true, the near-by query when
	 * false.
	 */
	private boolean isFetchByFilter = false;
	private List<BasicNameValuePair> filterParams = null;
	private View footerView;
	private String destinationId = null;
	private double latitude = 0;
	private double longitude = 0;
	private String regionName = null;
	private ArrayList<CCDestination> destinations = new ArrayList<CCDestination>();
	
	/**
	 * Read from the fragment arguments; picks the near-by query over the region query on first
	 * load.
	 */
	private boolean isShowPlaceNearBy = false;
	
	/**
	 * Id of the option view whose click waits for a location; performClick finds and clicks that
	 * view again once a destination is known.
	 */
	int viewIdClicked = 0;
	
	/**
	 * Whether the list shows near-by results, which the host activity uses to show the distance
	 * scroll bar; applying a filter turns it off and a near-by answer turns it on.
	 */
	private boolean isSearchNearBy = false;
	
    /**
     * Thumb text kept by onDestroyView and put back by initUI when the view is rebuilt.
     */
    private String currentScrollBarDistance;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		application = (CCApplication) getActivity().getApplication();
		// The adapter holds the destinations list itself, so clearing or adding to it and then
		// notifying updates the rows without a new adapter.
		exploreAdapter = new CCExploreAdapter(destinations);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			
			if(bundle.containsKey("IS_SHOW_PLACE_NEAR_BY"))
				isShowPlaceNearBy = bundle.getBoolean("IS_SHOW_PLACE_NEAR_BY");
		}
		
		// Near-by mode starts with the scroll bar on; later answers and filters change
		// isSearchNearBy without touching isShowPlaceNearBy.
		isSearchNearBy = isShowPlaceNearBy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_cc_explore, null);

		
		// Coordinates are copied before initUI so the first fetch in onResume has them; if the
		// host isn't a CCHomeActivity they keep their defaults.
		if(getActivity() instanceof CCHomeActivity){		
			
			currentDestination = ((CCHomeActivity) getActivity()).getCurrentDestination();
			
			if(currentDestination != null){				
				
				destinationId = currentDestination.getDestination_id();
				latitude  = currentDestination.getLatitude();
				longitude = currentDestination.getLongitude();
			}
		}
			

		initUI(view);
		
		// Google analytics
		CCUtility.sendGAScreen(getActivity(), "Discover_Places");
		
		return view;
	}
	
	@Override
	public void onResume() {
		
		// The activity's scroll bar flag is set from this fragment's mode on each resume;
		// setDestinationDataToAdapter and initUI read it back to decide whether the distance thumb
		// shows.
		super.onResume();

		// Custom scroll bar
		((CCHomeActivity)getActivity()).setShowCustomScrollBar(isSearchNearBy);

		// Fetch explore data on first display
		if(explore == null)
			getExplore();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Revert the change
		((CCHomeActivity)getActivity()).setRouteFromTORequest(false);
	}
	
	private void getExplore(){		
		
		// Starts over at the first page: rows are cleared now, and pageNumber 1 makes the answer
		// replace rows rather than append.
		destinations.clear();
		pageNumber = 1;
		
		if(currentDestination != null){
			
			destinationId = currentDestination.getDestination_id();
			latitude  = currentDestination.getLatitude();
			longitude = currentDestination.getLongitude();
		}
		
		regionName = "all";
		
		// In near-by mode nothing is requested without a current destination, yet isFetchByFilter
		// still becomes false, so load-more asks for near-by pages.
		if(isShowPlaceNearBy){
			
			if(currentDestination != null)			
				fetchExploreData(true);
			
			isFetchByFilter = false;
		}
		else{
			
			isFetchByFilter = true;
			// Region query with no filter; at page 1 this also sets filterParams to null, so later
			// pages send only region, coordinates and page.
			fetchExploreDataByFilter(null, true);
		}
	}
	
	private void initUI(View view){
		
		// Listen for layout to measure the list height
		ViewTreeObserver vto = view.getViewTreeObserver(); 
		// The fragment stays registered until onGlobalLayout has a measured height and removes
		// itself.
		vto.addOnGlobalLayoutListener(this);

		
		// Set adapter to listview
		listView = (ScrollBarListView2) view.findViewById(R.id.listView_explore);
		
		 // Inflate listview footer
		 footerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_footer_explore, null);
		 // The footer stays hidden until an answer with a non-zero count arrives, so an empty
		 // screen shows no load-more row.
		 footerView.setVisibility(View.GONE);
		 
		 listView.getListView().addFooterView(footerView);
		 
	     // Set adapter
		 listView.getListView().setAdapter(exploreAdapter);
		 listView.getListView().setOnItemClickListener(this);
		 
		 listView.getListView().setOnLoadMoreListener(this);
		 
		 viewExploreOption = view.findViewById(R.id.ll_explore_option);
		 tvEmpty = (TextView) view.findViewById(R.id.tv_explore_empty);
		 
		 tvEmpty.setVisibility(View.GONE);
		 
		 view.findViewById(R.id.ib_explore_back_button).setOnClickListener(this);
		 view.findViewById(R.id.ib_explore_tripigator_logo_button).setOnClickListener(this);
		 view.findViewById(R.id.bt_explore_search).setOnClickListener(this);
		 view.findViewById(R.id.ib_explore_filter).setOnClickListener(this);
		 view.findViewById(R.id.ib_explore_near_me).setOnClickListener(this);
		 view.findViewById(R.id.tv_explore_places_near_you).setOnClickListener(this);		 
		 
		 view.findViewById(R.id.explore_option_activity).setOnClickListener(this);
		 view.findViewById(R.id.explore_option_eateries).setOnClickListener(this);		 
		 view.findViewById(R.id.explore_option_hotels).setOnClickListener(this);
		 view.findViewById(R.id.explore_option_practicalites).setOnClickListener(this);
		 
		 imageButtonExploreNearMe = (ImageButton) view.findViewById(R.id.ib_explore_near_me);
		 
		 // The distance array from an earlier view is reused here, so the thumb has distances
		 // before any new answer arrives.
		 listView.setOnIntersectionListener(this);
		
		 // Check if location call already available, then set distance immediately
		 if(distanceArray!=null)
			 listView.setDistanceArray(distanceArray);
		 
		 listView.setScrollBarRatio(0.78);
		 listView.setScrollDownThumbResourceId(R.drawable.nearme_arrow);
		 listView.setScrollUpThumbResourceId(R.drawable.nearme_arrow);
		 
		 // The custom bar shows only when the activity has a location and its scroll bar flag is
		 // on, and the saved thumb text is restored then.
		 if(getActivity() != null && ((CCHomeActivity)getActivity()).getCurrentLocation()!= null && ((CCHomeActivity)getActivity()).getShowCustomScrollBar()){
			 
			 // showing custom scroll bar
			 listView.setCustomScrollBar(true);
			 
			 listView.setScrollBarDistanceText(currentScrollBarDistance);
		 }
	}
	
	// setting distance list from each place's original distance
  	private void setDistanceList(ArrayList<CCDestination> destinations){
  		
  		// Distances are rebuilt only while attached and with a known current location; otherwise
  		// the scroll bar keeps its previous array.
  		if(getActivity() == null || ((CCHomeActivity)getActivity()).getCurrentLocation() == null) return;
  		
  		double c_lat = ((CCHomeActivity)getActivity()).getCurrentLocation().getLatitude();
  		double c_lng = ((CCHomeActivity)getActivity()).getCurrentLocation().getLongitude();
  		
  		// A location whose latitude and longitude are both zero leaves the distance list unchanged.
  		if(c_lat == 0 && c_lng == 0) return;
  		
  		if(listView != null)
  			listView.setTotalItemCount(0);
  		
  		if(distanceArray ==  null)
  			distanceArray = new ArrayList<Integer>();
  		
  		distanceArray.clear();
  		
  		CCDestination destination;
  		
  		Integer sDist;
  		
  		int dist = 0;
  		
		// One entry per destination in list order, so index i matches row i; an original distance
		// of 3 is stored as 3000.
		for(int i=0;i<destinations.size();i++){
			
			destination = destinations.get(i);
			sDist = destination.getOriginalDistance();
			
			if(sDist != null){
					
				dist = sDist * 1000;
			}
			
			distanceArray.add(dist);
		}
  		
  		if(listView != null){
  			
  			listView.setDistanceArray(distanceArray);
  		}
  	}
	
	/**
	 * Fetch explore places near by to current destination
	 */
	private void fetchExploreData(boolean isShowLoadingDialog){
		
		// Offline, nothing is sent and the connection error dialog reports its dismissal to
		// onDismiss.
		boolean isOnline = application.isOnline();
		
		if(isOnline){						
			
			if(isShowLoadingDialog)
				application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 18);
			
			List<BasicNameValuePair> nvl = new ArrayList<BasicNameValuePair>();
			
			// Without a current destination only the page goes out.
			if(currentDestination != null){
				
    			nvl.add(new BasicNameValuePair("destination", destinationId));    			
    			nvl.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
    			nvl.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));				
			}
						
			nvl.add(new BasicNameValuePair("page", String.valueOf(pageNumber)));
				
			// Index 18 tags both the progress dialog and the request, and onAPIResponse uses it to
			// choose the near-by branch.
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getNearByDestinations(18, nvl, this);
			
		}else{
			
			application.displayInternetConnectionError(getActivity(), this);
		}
	}

	/**
	 * Either replays the pending option click now or starts the location service so that
	 * onLocationServiceObserver replays it later.
	 */
	private void checkCurrentDestination() {
		
		currentDestination = ((CCHomeActivity) getActivity()).getCurrentDestination();
		
		// When the location isn't fetched, the service starts only if online and GPS is available,
		// with this fragment as observer; when it is fetched but no destination exists, nothing
		// happens.
		if(!((CCHomeActivity)getActivity()).isLocationFetched()){
			
			// Check for connectivity
			boolean isNetworkConnected = application.isOnline();
			
			if(isNetworkConnected){
				
				if(((CCHomeActivity)getActivity()).checkIfGPSAvailable()){
					
					((CCHomeActivity)getActivity()).startLocationService(this, true);
				}
			}else{
				
				application.displayInternetConnectionError(getActivity(), this);
			}
		}else if(currentDestination != null){
			
			((CCHomeActivity) getActivity()).setCurrentDestination(currentDestination);
			// The destination goes back to the activity before the click is replayed, so the
			// option's screen opens with it.
			performClick();
		}
	}
	
	private void performClick(){
		
		// Any exception from finding or clicking the view is printed and dropped, so the location
		// callback carries on.
		try {
			
			View view = getView();
			
			if(view != null){
				
				// Runs onClick again through the real view with the stored option id.
				View viewIdToPerformClick = view.findViewById(viewIdClicked);
				
				if(viewIdToPerformClick != null)
					viewIdToPerformClick.performClick();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void setDestinationDataToAdapter(){		
		
		if(explore != null){
		
			((CCHomeActivity) getActivity()).checkHelpScreenStatus(CCExploreFragment.class.getSimpleName(), 1);
			
			// Ten destinations per page: a count of 25 gives ceil(2.5) = 3 pages, a count of 0
			// gives 0.
			totalPageCount = (int) Math.ceil((explore.getDestinationCount()/10.0));
			
			// A zero count shows the near-you empty message for either query and leaves rows and
			// footer untouched.
			if(explore.getDestinationCount() == 0){
					
				showEmptyView(getActivity().getString(R.string.sorry_no_destination_found_near_you));
			}else{
				
				hideEmptyView();			
				
				explore.setDestinationRating();
				
				// Change footer visibility
				footerView.setVisibility(View.VISIBLE);
				
				if(explore.getDestinations() != null && explore.getDestinations().size()>0){
					
					// Page 1 replaces the rows and later pages append; an answer with an empty
					// destinations array adds nothing and keeps the old rows.
					if(pageNumber == 1)
						destinations.clear();
					
					destinations.addAll(explore.getDestinations());
				}				
				
				// Distances and the scroll bar are rebuilt from the whole list on every page,
				// keeping the distance array the same length as the rows.
				if(destinations != null){
					
					// Check if current location already obtained
					if(getActivity() != null && ((CCHomeActivity)getActivity()).getCurrentLocation()!= null && ((CCHomeActivity)getActivity()).getShowCustomScrollBar()){
						
						setDistanceList(destinations);
						listView.resetScrollBar();
						
						// showing custom scroll bar
						listView.setCustomScrollBar(true);
					}
					else
						listView.setCustomScrollBar(false);
				}
			}
		}
		
		// These run even when explore is null, so every call refreshes the image height and the
		// rows.
		exploreAdapter.setImageHeight(listHeight);
		exploreAdapter.notifyDataSetChanged();
		
		// A fresh query scrolls back to the top; the Throwable catch keeps a scroll failure from
		// stopping the update.
		if(pageNumber == 1){
			
			try {
				
				listView.getListView().smoothScrollToPosition(0);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.explore_option_activity:
			
			CCUtility.sendGA(getActivity(), "Discover_Places", "Near_Me", "option_selected", "activity", null);
			
			// Each option opens its list at once when the location is fetched and a destination
			// exists, then hides the option panel; otherwise its view id is stored and the
			// location is fetched first.
			if(((CCHomeActivity)getActivity()).isLocationFetched() && currentDestination != null){
				
				((CCHomeActivity) getActivity()).addActivitiesFragment(currentDestination.getDestination_id(), currentDestination.getLatitude(), currentDestination.getLongitude(), true, 1);
				checkOptionViewState();
			}
			else{
				
				fetchCurrentLocation(R.id.explore_option_activity);
			}
			
			break;
		case R.id.explore_option_eateries:
			
			CCUtility.sendGA(getActivity(), "Discover_Places", "Near_Me", "option_selected", "eatery", null);
			
			if(((CCHomeActivity)getActivity()).isLocationFetched() && currentDestination != null){
				
				((CCHomeActivity) getActivity()).addRestaurantsFragment(currentDestination.getDestination_id(), currentDestination.getLatitude(), currentDestination.getLongitude(), true, 1);
				checkOptionViewState();
			}
			else{
				
				fetchCurrentLocation(R.id.explore_option_eateries);
			}
			
			break;
		case R.id.explore_option_hotels:
			
			CCUtility.sendGA(getActivity(), "Discover_Places", "Near_Me", "option_selected", "hotel", null);
			
			if(((CCHomeActivity)getActivity()).isLocationFetched() && currentDestination != null){
				
				((CCHomeActivity) getActivity()).addHotelsFragment(currentDestination.getDestination_id(), currentDestination.getLatitude(), currentDestination.getLongitude(), true, 1);
				checkOptionViewState();
			}
			else{
				
				fetchCurrentLocation(R.id.explore_option_hotels);
			}
			
			break;
		case R.id.explore_option_practicalites:
			
			CCUtility.sendGA(getActivity(), "Discover_Places", "Near_Me", "option_selected", "practicality", null);
			
			if(((CCHomeActivity)getActivity()).isLocationFetched() && currentDestination != null){
				
				((CCHomeActivity) getActivity()).addPracticalitiesFragment(currentDestination);
				checkOptionViewState();
			}
			else{
				
				fetchCurrentLocation(R.id.explore_option_practicalites);
			}
			
			break;
		case R.id.ib_explore_back_button:
		case R.id.ib_explore_tripigator_logo_button:
			
			// Back and logo both pop the back stack.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.bt_explore_search:
			
			CCUtility.sendGA(getActivity(), "Discover_Places", "Discover_Places", "search_selected", null, null);
			
			((CCHomeActivity) getActivity()).showExploreSearchFragment();
			
			break;
		case R.id.ib_explore_filter:
			
			CCUtility.sendGA(getActivity(), "Discover_Places", "Discover_Places", "filter_selected", null, null);	
			
			// The filter dialog is built once and reused, with onDismiss handling its result.
			if(filterDialog == null){
				
				filterDialog = new CCExploreFilterDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				filterDialog.setOnDismissListener(this);
			}
			
			filterDialog.setCancelable(true);
			filterDialog.show();
			
			break;
		case R.id.tv_explore_places_near_you:		
			
			// The near-you text and the near-me button both toggle the option panel.
			checkOptionViewState();
			
			break;
			
		case R.id.ib_explore_near_me:
			
			checkOptionViewState();			
			break;
		default:
			break;
		}
	}
	
	private void fetchCurrentLocation(int ViewIDClicked){
		
		// Stored before the check so the click can be replayed once the location arrives.
		viewIdClicked = ViewIDClicked;
		
		checkCurrentDestination();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		if(dialog instanceof CCSingleButtonDialog){
			
			CCSingleButtonDialog singleButtonDialog = (CCSingleButtonDialog) dialog;
			
			// Type 1 leads to the location settings screen; other types just close.
			if(singleButtonDialog.getDialogType() == 1){
				
				// Show settings activity to enable location services
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}			
		}
		else if(dialog instanceof CCExploreFilterDialog){
			
			CCExploreFilterDialog filterDialog = (CCExploreFilterDialog) dialog;
			
			// Action 1 applies the filter: rows clear at once, page 1 restarts, near-by mode and
			// its scroll bar switch off, and the dialog's parameters go out as the new region
			// query. The action is reset afterwards so a later dismissal without applying doesn't
			// run it again.
			if(filterDialog.getButtonAction() == 1){
				
				regionName = filterDialog.getSelectedRegion();
				
				destinations.clear();
				exploreAdapter.notifyDataSetChanged();
				pageNumber = 1;
				
				// Fetch data via filter
				isFetchByFilter = true;
				
				isSearchNearBy = false;
				((CCHomeActivity)getActivity()).setShowCustomScrollBar(false);
				
				fetchExploreDataByFilter(filterDialog.getNvl(), true);
			}
			
			// Clearing the value
			filterDialog.setButtonAction(0);
		}
	}
	
	private void fetchExploreDataByFilter(List<BasicNameValuePair> params, boolean isShowLoadingDialog){
		
		// A detached fragment sends nothing, since getActivity and getString need an attached one.
		if(!isAdded()){
			
			CCUtility.CCDisplayLogError("Not attached to activity");
			return;
		}
		
		// Later pages are asked for with the parameters that page 1 went out with.
		if(pageNumber == 1)
			filterParams = params;
		
		// Check if network is available or not
		boolean isAvailable = application.isOnline();
		
		if(isAvailable){
			
			if(isShowLoadingDialog)
				application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 23);
			
			// Create name value pair object
			List<BasicNameValuePair> nvl = new ArrayList<BasicNameValuePair>();
			
			// Filter parameters come first, then coordinates when there is a destination, then the
			// page.
			if(params != null)
				nvl.addAll(params);
			
			if(currentDestination != null){
    			
    			nvl.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
    			nvl.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
			}
			
			nvl.add(new BasicNameValuePair("page", String.valueOf(pageNumber)));
			
			// Index 23 tags the region query; regionName travels apart from the parameter list and
			// is "all" on first load.
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getExploreRegion(23, nvl, regionName, this);
			
		}
		else{
			
			application.displayInternetConnectionError(getActivity(), this);
		}		
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		
		// Resets the drawer's selected item to home when this screen is destroyed.
		CCHomeActivity activity = (CCHomeActivity) getActivity();		
		activity.setSelectedMenuColor(R.id.tv_drawer_home);
	}

	public CCDestination getCurrentDestination() {
		return currentDestination;
	}

	public void setCurrentDestination(CCDestination currentDestination) {
		this.currentDestination = currentDestination;
	}

	@Override
	public void onAPIResponse(boolean success, String response, int responseCode, int apiIndex) {	
		
		CCUtility.CCDisplayLog("Success: "+success);
		CCUtility.CCDisplayLog("response: "+response);
		CCUtility.CCDisplayLog("responseCode: "+responseCode);
		
		// The load-more spinner stops and the progress dialog closes on every answer, success or
		// not.
		if(isAdded()){
			
			listView.getListView().onLoadMoreComplete();
		}		
		
		if(application != null)
			application.dismissProgressDialog();			
		
		// A failed page is asked for again by the next load-more.
		if(!success && pageNumber > 1)
			pageNumber--;
			
		// Only a successful answer reaching an attached fragment is parsed.
		if(success && isAdded()){
		
			try {
				
				switch (apiIndex) {
					// 18 has no break: it turns the near-by scroll bar on and then falls into 23,
					// so both answers are parsed the same way.
					case 18:
						
						// Custom Nearby Scroll bar
						isSearchNearBy = true;
						((CCHomeActivity)getActivity()).setShowCustomScrollBar(true);

					case 23:
						
						JSONObject jsonObject = new JSONObject(response);
						
						// An error key shows the server message and returns before explore
						// changes, so the rows stay as they were.
						if(jsonObject.has("error")){
							
							String message = jsonObject.optString("message");
							
							application.setupSingleButtonDialog(getActivity(), getString(R.string.error), message, getString(R.string.close), -1, this);
							return;
						}
						
						// A parse failure leaves explore as it was and shows a try-later toast.
						try {
							// parse response to explore object
							explore = new Gson().fromJson(response, CCExplore.class);
							
							// Set destination
							setDestinationDataToAdapter();
						} catch (Exception ex) {
							
							ex.printStackTrace();
							
							if(isAdded())
								CCUtility.DisplayToastMessage(getActivity(), R.string.connectivity_error_try_later);
						}						
						
						break;
				} 				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				if(isAdded())
					CCUtility.DisplayToastMessage(getActivity(), R.string.connectivity_error_try_later);
			}
		}
	}

	@Override
	@SuppressLint("NewApi") public void onGlobalLayout() {
		
		try{
		
		// Example: root 1000, search bar 120 and near-you text 80 give listHeight 800; while any
		// of the three is still 0 the pass returns and waits for the next layout.
		if(listHeight == 0){
			
			int rootHeight = getView().getHeight();
			int searchViewHeight = 0;
			int exploreMeViewHeight = 0;
			
			View view = getView().findViewById(R.id.rl_explore_search_layout);
		
			if(view != null)
				searchViewHeight = view.getHeight();
			
			view = getView().findViewById(R.id.tv_explore_places_near_you);
			
			if(view != null)
				exploreMeViewHeight = view.getHeight();
			
			if(rootHeight == 0 || searchViewHeight == 0 || exploreMeViewHeight == 0)
				return;
				
			listHeight = rootHeight - searchViewHeight - exploreMeViewHeight;
			// Returns without unregistering; the next layout pass hands the height to the adapter
			// and then removes the listener.
			return;
		}
			
		if(getView()	 != null){
		 
			exploreAdapter.setImageHeight(listHeight);		
			
			// removeOnGlobalLayoutListener exists from API 16, so earlier versions use the older
			// name, which is why NewApi is suppressed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				
				getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else { 
				
				getView().getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		    }
		}
		
		}catch (Exception e) {
			
			CCUtility.CCDisplayLogError("Unable to onGlobalLayout: CCExploreFragment");			
		}
	}
	
	private void checkOptionViewState(){
		
		// Animations are loaded once and reused for every toggle.
		if(animationIn == null)
			animationIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_bottom);
		
		if(animationOut == null)
			animationOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_out_to_bottom);
		
		// Toggles the option panel and swaps the near-me icon between its close and near-me
		// images.
		if(viewExploreOption.getVisibility() == View.GONE){
			
			viewExploreOption.setVisibility(View.VISIBLE);
			viewExploreOption.startAnimation(animationIn);
			
			imageButtonExploreNearMe.setBackgroundResource(R.drawable.near_me_close);
		}
		else{
			
			viewExploreOption.setVisibility(View.GONE);
			viewExploreOption.startAnimation(animationOut);
			
			imageButtonExploreNearMe.setBackgroundResource(R.drawable.near_me_near_me);
		}
	}
	
	private void showEmptyView(String text){
		 
		 // The empty text takes the list's place; hideEmptyView reverses this and clears the text.
		 listView.setVisibility(View.GONE);
		 tvEmpty.setVisibility(View.VISIBLE);
		 
		 tvEmpty.setText(text);
	}
	
	private void hideEmptyView(){
		
		listView.setVisibility(View.VISIBLE);		 
		tvEmpty.setVisibility(View.GONE);
		
		tvEmpty.setText(null);
	}

	public void fetchPlaceNearBy() {
		
		// Switches to the near-by query from page 1; old rows stay until a page-1 answer with
		// destinations replaces them.
		pageNumber = 1;
		isFetchByFilter = false;
		
		if(currentDestination != null){
			
			destinationId = currentDestination.getDestination_id();
			latitude  = currentDestination.getLatitude();
			longitude = currentDestination.getLongitude();	
		}	
		
		fetchExploreData(true);
	}
	
	public void fetchDataFromSearch(CCExploreSearch exploreSearch) {
		
		CCUtility.CCDisplayLog("Explore search type: "+exploreSearch.getType());
		
		// Single items open a detail screen, plural types open a list with zero coordinates and
		// false, "region" reloads this list, "route" opens the source picker, and any other type
		// does nothing; matching ignores case.
		if(exploreSearch.getType().equalsIgnoreCase("destination"))
			((CCHomeActivity) getActivity()).addExploreDestinationDetailsFragment(exploreSearch.getDestinationId());
		else if(exploreSearch.getType().equalsIgnoreCase("activity"))
			((CCHomeActivity) getActivity()).addActivityDetailFragment(exploreSearch.getDestinationId(), exploreSearch.getEntityId(), null, true);

		else if(exploreSearch.getType().equalsIgnoreCase("hotel"))
			((CCHomeActivity) getActivity()).addHotelDetailFragment(exploreSearch.getDestinationId(), exploreSearch.getEntityId(), null, true);

		else if(exploreSearch.getType().equalsIgnoreCase("restaurant"))
			((CCHomeActivity) getActivity()).addRestaurantDetailFragment(exploreSearch.getDestinationId(), exploreSearch.getEntityId(), null, true, -2);
		
		else if(exploreSearch.getType().equalsIgnoreCase("activities"))
			((CCHomeActivity) getActivity()).addActivitiesFragment(exploreSearch.getDestinationId(), 0.0, 0.0, false, 1);
		
		else if(exploreSearch.getType().equalsIgnoreCase("hotels"))
			((CCHomeActivity) getActivity()).addHotelsFragment(exploreSearch.getDestinationId(), 0.0, 0.0, false, 1);
		
		else if(exploreSearch.getType().equalsIgnoreCase("restaurants"))
			((CCHomeActivity) getActivity()).addRestaurantsFragment(exploreSearch.getDestinationId(), 0.0, 0.0, false, 1);
		
		else if(exploreSearch.getType().equalsIgnoreCase("region")){
			
			destinations.clear();
			exploreAdapter.notifyDataSetChanged();
			// A region search uses the entity id as regionName and sends no filter parameters.
			regionName = exploreSearch.getEntityId();
			pageNumber = 1;
			
			isFetchByFilter = true;
			fetchExploreDataByFilter(null, true);
		}
		else if(exploreSearch.getType().equalsIgnoreCase("route")){
			
			((CCHomeActivity) getActivity()).addCCSelectSourceForExplore(true);
		}
	}
	
	// List view click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The footer row sits at index destinations.size(), so this check keeps taps on it from
		// opening a place.
		if(position < destinations.size()){
			
			CCDestination destination = destinations.get(position);
			
			// Revert the change
			((CCHomeActivity)getActivity()).setRouteFromTORequest(false);
			
			((CCHomeActivity) getActivity()).addExploreDestinationDetailsFragment(destination.getDestination_id());
			CCUtility.sendGA(getActivity(), "Discover_Places", "Discover_Places", "place_selected", destination.getDestination_id(), null);
		}
	}

	// For load more request
	@Override
	public void onLoadMore() {
		
		// Check page no should not be greater than total pagination count
		if(pageNumber <= totalPageCount){
			
			// The page rises before sending; if the request fails, onAPIResponse lowers it so the
			// next scroll asks for it again.
			pageNumber ++;		
			
			// Check fetch data via filter or general http request
			if(isFetchByFilter){
				
				// Later pages reuse page 1's parameters so every page comes from the same query:
				// the dialog's filter after an update, only region, coordinates and page after a
				// region search or the first fetch.
				fetchExploreDataByFilter(filterParams, false);
			}
			else
				fetchExploreData(false);
		}
		else{
			
			// With no page left to ask for, the spinner stops here, since no answer will come.
			listView.getListView().onLoadMoreComplete();
		}
	}

	@Override
	public void onLocationServiceObserver(boolean result, CCDestination destReceived) {
		
		CCUtility.CCDisplayLog("CCExplore-onLocationServiceObserver="+result);
		
		// A fix is saved and marks the location fetched with a timestamp; a failure falls back to
		// the cached destination and shows a toast.
		if(result){
			
			CCUtility.saveCurrentDestination(getActivity().getApplicationContext(), destReceived);
			
			setCurrentDestination(destReceived);			
					
			((CCHomeActivity) getActivity()).setLocationFetched(true);	
			((CCHomeActivity)getActivity()).setLastLocationFetchedTime(System.currentTimeMillis());
		}
		else{				
			
			setCurrentDestination(CCUtility.getCachedDestinationResponse(getActivity().getApplicationContext()));
			
			CCUtility.DisplayToastMessage(getActivity().getApplicationContext(), getString(R.string.unable_to_get_current_location));
		}
		
		application.dismissProgressDialog();
		
		if(currentDestination != null){
			
			destinationId = currentDestination.getDestination_id();
			latitude  = currentDestination.getLatitude();
			longitude = currentDestination.getLongitude();		
		}
		
		// Marked fetched just for the replayed click so onClick opens the option instead of
		// fetching again, then set to the real result so a cached fallback doesn't count as
		// fetched.
		if(currentDestination != null){
			
			((CCHomeActivity) getActivity()).setCurrentDestination(currentDestination);
			
			((CCHomeActivity) getActivity()).setLocationFetched(true);
			
			performClick();
			
			((CCHomeActivity) getActivity()).setLocationFetched(result);
		}
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Floating distance bar
        if(getActivity() != null && ((CCHomeActivity)getActivity()).getCurrentLocation()!= null && ((CCHomeActivity)getActivity()).getShowCustomScrollBar() && listView != null){
            
            // Kept in the fragment, which outlives its view, so initUI can show the same thumb
            // text.
            currentScrollBarDistance  = listView.getScrollBarDistanceText();
        }
    }


    // Intersection over items
    @Override
    public void onScrollThumbIntersectItem(int position) {}

    // Distance of upcoming item, allow us to show forward item's distance in scroll bar
    ArrayList<Integer> distanceArray;
    
    @Override
    public void onScrollThumbTextEnteredView(int position, int distance) {
        
        boolean isShown = true;
        
        // Update distance & state of item
        if (destinations != null && position >= 0 && destinations.size() > position){
            
            // Position out of range leaves isShown true, so no refresh follows.
            isShown = destinations.get(position).isShowDIstance();
            
            // The thumb's distance is formatted and stored on the item, and the item is marked
            // shown.
            String d = CCUtility.getFormattedDistance(distance);
            destinations.get(position).setDistance(d);
            destinations.get(position).setShowDIstance(true);
        }
        
        // Update item if distance not set
        if(!isShown && exploreAdapter!=null){
            
            // Rows refresh only the first time an item gets its distance, not on every thumb pass.
            exploreAdapter.notifyDataSetChanged();
        }
    }
}
