/*
 * Lists nearby places of one type around a destination and lets the user search them. On first
 * view creation it requests places within radius 500 of the destination's coordinates, under index
 * 21. Typing in the search box waits 1 second and then sends a text search under index 26, tagged
 * so it can be cancelled. Both responses refill the googleSearchs list in place, and the adapter
 * shares that list. Tapping a row opens the details fragment. The map icon opens a map of the
 * current list. Scrolling fades the search bar.
 */
package com.pelredor.tripigator.practicalities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCPracticalitiesListAdapter;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCGoogleSearch;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomEditText;
import com.pelredor.tripigator.view.CCListViewFadeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to fetch the List of practicalities.
 *
 */
public class CCPracticalitiesListFragment extends Fragment implements
		View.OnClickListener, DialogInterface.OnDismissListener, APIObserver, TextWatcher,
		AdapterView.OnItemClickListener, CCListViewFadeView.onListViewScrollDistanceListener {

	/**
	 * Tag attached to text search requests, so each keystroke or clearing can cancel a request
	 * still in flight.
	 */
	private static final String GOOGLE_SEARCH_TAG = "google_place_search_text";

	private String searchHintText = null;
	/**
	 * Used when the arguments give no type. It also decides the analytics screen name and the map
	 * title.
	 */
	private String practicalitieType = "atm";
	private CCDestination destination = null;

	private CCCustomEditText etSearch = null;
	private ProgressBar progressBar = null;

	private CCListViewFadeView listView = null;
	private CCPracticalitiesListAdapter listAdapter = null;
	private CCApplication application = null;

	/**
	 * The adapter holds this same instance. It is therefore cleared and refilled in place, then
	 * notifyDataSetChanged is called, and it is never reassigned.
	 */
	private ArrayList<CCGoogleSearch> googleSearchs = new ArrayList<CCGoogleSearch>();

	private TextView tvEmpty = null;

	private String title = null;

	/**
	 * Posts the delayed search runnable. It is set to null in onDestroy.
	 */
	private Handler handlerSearch = null;
	private View searchView = null;
	/**
	 * clear button which is placed at right corner of the edit text (search bar)
	 */
	private ImageView ivSearchClear = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CCApplication) getActivity().getApplication();
		// Created in onCreate, so the adapter and its list outlive view recreation. Returning from
		// the back stack keeps the loaded results.
		listAdapter = new CCPracticalitiesListAdapter(googleSearchs, this);
		handlerSearch = new Handler();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_practicalities_list, null);

		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CCDestination.class.getSimpleName())) {
				destination = bundle.getParcelable(CCDestination.class
						.getSimpleName());
			}
			if (bundle.containsKey("SEARCH_HINT_TEXT")) {
				searchHintText = bundle.getString("SEARCH_HINT_TEXT");
			}
			if (bundle.containsKey("PRACTICALITIE_TYPE")) {
				practicalitieType = bundle.getString("PRACTICALITIE_TYPE");
			}
			if (bundle.containsKey("TITLE")) {
				title = bundle.getString("TITLE");
			}
		}
		initUI(view);
		// Fetches only while the list is empty. After a trip to the details screen, the kept
		// results are reused without a new request.
		if (googleSearchs.size() == 0) {
			fetchPracticalities();
		}
		if (practicalitieType.equalsIgnoreCase("atm")) {
			CCUtility.sendGAScreen(getActivity(),
					"Practicality_Atm_List");
		} else {
			CCUtility.sendGAScreen(getActivity(),
					"Practicality_Health_List");
		}
		return view;
	}

	private void initUI(View view) {
		CCUtility.setUpTopBarUI(view, title, null, R.drawable.nav_brand_logo,
				R.drawable.nav_map, 0, this);

		progressBar = (ProgressBar) view
				.findViewById(R.id.progress_practicalities_search);
		progressBar.setVisibility(View.INVISIBLE);

		etSearch = (CCCustomEditText) view.findViewById(R.id.etSearch);
		etSearch.setHint(searchHintText);

		etSearch.addTextChangedListener(this);

		listView = (CCListViewFadeView) view.findViewById(R.id.listView_practicalities_list);

		View headerView = LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.search_layout, null);
		// Invisible rather than gone, so this copy of the search layout still takes up space at
		// the top of the list.
		headerView.setVisibility(View.INVISIBLE);

		// Not selectable, but it still counts as position 0. onItemClick subtracts the header
		// count.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setDistanceListener(this);

		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		tvEmpty.setVisibility(View.GONE);

		searchView = view
				.findViewById(R.id.search_view_practicalities_list_fragment);
		// The clear button lives inside the separate searchView, the same view that
		// onListViewScrollDistance fades.
		ivSearchClear = (ImageView) searchView
				.findViewById(R.id.ivSearchClear);
		ivSearchClear.setOnClickListener(this);
	}

	private void fetchPracticalities() {
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true,
					21);
			// Builds a query of the form location=<lat>,<lng>&radius=500&types=<type>&key=<API key
			// string>.
			StringBuilder searchUrl = new StringBuilder();
			searchUrl.append("location=");
			searchUrl.append(String.valueOf(destination.getLatitude()));
			searchUrl.append(",");
			searchUrl.append(String.valueOf(destination.getLongitude()));
			searchUrl.append("&radius=");
			searchUrl.append("500");
			searchUrl.append("&types=" + practicalitieType);
			searchUrl.append("&key=");
			searchUrl.append(getString(R.string.google_place_search_api));

			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.getPracticalites(
							21,
							searchUrl.toString(), this);

		} else {
			application.displayInternetConnectionError(getActivity(), this);
		}
	}

	private void performSearch(String text) {

		// Sends the same location, radius, type and key as the nearby fetch, plus the typed query.
		// It shows the inline progress bar instead of the dialog, and uses GOOGLE_SEARCH_TAG so
		// onTextChanged can cancel the request.
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		if (application.isOnline()) {
			progressBar.setVisibility(View.VISIBLE);
			nvpList.add(new BasicNameValuePair("location", destination.getLatitude()
					+ "," + destination.getLongitude()));
			nvpList.add(new BasicNameValuePair("query", text));
			nvpList.add(new BasicNameValuePair("radius", "500"));
			nvpList.add(new BasicNameValuePair("types", practicalitieType));
			nvpList.add(new BasicNameValuePair("key",
					getString(R.string.google_place_search_api)));
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.searchPracticalites(
							26,
							nvpList, GOOGLE_SEARCH_TAG, this);
		} else {
			application.displayInternetConnectionError(getActivity(), this);
		}
	}

	private void setPracticalitiesDataToAdapter() {
		// An empty result hides the list and shows the no-results text. Otherwise the list is
		// shown again and redrawn.
		if (googleSearchs.size() == 0) {
			showEmptyView(getActivity().getString(
					R.string.sorry_no_results_found));
		} else {
			hideEmptyView();
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		((CCHomeActivity) getActivity()).hideKeyBoard(etSearch);
	}

	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("-----------------------------------------------------------------------------------------------------");
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);

		// Both indicators are hidden on every response, whichever request it answers.
		application.dismissProgressDialog();
		progressBar.setVisibility(View.INVISIBLE);
		// Skips parsing once the fragment is detached, when getActivity would return null.
		if (success && isAdded()) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
					switch (apiIndex) {
					case 21:
						// Index 21: an "ok" status with a results array replaces the list.
						// "ZERO_RESULTS" with an empty array only shows a toast and keeps the list
						// as it was. Anything else shows the connectivity error.
						if (jsonObject.has("status") && jsonObject.optString("status")
										.equalsIgnoreCase("ok")
								&& jsonObject.optJSONArray("results") != null) {
							JSONArray jsonArray = jsonObject.getJSONArray("results");
							String googlePAIKey = getString(R.string.google_place_search_api);

							googleSearchs.clear();

							for (int i = 0; i < jsonArray.length(); i++) {
								CCGoogleSearch googleSearch = new CCGoogleSearch(jsonArray
										.getJSONObject(i), googlePAIKey);
								googleSearchs.add(googleSearch);
							}
							setPracticalitiesDataToAdapter();
						} else if (jsonObject.has("status") && jsonObject
								.optString("status")
								.equalsIgnoreCase("ZERO_RESULTS")
								&& jsonObject.optJSONArray("results") != null
								&& jsonObject.optJSONArray("results").length() == 0) {
							CCUtility.DisplayToastMessage(getActivity(),
									R.string.sorry_no_results_found);
						} else {
							CCUtility.DisplayToastMessage(getActivity(),
									R.string.connectivity_error_try_later);
						}
						break;
					// Index 26: "ZERO_RESULTS" shows a toast and keeps the old list. "ok" with
					// results replaces the list. Any other status shows nothing.
					case 26:
						JSONObject jsonObject1 = new JSONObject(response);

						if (jsonObject1.has("status") && jsonObject1.optString("status")
								.equalsIgnoreCase("ZERO_RESULTS")) {
							CCUtility.DisplayToastMessage(getActivity(),
									R.string.place_result_empty);

						} else if (jsonObject1.has("status") && jsonObject1.optString("status")
								.equalsIgnoreCase("ok")
								&& jsonObject1.optJSONArray("results") != null) {
							JSONArray jsonArray = jsonObject1.getJSONArray("results");
							String googlePAIKey = getString(R.string.google_place_search_api);

							googleSearchs.clear();

							for (int i = 0; i < jsonArray.length(); i++) {
								CCGoogleSearch googleSearch = new CCGoogleSearch(jsonArray
										.getJSONObject(i), googlePAIKey);

								googleSearchs.add(googleSearch);
							}
							setPracticalitiesDataToAdapter();
						}
						
						// The runnable hid the clear button when the search started, so it is
						// shown again if text remains.
						if (etSearch.getText().length() > 0) {
							ivSearchClear.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				CCUtility.DisplayToastMessage(getActivity(),
						R.string.connectivity_error_try_later);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_topbar_right_icon:
			// "atm" maps to the money title. Every other type gets the health and medical title.
			String title = getString(R.string.health_and_medical);
			if (practicalitieType.equalsIgnoreCase("atm")) {
				title = getString(R.string.money);
			}
			CCUtility.sendGA(getActivity(),
					"Practicalities", "Map", "map_selected", null,
					null);
			((CCHomeActivity) getActivity()).addPracticalityMapFragment(googleSearchs, title);
			break;
		case R.id.ivSearchClear:
			if (etSearch.getText().toString().length() > 0) {
				// Setting empty text fires onTextChanged, which cancels any pending or running
				// search.
				etSearch.setText("");
			}
			ivSearchClear.setVisibility(View.GONE);
			break;
		case R.id.rl_topbar_back_button_container:
			InputMethodManager imm = (InputMethodManager) 
			getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		// show the place's location on the map when its address icon is clicked
		case R.id.ib_practicalities_list_address:
			// Acts only when the clicked view's tag is a CCGoogleSearch. Otherwise the click is
			// ignored.
			if (v.getTag() instanceof CCGoogleSearch) {
				CCGoogleSearch googleSearch = (CCGoogleSearch) v.getTag();
				((CCHomeActivity) getActivity()).showLocationOnMap(googleSearch.getLatitude(), googleSearch.getLongitude());
			}
			break;
		}
	}

	private void showEmptyView(String text) {
		listView.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(text);
	}

	private void hideEmptyView() {
		listView.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
		tvEmpty.setText(null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			ivSearchClear.setVisibility(View.VISIBLE);
		} else {
			ivSearchClear.setVisibility(View.GONE);
		}
		// Empty text cancels both the scheduled search and any request in flight, and the list
		// keeps its last results. Any other text cancels both and reschedules for 1000 ms. For
		// example, three keystrokes 300 ms apart send a single search 1 second after the last one.
		if (TextUtils.isEmpty(s) && s.toString().trim().length() <= 0) {
			progressBar.setVisibility(View.INVISIBLE);
			handlerSearch.removeCallbacks(runnable);
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.cancelVolleyTask(GOOGLE_SEARCH_TAG);
		} else {
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.cancelVolleyTask(GOOGLE_SEARCH_TAG);
			handlerSearch.removeCallbacks(runnable);
			handlerSearch.postDelayed(runnable, 1000);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Reads the box text at run time, not at keystroke time, so only the latest text is searched.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ivSearchClear.setVisibility(View.GONE);
			performSearch(etSearch.getText().toString());
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handlerSearch != null) {
			// Removes the pending search, so no request is sent after the fragment is destroyed.
			handlerSearch.removeCallbacks(runnable);
		}
		handlerSearch = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// positions include the search header view
		CCGoogleSearch search = googleSearchs.get(position - listView.getHeaderViewsCount());
		((CCHomeActivity) getActivity()).addPracticalitiesDetailsFragment(search, title);
	}

	@Override
	public void onListViewScrollDistance(int distance) {
		// The bar fades out over twice its own height. With a height of 50, headerHeight is 100,
		// so a distance of 25 gives alpha 0.75 and a distance of 100 gives 0. Negative distances
		// are clamped to 0, which gives alpha 1.
		int headerHeight = searchView.getHeight() * 2;
		float alpha = (float) Math.max(distance, 0) / headerHeight;
		alpha = 1 - alpha;
		searchView.setAlpha(alpha);
	}
}
