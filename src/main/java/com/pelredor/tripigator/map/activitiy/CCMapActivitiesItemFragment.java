/*
 * One pager page for a single activity: it shows the name, type, time required, opening hours and
 * check-in count, plus an add/added button. onCreate reads the model from the arguments and builds
 * the display strings once, and onResume writes them into the views each time the page resumes.
 * The click listener is a static field that create sets, so every page uses the listener passed
 * most recently.
 */
package com.pelredor.tripigator.map.activitiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.utility.CCUtility;

public class CCMapActivitiesItemFragment extends Fragment {
	private ViewGroup rootView;
	private String timeRequired, openHours, place, tag;
	private static String ACTIVITY_MODEL = "ACTIVITY_MODEL";
	private static final String TIME_REQUIRED = "time_required", OPEN_HOURS = "open_hours", PLACE = "place", TAG = "tag", CHECK_IN = "check_in", ADDED = "added";
	private int checkIns;
	private boolean isAdded;
	/**
	 * Static, so create overwrites it for all pages at once.
	 */
	static View.OnClickListener clickListener;
	private boolean isFromExplore = false;
	private ActivityModel activityModel = null;
	public static CCMapActivitiesItemFragment create(View.OnClickListener listener,ActivityModel activityModel,boolean isFromExplore) {
		CCMapActivitiesItemFragment fragment = new CCMapActivitiesItemFragment();
		Bundle args = new Bundle();
		args.putParcelable(ACTIVITY_MODEL, activityModel);
		args.putBoolean("IS_FROM_EXPLORE", isFromExplore);
		fragment.setArguments(args);
		clickListener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityModel = getArguments().getParcelable(ACTIVITY_MODEL);
		isFromExplore=getArguments().getBoolean("IS_FROM_EXPLORE");
		setupData();
	}

	private void setupData() {
		// Runs in onCreate, so getActivity must already be attached for the string resources to
		// load.
		timeRequired = getActivity().getString(R.string.Time_required) + " " + CCUtility.addLeadingZeroIfNeededTime(activityModel.getActivityTime().doubleValue());
		openHours = getActivity().getString(R.string.Open_hours) + " " + getFormattedTime(activityModel.getActivityVisitTimeStart()) + " to "
				+ getFormattedTime(activityModel.getActivityVisitTimeEnd());
		place = activityModel.getActivityName();
		tag = activityModel.getActivityType();
		// Chains through getApiParams and getFoursquare, so either one being null makes onCreate
		// throw.
		checkIns = activityModel.getApiParams().getFoursquare().getCheckIns();
        isAdded =activityModel.isAdded();
	}

	private String getFormattedTime(String time) {
		// Keeps the first five characters of the padded value, so a result shorter than five
		// throws StringIndexOutOfBoundsException.
		return CCUtility.addLeadingZeroIfNeededTime(time).substring(0, 5);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.map_activities_item, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		iniUI();
		super.onResume();
	}

	private void iniUI() {
		setText(R.id.tvActivityName, place);
		setText(R.id.tvActivityType, tag);
		setText(R.id.tvTimeRequired, timeRequired);
		setText(R.id.tvOpenHours, openHours);
		setText(R.id.tvCheckInCount, checkIns);
		ImageView ivAdd = (ImageView) rootView.findViewById(R.id.ivAddActivity);
		if(isFromExplore)
			ivAdd.setVisibility(View.GONE);
		// A null listener leaves the button without a click handler.
		if (clickListener != null)
			ivAdd.setOnClickListener(clickListener);
		// Reflects isAdded as it was read in onCreate; the parent's toggle changes the image on
		// the view itself, and this method sets it again on the next resume.
		if(isAdded)
			ivAdd.setImageResource(R.drawable.general_added_green);
		else
			ivAdd.setImageResource(R.drawable.ic_add);
	}

	private void setText(int viewId, Integer text) {
		// A null count becomes the string "null", which the String overload then turns into an
		// empty string.
		setText(viewId, String.valueOf(text));
	}

	private void setText(int viewId, String text) {
		// Both null and the literal text "null", in any letter case, are shown as empty.
		if (text == null || (text != null && text.equalsIgnoreCase("null")))
			text = "";
		((TextView) rootView.findViewById(viewId)).setText(text);
	}
}
