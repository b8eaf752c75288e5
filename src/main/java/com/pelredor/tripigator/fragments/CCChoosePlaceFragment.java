/*
 * Picker for a trip's starting point or destination. Typing restarts a one-second timer, after
 * which the text is sent as a place lookup. Each reply rebuilds a list whose first row is the
 * user's current location, followed by the results. Choosing a row writes the place's id into the
 * home activity's explore item as source or destination when the activity reports a route request,
 * or otherwise sets the place as the starting point, then pops the back stack. Choosing the
 * current-location row before a location is known starts the location service and finishes the
 * choice in its callback.
 */
package com.pelredor.tripigator.fragments;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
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
import com.pelredor.tripigator.controllers.LocationServiceObserver;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCPlace;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CCChoosePlaceFragment extends Fragment implements View.OnClickListener,
APIObserver, LocationServiceObserver, DialogInterface.OnDismissListener {

	EditText etSearch;
	ProgressBar pgrsBar;
	ListView lstViewPlaces;
	private CCPlace choosenDestination;
	/**
	 * Kept by updatePlaceList: index 0 holds currentLocation and search results start at index 1.
	 */
	private ArrayList<CCPlace> lstPlaces;
	private CCPlace currentLocation;
	private CCSearchPlaceAdapter placeAdapter;
	private CCApplication application = null;
	/**
	 * True from request send until onAPIResponse; while it is true, the keyboard Done action picks
	 * nothing.
	 */
	private boolean searchRequestStarted = false;
	private ImageView ivSearchClear = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		choosenDestination = ((CCHomeActivity)getActivity()).getStartingFrom();

		currentLocation = ((CCHomeActivity)getActivity()).getCurrentLocation();
		
		// A placeholder, so row 0 always exists; its id stays null until a location is resolved,
		// which destinationSelected treats as unavailable.
		if(currentLocation == null)
			currentLocation = new CCPlace();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_cc_choose_place, container, false);

		application = (CCApplication) getActivity().getApplication();
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		ImageView iv = (ImageView)v.findViewById(R.id.imgIcon);
		iv.setImageResource(R.drawable.nav_brand_logo);
		v.findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
		((TextView)v.findViewById(R.id.tv_top_bar_title)).setText(R.string.Starting_from);
		lstViewPlaces = (ListView)v.findViewById(R.id.lvPlaceSearch);	
		pgrsBar = (ProgressBar)v.findViewById(R.id.progressBarDestSearch);
		ivSearchClear = (ImageView)v.findViewById(R.id.ivSearchClear);
		ivSearchClear.setOnClickListener(this);
		etSearch = (EditText)v.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Every edit, including deleting to empty, restarts the timer, so the lookup fires
				// one second after the last change.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, interval);
				if(cs.length()>0)
					ivSearchClear.setVisibility(View.VISIBLE);
				else
					ivSearchClear.setVisibility(View.GONE);

			
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});


		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {         

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Done picks the first search result; returning false lets the default Done
				// handling, such as closing the keyboard, still run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addFirstItemFromSearch();
				}
				return false;
			}
		});


		v.findViewById(R.id.topBar).setBackgroundColor(getResources().getColor(R.color.dim_orange));

		lstPlaces = new ArrayList<CCPlace>();

		// This fragment is the adapter's click listener, so row clicks arrive in onClick's default
		// branch.
		placeAdapter = new CCSearchPlaceAdapter(lstPlaces, currentLocation, this);
		lstViewPlaces.setAdapter(placeAdapter);

		// Seeds the list with just the current-location row before any search.
		updatePlaceList(new ArrayList<CCPlace>());
	}

	protected void addFirstItemFromSearch() {
		if (searchRequestStarted == false) {
			// A size above 1 means at least one result beyond row 0; index 1 is that first result.
			if (lstPlaces.size() > 1) {
				destinationSelected(1);
			}
		}
	}

	private void destinationSelected(int pos){
		if(pos==0){
			if(((CCHomeActivity)getActivity()).isLocationFetched()) {
				// A fetched flag with a null id still counts as unavailable: a toast is shown and
				// the screen stays open.
				if(currentLocation.getId()==null) {
					CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_get_current_location);

				} else {	
					choosenDestination = currentLocation;
					// Route requests edit the shared explore item instead of the starting point;
					// isDestination picks which end gets the id.
					if (((CCHomeActivity) getActivity()).isRouteFromTORequest()) {
						if (((CCHomeActivity) getActivity()).isDestination()) {
							((CCHomeActivity) getActivity()).getExploreSearchItem()
							.setDestinationId(choosenDestination.getId());
						} else {
							((CCHomeActivity) getActivity()).getExploreSearchItem()
							.setSourceId(choosenDestination.getId());
						}						
					}else{
						((CCHomeActivity)getActivity()).setStartingFrom(choosenDestination);
					}
					
					// Just fire the back stack
                    getActivity().getSupportFragmentManager().popBackStack();
				}
			} else {
				// Not yet fetched: the selection resumes in onLocationServiceObserver once the
				// service reports back.
				fetchCurrentLocation();
			}

		} else {

			// pos is an index into lstPlaces, and row 0 is handled above, so this branch always
			// takes a search result.
			choosenDestination = lstPlaces.get(pos);
			if (((CCHomeActivity) getActivity()).isRouteFromTORequest()) {
				if (((CCHomeActivity) getActivity()).isDestination()) {
					((CCHomeActivity) getActivity()).getExploreSearchItem()
					.setDestinationId(choosenDestination.getId());
				} else {
					((CCHomeActivity) getActivity()).getExploreSearchItem()
					.setSourceId(choosenDestination.getId());
				}
			} else {
				((CCHomeActivity) getActivity()).setStartingFrom(choosenDestination);
			}
			// Just fire the back stack
            getActivity().getSupportFragmentManager().popBackStack();
			}
		}

	/**
	 * Delay between the last edit and the lookup, in milliseconds.
	 */
	private final int interval = 1000; // 1 Second
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable(){
		public void run() {
			searchPlace();
			// Hidden while the request runs; updatePlaceList shows it again when text remains.
			ivSearchClear.setVisibility(View.GONE);
		}
	};


	@Override
	public void onResume() {
		super.onResume();

		// One screen serves both ends of a route; the title switches when the destination is being
		// picked.
		if(((CCHomeActivity)getActivity()).isRouteFromTORequest()
				&& ((CCHomeActivity)getActivity()).isDestination()) {
			((TextView)getView().findViewById(R.id.tv_top_bar_title)).setText(R.string.Going_to);
		}

		handler.removeCallbacks(runnable); 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a pending search so it does not run while the fragment is paused.
		handler.removeCallbacks(runnable); 
		((CCHomeActivity)getActivity()).hideKeyBoard(etSearch);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ivSearchClear:
			// Emptying the text fires the watcher, which restarts the timer; searchPlace then sees
			// empty text and resets the list to row 0.
			if(etSearch.getText().toString().length()>0)
				etSearch.setText("");
			ivSearchClear.setVisibility(View.GONE);
			break;

		case R.id.imageButton_top_bar_close:

			// Just fire the back stack
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		default:
			// Any other click comes from a list row, whose tag must be an Integer index into
			// lstPlaces.
			int pos = (Integer)v.getTag();  
			destinationSelected(pos);
			hideKeyBoard();
			break;
		}
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);

		application.dismissProgressDialog();
		// Cleared on every reply, success or not, so the Done action works again.
		setSearchRequestStarted(false);
		if(success){
			boolean tokenStatus = true;
			if(tokenStatus){
				switch (apiIndex) {
				// 13 matches the index searchPlace sends with its request.
				case 13:
					try {
						// The reply must be a JSON array of CCPlace. If parsing fails, the list
						// is reset to the current-location row only.
						List<CCPlace> lstReceivedPlaces = Arrays.asList(new Gson().fromJson(response, CCPlace[].class));
						updatePlaceList(lstReceivedPlaces);
					} catch (Exception ex) {
						ex.printStackTrace();
						updatePlaceList(new ArrayList<CCPlace>());
					}
					break;
				}
			}
		} else {
			// A failed request leaves only the current-location row.
			updatePlaceList(new ArrayList<CCPlace>());
		}
	}

	private void searchPlace(){
		try {
			// Empty text sends nothing and resets the list to row 0, which removes results left
			// from earlier input.
			if(etSearch.getText()!=null && etSearch.getText().toString().length()>0){
				if (application.isOnline()) {
					VolleyHelper
					.getInstance(getActivity().getApplicationContext())
					.searchPlaceOrRegion(
							13,
							getRequestPayload(), this);
					pgrsBar.setVisibility(View.VISIBLE);
					// Set after the call is issued; onAPIResponse clears it.
					setSearchRequestStarted(true);
				} else {
					CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
					setSearchRequestStarted(false);
				}
			}else{
				updatePlaceList(new ArrayList<CCPlace>());
				setSearchRequestStarted(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("searchPlace failed in CCChoosePlaceFragment, getActivity is null probably");
		}
	}

	private List<BasicNameValuePair> getRequestPayload() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

		BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
				"lookup", etSearch.getText().toString());
		param.add(basicNameValuePair);

		// The fixed type limits the lookup to places.
		basicNameValuePair = new BasicNameValuePair("type",
				"place");
		param.add(basicNameValuePair);

		return param;
	}

	private void updatePlaceList(final List<CCPlace> lstReceivedPlaces) {
		if(getActivity()!=null)
		{
			// Posted to the UI thread because it touches views; skipped entirely when the fragment
			// has no activity.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				try {
					lstPlaces.clear();
					lstPlaces.add(currentLocation);
					lstPlaces.addAll(lstReceivedPlaces);

					// A size of 1 means only row 0 is present. A reply of [] for "abc" shows the
					// no-result toast, while empty text shows none.
					if(lstPlaces.size() <= 1 && etSearch.getText().toString().trim().length() != 0){
						CCUtility.DisplayToastMessage(getActivity().getApplicationContext(), getResources().getString(R.string.no_result_found));
					}
					
					placeAdapter.notifyDataSetChanged();
					pgrsBar.setVisibility(View.GONE);
					// The clear icon is shown only when text remains; it is not hidden here
					// otherwise.
					if(etSearch.getText().length()>0)
						ivSearchClear.setVisibility(View.VISIBLE);
					CCUtility.CCDisplayLog("adapter set--->");
				} catch (Exception e) {
				}
				}
			});
		}
	}

	private void setSearchRequestStarted(boolean start){
		searchRequestStarted = start;
	}

	private void fetchCurrentLocation() {
		checkCurrentDestination();
	}

	private void checkCurrentDestination() {

		// The location service starts only when the location is not yet fetched, the device is
		// online and GPS is available. Offline shows the connection error instead, and no GPS
		// starts nothing.
		if(!(((CCHomeActivity)getActivity()).isLocationFetched())){			
			if (application.isOnline()) {
				if(((CCHomeActivity)getActivity()).checkIfGPSAvailable()){
					((CCHomeActivity)getActivity()).startLocationService(this, true);
				}
			} else {
				application.displayInternetConnectionError(getActivity(), this);
			}
		}
	}

	@Override
	public void onLocationServiceObserver(boolean result,
			CCDestination currentDestination) {
		// A success stores the new destination and marks the activity's location as fetched, with
		// a timestamp.
		if(result){
			CCUtility.saveCurrentDestination(getActivity().getApplicationContext(), currentDestination);

			((CCHomeActivity)getActivity()).setLocationFetched(true);
			((CCHomeActivity)getActivity()).setCurrentDestination(currentDestination);
			
			((CCHomeActivity)getActivity()).setLastLocationFetchedTime(System.currentTimeMillis());
		}else{
			// Reassigns the parameter; the cached destination, if any, is used below as a
			// fallback.
			currentDestination = CCUtility.getCachedDestinationResponse(getActivity().getApplicationContext());
			CCUtility.DisplayToastMessage(getActivity().getApplicationContext(), getString(R.string.unable_to_get_current_location));
		}

		application.dismissProgressDialog();

		if (currentDestination != null) {
			// Converts the destination to a CCPlace so it can serve as row 0 and as the activity's
			// current location.
			currentLocation = new CCPlace();
			currentLocation.setId(currentDestination.getDestination_id());
			currentLocation.setName(currentDestination.getName());
			currentLocation.setLatitude(currentDestination.getLatitude());
			currentLocation.setLongitude(currentDestination.getLongitude());

			((CCHomeActivity)getActivity()).setCurrentLocation(currentLocation);
			((CCHomeActivity)getActivity()).setLocationFetched(true);

			// The fetched flag was just forced true so that destinationSelected(0) selects instead
			// of starting another fetch. It is then set back to result, so a cache fallback still
			// counts as not fetched.
			destinationSelected(0);
			((CCHomeActivity)getActivity()).setLocationFetched(result);

		}
	}

	@Override
	public void onDismiss(DialogInterface arg0) {

	}
}
