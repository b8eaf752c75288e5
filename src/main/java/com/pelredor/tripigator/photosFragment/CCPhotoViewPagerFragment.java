/*
 * One page of the photo pager, showing a single photo in a zoomable image view. The photo is
 * packed into the fragment arguments by initialize and read back in onCreateView, then its image
 * URL is loaded through the shared Volley image loader.
 */
package com.pelredor.tripigator.photosFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.imagezoom.TouchImageView;
import com.pelredor.tripigator.model.CCPhoto;
import com.pelredor.tripigator.network.VolleyHelper;

public class CCPhotoViewPagerFragment extends Fragment {

	private TouchImageView imageView = null;

	private CCPhoto photo = null;

	/**
	 * Passing the photo through arguments rather than a field lets the framework restore it when
	 * the fragment is recreated.
	 */
	public static CCPhotoViewPagerFragment initialize(CCPhoto photo) {
		CCPhotoViewPagerFragment photoViewPagerFragment = new CCPhotoViewPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(CCPhoto.class.getSimpleName(), photo);
		photoViewPagerFragment.setArguments(bundle);
		return photoViewPagerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_photo_view_pager,
				null);

		Bundle bundle = getArguments();
		if (bundle != null
				&& bundle.containsKey(CCPhoto.class.getSimpleName())) {
			photo = (CCPhoto) bundle.getParcelable(CCPhoto.class
					.getSimpleName());
		}

		initUI(view);
		loadData();
		return view;
	}

	private void initUI(View view) {
		imageView = (TouchImageView) view.findViewById(R.id.iv_photo_viewpager);
	}

	/**
	 * With no photo in the arguments the image view is left untouched.
	 */
	private void loadData() {
		if (photo != null) {
			// Default drawable is set before the URL so it is configured when loading begins.
			imageView.setDefaultImageResId(R.drawable.default_bg_1);
			imageView.setImageUrl(photo.getImageUrl(), VolleyHelper
					.getInstance(getActivity().getApplicationContext())
					.getImageLoader());
		}
	}
}
