/*
 * Lets the user build a list of destination regions by searching and tapping results. onCreate
 * copies the activity's going-to list into a working selection and marks each place as added. Each
 * keystroke restarts a one-second timer, and when it fires, searchPlace sends a region lookup (api
 * index 13) whose JSON reply onAPIResponse parses into the received list. updatePlaceList then
 * rebuilds lstPlaces, the adapter's backing list, as the received results followed by the selected
 * regions. Row taps add or remove a region, and Done writes the selection back into the activity's
 * list and pops the back stack.
 */
package com.pelredor.tripigator.fragments;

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
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CCChooseRegionFragment extends Fragment implements View.OnClickListener, APIObserver{
	private CCApplication application = null;
	
	ListView lstViewPlaces;
	/**
	 * lstPlaces backs the adapter and is rebuilt on every refresh, lstGoingTo is the activity's
	 * own list and is only written on Done, lstRegionsSelected is the working selection, and
	 * lstRecievedPlaces holds the latest search results.
	 */
	private ArrayList<CCPlace> lstPlaces, lstGoingTo, lstRegionsSelected, lstRecievedPlaces;
	ProgressBar pgrsBar;
	EditText etSearch;
	
	private CCSearchPlaceAdapter placeAdapter;
	/**
	 * Set by every text change and cleared when a refresh finishes or a search is abandoned, so
	 * keyboard Done cannot add a result from an earlier query while a new one is pending.
	 */
	private boolean searchRequestStarted = false;
	
	private ImageView ivSearchClear		     = null;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lstGoingTo = ((CCHomeActivity)getActivity()).getLstGointTo();
		for (CCPlace place : lstGoingTo) {
			place.setAdded(true);
		}
		// A separate list, so adding or removing regions leaves the activity's list unchanged
		// until Done is pressed.
		lstRegionsSelected = new ArrayList<CCPlace>(lstGoingTo);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_choose_region, container, false);
		application = (CCApplication)getActivity().getApplication();
		initUI(view);
		return view;
	}
	
	private void initUI(View view){
		((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(R.drawable.nav_brand_logo);
		view.findViewById(R.id.tv_top_bar_done).setOnClickListener(this);
		((TextView) view.findViewById(R.id.tv_top_bar_title)).setText(R.string.going_to);

		//for normal place search 
		lstViewPlaces = (ListView) view.findViewById(R.id.lvPlaceSearch);
		pgrsBar = (ProgressBar) view.findViewById(R.id.progressBarDestSearch);
		etSearch = (EditText) view.findViewById(R.id.etSearch); 
		ivSearchClear		= (ImageView) view.findViewById(R.id.ivSearchClear);
		ivSearchClear.setOnClickListener(this);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0){
					ivSearchClear.setVisibility(View.VISIBLE);
				}
				// Reposting on each change debounces the search: typing "par" quickly sends one
				// request, 1000 ms after the last letter.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, interval);
				searchRequestStarted = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					addFirstItemFromSearch();
				}
				// Returning false lets the keyboard's default Done handling still run.
				return false;
			}
		});

		view.findViewById(R.id.topBar).setBackgroundColor(getResources().getColor(R.color.dim_orange));
		lstPlaces = new ArrayList<CCPlace>();
		lstRecievedPlaces = new ArrayList<CCPlace>();
		// The adapter is given lstPlaces itself, so updatePlaceList can clear and refill it and
		// then just call notifyDataSetChanged.
		placeAdapter = new CCSearchPlaceAdapter(lstPlaces, new CCPlace(), this);
		lstViewPlaces.setAdapter(placeAdapter);
		// Shows the already selected regions before any search is made.
		updatePlaceList();
	}
	
	/**
	 * Adds an item from the search results as a region when user hits Done on keyboard
	 */
	protected void addFirstItemFromSearch() {
		if(!searchRequestStarted) {
			// lstPlaces holds received results first and selected regions last, so when there are
			// more places than selections, index 0 is the first received result,
			// not a selected one.
			if(lstRegionsSelected.size() < lstPlaces.size()) {
				addRegion(0);
			}
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops a pending debounced search so it does not fire while the fragment is paused.
		handler.removeCallbacks(runnable);
		((CCHomeActivity)getActivity()).hideKeyBoard(etSearch);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_top_bar_done:
				// Replaces the contents in place, because the activity keeps and reads this same
				// list object.
				lstGoingTo.clear();
				lstGoingTo.addAll(lstRegionsSelected);
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.ivSearchClear:
				if(etSearch.getText().toString().length()>0){
					etSearch.setText("");
				}
				ivSearchClear.setVisibility(View.GONE);
				break;
			case R.id.tvRemove:
				// The remove view's tag holds the row's position in lstPlaces; the place goes back
				// to the front of the results so it is listed first among the unselected ones.
				CCPlace planRemoved = lstPlaces.get((Integer) v.getTag());
				lstRegionsSelected.remove(planRemoved);
				planRemoved.setAdded(false);
				lstRecievedPlaces.add(0, planRemoved);
				updatePlaceList();
				break;
			default:
				// Any other clicked view is a row whose tag holds its Integer position in
				// lstPlaces.
				int pos = (Integer)v.getTag();
				addRegion(pos);
				break;
				
		}
	}

	/**
	 * Duplicates are detected by id, not by object identity, so a result equal in id to a selected
	 * region is ignored. The search text is cleared either way, which through the watcher
	 * schedules a search on empty text that empties the results. Exceptions, such as an
	 * out-of-range position, are swallowed.
	 */
	private void addRegion(int pos) {
		try{
			CCPlace place = lstPlaces.get(pos);
			boolean exists = false;
			for (CCPlace plc : lstRegionsSelected) {
				if(plc.getId().equals(place.getId())){
					exists = true;
				}
			}
			if(!exists) {
				place.setAdded(true);
				lstRegionsSelected.add(place);
				lstRecievedPlaces.remove(place);
				updatePlaceList();
			}
			etSearch.getText().clear();
		}catch(Exception e){}
	}

	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: "+success);
		CCUtility.CCDisplayLog("response: "+response);
		CCUtility.CCDisplayLog("responseCode: "+responseCode);
		application.dismissProgressDialog();
		if(success){
			boolean validToken = true;

			// validToken is always true here, so any successful reply reaches the switch.
			if(validToken)
			{
				switch (apiIndex) {
				case 13:
					
					try{
						// Replaces the results list with a new one parsed from a JSON array of
						// places; if parsing throws, the previous results stay.
						lstRecievedPlaces = new ArrayList<CCPlace>(Arrays.asList(new Gson().fromJson(response,CCPlace[].class)));
						updatePlaceList();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					break;
				}
			}
		}
		else {
			// On failure the list is redrawn from the current lists, which also hides the progress
			// bar and resets searchRequestStarted.
			updatePlaceList();
		}

	}
	
	/**
	 * Created when the fragment is constructed, so the runnable runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	private final int interval = 1000; // 1 Second
	private Runnable runnable = new Runnable() {
		public void run() {
			searchPlace();
			// The clear icon is hidden while a search is pending; updatePlaceList shows it again
			// if text remains.
			ivSearchClear.setVisibility(View.GONE);
		}
	};

	private void searchPlace() {
		try{
			if(etSearch.getText() !=null &&  etSearch.getText().toString().length()>0){
				if(application.isOnline()){
					VolleyHelper.getInstance(getActivity().getApplicationContext()).searchPlaceOrRegion(13,getRequestPayload(), this);
					pgrsBar.setVisibility(View.VISIBLE);
				}
				else{
					CCUtility.DisplayToastMessage(getActivity(),R.string.internet_disabled_error_message);
					// No request is sent when offline, so nothing else would reset the flag.
					searchRequestStarted = false;
				}
			}
			else
			{
				// Empty text skips the network call and simply clears the results.
				lstRecievedPlaces.clear();
				updatePlaceList();
				searchRequestStarted = false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			CCUtility.CCDisplayLogError("searchPlace failed in CCChooseRegionFragment, getActivity is null probably");
		}
	}

	private List<BasicNameValuePair> getRequestPayload(){
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("lookup", etSearch.getText().toString()));
		param.add(new BasicNameValuePair("type", "region"));
		return param;
	}

	/**
	 * The refresh is posted to the UI thread because onAPIResponse may arrive on another thread.
	 */
	private void updatePlaceList(){
		if(getActivity() == null) {
			CCUtility.CCDisplayLogError("updatePlaceList failed in CCChooseRegionFragment, getActivity is null");
		} else {
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try{
						lstPlaces.clear();

						for (CCPlace plc : lstRegionsSelected) {
							// Each selected region removes at most one received place with the
							// same id. The break also stops iterating right after the removal,
							// which avoids a ConcurrentModificationException.
							for (CCPlace plcRec : lstRecievedPlaces) {
								if(plc.getId().equals(plcRec.getId())){
									lstRecievedPlaces.remove(plcRec);
									break;
								}
							}
						}
						// Results come first and selections last, the order that
						// addFirstItemFromSearch relies on. For example, received [A,B,C] and
						// selected [B,D] give [A,C,B,D].
						lstPlaces.addAll(lstRecievedPlaces);
						lstPlaces.addAll(lstRegionsSelected);
						// Reports no results only when the query is not blank and both lists are
						// empty.
						if(lstPlaces.size()<=0 && etSearch.getText().toString().trim().length()!=0)
							CCUtility.DisplayToastMessage(getActivity().getApplicationContext(),getResources().getString(R.string.no_result_found));
						placeAdapter.notifyDataSetChanged();
						pgrsBar.setVisibility(View.GONE);
						if(etSearch.getText().toString().length()>0){
							ivSearchClear.setVisibility(View.VISIBLE);
						}
						CCUtility.CCDisplayLog("adapter set--->");
						searchRequestStarted = false;
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
		}
	}
	
}
