/*
 * Shows the details of one activity as a page inside a map screen. create packs the ActivityModel,
 * destination name and days label into the arguments, and onCreate unpacks them. On every resume
 * iniUI fills the text views and wires the close button to ask the parent CCMapFragment to hide
 * its pager. The fragment must be a child of CCMapFragment, since iniUI casts getParentFragment to
 * that type.
 */
package com.pelredor.tripigator.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ActivityModel;

public class CCMapActivityFragment extends Fragment {

    private static final String DAYS = "days";
	private static final String DEST = "dest";
	private static final String ACTIVITY = "activity";
	private CCMapFragment mainMapFragment;
	private ActivityModel modelActivity;
	private static int count = 0;
	private String destName, days;
	private ViewGroup rootView;
	private static ViewPager mPager;

	public static CCMapActivityFragment create(ViewPager mPager,
                                               ActivityModel modelActivity, String dest, String days) {
		CCMapActivityFragment mapActivityFragment = new CCMapActivityFragment();

		Bundle args = new Bundle();
		args.putParcelable(ACTIVITY, modelActivity);
		args.putString(DEST, dest);
        args.putString(DAYS, days);
		mapActivityFragment.setArguments(args);

		// mPager is static, so the pager from the latest call to create is shared by every
		// instance.
		CCMapActivityFragment.mPager = mPager;
		return mapActivityFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modelActivity = getArguments().getParcelable(ACTIVITY);
		destName = getArguments().getString(DEST);
        days = getArguments().getString(DAYS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.list_item_map_activity, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		// Runs on each resume and relies on rootView set in onCreateView.
		iniUI();
		super.onResume();
	}

	private void iniUI() {
		mainMapFragment = ((CCMapFragment) getParentFragment());
		rootView.findViewById(R.id.ivClose).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mainMapFragment.hideShowVP(false);
					}
				});
		setText(R.id.tvPlaceName, destName);
		setText(R.id.tvPlaceAgain, modelActivity.getActivityName());
		String time = String.valueOf(modelActivity.getActivityTime());
		String hr;
		String min = "00m";
		// Example: a time of "2.5" gives hr "2" and fraction "5", so min becomes "30m" and, after
		// padding, the text reads "Time Required 02h 30m"; any other fraction, such as "1.25",
		// gives "01h 00m".
		if (time.contains(".")) {
			hr = time.substring(0, time.indexOf('.'));
			if (time.substring(time.indexOf('.') + 1, time.length())
					.equalsIgnoreCase("5")) {
				min = "30m";
			}
		} else {
			hr = time;
		}
		if (hr.length() == 1)
			hr = "0" + hr;
		setText(R.id.tvTimeRequired, "Time Required " + hr + "h " + min);
        setText(R.id.tvDate, days);
	}

	private void setText(int res, String text) {
		// A null value or the literal text "null", in any case, is shown as an empty string.
		if(text == null || text.equalsIgnoreCase("null"))
            text = "";
		((TextView) rootView.findViewById(res)).setText(text);
	}
}
