/*
 * Shows a collection of photos as swipeable pages and loads further pages from a paged photo API
 * as the user nears the end. Photos come either pre-parsed from the fragment arguments or from a
 * first server request, and each response is appended to photoArrayList, after which one page
 * fragment is rebuilt per accumulated photo. pageNumber, totalPageCount and pageSize, which holds
 * the server's total photo count, decide whether more can be fetched. The line progress bar
 * doubles as an in-flight flag, so only one load-more request runs at a time, and pageNumber is
 * stepped back whenever a fetch fails or cannot start.
 */
package com.pelredor.tripigator.photosFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCViewPagerAdapter;
import com.pelredor.tripigator.model.CCPhoto;
import com.pelredor.tripigator.model.CCPhotos;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;
import com.pelredor.tripigator.view.CCLineProgressBarView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CCPhotoFragment extends Fragment implements APIObserver, DialogInterface.OnDismissListener,
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager = null;
	/**
	 * Page fragments handed to the adapter; rebuilt from photoArrayList on every load.
	 */
	private ArrayList<Fragment> pagerPhotoFragments = new ArrayList<Fragment>();
	/**
	 * All photos received so far, across every fetched page, in display order.
	 */
	private ArrayList<CCPhoto> photoArrayList = new ArrayList<CCPhoto>();
	private CCViewPagerAdapter viewPagerAdapter = null;
	private CCPhotos photos = null;
	private CCApplication application = null;
	private String url = null;
	private TextView tvEmpty = null;
	/**
	 * Total photo count reported by the server, shown as the denominator of the page counter.
	 */
	private int pageSize = 0;
	private CCCustomTextView tvDestinationName = null, tvTotalPageCount = null,
			tvPageCount = null, tvUserName = null;
	private String collectionName = null;
	private CCLineProgressBarView lineProgressBarView = null;
	private int pageNumber = 1;
	/**
	 * Number of server pages, derived in onAPIResponse from the total count at ten photos per
	 * page.
	 */
	private int totalPageCount = 0;
	/**
	 * Index of the page currently shown, restored after the pager is rebuilt.
	 */
	private int selectedPager = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CCApplication) getActivity().getApplication();

		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("PHOTO_API_URL")) {
			url = bundle.getString("PHOTO_API_URL");
		}
		if (bundle != null
				&& bundle.containsKey(CCPhotos.class.getSimpleName())) {
			photos = (CCPhotos) bundle.getParcelable(CCPhotos.class
					.getSimpleName());
			// Seeds the accumulated list so the pager can be built without a network request.
			photoArrayList.addAll(photos.getPhotos());
		}
		if (bundle != null && bundle.containsKey("DESTINATION_NAME")) {
			collectionName = bundle.getString("DESTINATION_NAME");
		}
		// Created before any view exists so initUI can attach it right away.
		viewPagerAdapter = new CCViewPagerAdapter(getChildFragmentManager(),
				pagerPhotoFragments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_photo, null);
		initUI(view);
		// Without pre-supplied photos the first page must come from the server.
		if (photos == null) {
			fetchDataFromServer(true);
		} else {
			pageSize = photos.getPhotos().size();
			setUpViewPagerFragments();
		}

		CCUtility.sendGAScreen(getActivity(), "Photos");

		return view;
	}

	private void initUI(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager_photo_fragment);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(this);

		tvDestinationName = (CCCustomTextView) view.findViewById(R.id.tv_photo_view_pager_destination_name);
		tvTotalPageCount = (CCCustomTextView) view.findViewById(R.id.tv_photo_view_pager_total_count);
		tvPageCount = (CCCustomTextView) view.findViewById(R.id.tv_photo_view_pager_page_count);
		tvUserName = (CCCustomTextView) view.findViewById(R.id.tv_photo_view_pager_user_name);
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		tvEmpty.setVisibility(View.GONE);
		lineProgressBarView = (CCLineProgressBarView) view.findViewById(R.id.line_progress_bar_fragment_cc_photo);
		lineProgressBarView.setVisibility(View.GONE);
	}

	private void fetchDataFromServer(boolean isShowProgressDialog) {
		if (application.isOnline()) {
			if(isShowProgressDialog){
				application.showProgressDialog(getActivity(),
						getString(R.string.please_wait), true, 17);
			}
			// Rewrites the page query parameter to the current page, e.g. "page=1" with pageNumber
			// 3 becomes "page=3"; a URL without that parameter is sent unchanged.
			url = url.replaceAll("page=\\d+", "page=" + String.valueOf(pageNumber));
			// 17 identifies this request; onAPIResponse switches on the same value.
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getPhotos(
					17, url, this);
		} else {
			// Undoes the increment made by loadMoreData, so the same page is requested next time.
			if (pageNumber > 1) {
				pageNumber--;
			}
			// Hiding the bar lets checkIfLoadMore start a new fetch later.
			lineProgressBarView.setVisibility(View.GONE);
			application.displayInternetConnectionError(getActivity(), this);
		}
	}

	private void setUpViewPagerFragments() {
		pagerPhotoFragments.clear();
		// Uses the server's total rather than the loaded count, so the counter reads e.g. "12" of
		// "23" before all photos arrive.
		pageSize = photos.getPhotoCount();
		for (int i = 0; i < photoArrayList.size(); i++) {
			CCPhoto photo = photoArrayList.get(i);
			pagerPhotoFragments.add(CCPhotoViewPagerFragment.initialize(photo));
		}
		if(photoArrayList.size() > 0){
			// Refreshes the user, destination and counter labels for the page that will be
			// selected, with a 1-based position.
			loadData(photoArrayList.get(selectedPager), selectedPager+1);
		}
		setUpViewPagerAdapter();
	}

	private void setUpViewPagerAdapter() {
		if (photos == null && photoArrayList.size() == 0) {
			toggleEmptyView(true);
		} else {
			toggleEmptyView(false);
			viewPagerAdapter.notifyDataSetChanged();
			// Keeps the user on the same photo after the adapter is refreshed with appended pages.
			viewPager.setCurrentItem(selectedPager);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);

		application.dismissProgressDialog();
		// Clears the in-flight marker for load-more on every response, success or not.
		lineProgressBarView.setVisibility(View.GONE);
		// Stays false unless a page is parsed and appended; decides the page rollback below.
		boolean loaded = false;
		try {
			if (success) {
				JSONObject jsonObject = new JSONObject(response);
				// Casts the host to CCHomeActivity, so this fragment must be attached to that
				// activity.
				if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
					switch (apiIndex) {
					case 17:
						if (jsonObject.has("error")) {
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(getActivity(),
									getString(R.string.error), message,
									getString(R.string.close), -1, this);
						} else {
							try {
								photos = new Gson().fromJson(response,
										CCPhotos.class);
								// For example a total of 23 photos gives ceil(2.3) = 3 pages.
								totalPageCount = (int) Math.ceil(photos.getPhotoCount()/10.0);
								photoArrayList.addAll(photos.getPhotos());
								loaded = true;
								setUpViewPagerFragments();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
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
		// A failed or rejected page request rolls pageNumber back so a later load-more asks for it
		// again.
		if (!loaded && pageNumber > 1) {
			pageNumber--;
		}
	}

	private void toggleEmptyView(boolean isShowEmpty) {
		if (isShowEmpty) {
			tvEmpty.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
	}

	private void loadData(CCPhoto photo, int pageNumber) {
		if(photo != null){
			if(photo.getUserId() != null){
				tvUserName.setText(photo.getUserId());
			}
			if(photo.getDestinationId() != null){
				tvDestinationName.setText(photo.getDestinationId());
			}else if(collectionName != null){
				tvDestinationName.setText(collectionName);
			}
		}
		tvTotalPageCount.setText(String.valueOf(pageSize));
		tvPageCount.setText(String.valueOf(pageNumber));
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		selectedPager = position;
		loadData(photoArrayList.get(position), (position+1));
		// Each selection may trigger the next page fetch.
		checkIfLoadMore(position);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	private void checkIfLoadMore(int position) {
		int totalCount = getViewPagerTotalCount();
		// Triggers on the last three pages: with 10 pages, positions 7, 8 and 9 qualify; a visible
		// progress bar means a fetch is already running.
		if (position >= totalCount - 2 - 1
				&& lineProgressBarView.getVisibility() == View.GONE) {
			lineProgressBarView.setVisibility(View.VISIBLE);
			loadMoreData();
		}
	}

	private int getViewPagerTotalCount() {
		int totPage = 0;
		if (viewPager.getAdapter() != null) {
			totPage = viewPager.getAdapter().getCount();
		}
		return totPage;
	}

	private void loadMoreData() {

		// Fetches only while pages remain and fewer photos than the total are held, e.g. 20 of 23
		// loaded on page 2 of 3 moves to page 3; otherwise the bar set in checkIfLoadMore is
		// hidden again.
		if (pageNumber <= totalPageCount
				&& photoArrayList.size() < pageSize) {
			pageNumber++;
			fetchDataFromServer(false);
		}
		else{
			lineProgressBarView.setVisibility(View.GONE);
		}
	}
}
