/*
 * Shows the user's favorites as one list, grouped under headers for destinations, activities and
 * hotels, and opens the matching detail screen when a row is tapped. On resume it sends request 6
 * if no favorites are loaded yet. In the same pass it loads any cached favorites JSON, so a stored
 * copy can show before the response arrives. A successful response replaces the favorites,
 * rebuilds the rows and overwrites the cache. Error and no-connection dialogs report their
 * dismissal to onDismiss, which leaves the screen.
 */
package com.pelredor.tripigator.profilefragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCMyFavAdapter;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.FavoritePlace;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

import org.json.JSONObject;

public class CCMyFavFragment extends Fragment implements View.OnClickListener, APIObserver, DialogInterface.OnDismissListener {
	/**
	 * Adapter rows: String[] headers of {drawable id as text, label} mixed with FavoritePlace
	 * entries; the list is cleared and refilled in place.
	 */
	private ArrayList<Object> lstMyFavActivities ;
	ListView lstViewMyFavActivity;
	private CCMyFavAdapter activitiesAdapter;
	private CCApplication application = null;
	/**
	 * Null until loaded from the cache or the network; while it stays null, each resume sends a
	 * new request.
	 */
	Favorites favorites;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lstMyFavActivities = new ArrayList<Object>();
		application = (CCApplication)getActivity().getApplication();
		activitiesAdapter = new CCMyFavAdapter(lstMyFavActivities, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ccmy_fav, container, false);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "My_Favourite");
		return view;
	}

	private void initUI(View view) {
		((ImageView)view.findViewById(R.id.imgIcon)).setImageResource(R.drawable.profile_favourites);
		view.findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
		((TextView)view.findViewById(R.id.tv_top_bar_title)).setText(R.string.text_my_favorites);
		lstViewMyFavActivity = (ListView) view.findViewById(R.id.lstViewMyFavorites);
		lstViewMyFavActivity.setAdapter(activitiesAdapter);
	}
	
	/**
	 * Splits places by type, ignoring case, and drops any other type. It then lays out
	 * destinations, activities and hotels, each non-empty group after its header. Example: one
	 * destination and two hotels give [Destinations header, destination, Hotels header, hotel,
	 * hotel]. If favorites is null, the exception is caught and the list ends up empty, because
	 * the clear happens after the catch.
	 */
	private void setMyFavActivities(){
		ArrayList<Object> lstRecentActivities = new ArrayList<Object>();
		ArrayList<FavoritePlace> lstActivities = new ArrayList<FavoritePlace>();
		ArrayList<FavoritePlace> lstHotels = new ArrayList<FavoritePlace>();
		ArrayList<FavoritePlace> lstDestinations = new ArrayList<FavoritePlace>();
		try {
			for (FavoritePlace plc : favorites.getPlaces()) {
				String activityType = plc.getType();
				if (activityType.equalsIgnoreCase("activity")) {
					lstActivities.add(plc);
				}else if(activityType.equalsIgnoreCase("hotel")){
					lstHotels.add(plc);
				}else if(activityType.equalsIgnoreCase("destination")){
					lstDestinations.add(plc);
				}
			}
			
			if(lstDestinations.size()>0){
				lstRecentActivities.add(new String[]{String.valueOf(R.drawable.nav_map),getString(R.string.Destinations)});
				lstRecentActivities.addAll(lstDestinations);
			}
			
			if(lstActivities.size()>0){
				lstRecentActivities.add(new String[]{String.valueOf(R.drawable.activity),getString(R.string.Activities)});
				lstRecentActivities.addAll(lstActivities);
			}

			if(lstHotels.size()>0){
				lstRecentActivities.add(new String[]{String.valueOf(R.drawable.plan_hotels),getString(R.string.Hotels)});
				lstRecentActivities.addAll(lstHotels);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		lstMyFavActivities.clear();
		lstMyFavActivities.addAll(lstRecentActivities);
		activitiesAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// Only a resume with nothing loaded fetches; once favorites is set, later resumes
			// reuse it.
			if(favorites == null){
				if (application.isOnline()) {
					application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 6);
					VolleyHelper.getInstance(getActivity().getApplicationContext()).getUserMyFavorites(6, CCUtility.getUserProfileRequestPayLoad(getActivity().getApplicationContext()), this);
				} else {
					// The dialog gets this fragment as its listener, so dismissing it closes the
					// screen.
					application.displayInternetConnectionError(getActivity(), this);
				}
			}

			// Runs even while the request is pending, so cached favorites show at once and the
			// response redraws the list later.
			String favJson = CCUtility.getUserFavoriteJsonResponse(getActivity().getApplicationContext());
			if(favJson!=null && favJson.length()>0){
				favorites = new Gson().fromJson(favJson, Favorites.class);
			}
			setMyFavActivities();
		}catch(Exception e){}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton_top_bar_close:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			// Rows carry a ViewHolder tag; a position of -1 means the row has no item behind it.
			CCMyFavAdapter.ViewHolder viewHolder = (CCMyFavAdapter.ViewHolder)view.getTag();
			if(viewHolder!=null && viewHolder.getPosition() != -1){
				Object obj = lstMyFavActivities.get(viewHolder.getPosition());
				// Header rows are String[] and do nothing when tapped.
				if(obj instanceof FavoritePlace){
					FavoritePlace favSel = (FavoritePlace)obj;
					if(favSel.getType().equalsIgnoreCase("activity")){
						((CCHomeActivity) getActivity()).addActivityDetailFragment(favSel.getDestinationId(), favSel.getActivityId(), null, true);
					}else if(favSel.getType().equalsIgnoreCase("hotel")){
						((CCHomeActivity) getActivity()).addHotelDetailFragment(favSel.getDestinationId(), favSel.getHotelId(), null, true);
					}else if(favSel.getType().equalsIgnoreCase("destination")){
						CCDestination destination= new CCDestination();
						destination.setDestination_id(favSel.getDestinationId());		
						((CCHomeActivity)getActivity()).addExploreDestinationDetailsFragment(destination.getDestination_id());
					}
				}
			}
		break;
		}
	}

	@Override
	public void onAPIResponse(boolean success, String response, int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		application.dismissProgressDialog();
		try{
			if(success){
				JSONObject jsonObject = new JSONObject(response);
				// When isTokenValid returns false, none of the handling below runs.
				if(((CCHomeActivity)getActivity()).isTokenValid(jsonObject)){
					switch(apiIndex){
					case 6:{
						if(jsonObject.has("error")){
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(getActivity(), getString(R.string.error), message, getString(R.string.close),  -1, this);
						}else{
							// The response is parsed, shown, and then cached for later resumes.
							favorites = new Gson().fromJson(response, Favorites.class);
							setMyFavActivities();
							CCUtility.saveUserFavoriteJsonResponse(getActivity().getApplicationContext(), response);
						}
					}
	break;
					}
				}
			}
		}catch(Exception e){}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Called when the error or no-connection dialog is dismissed, and leaves the screen.
		getActivity().getSupportFragmentManager().popBackStack();
	}

}
