/*
 * Shows the details of one activity and lets the user add it to or remove it from the selected
 * destination's trip, make it a favorite or not, and open its map, directions and photos. The
 * model comes from the fragment arguments when given; otherwise initialize requests it by
 * destination and activity id, and onAPIResponse fills the view once it arrives. The trip state
 * lives in the hosting CCHomeActivity: its selected-destination trip, customized plan and
 * customized activity list are updated when the activity is added or removed. Favorite changes go
 * to the server first, and local favorites change only after a successful reply. When opened from
 * explore, the activity is recorded as recently viewed in the local database and the trip controls
 * are hidden.
 */
package com.pelredor.tripigator.plantripfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCActivityController;
import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.CCPhotos;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.RecentActivity;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCRectangleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buttons and top-bar icons, as the observer for both
 * network requests it issues, and as the dismiss listener of the error dialog, whose handler does
 * nothing.
 */
public class CCActivityDetailFragment extends Fragment implements View.OnClickListener, APIObserver, DialogInterface.OnDismissListener{
	
	Button btnAddToTrip, btnAddToFav;
	private ActivityModel activity;
	/**
	 * Argument keys read in onCreate; the model itself is passed under the simple class name of
	 * ActivityModel, not under one of these keys.
	 */
	public static final String ACTIVITY_ID = "key_activity_id";
	public static final String DESTINATION_ID = "key_dest_id";
	public static final String DESTINATION_NAME = "key_dest_name";
	public static final String FROM_SUMMERY = "summery";
	/**
	 * Only the presence of this key is tested; its value is ignored.
	 */
	public static final String EXPLORE_NAV_ACTIVITIES = "navigation_From_explore_destination";
	private String destinationID;
	private String activityID;
	/**
	 * Trip of the destination chosen in the host activity; it is left null on the explore path,
	 * and addActivityMapFragment is told whether it is null.
	 */
	private ModelTrip tripPlanSelectedDestination;
	private ModelPlan tripPlanCustomized;
	private CCActivityController activityCntrl;
	private Favorites favorites;
	private CCApplication application = null;
	private boolean isFromExplore = false;
	private boolean isFromSummery = false;
	
	@SuppressWarnings("unused")
	private long position;
	
	ImageView ivAddActivity;
	CCPhotos activityPhotos;
	private CCDataBaseHelper dataBaseHelper;

	public CCActivityDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read before initialize because it branches on isFromExplore and fetches
		// from the server only when no model was passed.
		Bundle bundle = getArguments();
		if(bundle != null){
			if(bundle.containsKey(EXPLORE_NAV_ACTIVITIES)){
				isFromExplore = true;
			}
			if(bundle.containsKey(DESTINATION_ID)){
				destinationID = bundle.getString(DESTINATION_ID);
			}
			if(bundle.containsKey(ACTIVITY_ID)){
				activityID = bundle.getString(ACTIVITY_ID);
			}
			if(bundle.containsKey(ActivityModel.class.getSimpleName())){
				activity = bundle.getParcelable(ActivityModel.class.getSimpleName());
			}
			if(bundle.containsKey(FROM_SUMMERY)){
				isFromSummery = bundle.getBoolean(FROM_SUMMERY);
			}
			tripPlanCustomized = ((CCHomeActivity) getActivity()).getTripPlanCustomized();
		}
		initialize();
		try{
			// Only the explore path records a recent view here; a model fetched from the server is
			// recorded later in onAPIResponse. Any failure opening the database is swallowed.
			if(isFromExplore){
				dataBaseHelper = CCDataBaseHelper
						.getInstance(getActivity().getApplicationContext());
				dataBaseHelper.openDataBase();
				if(activity != null){
					saveRecentActivity(activity);
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Stores the activity as a recently viewed entry of type activity, stamped with the current
	 * time in milliseconds. It uses dataBaseHelper, which onCreate opens only on the explore path,
	 * and both callers call it only there; any exception is discarded.
	 */
	private void saveRecentActivity(ActivityModel activityIn){
		try{
			RecentActivity recentActivity = new RecentActivity();
			recentActivity.setId(activityIn.getActivityId());
			recentActivity.setName(activityIn.getActivityName());
			recentActivity.setType("activity");
			recentActivity.setDestinationId(activityIn.getDestinationId());
			recentActivity.setDestinationName(activityIn.getDestinationName());
			recentActivity.setLastAccessedTime(System.currentTimeMillis());
			dataBaseHelper.insertOrUpdateNewRecentActivity(recentActivity);
		}catch (Exception e) {
		
		}
	}
	/**
	 * Issues request 16, which onAPIResponse parses into the model. Offline, only a toast is shown
	 * and the model stays null, so the detail fields stay empty.
	 */
	private void getActivityFromServer(String destinationID, String activityID){
		if(application.isOnline()){
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 16);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getActivityByID(16, destinationID, activityID, this);
		}else {
			CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
		}
	}
	
	/**
	 * Needs the host CCHomeActivity to be attached, since it casts getActivity() and reads the
	 * shared trip state. Outside explore, markAddedActivity gets the current model so its added
	 * flag matches the selected destination's trip before the view is drawn.
	 */
	private void initialize(){
		application = (CCApplication) getActivity().getApplication();
		activityCntrl = new CCActivityController();
		favorites = getFavorites();
		if (!isFromExplore) {
			tripPlanSelectedDestination = ((CCHomeActivity) getActivity()).getTripPlanSelectedDestination();
			tripPlanCustomized = ((CCHomeActivity) getActivity()).getTripPlanCustomized();
			if (tripPlanSelectedDestination != null) {
				activityCntrl.markAddedActivity(activity, tripPlanSelectedDestination);
			}
		}
		if(activity == null){
			getActivityFromServer(destinationID, activityID);
		}
	}

	/**
	 * Parses the stored favorites JSON with Gson; on any failure it returns null, and that null is
	 * passed on to isFavorite as is.
	 */
	private Favorites getFavorites() {
		Favorites favorites = null;
		try {
			favorites = new Gson().fromJson(CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext()), Favorites.class);
		} catch (Exception eX) {
			eX.printStackTrace();
		}
		return favorites;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_activity_detail, container, false);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "Activity_Detail");
		return view;
	}

	/**
	 * Listeners are attached before the model exists; the click handlers for map, photos,
	 * directions, favorites and trip check for a null model. Fields are filled here only when the
	 * model came with the arguments, otherwise onAPIResponse fills them.
	 */
	private void initUI(View view) {
		btnAddToTrip = (Button)view.findViewById(R.id.btnAddToTrip);
		btnAddToTrip.setOnClickListener(this);
		btnAddToFav = (Button)view.findViewById(R.id.btnAddToFav);
		btnAddToFav.setOnClickListener(this);
	    view.findViewById(R.id.ivGettingHere).setOnClickListener(this);
		view.findViewById(R.id.tvPhotos).setOnClickListener(this);
		if(activity != null)
			setDataToUI(view);
	}
	
	private void setDataToUI(View view){
		// A right-side icon of 0 is passed on the explore path, where the trip actions are hidden.
		int rightSideIcon = 0;
		if(!isFromExplore){
			rightSideIcon = R.drawable.nav_addto_trips;
		}
		CCUtility.setUpTopBarUI(view, getString(R.string.Activities), activity.getActivityName(), R.drawable.nav_brand_logo, R.drawable.nav_map, rightSideIcon, this);
		view.findViewById(R.id.top_bar).setBackgroundResource(getResources().getColor(android.R.color.transparent));
	
		TextView tvPhotos = (TextView)view.findViewById(R.id.tvPhotos);
		
		TextView tvActivityName = (TextView)view.findViewById(R.id.tvActivityName);
		TextView tvActivityType = (TextView)view.findViewById(R.id.tvActivityType);
		TextView tvTimeRequired = (TextView)view.findViewById(R.id.tvTimeRequired);
		TextView tvOpenHours = (TextView)view.findViewById(R.id.tvOpenHours);
		TextView tvCheckInCount = (TextView)view.findViewById(R.id.tvCheckInCount);
		TextView tvAbout = (TextView)view.findViewById(R.id.tvAbout);
		TextView tvAddress = (TextView)view.findViewById(R.id.tvAddress);
		ivAddActivity = (ImageView)view.findViewById(R.id.ivAddActivity);
		CCRectangleImageView ivActivityPhoto = (CCRectangleImageView)view.findViewById(R.id.ivActivityPhoto);
		View ivRightCheck = view.findViewById(R.id.ivRightCheck);
		View tvCheckInStaticText = view.findViewById(R.id.tvCheckInStaticText);
		
		tvActivityName.setText(activity.getActivityName());
		
		tvActivityType.setText(activity.getActivityType());
		tvTimeRequired.setText(getString(R.string.Time_required) + " " + CCUtility.getDurationInHourAndMin(activity.getActivityTime()));
		// Open hours are written only when both start and end times are non-empty; closed days are
		// then appended on a new line after whatever the field holds.
		if(activity.getActivityVisitTimeStart() != null && activity.getActivityVisitTimeStart().length() > 0 && activity.getActivityVisitTimeEnd() != null && activity.getActivityVisitTimeEnd().length() > 0){
			tvOpenHours.setText(getString(R.string.Open_hours) + " " + CCUtility.getHourAndMinutes(activity.getActivityVisitTimeStart()) + " to " + CCUtility.getHourAndMinutes(activity.getActivityVisitTimeEnd()));
		}
		String closedOn = CCUtility.getClosedDays(activity.getAvailableDays());
		if(closedOn != null && closedOn.length() > 0){
			tvOpenHours.setText(tvOpenHours.getText().toString() + "\n" + closedOn);
		}
		
		// The check-in row shows only for a positive Foursquare count; INVISIBLE rather than GONE
		// keeps its space in the layout.
		if(activity.getApiParams() != null && activity.getApiParams().getFoursquare() != null && activity.getApiParams().getFoursquare().getCheckIns() != null && activity.getApiParams().getFoursquare().getCheckIns()>0){
			tvCheckInCount.setVisibility(View.VISIBLE);
			ivRightCheck.setVisibility(View.VISIBLE);
			tvCheckInStaticText.setVisibility(View.VISIBLE);
			tvCheckInCount.setText(String.valueOf(activity.getApiParams().getFoursquare().getCheckIns()));
		}else{
			tvCheckInCount.setVisibility(View.INVISIBLE);
			ivRightCheck.setVisibility(View.INVISIBLE);
			tvCheckInStaticText.setVisibility(View.INVISIBLE);
		}
		// The placeholder stays in place when the model has no image URL.
		ivActivityPhoto.setDefaultImageResId(R.drawable.dummy_image);
		if (activity.getImageUrl() != null) {
			ivActivityPhoto.setImageUrl(activity.getImageUrl(), VolleyHelper.getInstance(getActivity().getApplicationContext()).getImageLoader());
		}
		
		// Explore hides both trip controls; otherwise the button label and the green check follow
		// the model's added flag.
		if(isFromExplore){
			btnAddToTrip.setVisibility(View.GONE);
			ivAddActivity.setVisibility(View.GONE);
		}else if(activity.isAdded()){
			ivAddActivity.setImageResource(R.drawable.general_added_green);
			btnAddToTrip.setText(getString(R.string.Remove_from_trips));
		}else{
			ivAddActivity.setVisibility(View.INVISIBLE);
			btnAddToTrip.setText(getString(R.string.addtotrip));
		}

		tvAbout.setText(activity.getDescription());
		
		if(activityCntrl.isFavorite(favorites, activity)){
			btnAddToFav.setText(getString(R.string.Remove_from_favorie));
		}else{
			btnAddToFav.setText(getString(R.string.addtofav));
		}
		
		// A null or zero photo count removes the photos link from the layout.
		if(activity.getPhotoCount() != null && activity.getPhotoCount() > 0){
			tvPhotos.setText(activity.getPhotoCount() + " " + getString(R.string.photos));
		} else {
			tvPhotos.setVisibility(View.GONE);
		}
		
		// Coordinates that are missing hide the directions button but keep its
		// space; exactly 0,0 then removes it from the layout entirely.
		if(activity.getLatitude() == null || activity.getLongitude() == null){
			view.findViewById(R.id.ivGettingHere).setVisibility(View.INVISIBLE);
		}
		
		if(activity != null && activity.getLatitude() != null && activity.getLongitude() != null && activity.getLatitude() == 0.0 && activity.getLongitude() == 0.0){
			view.findViewById(R.id.ivGettingHere).setVisibility(View.GONE);
		}
	
	}

	@Override
	public void onResume() {
		// lockDrawer receives false while this fragment is resumed and true again in onPause, so
		// the two calls stay paired.
		super.onResume();
		((CCHomeActivity) getActivity()).lockDrawer(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((CCHomeActivity) getActivity()).lockDrawer(true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		
		case R.id.imageButton_topbar_right_icon:	// Map
			// The map fragment receives tripPlanSelectedDestination == null, i.e. whether any
			// destination trip is selected.
			if (activity != null) {
				CCUtility.sendGA(getActivity(), "Activity_Detail", "Map", "map_selected", null, null);
				((CCHomeActivity) getActivity()).addActivityMapFragment(0, tripPlanSelectedDestination == null, activity);			
			}
			break;
		
		case R.id.tvPhotos:
			
			if (activity != null) {
				getActivityPhotos();
			}
			break;
			
		case R.id.ivGettingHere:
			if (activity != null) {
				((CCHomeActivity) getActivity()).showLocationOnMap(activity.getLatitude(), activity.getLongitude());
			}
			break;
		
		case R.id.btnAddToFav:
			// Requires a logged-in user. The request asks to remove when the activity is already a
			// favorite and to add otherwise; local favorites change only after the server answers.
			if (activity != null && ((CCHomeActivity)getActivity()).checkIfuserLogedIn()) {
				if(activityCntrl.isFavorite(favorites, activity)){
					favoriteAPICall(false);
				} else {
					favoriteAPICall(true);
				}
			}
			break;
			
		case R.id.btnAddToTrip:
			// Does nothing until the model is loaded, like the other buttons.
			if (activity == null) break;
			// Removal updates four places in order: the destination trip through the controller,
			// the added flags in the host's lists, the model's own flag, and finally the
			// activity's entry in each trip of the host's customized plan.
			if(activity.isAdded()){
				activityCntrl.removeActivity(tripPlanSelectedDestination, activity);
				removeActivitiesFromCustomizedActivityList(activity, true);
				activity.setAdded(false);
				// The toast is placed from the trip-summary icon's screen position and width and
				// the top bar's height.
				int[] location = new int[2];  
				View addedView = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);
				addedView.getLocationOnScreen(location);
				((CCHomeActivity) getActivity()).showCustomToast(getString(R.string.Activity_removed), location, addedView.getMeasuredWidth(), getView().findViewById(R.id.top_bar).getMeasuredHeight(), R.id.imageButton_topbar_right_before1_icon);
				
				
				ivAddActivity.setVisibility(View.INVISIBLE);
				btnAddToTrip.setText(getString(R.string.addtotrip));
				
				ModelPlan modelPlan = ((CCHomeActivity)getActivity()).getTripPlanCustomized();
				for (ModelTrip trip : modelPlan.getTrip()) {
					// index tracks the position of actModel so remove(index) hits the match; the
					// break right after the removal stops the for-each from going on over the list
					// it just changed, so at most one match per trip is removed.
					int index = 0;
					if(trip != null && trip.getActivities() != null){
						for (ActivityModel actModel : trip.getActivities()) {
							if (actModel.getActivityId() != null
									&& actModel.getActivityId().equalsIgnoreCase(activity.getActivityId())) {
								trip.getActivities().remove(index);
								break;
							}
							index++;
						}
					}
				}
			} else {
				// Adding mirrors removal but leaves the customized plan's trip lists as they are;
				// only their added flags change.
				activityCntrl.addActivity(tripPlanSelectedDestination, activity);
				removeActivitiesFromCustomizedActivityList(activity, false);
				activity.setAdded(true);
				int[] location = new int[2];  
				View addedView = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);
				addedView.getLocationOnScreen(location);
				((CCHomeActivity) getActivity()).showCustomToast(getString(R.string.Activity_added), location, addedView.getMeasuredWidth(), getView().findViewById(R.id.top_bar).getMeasuredHeight(), R.id.imageButton_topbar_right_before1_icon);
				
				ivAddActivity.setVisibility(View.VISIBLE);
				ivAddActivity.setImageResource(R.drawable.general_added_green);
				btnAddToTrip.setText(getString(R.string.Remove_from_trips));
			}
			break;
			
		case R.id.rl_topbar_back_button_container:
			if(getActivity() != null){
				// Back pops this fragment off the host's back stack.
				getActivity().getSupportFragmentManager().popBackStack();
			}
			break;
		case R.id.imageButton_topbar_right_before1_icon:
			CCUtility.sendGA(getActivity(), "Activity_Detail", "Trip_Summary", "trip_summary_selected", null, null);
			((CCHomeActivity) getActivity()).addTripItenaryFragment(activity.getActivityName());
			break;

		default:
			break;
		}

	}
	
	/**
	 * value true means the activity is being removed, so matching entries get added set to false;
	 * false sets it to true. In the host's list only the first match changes; in the plan, the
	 * first match of each trip does.
	 */
	private void removeActivitiesFromCustomizedActivityList(ActivityModel activity, boolean value){
		ArrayList<ActivityModel> homeActivities = ((CCHomeActivity)getActivity()).getCustomizedActivities();
		if(homeActivities != null){
			for (int i = 0; i < homeActivities.size(); i++) {
				ActivityModel model = homeActivities.get(i);
				if(model != null && model.getActivityId() != null && model.getActivityId().equalsIgnoreCase(activity.getActivityId())){
					homeActivities.get(i).setAdded(!value);
					break;
				}
			}
		}
		if(tripPlanCustomized != null){
			for (ModelTrip trip : tripPlanCustomized.getTrip()) {
				if(trip != null && trip.getActivities() != null){
					for (ActivityModel actModel : trip.getActivities()) {
						// Like the list above, entries without an id are skipped; the break only
						// leaves the inner loop, so every trip is still visited.
						if (actModel!=null && actModel.getActivityId() != null && actModel.getActivityId().equalsIgnoreCase(activity.getActivityId())) {
							actModel.setAdded(!value);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the favorites request, for example
	 * {"data":{"add":[{"type":"activity","destination_id":"d1","entity_id":"a1"}]},"token":...,"user_id":...},
	 * with "remove" in place of "add" when isFavorite is false. A JSON error is swallowed and
	 * whatever was filled in so far is returned.
	 */
	private JSONObject getRequestPayload(boolean isFavorite){
		JSONObject jsonPayLoad = new JSONObject();
		JSONArray dataArrayJsonObject = new JSONArray();
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "activity");
			jsonObject.put("destination_id", destinationID);
			jsonObject.put("entity_id", activity.getActivityId());
			dataArrayJsonObject.put(jsonObject);
			JSONObject jsonObjectT = new JSONObject();
			if(isFavorite){
				jsonObjectT.put("add", dataArrayJsonObject);
			}else{
				jsonObjectT.put("remove", dataArrayJsonObject);
			}
			jsonPayLoad.put("data", jsonObjectT);
			jsonPayLoad.put("token", CCUtility.getUserToken(getActivity().getApplicationContext()));
			jsonPayLoad.put("user_id", CCUtility.getUserID(getActivity().getApplicationContext()));
		}catch(Exception e){
		}
		return jsonPayLoad;
	}
	
	/**
	 * Issues request 15, handled in onAPIResponse; offline it only shows a toast.
	 */
	private void favoriteAPICall(boolean isFavorite){
		if(application.isOnline()){
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 15);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).addFavourite(15, getRequestPayload(isFavorite), this);
		} else {
			CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
		}
	}

	@Override
	public void onAPIResponse(boolean isSuccess, String response, int responseCode, int apiNumber) {
		
		CCUtility.CCDisplayLog("Success: " + isSuccess);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		
		String message = "";
		
		application.dismissProgressDialog();
		
		try {
			if(isSuccess){
				JSONObject json = new JSONObject(response);
				if(((CCHomeActivity)getActivity()).isTokenValid(json)){
					switch (apiNumber) {
	
					case 15:
						if(json.has("error")){
							message = json.optString("message");
							application.setupSingleButtonDialog(getActivity(), getString(R.string.error), message, getString(R.string.close), -1, this);
						} else {
							updatedFavorites();
						}
						break;
						
					case 16:
						if(json.has("error")){
							message = json.optString("message");
							application.setupSingleButtonDialog(getActivity(), getString(R.string.error), message, getString(R.string.close), -1, this);
						} else {
							// The whole response body is the model; its destination id is set from
							// the arguments so the recent-activity record made next carries it.
							activity  = new Gson().fromJson(response, ActivityModel.class);
							activity.setDestinationId(destinationID);
							// getView() is the fragment's root, so the fields are filled the same
							// way as when the model comes with the arguments.
							setDataToUI(getView());
							try{
								if(isFromExplore && activity != null){
									saveRecentActivity(activity);
								}
							}catch(Exception e){}
							//Fill ActivityModel list.
							((CCHomeActivity) getActivity()).setCustomizedActivities(new ArrayList<ActivityModel>(){{add(activity);}});
						}
					break;
					
					default:
						
						break;
					}
				} 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Branches on the state before the change: a favorite is removed from shared preferences,
	 * otherwise it is added. Favorites are then re-read from storage and the button label is
	 * derived from them, so the label follows what was stored.
	 */
	private void updatedFavorites() {
		if (activityCntrl.isFavorite(favorites, activity)) {
			activityCntrl.removeActivityFromFavSharedPref(getActivity().getApplicationContext(), activity);
			CCUtility.DisplayToastMessage(getActivity(), R.string.Removed_from_favorites);
		} else {
			activityCntrl.addActivityToFavSharedPref(getActivity().getApplicationContext(), activity);
			CCUtility.DisplayToastMessage(getActivity(), R.string.Added_to_favorites);
		}
		favorites = getFavorites();
		if (activityCntrl.isFavorite(favorites, activity)) {
			btnAddToFav.setText(getString(R.string.Remove_from_favorie));
		} else {
			btnAddToFav.setText(getString(R.string.addtofav));
		}
	}

	/**
	 * Builds the photos URL from the URL-encoded destination id and activity name, turning the
	 * encoder's + for spaces into %20. For destination d1 and name Old Town it gives
	 * BASE_URL/GET_PHOTOS/d1/Old%20Town?page=1. A literal plus in a name is encoded as %2B first,
	 * so the replacement leaves it alone.
	 */
	private void getActivityPhotos(){
		String paramString = new String();
		try {
			if (destinationID != null && destinationID.length() > 0) {
				paramString += URLEncoder.encode(destinationID, "utf-8")
						.replaceAll("\\+", "%20");
			}
			if (activity.getActivityName() != null
					&& activity.getActivityName().length() > 0) {
				paramString += "/" + URLEncoder.encode(activity.getActivityName(), "utf-8")
						.replaceAll("\\+", "%20");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_PHOTOS + "/" + paramString + "?page=1";
		CCUtility.sendGA(getActivity(), "Activity_Detail", "Photos", "photos_clciked", null, null);
		((CCHomeActivity) getActivity()).addPhotoFragment(url, activity.getActivityName());
	}
}
