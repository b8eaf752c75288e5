/*
 * Search screen for places to explore. Each keystroke restarts a 300 ms delay, after which the
 * current text is sent as a lookup request, with the current destination's coordinates and id when
 * known. Results fill a list shared with the adapter, below a fixed header row that stands for
 * places near the user. Picking a result hands it to the home activity. Picking the header uses
 * the activity's fetched location, or starts the location service first and finishes the selection
 * in the location callback. Most calls assume the host activity is CCHomeActivity.
 */
package com.pelredor.tripigator.exploreFragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCExploreSearchListAdapter;
import com.pelredor.tripigator.controllers.LocationServiceObserver;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCExploreSearch;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomEditText;
import com.pelredor.tripigator.view.CCCustomTextView;
import com.pelredor.tripigator.view.CCProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class CCExploreSearchFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnDismissListener, APIObserver, AdapterView.OnItemClickListener, TextWatcher,LocationServiceObserver {

	/**
	 * Tag shared by the request and its cancel call, so a new search cancels any earlier one still
	 * pending under the same tag.
	 */
	private static final String SEARCH_CANCEL_TAG = "cancel_search_api_request";
	private CCCustomEditText etSearch = null;
	private ListView listView = null;
	private CCProgressBar progressBar = null;
	private CCApplication application = null;
	private CCDestination currentDestination = null;
	/**
	 * Same list object is handed to the adapter in onCreate and is changed in place before
	 * notifyDataSetChanged, so it must not be reassigned.
	 */
	private ArrayList<CCExploreSearch> searchs = new ArrayList<CCExploreSearch>();
	private CCExploreSearchListAdapter listAdapter = null;
	private Handler handlerSearch = null;
	/**
	 * Reads the field's text when it runs, not when it was posted, so the search uses the latest
	 * input after the delay.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			performSearch(etSearch.getText().toString());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CCApplication) getActivity().getApplication();
		listAdapter = new CCExploreSearchListAdapter(searchs);
		handlerSearch = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_cc_explore_search, null);

		// Only a CCHomeActivity supplies a destination; otherwise it stays null and searches go
		// out without location parameters.
		if (getActivity() instanceof CCHomeActivity) {
			currentDestination = ((CCHomeActivity) getActivity()).getCurrentDestination();
		}

		initUI(view);
		addListHeaderView();
		
		// google analytics screen
		CCUtility.sendGAScreen(getActivity(), "Discover_Places_Search");
		
		return view;
	}
	
	private void addListHeaderView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_item_explore_search, null);

		CCCustomTextView nearbyTV = (CCCustomTextView) headerView
				.findViewById(R.id.tv_explore_search_list_item_title);
		nearbyTV.setText(getString(R.string.show_places_near_by));

		headerView.findViewById(R.id.tv_explore_search_list_item_address).setVisibility(View.GONE);

		// Added before setAdapter, which older ListView versions require; selectable is true so
		// taps on it reach onItemClick as position 0.
		listView.addHeaderView(headerView, null, true);
		listView.setAdapter(listAdapter);
	}
	
	private void initUI(View view) {
		view.findViewById(R.id.tv_explore_search_cancel)
				.setOnClickListener(this);
		etSearch = (CCCustomEditText) view.findViewById(R.id.et_explore_search);
		etSearch.addTextChangedListener(this);
		etSearch.requestFocus();
		progressBar = (CCProgressBar) view
				.findViewById(R.id.progressBar_explore_search);
		progressBar.setVisibility(View.INVISIBLE);
		ivSearchClear = (ImageView)view.findViewById(R.id.ivSearchClear);
		ivSearchClear.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lv_explore_search);
		listView.setOnItemClickListener(this);
		// Reset on every new view so the keyboard is raised once per created view, in the next
		// onResume.
		mFirstTime = true;
	}
	
	private boolean mFirstTime = true;

	@Override
	public void onResume() {
		super.onResume();  
		if (mFirstTime) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT lets the system decline to show the keyboard; the flag is cleared
			// either way, so later resumes do not retry.
			imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			mFirstTime = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(getActivity()!=null)
		((CCHomeActivity)getActivity()).hideKeyBoard(etSearch);
	}
	
	private void performSearch(String text) {
		// When offline, the connection error is shown with this fragment as dismiss listener,
		// whose onDismiss does nothing.
		if (application.isOnline()) {
			// The spinner replaces the clear icon while the request is pending; onAPIResponse
			// swaps them back whatever the outcome.
			progressBar.setVisibility(View.VISIBLE);
			ivSearchClear.setVisibility(View.INVISIBLE);
			List<BasicNameValuePair> nvl = new ArrayList<BasicNameValuePair>();
			if (currentDestination != null) {
				BasicNameValuePair basicNameValuePair = new BasicNameValuePair("latitude",
						String.valueOf(currentDestination.getLatitude()));
				nvl.add(basicNameValuePair);
				basicNameValuePair = new BasicNameValuePair("longitude",
						String.valueOf(currentDestination.getLongitude()));
				nvl.add(basicNameValuePair);
				basicNameValuePair = new BasicNameValuePair("destination",
						currentDestination.getDestination_id());
				nvl.add(basicNameValuePair);
			}
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
					"lookup", text);
			nvl.add(basicNameValuePair);
			// Drops any earlier request before sending; 22 is the index that onAPIResponse matches
			// to parse this reply.
			VolleyHelper
					.getInstance(getActivity().getApplicationContext())
					.cancelVolleyTask(SEARCH_CANCEL_TAG);
			VolleyHelper
					.getInstance(getActivity().getApplicationContext())
					.getExploreSearch(22,
							nvl, this, SEARCH_CANCEL_TAG);
		} else {
			application.displayInternetConnectionError(getActivity(), this);
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_explore_search_cancel:
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            // Just fire the back stack
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.ivSearchClear:
			if(etSearch != null)
			{
				// Clearing leaves blank text, which onTextChanged does not post, so no empty
				// search is sent.
				etSearch.getText().clear();
			}
			break;

		default:
			break;
		}
	}

	ImageView ivSearchClear;

	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		progressBar.setVisibility(View.INVISIBLE);
		ivSearchClear.setVisibility(View.VISIBLE);
		// isAdded guards the getActivity calls below once the fragment is detached; the spinner is
		// reset before this check in every case.
		if (success && isAdded()) {
			switch (apiIndex) {

			case 22:
				try {
					JSONArray jsonArray = new JSONArray(response);
					// An empty array keeps the old results and only shows a toast. With five rows
					// shown and a reply of [], the five rows stay. A non-empty array replaces
					// them.
					if (jsonArray.length() > 0) {
						searchs.clear();
					}else{
						CCUtility.DisplayToastMessage(getActivity(), R.string.no_result_found);
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						String data = jsonArray.getJSONObject(i).toString();
						// Each element is turned back into a string and mapped by Gson onto
						// CCExploreSearch; any parse error goes to the catch, which only shows a
						// connectivity toast.
						CCExploreSearch exploreSearch = new Gson().fromJson(
								data, CCExploreSearch.class);

						searchs.add(exploreSearch);
					}

					listAdapter.notifyDataSetChanged();

				} catch (Exception ex) {
					try {
						ex.printStackTrace();
						CCUtility.DisplayToastMessage(getActivity(), R.string.connectivity_error_try_later);
					} catch (Exception e) {
						e.printStackTrace();
						CCUtility.DisplayToastMessage(getActivity(), R.string.connectivity_error_try_later);
					}
				}

				break;
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// -1 is for the header view at top

		if (position == 0) {
			CCUtility.sendGA(getActivity(), "Discover_Places", "Discover_Places", 
					"show_destinations_near_me_selected", null, null);
			// A known location selects the near-me option at once, with a null item; otherwise the
			// selection is completed in onLocationServiceObserver.
			if(((CCHomeActivity)getActivity()).isLocationFetched())
				((CCHomeActivity) getActivity()).onExploreSearchItemSelected(null);
			else
				fetchCurrentLocation();
		}
		else
		{	
			// Shifts past the header row: position 3 reads searchs.get(2).
			CCExploreSearch currentExploreSearchItem = searchs.get(position - 1);
			((CCHomeActivity)getActivity()).setExploreSearchItem(currentExploreSearchItem);
			((CCHomeActivity) getActivity()).onExploreSearchItemSelected(currentExploreSearchItem);
		}
	}

	private void fetchCurrentLocation() {
		checkCurrentDestination();
	}

	private void checkCurrentDestination() {

		// Refreshes from the activity, since the location may have changed since onCreateView.
		currentDestination = ((CCHomeActivity)getActivity()).getCurrentDestination();

		if(!(((CCHomeActivity)getActivity()).isLocationFetched())){			
			if (application.isOnline()) {
				// With GPS unavailable nothing starts here and no selection is made.
				if(((CCHomeActivity)getActivity()).checkIfGPSAvailable()){
					((CCHomeActivity)getActivity()).startLocationService(this, true);
				}
			} else {
				application.displayInternetConnectionError(getActivity(), this);
			}
		}else {

			((CCHomeActivity)getActivity()).onExploreSearchItemSelected(null);

		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only non-blank text restarts the timer, and blank text posts nothing. Typing "ab"
		// quickly posts one search, 300 ms after the "b".
		if (s.toString().trim().length() > 0) {
			handlerSearch.removeCallbacks(runnable);
			handlerSearch.postDelayed(runnable, 300);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending search so performSearch cannot run after the fragment is destroyed.
		if (handlerSearch != null) {
			handlerSearch.removeCallbacks(runnable);
		}
		handlerSearch = null;
		((CCHomeActivity) getActivity()).hideKeyBoard(etSearch);
	}

	@Override
	public void onLocationServiceObserver(boolean result,
			CCDestination currentDestination) {
		// A success saves the new destination and stamps the fetch time on the activity.
		if(result){
			CCUtility.saveCurrentDestination(getActivity().getApplicationContext(), currentDestination);
			
			((CCHomeActivity)getActivity()).setLocationFetched(true);
			((CCHomeActivity)getActivity()).setLastLocationFetchedTime(System.currentTimeMillis());
		}else{
			// The parameter is reassigned, not the field, so the cached value, if any, is what the
			// check below uses.
			currentDestination = CCUtility.getCachedDestinationResponse(getActivity().getApplicationContext());
			CCUtility.DisplayToastMessage(getActivity().getApplicationContext(), getString(R.string.unable_to_get_current_location));
		}
		
		application.dismissProgressDialog();
		
		// A null destination, from a failure with no cache, leaves the screen open with only the
		// toast.
		if (currentDestination != null) {
			((CCHomeActivity)getActivity()).setCurrentDestination(currentDestination);
			
			((CCHomeActivity) getActivity()).onExploreSearchItemSelected(null);
		}
	}

}
