/*
 * Shows a map with one marker for each activity that has non-zero coordinates, and a swipeable
 * pager of item fragments, one page for each such activity. The code treats marker i and page i as
 * the same activity. Tapping a marker turns the pager to that page. Selecting a page colours its
 * marker orange and moves the camera to it. When the index argument is not -1, only the single
 * activity from the arguments is shown; otherwise the host's customized activity list is used. Add
 * buttons on the pages call back into onClick here, which toggles the current activity in or out
 * of the selected trip.
 */
package com.pelredor.tripigator.map.activitiy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCActivityController;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.MapUtil;
import com.pelredor.tripigator.view.CustomViewPager;

import java.util.ArrayList;

public class CCMapActivitiesFragment extends Fragment implements GoogleMap.OnMarkerClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {
	private GoogleMap mMap;
	private ArrayList<Marker> markers;
	private ArrayList<ActivityModel> activities;
	private ViewGroup rootView;
	/**
	 * Descriptors for the normal and the highlighted marker; initVariables must set them before
	 * addMarkers uses whilteIcon.
	 */
	private BitmapDescriptor whilteIcon, orangeIcon;
	private CustomViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	/**
	 * Page count that getCount returns; setUpPager sets it from activities before attaching a new
	 * adapter.
	 */
	private int NUM_PAGES = 0;
	private static final String INDEX = "index", IS_FROM_EXPLORE="IS_FROM_EXPLORE", ACTIVITY = "activity_passed";
	/**
	 * -1 means list mode; any other value means single-activity mode using singleActivity.
	 */
	private long index = -1;
	private boolean isFromExplore = false;
	/**
	 * Lets the global layout listener in repositionMap fit the camera only once per created view,
	 * because that listener is never removed.
	 */
	private boolean firstTime = true;
	/**
	 * Position of the last selected marker or page; onResume restores the pager to it and
	 * addRemoveActivity reads the activity at it.
	 */
	private int currentSelectedItemIndex = 0;
	private Marker lastSelectedMarker = null;
	private ActivityModel singleActivity;
	private ArrayList<ActivityModel> originalActivities;
	private ImageView ivTitleActivityAddedButton = null;

	/**
	 * The activity is stored only when index is not -1, and onCreate checks the same condition, so
	 * list mode never sets singleActivity.
	 */
	public static CCMapActivitiesFragment create(long index, boolean isFromExplore, ActivityModel activity) {
		CCMapActivitiesFragment fragment = new CCMapActivitiesFragment();
		Bundle args = new Bundle();
		args.putLong(INDEX, index);
		args.putBoolean(IS_FROM_EXPLORE, isFromExplore);
		if(index != -1)
			args.putParcelable(ACTIVITY, activity);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(INDEX))
				index = bundle.getLong(INDEX);

			if (bundle.containsKey(IS_FROM_EXPLORE))
				isFromExplore = bundle.getBoolean(IS_FROM_EXPLORE);
			
			if(bundle.containsKey(ACTIVITY) && index != -1)
				singleActivity = bundle.getParcelable(ACTIVITY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.map_activities_layout, container, false);
		// Cleared so setUpMapIfNeeded fetches the map again from the child map fragment, instead
		// of keeping one from a previous view.
		mMap = null;
		setUpMapIfNeeded();
		if (mMap != null)
			mMap.clear();
		firstTime = true;
		initUI();
		CCUtility.sendGAScreen(getActivity(), "Map");
		return rootView;
	}
	@Override
	public void onResume() {
		// Reloads originalActivities, but setUpPager counts pages from activities, which only
		// addMarkers fills, so after a resume the pager still shows the filtered list built in
		// initUI.
		originalActivities = ((CCHomeActivity)getActivity()).getCustomizedActivities();
		setUpPager();
		if (mPager != null)
			mPager.setCurrentItem(currentSelectedItemIndex, false);
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			// Removes the child map fragment after the view is destroyed; commitAllowingStateLoss
			// avoids an exception if state was already saved, and any other failure is only
			// logged.
			Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.map));

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to destroyView: CCMapActivitiesFragment");
		}
	}

	private void setUpMapIfNeeded() {
		try {
			if (mMap == null) {
				// If R.id.map is missing or is not a SupportMapFragment, the catch logs the error
				// and mMap stays null, which initUI reports with a toast.
				mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

				if (mMap == null)
					CCUtility.CCDisplayLogError("Unable to setup map");
				else
					mMap.setOnMarkerClickListener(this);
			}

		} catch (Throwable t) {
			t.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to setup map");
		}
	}

	private void initUI() {
		setUpMapIfNeeded();
		ivTitleActivityAddedButton = (ImageView) rootView.findViewById(R.id.ivTitleActivityAddedButton);
		// Without a map nothing else is set up, so markers and activities can stay null.
		if (mMap == null)
			CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
		else {
			// Order matters: icons and listeners first, then markers that use the icons, then the
			// overlay drawn over them.
			initVariables();
			addMarkers();
			drawOverlay(); 
			// The pager and camera are set up only when at least one marker exists; page 0 then
			// highlights and centres the first marker, and a stored marker tap is replayed to
			// restore its highlight.
			if (markers != null && markers.size() > 0) {
				setUpPager();
				repositionMap();
				this.onPageSelected(0);
				if (lastSelectedMarker != null) {
					onMarkerClick(lastSelectedMarker);
				}
			}
		}
	}

	private void repositionMap() {
		// Waits for layout because newLatLngBounds with padding needs the map view to have a size.
		// For example, three markers give bounds that contain all three, inset by 50 pixels.
		// Single-activity mode keeps the centre that onPageSelected(0) set and only zooms to level
		// 10.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (firstTime) {
					if (markers.size() > 0) {
						if (index == -1) {
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (Marker marker : markers) {
								builder.include(marker.getPosition());
							}
							LatLngBounds bounds = builder.build();
							int padding = 50;
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
							mMap.moveCamera(cu);
							mMap.animateCamera(cu);
						} else {
							mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
						}
						firstTime = false;
					}
				}
			}
		});
	}

	private void addMarkers() {
		CCHomeActivity home = (CCHomeActivity) getActivity();
		// List mode shows the host's customized activities; single mode wraps the passed activity
		// in a one-item list.
		if (index == -1) {
			originalActivities = home.getCustomizedActivities();
		} else {
			originalActivities = new ArrayList<ActivityModel>();
			originalActivities.add(singleActivity);
		}
		if (originalActivities != null) {
			activities = new ArrayList<ActivityModel>();
			for (ActivityModel activity : originalActivities) {
				// Drops activities with a null or zero latitude or longitude, so a place at (0,
				// 151.2) is dropped as well.
				if (activity.getLatitude() != null && activity.getLongitude() != null && activity.getLatitude() != 0 && activity.getLongitude() != 0)
					activities.add(activity);
			}
			// Shows a toast when nothing is left, but the marker list is still created empty, so
			// later size checks stay valid.
			if (activities.size() < 1)
				CCUtility.DisplayToastMessage(getActivity(), R.string.location_of_this_place_is_unknown);
			markers = new ArrayList<Marker>();
			for (ActivityModel activity : activities) {
				MarkerOptions markerOption = new MarkerOptions().position(new LatLng(activity.getLatitude(), activity.getLongitude())).icon(whilteIcon).anchor(0.3f, 0.8f);
				MapUtil.addMarker(mMap, markers, markerOption);
			}
		}
	}

	private void drawOverlay() {
		// Translucent black rectangle with no stroke, drawn over a fixed latitude/longitude box.
		PolygonOptions options = new PolygonOptions().add(new LatLng(67.472555, -24.76091), new LatLng(-50.293286, -24.76091), new LatLng(-50.293286, 153.832829),
				new LatLng(67.472555, 153.832829)).strokeWidth(0).fillColor(Color.parseColor("#77000000"));
		mMap.addPolygon(options);
	}

	private void initVariables() {
		whilteIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer);
		orangeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_orange);

		TextView tv = (TextView) rootView.findViewById(R.id.tv_topbar_title);
		if (index == -1) {
			tv.setText("Activities");
		} else {
			tv.setText("Activity");
		}

		rootView.findViewById(R.id.ivTitleMenuButton).setOnClickListener(this);

		// From explore, the trip summary button is hidden, so its onClick case is reached only in
		// the other mode.
		if (isFromExplore)
			rootView.findViewById(R.id.ivTitleActivityAddedButton).setVisibility(View.GONE);
		else
			rootView.findViewById(R.id.ivTitleActivityAddedButton).setOnClickListener(this);
		rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);
	}

	private void setUpPager() {
		try {
			if (activities == null)
				NUM_PAGES = 0;
			else
				NUM_PAGES = activities.size();
			mPager = (CustomViewPager) rootView.findViewById(R.id.pagerMap);
			mPager.setAlterMeasure(true);
			// A new adapter is created on every call, so its pages are rebuilt from the current
			// activities.
			mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
			mPager.setAdapter(mPagerAdapter);
			mPager.setOnPageChangeListener(this);

		} catch (Throwable r) {
			r.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to setup pager");
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		lastSelectedMarker = arg0;
		setMarker(arg0, true);
		// Returning false lets the map also run its default marker behaviour: it centres on the
		// marker and shows its info window.
		return false;
	}

	private void setMarker(Marker selectedMarker, boolean setCurentItem) {
		// Compares the marker with every marker in the list: the match turns orange and becomes
		// the current index, and all others turn white. Callers that already changed the page pass
		// false so the pager is not moved again.
		for (int i = 0; i < markers.size(); i++) {
			Marker m = markers.get(i);
			if (MapUtil.isEqual(selectedMarker, m)) {
				m.setIcon(orangeIcon);
				currentSelectedItemIndex = i;
				if (setCurentItem)
					mPager.setCurrentItem(i, true);
			} else
				m.setIcon(whilteIcon);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		if (markers != null && markers.size() > 0) {
			// arg0 is used as the marker index, which relies on page i matching marker i.
			setMarker(markers.get(arg0), false);

			CameraUpdate cu = CameraUpdateFactory.newLatLng(markers.get(arg0).getPosition());
			mMap.moveCamera(cu);
			mMap.animateCamera(cu);
		}
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only reached when getCount is above zero, which cannot happen while activities is
			// null.
			if (activities == null)
				return null;
			ActivityModel activity = activities.get(position);
			// Passes this fragment as the click listener, so add-button taps on the pages come to
			// onClick.
			return CCMapActivitiesItemFragment.create(CCMapActivitiesFragment.this, activity, isFromExplore);
		}

		private String getFormattedTime(String time) {
			return CCUtility.addLeadingZeroIfNeededTime(time).substring(0, 5);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add button on the pager item fragments.
		case R.id.ivAddActivity:
			addRemoveActivity(v);
			break;
		case R.id.ivTitleMenuButton:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		case R.id.ivTitleActivityAddedButton:// Show Trip summary
			// Uses the activity's name in single mode; in list mode the title stays "Activity".
			String title = "Activity";
			if(singleActivity != null)
				title = singleActivity.getActivityName();
			CCUtility.sendGA(getActivity(), "Map", "Trip_Summary", "trip_summary_selected", null, null);
			
			((CCHomeActivity) getActivity()).addTripItenaryFragment(title);
			break;

		default:
			break;
		}
	}

	private void addRemoveActivity(View v) {
		// Works on the current selection, not on the view's own page, so it assumes the tapped
		// button is on the page currently selected. It flips the added flag, swaps the icon,
		// updates the trip through the controller, and places a toast at the summary button's
		// screen position, using that button's width and the top bar's height.
		ActivityModel activity = activities.get(currentSelectedItemIndex);
		ModelTrip selectedTrip = ((CCHomeActivity) getActivity()).getTripPlanSelectedDestination();
		CCActivityController activityCntrl = new CCActivityController();
		int[] locationForToast = null;
		if (activity.isAdded()) {
			activity.setAdded(false);
			((ImageView) v).setImageResource(R.drawable.ic_add);
			activityCntrl.removeActivity(selectedTrip, activity);
			locationForToast= new int[2];
			View addedActivity = getView().findViewById(R.id.ivTitleActivityAddedButton);
			addedActivity.getLocationOnScreen(locationForToast);
			((CCHomeActivity) getActivity()).showCustomToast(getString(R.string.Activity_removed),locationForToast,addedActivity.getMeasuredWidth(),getView().findViewById(R.id.layout_top_bar_with_back_button).getMeasuredHeight(),ivTitleActivityAddedButton.getId());
		} else {
			activity.setAdded(true);
			((ImageView) v).setImageResource(R.drawable.general_added_green);
			activityCntrl.addActivity(selectedTrip, activity);
			locationForToast= new int[2];
			View addedActivity = getView().findViewById(R.id.ivTitleActivityAddedButton);
			addedActivity.getLocationOnScreen(locationForToast);
			((CCHomeActivity) getActivity()).showCustomToast(getString(R.string.Activity_added),locationForToast,addedActivity.getMeasuredWidth(),getView().findViewById(R.id.layout_top_bar_with_back_button).getMeasuredHeight(),ivTitleActivityAddedButton.getId());
		}
	}
}
