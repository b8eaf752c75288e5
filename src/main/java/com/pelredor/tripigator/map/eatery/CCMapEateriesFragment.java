/*
 * Shows restaurants on a Google map, with a swipeable pager of detail cards kept in step with the
 * markers. The restaurants come from the hosting CCHomeActivity: all of them when index is -1,
 * otherwise only the one at that position. onCreateView fetches the map, then initUI sets the top
 * bar, adds one white marker per restaurant, shades a fixed rectangle, builds the pager and
 * selects page 0. Marker clicks and page changes both go through setMarker, which paints the
 * chosen marker orange and the rest white. The marker list and the restaurant list share indexes,
 * so marker i and page i describe the same restaurant.
 */
package com.pelredor.tripigator.map.eatery;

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
import com.pelredor.tripigator.model.CCRestaurant;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.MapUtil;
import com.pelredor.tripigator.view.CustomViewPager;

import java.util.ArrayList;

public class CCMapEateriesFragment extends Fragment implements GoogleMap.OnMarkerClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewGroup rootView;
	private GoogleMap mMap;

	private BitmapDescriptor whilteIcon;
	private BitmapDescriptor orangeIcon;

	private ArrayList<Marker> markers;

	private CustomViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	/**
	 * Page count, taken from the restaurant list size in setUpPager.
	 */
	private int NUM_PAGES = 0;

	private static final String INDEX = "index";
	/**
	 * -1 means show every restaurant; any other value is a position in the home activity's
	 * customized restaurant list.
	 */
	private long index = -1;
	private ArrayList<CCRestaurant> restaurents;
	private boolean isFromExplore = false;
	private boolean firstTime = true;
	/**
	 * Index of the marker currently painted orange, set in setMarker.
	 */
	private int currentSelectedItemIndex = 0;

	public static CCMapEateriesFragment create(long index, boolean isFromExplore) {
		CCMapEateriesFragment fragment = new CCMapEateriesFragment();
		Bundle args = new Bundle();
		args.putLong(INDEX, index);
		args.putBoolean("IS_FROM_EXPLORE", isFromExplore);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read without a null check, so the fragment must be built through
		// create.
		index = getArguments().getLong(INDEX);
		isFromExplore = getArguments().getBoolean("IS_FROM_EXPLORE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.map_activities_layout, container, false);
		mMap = null;
		try {
			setUpMapIfNeeded();
			// If the map could not be obtained, this call throws and the catch skips initUI,
			// leaving the plain layout; otherwise the map is cleared before markers are added.
			mMap.clear();
			firstTime = true;
			initUI();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For GA
		CCUtility.sendGAScreen(getActivity(), "Map");
		return rootView;
	}

	/**
	 * This is called by system
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			// Removes the nested map fragment from the child manager; commitAllowingStateLoss lets
			// the commit run even after state was saved.
			Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.map));
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();

		} catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to destroyView: CCMapEateriesFragment");
		}
	}

	/**
	 * To setup Google Map during initialization of screen
	 */
	private void setUpMapIfNeeded() {
		try {
			if (mMap == null) {
				// Try to obtain the map from the SupportMapFragment.
				mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

				// The marker click listener is attached only when a map was obtained, and only
				// once per map instance because of the outer null check.
				if (mMap == null) {
					CCUtility.CCDisplayLogError("Unable to setup map");
					return;
				}

				mMap.setOnMarkerClickListener(this);
			}

		} catch (Throwable e) {
			CCUtility.CCDisplayLogError("Unable to setup map");
			e.printStackTrace();
		}
	}

	private void initUI() {
		setUpMapIfNeeded();
		if (mMap == null) {
			CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
			return;
		}

		initVariables();
		addMarkers();

		// An empty or missing marker list is treated as a failed load, and the overlay, pager and
		// camera are then not set up.
		if (markers == null || markers.size() == 0) {
			CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
			return;
		}

		drawOverlay();
		setUpPager();
		repositionMap();

		// Selecting page 0 by hand highlights the first marker and centers on it, since setting
		// the adapter does not call onPageSelected.
		onPageSelected(0);
	}

	private void repositionMap() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Runs only on the first layout pass after view creation. For the full list the
				// camera fits every marker with 50 pixels of padding; for a single restaurant it
				// only zooms to level 10 around the position that onPageSelected already centered
				// on.
				if (firstTime && markers.size() > 0) {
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

		});
	}

	private void addMarkers() {
		CCHomeActivity home = (CCHomeActivity) getActivity();
		if (home != null) {
			// Example: index 3 builds a one-item list holding customized restaurant 3, so there is
			// one marker and one page, and marker 0 belongs to that restaurant.
			if (index == -1) {
				restaurents = home.getCustomizedRestaurants();
			} else {
				restaurents = new ArrayList<CCRestaurant>();
				restaurents.add(home.getCustomizedRestaurants().get((int) index));
			}

			if (restaurents != null) {
				// A fresh list is made on each call; later code expects markers.get(i) to belong
				// to restaurents.get(i).
				markers = new ArrayList<Marker>();
				for (CCRestaurant restaurant : restaurents) {
					MarkerOptions markerOption = new MarkerOptions().position(
							new LatLng(restaurant.getLatitude(), restaurant.getLongitude())).icon(whilteIcon).anchor(0.3f, 0.8f);
					MapUtil.addMarker(mMap, markers, markerOption);
				}
			}
		}
	}

	private void drawOverlay() {
		// Shades the same fixed rectangle with semi-transparent black and no outline.
		mMap.addPolygon(new PolygonOptions().add(new LatLng(67.472555, -24.76091), new LatLng(-50.293286, -24.76091), new LatLng(-50.293286,
				153.832829), new LatLng(67.472555, 153.832829)).strokeWidth(0).fillColor(Color.parseColor("#77000000")));
	}

	private void initVariables() {
		whilteIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer);
		orangeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_orange);

		TextView tv = (TextView) rootView.findViewById(R.id.tv_topbar_title);
		// The title is plural for the full list and singular for one restaurant.
		if (index == -1) {
			tv.setText("Eateries");
		} else {
			tv.setText("Eatery");
		}

		rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);
		// When opened from explore, the trip summary button is removed; otherwise it opens the
		// trip itinerary.
		if (isFromExplore) {
			rootView.findViewById(R.id.ivTitleActivityAddedButton).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.ivTitleActivityAddedButton).setOnClickListener(this);
		}

		rootView.findViewById(R.id.ivTitleMenuButton).setOnClickListener(this);
	}

	private void setUpPager() {
		NUM_PAGES = restaurents.size();
		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (CustomViewPager) rootView.findViewById(R.id.pagerMap);
		mPager.setAlterMeasure(true);
		// The child fragment manager ties the page fragments to this fragment's lifecycle.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(this);
	}

	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		setMarker(clickedMarker, true);
		// Returning false lets the map also run its default click handling, such as centering on
		// the marker.
		return false;
	}

	/**
	 * Example with three markers and the second clicked: marker 1 turns orange, markers 0 and 2
	 * turn white, currentSelectedItemIndex becomes 1, and with setCurentItem true the pager
	 * scrolls to page 1.
	 */
	private void setMarker(Marker clickedMarker, boolean setCurentItem) {
		for (int i = 0; i < markers.size(); i++) {
			Marker marker = markers.get(i);
			if (MapUtil.isEqual(clickedMarker, marker)) {
				marker.setIcon(orangeIcon);
				currentSelectedItemIndex = i;
				if (setCurentItem) {
					// The page change calls onPageSelected, which calls back here with false, so
					// the two do not loop.
					mPager.setCurrentItem(i, true);
				}
			} else {
				marker.setIcon(whilteIcon);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Passing false keeps this from setting the pager again while it is already changing page.
		// The camera then centers on the marker and keeps the current zoom.
		setMarker(markers.get(position), false);
		CameraUpdate cu = CameraUpdateFactory.newLatLng(markers.get(position).getPosition());
		mMap.moveCamera(cu);
		mMap.animateCamera(cu);
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds the card for the restaurant at the page position. Null or empty open hours
			// become null so the card hides that line; otherwise the Open_hours string, a space
			// and the hours are joined.
			CCRestaurant restaurant = restaurents.get(position);
			String openHours = CCUtility.getOpenHourRestaurant(restaurant.getTimings());
			if (openHours != null && openHours.length() > 0) {
				openHours = getString(R.string.Open_hours) + " " + openHours;
			} else {
				openHours = null;
			}
			// The check-in count is passed as text; a count of 0 makes the card hide its check-in
			// views.
			return CCMapEateriesItemFragment.create(restaurant.getRestaurantName(), restaurant.getRestaurantType(),
					openHours, String.valueOf(restaurant.getCheckinsCount()));
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_topbar_back_button_container:
		case R.id.ivTitleMenuButton:
			getActivity().getSupportFragmentManager().popBackStack();
			break;

		// Logs the event, then asks the home activity to open the trip itinerary for eateries.
		case R.id.ivTitleActivityAddedButton:
			// For GA
			CCUtility.sendGA(getActivity(), "Map", "Trip_Summary", "trip_summary_selected", null, null);
			((CCHomeActivity) getActivity()).addTripItenaryFragment("Eatery");
			break;
		default:
			break;
		}
	}

}
