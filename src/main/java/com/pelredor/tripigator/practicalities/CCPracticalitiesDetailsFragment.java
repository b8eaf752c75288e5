/*
 * Shows the details of one place chosen from a practicalities list. onCreate reads a title and a
 * CCGoogleSearch from the arguments, then asks VolleyHelper for that place's details by its place
 * id under request index 27, with a progress dialog shown. onCreateView draws whatever
 * CCGoogleSearch is held at that moment. onAPIResponse swaps in one built from the response's
 * "result" object and calls updateUI again to redraw. The top bar back button pops the back stack.
 */
package com.pelredor.tripigator.practicalities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCGoogleSearch;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;
import com.pelredor.tripigator.view.CCRectangleImageView;

import org.json.JSONObject;

/**
 * This class is used to fetch the details of selected practicalities 
 *
 */
public class CCPracticalitiesDetailsFragment extends Fragment implements View.OnClickListener, APIObserver,
		DialogInterface.OnDismissListener {

	/**
	 * Static, so every instance and every type label shares this one params object. Its
	 * rightMargin is set to 10 again on each loop pass in updateUI.
	 */
	private static LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private String title = null;
	/**
	 * Starts as the argument value and is replaced by the parsed details response.
	 * fetchPracticalitiesDetails reads its place id, so the arguments must carry it whenever the
	 * device is online.
	 */
	private CCGoogleSearch googleSearch = null;

	private CCRectangleImageView imageView = null;
	private LinearLayout llTypeContainer = null;
	private CCCustomTextView tvName = null;
	private CCCustomTextView tvAddress = null;

	private CCApplication application = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed before fetchPracticalitiesDetails, which checks connectivity and shows the dialog
		// through the application.
		application = (CCApplication) getActivity().getApplication();
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("TITLE")) {
				title = bundle.getString("TITLE");
			}
			if (bundle.containsKey(CCGoogleSearch.class.getSimpleName())) {
				googleSearch = bundle.getParcelable(CCGoogleSearch.class
						.getSimpleName());
			}
		}
		// Sends the request once per fragment creation. This happens before any views exist, so
		// onCreateView first shows the data passed in the arguments.
		fetchPracticalitiesDetails();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_practicalities_details, null);
		initUI(view);
		// Draws the argument data until the details response arrives and redraws the views.
		updateUI();
		return view;
	}

	private void initUI(View view) {
		CCUtility.setUpTopBarUI(view, title, null, R.drawable.nav_brand_logo, R.drawable.nav_map, 0, this);
		view.findViewById(R.id.top_bar).setBackgroundResource(
				getResources().getColor(android.R.color.transparent));
		imageView = (CCRectangleImageView) view.findViewById(R.id.iv_practicalitity_details);
		tvName = (CCCustomTextView) view.findViewById(R.id.tv_practicalities_name);
		tvAddress = (CCCustomTextView) view.findViewById(R.id.tv_practicalities_address);
		llTypeContainer = (LinearLayout) view
				.findViewById(R.id.ll_practicalities_types_container);
	}

	private void fetchPracticalitiesDetails() {
		if (application.isOnline()) {
			// 27 is used both as the dialog id and as the request index that onAPIResponse
			// switches on.
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true,
					27);

			// Builds a query of the form placeid=<place id>&key=<API key string>.
			StringBuilder searchUrl = new StringBuilder();
			searchUrl.append("placeid=");
			searchUrl.append(googleSearch.getPlaceId());
			searchUrl.append("&key=");
			searchUrl.append(getString(R.string.google_place_search_api));

			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.getPracticalitesDetails(
							27,
							searchUrl.toString(), this);

		} else {
			// Offline: no request is sent, and the error dialog gets this fragment as its dismiss
			// listener, whose onDismiss does nothing.
			application.displayInternetConnectionError(getActivity(), this);
		}
	}

	private void updateUI() {
		if (googleSearch != null) {
			imageView.setBackgroundResource(R.drawable.default_bg_1);
			imageView.setImageUrl(googleSearch.getImageUrl(),
					VolleyHelper.getInstance(
							getActivity().getApplicationContext())
							.getImageLoader());
			tvName.setText(googleSearch.getName());
			tvAddress.setText(googleSearch.getAddress());
			// Clears the labels from any earlier call, so the redraw after the response does not
			// duplicate the type labels.
			llTypeContainer.removeAllViewsInLayout();
			if (googleSearch.getTypes() != null) {
				for (String type : googleSearch.getTypes()) {
					// Inflated with a null parent, so the layout params are set explicitly before
					// adding the label.
					CCCustomTextView textView = (CCCustomTextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_types_textview, null);
					textView.setText(type);
					layoutParams.rightMargin = 10;
					textView.setLayoutParams(layoutParams);
					llTypeContainer.addView(textView);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}

	}

	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("-----------------------------------------------------------------------------------------------------");
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);

		// The dialog is dismissed on every response, before any parsing, so a failed response
		// never leaves it showing.
		application.dismissProgressDialog();

		try {
			if (success) {
				JSONObject jsonObject = new JSONObject(response);
				// Requires the host activity to be a CCHomeActivity. Nothing in the switch runs
				// unless the token check passes.
				if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
					switch (apiIndex) {
					case 27:
						// A "ZERO_RESULTS" status shows a toast and keeps the current data. An
						// "ok" status rebuilds from "result". Any other status shows the
						// connectivity error.
						if (jsonObject.has("status") && jsonObject.optString("status")
								.equalsIgnoreCase("ZERO_RESULTS")) {
							CCUtility.DisplayToastMessage(getActivity(),
									R.string.no_result_found);
						} else if (jsonObject.has("status") && jsonObject.optString("status")
								.equalsIgnoreCase("ok")) {
							JSONObject result = jsonObject.getJSONObject("result");
							
							// The API key string is passed as the second constructor argument of
							// CCGoogleSearch.
							String locationImageUrl = getString(R.string.google_place_search_api);
							googleSearch = new CCGoogleSearch(result, locationImageUrl);
							updateUI();
						} else {
							try {
								CCUtility.DisplayToastMessage(getActivity(),
										R.string.connectivity_error_try_later);
							} catch (Exception ex) {
								ex.printStackTrace();
								CCUtility.DisplayToastMessage(getActivity(),
										R.string.connectivity_error_try_later);
							}
						}
					default:
						break;
					}

				}
			}
		} catch (Exception ex) {
			// Reached on JSON errors such as a missing "result" object. A response with success
			// false shows no message at all.
			ex.printStackTrace();
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.connectivity_error_try_later);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
