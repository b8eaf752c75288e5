/*
 * Lets the user edit the list of destinations to avoid. It starts from a copy of the user's
 * visited destinations, searches places as the user types, and shows search results followed by
 * the chosen places in one list. Typing restarts a one-second timer whose runnable sends search
 * request 13. Its response fills lstRecievedPlaces, and updatePlaceList merges that with
 * lstDestinationToAvoidSelected into lstPlaces, which the adapter displays. Row clicks add or
 * remove places by list position. Done compares the selection with the user's stored list by id,
 * sends the difference as request 24, and on success stores the selection on the user and leaves
 * the screen.
 */
package com.pelredor.tripigator.profilefragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCSearchPlaceAdapter;
import com.pelredor.tripigator.model.CCPlace;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the top bar and list rows, as the observer for both API calls,
 * and as the dismiss listener for the error dialog.
 */
public class CCAvoidDestinationFragment extends Fragment implements View.OnClickListener, APIObserver, DialogInterface.OnDismissListener{
  
	private CCUser ccUser = null;
	private CCApplication application = null;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place and never
	 * reassigned, so the adapter keeps seeing the same list.
	 */
	private ArrayList<CCPlace> lstPlaces;
	/**
	 * Latest search results minus anything already selected; replaced by each search response and
	 * cleared when the search text becomes empty.
	 */
	private ArrayList<CCPlace> lstRecievedPlaces;
	/**
	 * Working selection, compared by id against the user's stored list when Done is pressed.
	 */
	private ArrayList<CCPlace> lstDestinationToAvoidSelected;
	private CCSearchPlaceAdapter placeAdapter;
	ListView lstViewPlaces ;
	ProgressBar pgrsBar;
	EditText etSearch;
	/**
	 * True from a keystroke until the resulting search finishes or is skipped; while true, the
	 * keyboard Done action does not pick the first row, since the list may still show results for
	 * older text.
	 */
	private boolean searchRequestStarted =false;
	
    private final int interval = 1000; // 1 Second
    /**
     * Built with the Looper of the thread that creates the fragment, so the delayed runnable runs
     * on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable(){
        public void run() {
           searchPlace();
        }
    };
    
	public CCAvoidDestinationFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (CCApplication)getActivity().getApplication();
		ccUser = ((CCHomeActivity)getActivity()).getCcUser();
		// Copied so adding and removing rows leaves the user's own list untouched until the save
		// succeeds; the Done diff compares against that untouched list.
		lstDestinationToAvoidSelected = new ArrayList<CCPlace> (ccUser.getVisitedDestinations());
		lstPlaces = new ArrayList<CCPlace>();
		lstRecievedPlaces = new ArrayList<CCPlace>();
		// The adapter holds lstPlaces itself, so refreshing it only needs notifyDataSetChanged
		// after lstPlaces is refilled.
		placeAdapter = new CCSearchPlaceAdapter(lstPlaces, new CCPlace(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_avoid_destination, container ,false);
		application = (CCApplication)getActivity().getApplication();
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "Avoid_Destination");
		return view;
	}
	  
	private void initUI(View view) {
		((ImageView)view.findViewById(R.id.imgIcon)).setImageResource(R.drawable.nav_brand_logo);
		view.findViewById(R.id.tv_top_bar_done).setOnClickListener(this);
		((TextView)view.findViewById(R.id.tv_top_bar_title)).setText(R.string.Avoid_destinations);
		lstViewPlaces = (ListView) view.findViewById(R.id.lvPlaceSearch);
		pgrsBar = (ProgressBar) view.findViewById(R.id.progressBarDestSearch);
		
		etSearch = (EditText)view.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged (CharSequence charSequence, int start, int before, int count){
				// Restart the delay so the search only runs once typing pauses
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, interval);
				searchRequestStarted = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// The search icon shows only while the field is empty.
				if(etSearch.getText().toString().length()>0)
					etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				else
					etSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					addFirstItemFromSearch();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		
		view.findViewById(R.id.topBar).setBackgroundColor(getResources().getColor(R.color.dim_orange));
		
		lstViewPlaces.setAdapter(placeAdapter);
		
		// Shows the starting selection before any search.
		updatePlaceList();
	}
	
	protected void addFirstItemFromSearch() {
		// Search results are listed before the selected places in lstPlaces
		if(!searchRequestStarted && lstDestinationToAvoidSelected.size() < lstPlaces.size())
			addRegion(0);
	}
	  
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops a pending search so it does not run while the fragment is paused.
		handler.removeCallbacks(runnable);
		((CCHomeActivity)getActivity()).hideKeyBoard(etSearch);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvRemove: {
			// Row views carry their position in lstPlaces as an Integer tag.
			CCPlace placeRemoved = lstPlaces.get((Integer)view.getTag());
			lstDestinationToAvoidSelected.remove(placeRemoved);
			placeRemoved.setAdded(false);
			// Put back at the top of the results so the removed place stays visible and can be
			// added again.
			lstRecievedPlaces.add(0, placeRemoved);
			updatePlaceList();
			break;
		}
		case R.id.tv_top_bar_done:{
			updateAvoidDestinationBeenTo();
			break;
		}
		default: {
			// Any other clicked view is treated as a row to add.
			int pos = ((Integer)view.getTag()).intValue();
			addRegion(pos);
			break;
		}
		}
	}
	
	/**
	 * Computes, by id, what was added to and removed from the user's stored list. Example: stored
	 * {A, B} and selected {B, C} give added {C} and removed {A}. With no change it just leaves the
	 * screen. Otherwise it sends request 24 if online, or shows a toast and stays.
	 */
	private void updateAvoidDestinationBeenTo() {
		ArrayList<CCPlace> lstPlacessAdded = new ArrayList<CCPlace>();
		ArrayList<CCPlace> lstPlacessRemoved = new ArrayList<CCPlace>();
		lstPlacessAdded.addAll(lstDestinationToAvoidSelected);
		lstPlacessRemoved.addAll(ccUser.getVisitedDestinations());
		for (CCPlace vPlace : ccUser.getVisitedDestinations()) {
			for (CCPlace place : lstPlacessAdded) {
				if(vPlace.getId().equals(place.getId())){
					// Only the first match is removed, and the break ends the inner loop before
					// its iterator is used again.
					lstPlacessAdded.remove(place); 
					break;
				}
			}
		}
		for (CCPlace vPlace : lstDestinationToAvoidSelected) {
			for (CCPlace place : lstPlacessRemoved) {
				if(vPlace.getId().equals(place.getId())){
					lstPlacessRemoved.remove(place); 
					break;
				}
			}
		}
		
		if(lstPlacessAdded.size()<=0 && lstPlacessRemoved.size()<=0){
			getActivity().getSupportFragmentManager().popBackStack();
		}else if (application.isOnline()) {
			// The index 24 passed here is the apiIndex that onAPIResponse later receives for this
			// save.
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 24);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).avoidDestinations(24, getPlaceBeenHereRequestPayload(lstPlacessAdded, lstPlacessRemoved), this);
		} else {
			CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
		}
	}

	/**
	 * Builds the body for request 24. data.add entries carry the avoid_in_future flag and
	 * data.remove entries do not; both send the place id as destination_id and as entity_id, next
	 * to the stored token and user id. If an exception is thrown, the build stops and the partly
	 * filled request is returned.
	 */
	private JSONObject getPlaceBeenHereRequestPayload(ArrayList<CCPlace> lstPlacessAdded, ArrayList<CCPlace> lstPlacessRemoved) {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray add = new JSONArray();
		JSONArray remove = new JSONArray();
		try{
			for (CCPlace place : lstPlacessAdded) {
				JSONObject jsonData = new JSONObject();
				jsonData.put("type", "destination");
				jsonData.put("destination_id", place.getId());
				jsonData.put("entity_id", place.getId());
				jsonData.put("avoid_in_future", "true");
				add.put(jsonData);
			}
			
			data.put("add", add);
			
			for (CCPlace place : lstPlacessRemoved) {
				JSONObject jsonData = new JSONObject();
				jsonData.put("type", "destination");
				jsonData.put("destination_id", place.getId());
				jsonData.put("entity_id", place.getId());
				remove.put(jsonData);
			}
			
			data.put("remove", remove);
			
			request.put("data", data);
			
			request.put("token", CCUtility.getUserToken(getActivity().getApplicationContext()));
			
			request.put("user_id", CCUtility.getUserID(getActivity().getApplicationContext()));
		}catch(Exception e){
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Adds the row at pos unless a selected place already has its id; a duplicate is skipped
	 * without error. Clearing the text afterwards fires the watcher, whose delayed search then
	 * sees an empty field and empties the results. A pos outside lstPlaces throws inside the try,
	 * and nothing changes.
	 */
	private void addRegion(int pos) {
		try{
			CCPlace place = lstPlaces.get(pos);
			boolean exists=false;
			for (CCPlace plc : lstDestinationToAvoidSelected){
				if(plc.getId().equals(place.getId())){
					exists = true;
				}
			}
			
			if(!exists){
				place.setAdded(true);
				lstDestinationToAvoidSelected.add(place);
				// Takes the place out of the results so it is not listed twice.
				lstRecievedPlaces.remove(place);
				updatePlaceList();
			}
			etSearch.setText("");
		}catch(Exception e){}
	}

	@Override
	public void onAPIResponse(boolean success, String response, int responseCode,int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		application.dismissProgressDialog();
		if (success) {
			JSONObject jsonObject = null;
			try{
				// Search responses are parsed as an array of places, so for request 13 this parse
				// can fail and leave jsonObject null; only request 24 reads it.
				jsonObject = new JSONObject(response);
			}catch(JSONException e){
				e.printStackTrace();
			}

			try {
				switch (apiIndex) {
				case 13: {

					// Replaces the results with the parsed array; updatePlaceList then strips the
					// entries that are already selected.
					lstRecievedPlaces = new ArrayList<CCPlace>(Arrays.asList(new Gson().fromJson(response, CCPlace[].class)));
					updatePlaceList();
					
				}
					break;
				case 24:{
					if(jsonObject.has("error")){
						String message = jsonObject.optString("message");
						application.setupSingleButtonDialog(getActivity(), getString(R.string.error), message, getString(R.string.close),  -1, this);
					}else{
						updatedUserProfile();
						CCUtility.DisplayToastMessage(getActivity(), R.string.Avoid_destinatons_updated_successfully);
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
				}
			} catch (Exception e) {
			}
		} else if (apiIndex == 13) {
			// A failed search still refreshes, so the progress bar hides and searchRequestStarted
			// clears.
			updatePlaceList();
		} else if (apiIndex == 24) {
			CCUtility.DisplayToastMessage(getActivity(), R.string.error);
		}
	}

	private void updatedUserProfile() {
		// The user then holds this selection list; saveUserDetails returns the JSON that gets
		// persisted.
		ccUser.setVisitedDestinations(lstDestinationToAvoidSelected);
		String jsonResponse = ccUser.saveUserDetails();
		CCUtility.saveUserJsonResponse(getActivity().getApplicationContext(), jsonResponse);
	}
	
	/**
	 * Runs from the timer. With text, it sends request 13 and shows the spinner, leaving
	 * searchRequestStarted true until the response. With empty text, it clears the results
	 * locally.
	 */
	private void searchPlace(){
		if(etSearch.getText()!= null && etSearch.getText().toString().length()>0){
				if (application.isOnline()) {
					VolleyHelper.getInstance(getActivity().getApplicationContext()).searchPlaceOrRegion(13, getRequestPayload(), this);
					pgrsBar.setVisibility(View.VISIBLE);
				} else {
					CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
					searchRequestStarted  = false;
				}
		}else{
			lstRecievedPlaces.clear();
			updatePlaceList();
			searchRequestStarted = false;
		}
	}
	
	private List<BasicNameValuePair> getRequestPayload() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// lookup carries the field text as it is when the request is built.
		param.add(new BasicNameValuePair("lookup", etSearch.getText().toString()));
		param.add(new BasicNameValuePair("type", "place"));
		return param;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	
	/**
	 * Rebuilds lstPlaces on the UI thread as results followed by selection, after dropping from
	 * the results the first entry that matches each selected id. Example: selected {X} and results
	 * {X, Y} give rows [Y, X]. It also hides the spinner and ends the search state.
	 */
	private void updatePlaceList() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
				lstPlaces.clear();
				for (CCPlace plc : lstDestinationToAvoidSelected){
					for (CCPlace plcRec : lstRecievedPlaces){
						if(plc.getId().equals(plcRec.getId())){
							lstRecievedPlaces.remove(plcRec);
							break;
						}
					}
				}
				lstPlaces.addAll(lstRecievedPlaces);
				lstPlaces.addAll(lstDestinationToAvoidSelected);
				placeAdapter.notifyDataSetChanged();
				pgrsBar.setVisibility(View.GONE);
				CCUtility.CCDisplayLog("adapter set--->");
				searchRequestStarted  = false;
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
	}
	
}
