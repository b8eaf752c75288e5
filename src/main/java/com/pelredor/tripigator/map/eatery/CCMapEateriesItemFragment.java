/*
 * Shows one restaurant card in the map pager. The factory stores name, type, open hours and
 * check-in count as string arguments, onCreate copies them into fields, and onResume fills the
 * inflated view. Text fields with no value are made invisible rather than removed, so the card
 * keeps its layout.
 */
package com.pelredor.tripigator.map.eatery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

public class CCMapEateriesItemFragment extends Fragment {
	private ViewGroup rootView;

	private static final String PLACE = "place";
	private static final String TYPE = "type";
	private static final String OPEN = "open";
	private static final String COUNT = "count";

	private String place;
	private String type;
	private String open;
	private String count;

	public static CCMapEateriesItemFragment create(String place, String type, String open, String count) {
		CCMapEateriesItemFragment fragment = new CCMapEateriesItemFragment();
		Bundle args = new Bundle();
		args.putString(PLACE, place);
		args.putString(TYPE, type);
		args.putString(OPEN, open);
		args.putString(COUNT, count);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		place = getArguments().getString(PLACE);
		type = getArguments().getString(TYPE);
		open = getArguments().getString(OPEN);
		count = getArguments().getString(COUNT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.map_eatery_item, container, false);
		return rootView;
	}

	/**
	 * This is called by system
	 */
	@Override
	public void onResume() {
		// The view is filled again on every resume, after onCreateView has set rootView.
		iniUI();
		super.onResume();
	}

	private void iniUI() {
		setText(R.id.tvEateryName, place);
		setText(R.id.tvEateryType, type);
		setText(R.id.tvOpenHours, open);

		// A null count or "0" hides the count, its label and the check icon together.
		if (count == null || count.equalsIgnoreCase("0")) {
			hideView(R.id.tvCheckInCount);
			hideView(R.id.tvCheckInStaticText);
			hideView(R.id.ivRightCheck);
		} else {
			setText(R.id.tvCheckInCount, count);
		}
	}

	private void setText(int resId, String s) {
		View v = rootView.findViewById(resId);
		if (v == null) {
			CCUtility.CCDisplayLogError("Unable to find " + resId);
		} else {
			// The literal text "null", in any letter case, is treated as missing, which catches
			// values that were turned into text from null.
			if (s == null || s.equalsIgnoreCase("null")) {
				v.setVisibility(View.INVISIBLE);
			} else {
				((TextView) v).setText(s);
			}
		}
	}

	/**
	 * Unlike setText, a view that cannot be found is skipped without logging.
	 */
	private void hideView(int resId) {
		View v = rootView.findViewById(resId);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

}
