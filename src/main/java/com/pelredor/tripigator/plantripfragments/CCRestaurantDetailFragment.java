/*
 * Shows one restaurant's details: name, type, opening hours with closed days, check-in count,
 * photo and address. Creation reads the fragment arguments. If no restaurant object was passed in,
 * it requests one from the server under request index 19, and onAPIResponse parses the JSON reply
 * with Gson and fills the view that is already inflated. If the restaurant was passed in,
 * onCreateView fills the view directly. The host activity is cast to CCHomeActivity throughout, so
 * it must be that type.
 */
package com.pelredor.tripigator.plantripfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCRestaurantController;
import com.pelredor.tripigator.model.CCRestaurant;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCRectangleImageView;

import org.json.JSONObject;

/**This fragment used to show information related to restaurants as selected 
 * in previous screen i.e. screen which shows list of restaurants.
 * 
 * @view fragment_cc_restaurant_detail.xml
 * 
 */
public class CCRestaurantDetailFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, APIObserver {
	/**
	 * Argument keys, read in doOnCreate only when present in the arguments bundle.
	 */
	public static final String DESTINATION_ID = "key_dest_id";
	public static final String DESTINATION_NAME = "key_dest_name";
	public static final String RESTAURANT_ID = "key_restaurant_id";

	/**
	 * Read with getInt, so the caller must store an int under this key even though the field is a
	 * long.
	 */
	public static final String POSITION = "position";
	private String restaurantID ;
	
    private String destinationID ;

	private ModelPlan tripPlanCustomized;
	private CCRestaurant restaurant;
	/**
	 * Stays 0 when no position argument is given; it is passed on to the restaurant map screen.
	 */
	private long position;
	
	/**
	 * Only the presence of this key is checked, never its value, to mark navigation from the
	 * explore screen.
	 */
	public static final String EXPLORE_NAV_RESTAURANTS    = "navigation_From_explore_destination";

	private CCApplication application = null;
	private CCRestaurantController restaurantCntrl;
	private ModelTrip tripPlanSelectedDestination;
	/**
	 * When true, trip data is not read from the activity and the add-to-trips icon is not passed
	 * to the top bar.
	 */
	private boolean isFromExplore = false ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and swallowed, so the fragment is still created
		// with whatever fields were set before the failure.
		try {
			doOnCreate();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**This method performs initialization.
	 */
	private void doOnCreate() {
		Bundle mBundle = this.getArguments();
		if (mBundle != null) {
			if (mBundle.containsKey(EXPLORE_NAV_RESTAURANTS)) {
				isFromExplore = true ;
				
			}
			if(mBundle.containsKey(DESTINATION_ID))
			{
				destinationID = mBundle.getString(DESTINATION_ID);
			}
			if(mBundle.containsKey(RESTAURANT_ID))
			{
				restaurantID = mBundle.getString(RESTAURANT_ID);
			}
			if (mBundle.containsKey(POSITION)) {
				position = mBundle.getInt(POSITION);
			}


			// The parcelable is stored under the class's simple name; when it is present, no
			// server request is made.
			if(mBundle.containsKey(CCRestaurant.class.getSimpleName())){
				restaurant	= (CCRestaurant)mBundle.getParcelable(CCRestaurant.class.getSimpleName());		
			}
		}
		// Runs after the arguments are read, because it depends on isFromExplore and on whether a
		// restaurant was supplied.
		initialize();
	}
	
	/**This method performs initialization operations and declaration of variables.
	 */
	private void initialize() {
		application	= (CCApplication)getActivity().getApplication();
		restaurantCntrl	= new CCRestaurantController();
		if(!isFromExplore)
		{
			// Unless opened from explore, a selected trip destination replaces any destination id
			// given in the arguments; if there is no selected trip, the argument value is kept.
			tripPlanSelectedDestination = ((CCHomeActivity)this.getActivity()).getTripPlanSelectedDestination();
			tripPlanCustomized = ((CCHomeActivity)this.getActivity()).getTripPlanCustomized();
			if(tripPlanSelectedDestination !=null)
			{
			destinationID = tripPlanSelectedDestination.getDestinationId();
			}
		}
		// The request is asynchronous, so the UI for a fetched restaurant is filled later in
		// onAPIResponse rather than in onCreateView.
		if(restaurant == null)
		{
			getRestaurantFromServer(destinationID, restaurantID);
		}
		
		
	}
	
	/** This method fetches the restaurant from the server
	 * @param destinationId, id of the destination
	 * @param restaurantId, id of the restaurant
	 */
	private void getRestaurantFromServer(String destinationId, String restaurantId) {
		//Check for internet connection
		if(application.isOnline())
		{
			//Displaying progress dialog window
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 19);
			//Asynchronous call request submission.
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getRestaurantByID(19,destinationId, restaurantId, this);
		}	
		else {
			// When offline, nothing is fetched and the detail views stay empty, apart from the
			// click listener on the getting-here icon.
			CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cc_restaurant_detail, container, false);
		try{
		// Exceptions while building the UI are printed, and the view is still returned.
		initUI(rootView);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		//Google analytics code
		CCUtility.sendGAScreen(getActivity(), "Eatery_Detail");


		return rootView;
	}
	
	/**This method used to initialize UI elements and setting of click listeners.
	 * @param view
	 */
	private void initUI(View view)
	{
	
		
		view.findViewById(R.id.ivGettingHere).setOnClickListener(this);
		// If the restaurant has not arrived yet, setDataToUI is called later from onAPIResponse
		// with getView().
		if(restaurant != null)
		{
			setDataToUI(view);
		}
		
	}
	private void setDataToUI(View rootView)
	{
		// Passes 0 instead of the add-to-trips drawable when the screen was opened from explore.
		final int resource = !isFromExplore ? R.drawable.nav_addto_trips : 0;
		CCUtility.setUpTopBarUI(rootView,getString(R.string.Eateries), restaurant.getRestaurantName(), R.drawable.nav_brand_logo,R.drawable.nav_map,resource , this);
		rootView.findViewById(R.id.top_bar).setBackgroundResource(getResources().getColor(android.R.color.transparent));

		TextView  tvRestaurantName  = (TextView) rootView.findViewById(R.id.tvRestaurantName);
		TextView  tvRestaurantType  = (TextView) rootView.findViewById(R.id.tvRestaurantType);
		TextView  tvOpenHours       = (TextView) rootView.findViewById(R.id.tvOpenHours);
		TextView  tvCheckInCount    = (TextView) rootView.findViewById(R.id.tvCheckInCount);
		TextView  tvAddress       = (TextView) rootView.findViewById(R.id.tvAddress);
		CCRectangleImageView ivRestaurantPhoto  = (CCRectangleImageView) rootView.findViewById(R.id.ivRestaurantPhoto);
		tvRestaurantName.setText( restaurant.getRestaurantName());
		if(restaurant.getRestaurantType()!=null && restaurant.getRestaurantType().length()>0)
		{
			tvRestaurantType.setVisibility(View.VISIBLE);
			tvRestaurantType.setText( restaurant.getRestaurantType());
		}
		else
		{
			tvRestaurantType.setVisibility(View.GONE);
		}
		
		// The hours line is built as the label, then the current hours, then a newline and the
		// closed days; with no current hours and closed days "Closed Sunday", the text is
		// "\nClosed Sunday".
		String currentHours = CCUtility.getOpenHourRestaurant(restaurant.getTimings());
		
		if(currentHours!=null && currentHours.length()>0)
		{
			tvOpenHours.setText(getString(R.string.Open_hours)+" "+currentHours);
		}
		else
		{
			tvOpenHours.setText("");
		}
		String closedDays = CCUtility.getClosedDaysRestaurant(restaurant.getTimings());
		if(closedDays!=null && closedDays.length()>0)
		{
			tvOpenHours.setText(tvOpenHours.getText().toString()+"\n"+closedDays);
		}

		tvCheckInCount.setText(String.valueOf(restaurant.getCheckinsCount()) );
		// The placeholder image stays in place when the restaurant has no image URL.
		ivRestaurantPhoto.setDefaultImageResId(R.drawable.dummy_image);
		if (restaurant.getImageUrl() != null) {
			ivRestaurantPhoto
			.setImageUrl(
					restaurant.getImageUrl(),
					VolleyHelper
					.getInstance(
							getActivity()
							.getApplicationContext())
							.getImageLoader());
		}
		
		
		tvAddress.setText( restaurant.getAddress());
		
		// Both checks apply in order: lat -5, lng -3 makes the icon INVISIBLE; lat 0, lng 0 first
		// makes it INVISIBLE, then the second check makes it GONE; lat 10, lng -3 leaves it
		// visible.
		if ((restaurant.getLatitude() <= 0) && (restaurant.getLongitude() <= 0)) {
			rootView.findViewById(R.id.ivGettingHere).setVisibility(View.INVISIBLE);
		}
		if(restaurant!=null)
		{
		if(restaurant.getLatitude()==0 && restaurant.getLongitude()==0)
		{
			rootView.findViewById(R.id.ivGettingHere).setVisibility(View.GONE);
		}
		}

	}
	@Override
	public void onResume() {
		// Paired with onPause, which calls lockDrawer with the opposite value, so the drawer state
		// changes only while this screen is in the foreground.
		super.onResume();
		((CCHomeActivity)getActivity()).lockDrawer(false);
	}
	@Override
	public void onPause() {
		super.onPause();
		((CCHomeActivity)getActivity()).lockDrawer(true);
	}
	
	/**
	 * Dismissing the error dialog takes no further action, so the screen stays open.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button container is created by CCUtility.setUpTopBarUI, which was given this
		// fragment as its listener.
		case R.id.rl_topbar_back_button_container:
			//Popping fragment.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.ivGettingHere:
			if(restaurant!=null)
			{
			((CCHomeActivity) getActivity()).showLocationOnMap(restaurant.getLatitude(), restaurant.getLongitude());
			}
			break;
		// This is the icon that receives the add-to-trips drawable.
		case R.id.imageButton_topbar_right_before1_icon:
			
			//Google analytics code
			CCUtility.sendGA(getActivity(), "Eatery_Detail", "Trip_Summary", "trip_summary_selected", null, null);

			((CCHomeActivity)getActivity()).addTripItenaryFragment(restaurant.getRestaurantName());
			break;
		// The map icon opens the restaurant map at the stored position, telling it whether
		// navigation came from explore.
		case R.id.imageButton_topbar_right_icon:
			//Navigating to the restaurant map screen

			if(restaurant != null)
			{
				//Google analytics code
				CCUtility.sendGA(getActivity(), "Eatery_Detail", "Map", "map_selected", null, null);

				((CCHomeActivity)getActivity()).addRestaurantMapFragment(position,isFromExplore);
			}
			break;
		default:
			break;
		}


	}
	@Override
	public void onAPIResponse(boolean status, String response, int nStatusCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + status);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + nStatusCode);
		//Dismissing progress dialog window.
		application.dismissProgressDialog();
		if(status){
			try {
				JSONObject	jsonObject	= new JSONObject(response);

				// A response is handled only when the host activity accepts its token.
				if (((CCHomeActivity)getActivity()).isTokenValid(jsonObject)) {
					
					switch (apiIndex) {
					
					case 19:
						// A reply containing an "error" key is shown as a single-button dialog
						// with the server's "message" text, and the restaurant stays unset.
						if(jsonObject.has("error"))
						{
							String message =  jsonObject.optString("message");
							application.setupSingleButtonDialog(this.getActivity(), getString(R.string.error), message, getString(R.string.close), -1, this);
						}
						else {			
							Gson gson	= new Gson();
							// The whole response body is mapped onto CCRestaurant, which replaces
							// any previous value.
							restaurant	= gson.fromJson(response, CCRestaurant.class);
							setDataToUI(getView());
						}
						break;
					default:
						break;
					}

					
				}
			}
			catch(Exception e)
			{
				// JSON parsing and UI errors are printed and otherwise ignored, leaving the screen
				// as it was.
				e.printStackTrace();
			}

		}
	}

}
