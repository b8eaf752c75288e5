/*
 * Variant of the photo pager fragment that reads a photo API URL from its arguments, builds a
 * pager with an empty page list and requests photos from the server when it holds no photo data.
 * The response handler only logs the result and closes the progress dialog; nothing is parsed into
 * pages, and lstPhotos is the only state that selects between the pager and the empty text.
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

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCViewPagerAdapter;
import com.pelredor.tripigator.model.CCPhotos;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.List;

public class CopyCCPhotoFragment extends Fragment implements APIObserver, DialogInterface.OnDismissListener{
	
	private ViewPager viewPager = null;
	private ArrayList<Fragment> pagerPhotoFragments = new ArrayList<Fragment>();
	private CCViewPagerAdapter viewPagerAdapter = null;
	private CCApplication application = null;
	private String url = null;
	private TextView tvEmpty = null;
	/**
	 * Photo data deciding the empty-view state; null means nothing has been received.
	 */
	private List<CCPhotos> lstPhotos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CCApplication) getActivity().getApplication();
		
		Bundle bundle = getArguments();
		if(bundle != null && bundle.containsKey("PHOTO_API_URL")){
			url = bundle.getString("PHOTO_API_URL");
		}
		
		// Runs before the adapter exists, so the adapter receives the list after it has been
		// cleared.
		setUpViewPagerFragments();
		viewPagerAdapter = new CCViewPagerAdapter(getChildFragmentManager(), pagerPhotoFragments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_photo, null);
		initUI(view);
		// With no photo data held, a server request is started each time the view is created.
		if(lstPhotos == null){
			fetchDataFromServer();
		}
		return view;
	}
	
	private void initUI(View view){
		viewPager = (ViewPager) view.findViewById(R.id.viewPager_photo_fragment);
		viewPager.setAdapter(viewPagerAdapter);
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		tvEmpty.setVisibility(View.GONE);
	}
	
	private void fetchDataFromServer() {
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true, 17);
			// 17 is the request identifier, also passed to the progress dialog call above.
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getPhotos(17, url, this);
		} else {
			application.displayInternetConnectionError(getActivity(), this);
		}
	}
	
	/**
	 * Clears the page list; while lstPhotos is null it stops there, otherwise it shows the empty
	 * text for an empty list and the pager for a non-empty one.
	 */
	private void setUpViewPagerFragments(){
		pagerPhotoFragments.clear();
		if (lstPhotos == null) {
			return;
		}
		if (lstPhotos.size() == 0) {
			toggleEmptyview(true);
		} else {
			toggleEmptyview(false);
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

		// Closes the dialog opened in fetchDataFromServer whatever the outcome; the response body
		// is only written to the log.
		application.dismissProgressDialog();
	}
	
	/**
	 * Keeps exactly one of the empty text and the pager visible.
	 */
	private void toggleEmptyview(boolean isShowEmpty) {
		if (isShowEmpty) {
			tvEmpty.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
	}
	
}
