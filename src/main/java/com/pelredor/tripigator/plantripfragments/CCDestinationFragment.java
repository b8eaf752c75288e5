/*
 * Shows one destination as a two-page pager (detail page, then guide page) under a top bar,
 * loading the destination over the network. onCreate reads whether the destination comes from a
 * trip plan held by the home activity or from an id argument, starts the destination request
 * (index 11) and builds the child pages and adapter; onCreateView then attaches them.
 * onAPIResponse routes replies by index: 11 parses the destination, binds the header, fills both
 * pages and then requests weather (12); 15 confirms a favorite change and rewrites the stored
 * favorites JSON. The favorites field, loaded from that stored JSON, is shared by the favorite
 * check, the add and remove helpers and the top-bar icon.
 */
package com.pelredor.tripigator.plantripfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.controllers.CCViewPagerAdapter;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCWeather;
import com.pelredor.tripigator.model.FavoritePlace;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.RecentActivity;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.uicontrollers.CirclePageIndicator;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCNetworkBlurImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CCDestinationFragment extends Fragment implements
		DialogInterface.OnDismissListener, APIObserver, View.OnClickListener {

	/**
	 * Argument key for the destination id, read only when the fragment is not opened from a plan.
	 */
	public static final String PARAM_DESTINATION_ID = "destination_id";
	/**
	 * Argument key for the plan flag; when true, the id and trip data come from the home activity
	 * instead of the arguments.
	 */
	public static String DESTINATION_FROM_PLAN_KEY = "key_destination_plan";

	/**
	 * Exactly two pages in fixed order, detail at index 0 and guide at index 1; several methods
	 * cast by position, so the order must stay as built.
	 */
	private ArrayList<Fragment> pagerDestinationFragments = new ArrayList<Fragment>();
	private ViewPager viewPager = null;
	private CCViewPagerAdapter viewPagerAdapter = null;
	private CCApplication application = null;

	/**
	 * Null until the index-11 reply is parsed, so the click handlers check it before use.
	 */
	private CCDestination destination;
	private ModelTrip tripPlanSelectedDestination;
	private CCWeather weatherDetail;
	private ModelPlan tripPlanCustomized;

	private String destinationID;
	private boolean isPlanedDestination = false;
	/**
	 * Loaded only outside plan mode and stays null in plan mode.
	 */
	Favorites favorites;
	private CCDataBaseHelper dataBaseHelper;

	public CCDestinationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCUtility.CCDisplayLogError("CCDestinationFragment onCreate: "+ savedInstanceState);
		super.onCreate(savedInstanceState);
		// Any setup exception is printed and swallowed, so the fragment can continue with partial
		// state, such as a null adapter.
		try{
			doOnCreate();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void doOnCreate() {
		// The flag stays false when the argument is absent.
		if(getArguments() != null && getArguments().containsKey(DESTINATION_FROM_PLAN_KEY)){
			isPlanedDestination = getArguments().getBoolean(DESTINATION_FROM_PLAN_KEY);
		}
		
		if (isPlanedDestination) {
			tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
					.getTripPlanSelectedDestination();
			tripPlanCustomized = ((CCHomeActivity) getActivity())
					.getTripPlanCustomized();
			// In plan mode a PARAM_DESTINATION_ID argument is ignored.
			destinationID = tripPlanSelectedDestination.getDestinationId();
		} else if (getArguments() != null
				&& getArguments().containsKey(PARAM_DESTINATION_ID)) {
			destinationID = getArguments().getString(PARAM_DESTINATION_ID);
		}

		application = (CCApplication) getActivity().getApplication();
		// The progress dialog and the request share index 11 so onAPIResponse can route the reply;
		// offline, the fragment pops itself off the back stack and shows an error with itself as
		// dismiss listener.
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),getString(R.string.please_wait), true, 11);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getDestinationByID(11, destinationID,this);
		} else {
			((CCHomeActivity)getActivity()).getSupportFragmentManager().popBackStack();
			application.displayInternetConnectionError(getActivity(), this);
		}

		// Failure to open the database is ignored; saveRecentActivity later fails inside its own
		// catch.
		try {
			dataBaseHelper = CCDataBaseHelper.getInstance(getActivity().getApplicationContext());
			dataBaseHelper.openDataBase();
		} catch (Exception ex) {}
		
		
		// Both pages get the same plan flag and this fragment as click listener, so their
		// navigation taps arrive in onClick.
		Bundle bundlArgs = new Bundle();
		bundlArgs.putBoolean(CCDestinationDetailFragment.DESTINATION_FROM_PLAN_KEY, isPlanedDestination);

		CCDestinationDetailFragment destFrgmnt = new CCDestinationDetailFragment();
		destFrgmnt.setArguments(bundlArgs);
		destFrgmnt.setOnClickNavigatonListner(this);
		
		
		Bundle bundlArgs1 = new Bundle();
		bundlArgs1.putBoolean(CCDestinationGuideFragment.DESTINATION_FROM_PLAN_KEY, isPlanedDestination);

		CCDestinationGuideFragment destGuideFrgmnt = new CCDestinationGuideFragment();
		destGuideFrgmnt.setArguments(bundlArgs1);
		destGuideFrgmnt.setOnClickNavigatonListner(this);

		pagerDestinationFragments.add(destFrgmnt);
		pagerDestinationFragments.add(destGuideFrgmnt);

		// The child fragment manager is used because the pages live inside this fragment.
		viewPagerAdapter = new CCViewPagerAdapter(getChildFragmentManager(), pagerDestinationFragments);
		if(!isPlanedDestination){
			favorites = getFavorites();
		}
		
	}


	/**
	 * Stores the short name from getOnlyDestinationName as the entry name and the full name as
	 * destinationName, stamped with the current time; errors are printed and skipped.
	 */
	private void saveRecentActivity(CCDestination destinationIn) {
		try{
			RecentActivity recentActivity=new RecentActivity();
			recentActivity.setId(destinationIn.getDestination_id());
			recentActivity.setName(CCUtility.getOnlyDestinationName(destinationIn.getName()));
			recentActivity.setType("destination");
			recentActivity.setDestinationId(destinationIn.getDestination_id());
			recentActivity.setDestinationName(destinationIn.getName());
			recentActivity.setLastAccessedTime(System.currentTimeMillis());
			dataBaseHelper.insertOrUpdateNewRecentActivity(recentActivity);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
	}



	/**
	 * UI setup errors are swallowed so a view is always returned and the analytics screen is still
	 * sent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ccdestination, container, false);
		try {
			initUI(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		CCUtility.sendGAScreen(getActivity(), "Destination_Detail");
		return view;
	}

	/**
	 * Both modes use the same right-side button id; its icon is add-to-trips in plan mode and
	 * favourites otherwise, and onClick picks the action by the same flag.
	 */
	private void initUI(View view) {

		viewPager = (ViewPager)view.findViewById(R.id.viewPager_Destination);
		viewPager.setAdapter(viewPagerAdapter);
		CirclePageIndicator circleViewPagerIndicator = (CirclePageIndicator)view.findViewById(R.id.circle_view_pager_indicator);
		circleViewPagerIndicator.setViewPager(viewPager);

		if(isPlanedDestination){
			CCUtility.setUpTopBarUI(view, "", null,
					R.drawable.nav_brand_logo, R.drawable.nav_map,
					R.drawable.nav_addto_trips, this);
		}else{
			CCUtility.setUpTopBarUI(view, "", null,
					R.drawable.nav_brand_logo, R.drawable.nav_map,
					R.drawable.profile_favourites, this);
		}
		// Clear the top bar background
		view.findViewById(R.id.top_bar).setBackgroundResource(getResources().getColor(android.R.color.transparent));
		

		// On first creation the destination is still null and binding happens in
		// setDestinationDetails; when the view is rebuilt after loading, for example on returning
		// from the back stack, data is bound here.
		if(destination != null){
			try{
				setDataToUI(view);
				renderViewPager(view);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	private void setDataToUI(View view){
		RatingBar destRating = (RatingBar) view.findViewById(R.id.ratingBarDestination);
		// The score is boxed, so a null score throws here and is caught by initUI or
		// setDestinationDetails.
		destRating.setRating(destination.getDestination_score().floatValue());
		((TextView) view.findViewById(R.id.tv_topbar_title)).setText(destination.getDestination_code());

		((TextView) view.findViewById(R.id.tvDestinationName)).setText(CCUtility.getOnlyDestinationName(destination.getName()).toUpperCase());

		CCNetworkBlurImageView backgroundImage = (CCNetworkBlurImageView) view.findViewById(R.id.imgBlurDestinationPic);
		if(destination.getImage_url() != null) {
			backgroundImage.setImageUrl(destination.getImage_url(),VolleyHelper.getInstance(getActivity().getApplicationContext()).getImageLoader());
		}

		if(!isPlanedDestination){
			setFavIcon(view);
		}
	}
	/**
	 * Pushes the destination to both pages by position; any failure, such as a cast mismatch, is
	 * silently ignored.
	 */
	private void renderViewPager(View view) {
		try{
			((CCDestinationDetailFragment)pagerDestinationFragments.get(0)).updateDestinationDetail(destination);
			((CCDestinationGuideFragment)pagerDestinationFragments.get(1)).updateDestinationDetail(destination);
		}catch(Exception e){

		}


	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){

		// ============== Top Bar Listener

		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		// In plan mode this button opens the trip itinerary; otherwise it toggles the favorite.
		case R.id.imageButton_topbar_right_before1_icon:{
			if(isPlanedDestination){
				if(destination != null) {
					CCUtility.sendGA(getActivity(),
							"Destination_Detail",
							"Trip_Summary",
							"trip_summary_selected", null, null);
					((CCHomeActivity) getActivity()).addTripItenaryFragment(destination.getName());
				}
			}else{
				addOrRemoveFromFavorite();
			}
		}
		break;

		// The marker is labelled with the short name from getOnlyDestinationName.
		case R.id.imageButton_topbar_right_icon:{
			if(destination != null) {
				String destName = CCUtility.getOnlyDestinationName(destination.getName());
				CCUtility.sendGA(getActivity(),
						"Destination_Detail",
						"Map", "map_selected", null, null);
				((CCHomeActivity) getActivity()).addMapDestinationMarker(destination.getLatitude(),
						destination.getLongitude(), destName);
			}	
		}
			break;

		case R.id.tvPhotos:
		case R.id.ivDestPhotos:
			fetchDestinationPhotos();
			break;		
		// Moves to the guide page at index 1 with a smooth scroll.
		case R.id.ivDestInfo:
			viewPager.setCurrentItem(1, true);

			break;
		}

	}

	/**
	 * Acts only when the activity reports a logged-in user; the cached favorites decide the
	 * request: already a favorite sends a removal, otherwise an addition.
	 */
	private void addOrRemoveFromFavorite() {
		if( ((CCHomeActivity) getActivity()).checkIfuserLogedIn()){
		if(isFavorite(destinationID)){
			favoriteAPICall(false);
		}else{
			favoriteAPICall(true);
		}}

	}

	/**
	 * Compares place entries of type "destination" against the destinationID field; any exception,
	 * such as null favorites in plan mode, makes it return false.
	 */
	private boolean isFavorite(String destinationIDIn) {
		try {
			for(FavoritePlace favItem : favorites.getPlaces()){
				if(favItem.getType().equals("destination")){
					if(favItem.getDestinationId() != null && favItem.getDestinationId().equals(destinationID)){
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Rebuilds the favorites from the stored JSON with Gson and returns null when parsing throws.
	 */
	private Favorites getFavorites() {
		Favorites favorites = null;
		try{
			Gson gson = new Gson();
			String json = CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext());
			favorites = gson.fromJson(json, Favorites.class);
		}catch(Exception ex){ex.printStackTrace();}

		return favorites;

	}

	/**
	 * Index 15 ties the dialog and the request to the reply branch in onAPIResponse.
	 */
	private void favoriteAPICall(boolean isAdd) {
		if(application.isOnline()){
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 15);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).addFavourite(15, getRequestPayload(isAdd), this);
		}else{
			CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
		}
	}

	/**
	 * For isAdd true the result is
	 * {"data":{"add":[{"type":"destination","destination_id":id,"entity_id":id}]},"token":...,"user_id":...};
	 * false uses the key "remove". JSON errors are swallowed, returning whatever was built so far.
	 */
	private JSONObject getRequestPayload(boolean isAdd) {
		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();
		try{
			
			JSONObject jsonData = new JSONObject();
			jsonData.put("type","destination");
			jsonData.put("destination_id",destinationID);
			jsonData.put("entity_id",destinationID);
			
			data.put(jsonData);
			JSONObject favouriteJson = new JSONObject();

			if(isAdd){
				favouriteJson.put("add", data);	
			}else{
				favouriteJson.put("remove", data);
			}
			result.put("data", favouriteJson);
			result.put("token", CCUtility.getUserToken(getActivity()
					.getApplicationContext()));
			result.put("user_id", CCUtility.getUserID(getActivity()
					.getApplicationContext()));
		}catch(Exception e){}
		return result;
	}


	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);

		// The dialog is dismissed for every reply, including failures, which are otherwise not
		// handled.
		application.dismissProgressDialog();
		if (success) {
			try{
				JSONObject jsonObject = new JSONObject(response);
				// Replies are processed only when the activity accepts the token in the response.
				if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {

					switch (apiIndex) {
					case 11:
						if(jsonObject.has("error")){
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(getActivity(), getString(R.string.error), 
									message, getString(R.string.close), -1, CCDestinationFragment.this);
						}else{
							setDestinationDetails(response);
						}
						break;
					case 12:
						// Weather replies carrying an error are dropped without any message.
						if(!jsonObject.has("error")){
							updateWeatherDetails(response);
						}
						break;
					case 15:
						if(jsonObject.has("error")){
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(getActivity(), getString(R.string.error), 
									message, getString(R.string.close), -1, CCDestinationFragment.this);
						}else{
							updatedFavorites();
						}

						break;
					}
				}
			}catch(Exception ex){ex.printStackTrace();}
		}
	}

	/**
	 * Runs after the server confirms; the cached favorites still hold the state before the call,
	 * so isFavorite tells which action was performed: a favorite was removed, otherwise one was
	 * added. The list is then reloaded from storage and the icon refreshed.
	 */
	private void updatedFavorites() {
		if(isFavorite(destinationID)){
			removeFavFromSharedPref(destinationID);
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.Removed_from_favorites);
		}else{
			addFavToSharedPref(destinationID);
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.Added_to_favorites);
		}
		favorites = getFavorites();
		setFavIcon(getView());
	}




	/**
	 * Appends an entry built from the destinationID field and the destination's full name, then
	 * saves the whole list back as JSON.
	 */
	private void addFavToSharedPref(String destinationIDIn) {
		FavoritePlace favItem = new FavoritePlace();
		favItem.setDestinationId(destinationID);
		favItem.setDestinationName(destination.getName());
		favItem.setType("destination");
		favorites.getPlaces().add(favItem);

		String jsonFav = new Gson().toJson(favorites, Favorites.class);
		CCUtility.saveUserFavoriteJsonResponse(getActivity()
				.getApplicationContext(), jsonFav);
	}

	private void removeFavFromSharedPref(String destinationIDIn) {
		// Only the first match is removed; the break right after remove is required because
		// continuing a for-each over a modified list throws ConcurrentModificationException.
		for(FavoritePlace favItem : favorites.getPlaces()){
			if(favItem.getType().equals("destination")){
				if(favItem.getDestinationId() != null && favItem.getDestinationId().equals(destinationID)){
					favorites.getPlaces().remove(favItem);
					break;
				}
			}
		}
		String jsonFav = new Gson().toJson(favorites, Favorites.class);
		CCUtility.saveUserFavoriteJsonResponse(getActivity()
				.getApplicationContext(), jsonFav);
	}


	/**
	 * Shows favourites_clicked when the destination is a favorite and the plain favourites icon
	 * otherwise.
	 */
	private void setFavIcon(View view) {
		if(isFavorite(destinationID)){
			view.findViewById(R.id.imageButton_topbar_right_before1_icon).setBackgroundResource(R.drawable.favourites_clicked);
		}else{
			view.findViewById(R.id.imageButton_topbar_right_before1_icon).setBackgroundResource(R.drawable.profile_favourites);
		}

	}

	/**
	 * The weather goes only to the detail page at index 0.
	 */
	private void updateWeatherDetails(String jsonResponse) {
		Gson gson = new Gson();
		weatherDetail = gson.fromJson(jsonResponse, CCWeather.class);

		((CCDestinationDetailFragment)pagerDestinationFragments.get(0)).updateWeatherDetail(weatherDetail);
	}



	/**
	 * Order matters: parse, bind the header, fill the pages, then request weather, which needs the
	 * parsed id. If the view does not exist yet, setDataToUI throws and the later steps are
	 * skipped, but the destination field is set so initUI binds it later.
	 */
	private void setDestinationDetails(String jsonResponse) {
		try{
			Gson gson = new Gson();
			destination = gson.fromJson(jsonResponse, CCDestination.class);
			setDataToUI(getView());
			renderViewPager(getView());
			getWeatherDetails();

			((CCHomeActivity) getActivity()).setExploreDestination(destination);
			// Recent activity is recorded only for destinations not opened from a plan.
			if(!isPlanedDestination){
				if(destination != null){
					saveRecentActivity(destination);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * In plan mode the weather request carries the arrival month; otherwise the payload is null.
	 */
	private void getWeatherDetails() {
		List<BasicNameValuePair> lstPayload = null;
		if (isPlanedDestination) {

			lstPayload = getWeatherPayLoad();

		}


		VolleyHelper.getInstance(getActivity().getApplicationContext()).getWeatherDetails(12, destination.getDestination_id(), lstPayload, this);
		
	}

	/**
	 * Calendar.MONTH is zero-based, so one is added: an arrival date "dd-MM-yyyy" in March gives
	 * MONTH 2 and sends "3".
	 */
	private List<BasicNameValuePair> getWeatherPayLoad() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(CCUtility.getTimeStamp(
				tripPlanSelectedDestination.getArrivalDate(), "dd-MM-yyyy"));
		int month = cal.get(Calendar.MONTH);
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("month",String.valueOf(month + 1)));
		return param;

	}

	/**
	 * Does nothing until the destination is loaded. URLEncoder turns spaces into "+", which are
	 * replaced with "%20" for a path segment: "New York" becomes "New%20York". The URL asks for
	 * the first page of photos.
	 */
	private void fetchDestinationPhotos() {
		
		String destinationId = null;
		if (destination != null) {
			try {
				destinationId = URLEncoder.encode(
						destination.getDestination_id(), "utf-8").replaceAll(
						"\\+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_PHOTOS + "/" + destinationId
					+ "?page=1";
			CCUtility.sendGA(getActivity(),
					"Destination_Detail",
					"Photos",
					"photos_clciked", null, null);
			((CCHomeActivity) getActivity()).addPhotoFragment(url, null);
		}
		
		
		
	}

}
