/*
 * Shows hotels as markers on a Google map with a swipeable pager of hotel cards below, and lets
 * the user add or remove the current hotel from the selected trip destination. It loads either the
 * activity's customized hotel list (index -1) or one passed hotel, keeps those with coordinates,
 * and turns each into a marker. Pager page i and marker i refer to the same hotel, so marker
 * clicks move the pager and page swipes recolor markers and pan the camera. Hotel cost changes are
 * reported as an old/new pair, and the old cost is kept both here and on the host activity.
 */
package com.pelredor.tripigator.map.hotel;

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
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCHotelController;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.MapUtil;
import com.pelredor.tripigator.view.CustomViewPager;

import java.util.ArrayList;

public class CCMapHotelFragment extends Fragment implements
		GoogleMap.OnMarkerClickListener, ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/**
	 * Argument keys. INDEX -1 means show all customized hotels; any other value means show only
	 * the SINGLE_HOTEL argument.
	 */
	private static final String IS_FROM_EXPLORE = "IS_FROM_EXPLORE";
	private static final String INDEX = "index";
	private static final String SINGLE_HOTEL = "SINGLE_HOTEL";
	private ViewGroup rootView;
	private GoogleMap mMap;
	private ArrayList<ModelHotel> hotels;
	private ArrayList<Marker> markers;
	private CustomViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	/**
	 * Page count returned by the adapter; setUpPager sets it to the marker count, so it stays 0
	 * until a map with markers is shown.
	 */
	private int NUM_PAGES = 0;
	private BitmapDescriptor orangeIcon, whilteIcon;
	/**
	 * -1 selects the multi-hotel mode; only onCreate sets it, from the arguments.
	 */
	private long index = -1;
	private CCHotelController hotelCntrl;
	private ArrayList<ModelHotel> hotelsOriginal;
	private boolean isFromExplore = false;
	/** Cost of old hotel. */
	private Integer oldHotelCost = 0;
	private ModelHotel singleHotel;

	/**
	 * Stores the mode in the arguments; the hotel is stored only when titleIndex is not -1, so in
	 * list mode pSingleHotel is ignored and may be null.
	 */
	public static CCMapHotelFragment create(long titleIndex,
			boolean isFromExplore, ModelHotel pSingleHotel) {
		CCMapHotelFragment hotelFragment = new CCMapHotelFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putLong(INDEX, titleIndex);
		args.putBoolean(IS_FROM_EXPLORE, isFromExplore);
		if (titleIndex != -1) {
			args.putParcelable(SINGLE_HOTEL, pSingleHotel);
		}

		hotelFragment.setArguments(args);
		return hotelFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey(INDEX)) {
				index = getArguments().getLong(INDEX);
			}

			if (getArguments().containsKey(IS_FROM_EXPLORE)) {
				isFromExplore = getArguments().getBoolean(IS_FROM_EXPLORE);
			}

			if (index != -1 && getArguments().containsKey(SINGLE_HOTEL)) {
				singleHotel = getArguments().getParcelable(SINGLE_HOTEL);
			}
		}

		// The host must be CCHomeActivity. Its stored cost of the previously chosen hotel seeds
		// oldHotelCost, with null treated as 0 so later price updates always get a number.
		oldHotelCost = ((CCHomeActivity) getActivity()).getOldHotelCost();
		oldHotelCost = oldHotelCost == null ? 0 : oldHotelCost;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.rootView = (ViewGroup) inflater.inflate(
				R.layout.map_activities_layout, container, false);

		// Drops the cached map so setUpMapIfNeeded fetches it from the newly inflated child map
		// fragment, and resets firstTime so the camera is fitted again for this view.
		mMap = null;
		setUpMapIfNeeded();
		if (mMap != null) {
			mMap.clear();
		}
		firstTime = true;

		initUI();

		CCUtility.sendGAScreen(getActivity(), "Map");
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			// Removes the nested map fragment once the view is gone; commitAllowingStateLoss lets
			// this run even after state is saved, and any failure is only logged.
			Fragment fragment = (getChildFragmentManager()
					.findFragmentById(R.id.map));
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			CCUtility
					.CCDisplayLogError("Unable to destroyView: CCMapHotelFragment");
		}
	}

	/**
	 * Fetches the GoogleMap from the SupportMapFragment with id map only when none is cached, and
	 * registers this fragment as the marker click listener; any failure, including a missing
	 * fragment, is logged and leaves mMap null.
	 */
	private void setUpMapIfNeeded() {
		try {
			// Do a null check to confirm that we have not already instantiated
			// the map.
			if (mMap == null) {
				// Try to obtain the map from the SupportMapFragment.
				mMap = ((SupportMapFragment) (getChildFragmentManager()
						.findFragmentById(R.id.map))).getMap();
				// Check if we were successful in obtaining the map.
				if (mMap == null) {
					CCUtility.CCDisplayLogError("Unable to setup map");
				} else {
					mMap.setOnMarkerClickListener(this);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to setup map");
		}
	}

	private void initUI() {
		setUpMapIfNeeded();
		if (mMap == null) {
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.unable_to_load_map);
		} else {
			// initVariables must run before addMarkers, because it creates the marker icons and
			// hotelCntrl that addMarkers uses.
			initVariables();
			addMarkers(true);
			drawOverlay();
			if (markers != null && markers.size() > 0) {
				setUpPager();
				repositionMap();
				// Selects the first page by hand, since ViewPager does not fire onPageSelected for
				// its initial page. A marker clicked in an earlier view of this fragment is then
				// selected again, which also moves the pager.
				this.onPageSelected(0);
				if (lastSelectedMarker != null) {
					onMarkerClick(lastSelectedMarker);
				}
			}
		}
	}

	/**
	 * Lets the camera fit run once per created view, on the first layout pass.
	 */
	private boolean firstTime = true;

	/**
	 * Reposition map.
	 */
	private void repositionMap() {
		// Waits for layout because newLatLngBounds needs the map to have a size. The listener is
		// never removed, so firstTime is what stops repeats.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (!firstTime || markers.size() <= 0) {
							return;
						}
						// List mode fits all markers with 50 px padding. Single-hotel mode keeps
						// the centre set by onPageSelected and only zooms to level 10.
						if (index == -1) {
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (Marker marker : markers) {
								builder.include(marker.getPosition());
							}
							LatLngBounds bounds = builder.build();
							int padding = 50; // offset from edges of the map in
												// pixels
							CameraUpdate cu = CameraUpdateFactory
									.newLatLngBounds(bounds, padding);
							mMap.moveCamera(cu);
							mMap.animateCamera(cu);

						} else {
							mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
						}
						firstTime = false;
					}
				});
	}

	/**
	 * Adds markers to map
	 * 
	 * @param pushedToFront
	 *            true to push selected item to 1st of the list otherwise false.
	 */
	private void addMarkers(boolean pushedToFront) {
		CCHomeActivity home = (CCHomeActivity) getActivity();
		if (index == -1) {
			hotelsOriginal = home.getCustomizedHotels();
		} else {
			hotelsOriginal = new ArrayList<ModelHotel>();
			if (singleHotel != null) {
				hotelsOriginal.add(singleHotel);
			}
		}
		if (hotelsOriginal != null) {
			// Moves the first hotel already added to the destination to the front, so it becomes
			// page 0 and marker 0. The break right after the move is required: continuing a
			// for-each over a modified ArrayList would throw ConcurrentModificationException.
			if (pushedToFront) {
				tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
						.getTripPlanSelectedDestination();

				for (ModelHotel modelHotel : hotelsOriginal) {
					if (hotelCntrl.isHotelAdded(
							tripPlanSelectedDestination, modelHotel)) {
						hotelsOriginal.remove(modelHotel);
						hotelsOriginal.add(0, modelHotel);
						break;
					}
				}
			}
			hotels = new ArrayList<ModelHotel>();
			// Keeps only hotels with both coordinates non-null and non-zero; for example, a hotel
			// at latitude 0 is dropped. So hotels can be shorter than hotelsOriginal, and all
			// later indexes refer to the filtered list.
			for (ModelHotel modelHotel : hotelsOriginal) {
				if (modelHotel.getLatitude() != null
						&& modelHotel.getLongitude() != null
						&& modelHotel.getLatitude() != 0
						&& modelHotel.getLongitude() != 0) {
					hotels.add(modelHotel);
				}
			}

			if (hotels.size() < 1) {
				CCUtility.DisplayToastMessage(getActivity(),
						R.string.location_of_this_place_is_unknown);
			}
			markers = new ArrayList<Marker>();

			for (ModelHotel hotel : hotels) {
				// One marker per kept hotel, in the same order, drawn white (unselected). Anchor
				// (0.3, 0.8) sets the icon's map point as fractions of its width and height.
				MarkerOptions markerOption = new MarkerOptions()
						.position(
								new LatLng(hotel.getLatitude(), hotel
										.getLongitude())).icon(whilteIcon)
						.anchor((float) 0.3, (float) 0.8);
				MapUtil.addMarker(mMap, markers, markerOption);
			}
		}
	}

	/**
	 * Draws a fixed rectangle with no outline, filled with semi-transparent black.
	 */
	private void drawOverlay() {
		mMap.addPolygon(new PolygonOptions()
				.add(new LatLng(67.472555, -24.76091),
						new LatLng(-50.293286, -24.76091),
						new LatLng(-50.293286, 153.832829),
						new LatLng(67.472555, 153.832829)).strokeWidth(0)
				.fillColor(Color.parseColor("#77000000")));
	}

	private void initVariables() {
		whilteIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_pointer);
		orangeIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_pointer_orange);

		TextView tv = (TextView) rootView.findViewById(R.id.tv_topbar_title);
		tv.setText("Hotel");
		// The title reads "Hotel" for a single hotel and "Hotels" in list mode.
		if (index == -1) {
			tv.append("s");
		}

		hotelCntrl = new CCHotelController();
		rootView.findViewById(R.id.rl_topbar_back_button_container)
				.setOnClickListener(this);
		rootView.findViewById(R.id.ivTitleMenuButton).setOnClickListener(this);

		// When opened from explore, the trip-summary button is hidden instead of wired to onClick.
		if (isFromExplore) {
			rootView.findViewById(R.id.ivTitleActivityAddedButton)
					.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.ivTitleActivityAddedButton)
					.setOnClickListener(this);
		}
	}

	/**
	 * A new adapter makes getItem run again for every card, so each card's added state is
	 * recomputed; addRemoveHotel calls this again after adding a hotel.
	 */
	private void setUpPager() {
		NUM_PAGES = markers.size();
		mPager = (CustomViewPager) rootView.findViewById(R.id.pagerMap);
		mPager.setAlterMeasure(true);
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(this);
	}

	private Marker lastSelectedMarker = null;

	/**
	 * Sets onMarkerClick event.
	 */
	@Override
	public boolean onMarkerClick(Marker selectedMarker) {
		// Remembered so initUI can restore the selection when the view is rebuilt. Returning false
		// keeps the map's default click handling (centering and info window) as well.
		lastSelectedMarker = selectedMarker;
		setMarker(selectedMarker, true);
		return false;
	}

	/**
	 * Sets marker.
	 * 
	 * @param selectedMarker
	 *            mean to selected marker
	 */
	private void setMarker(Marker selectedMarker, boolean pSetCurentItem) {
		// The matching marker turns orange and every other turns white; its index becomes
		// currentSelectedItemIndex, which addRemoveHotel uses to pick the hotel. The pager is
		// moved only for map clicks; onPageSelected passes false because the pager is already on
		// that page.
		for (int i = 0; i < markers.size(); i++) {
			Marker e = markers.get(i);
			if (MapUtil.isEqual(selectedMarker, e)) {
				e.setIcon(orangeIcon);
				currentSelectedItemIndex = i;
				if (pSetCurentItem) {
					mPager.setCurrentItem(i, true);
				}
			} else {
				e.setIcon(whilteIcon);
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
		// Keeps marker and camera in step with the swiped page; position indexes markers, which
		// has one entry per pager page.
		setMarker(markers.get(position), false);
		CameraUpdate cu = CameraUpdateFactory.newLatLng(markers.get(position)
				.getPosition());
		mMap.moveCamera(cu);
		mMap.animateCamera(cu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add button inside a hotel card; the adapter hands this fragment to each card as its
		// click listener.
		case R.id.ivAddHotel:
			addRemoveHotel(v);
			break;

		case R.id.rl_topbar_back_button_container:
		case R.id.ivTitleMenuButton:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.ivTitleActivityAddedButton:
			// The itinerary is titled with the single hotel's name, or "Hotels" in list mode.
			String name = "Hotels";
			if (singleHotel != null) {
				name = singleHotel.getHotelName();
			}
			CCUtility.sendGA(getActivity(), "Map", "Trip_Summary",
					"trip_summary_selected", null, null);
			((CCHomeActivity) getActivity()).addTripItenaryFragment(name);
			break;
		default:
			break;
		}
	}

	private ModelTrip tripPlanSelectedDestination;

	/**
	 * Add/Remove hotel to the trip plan.
	 * 
	 * @param view
	 *            Instance of {@link View}.
	 */
	private void addRemoveHotel(View view) {
		tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
				.getTripPlanSelectedDestination();

		// The index of the last selected page; it matches the hotel because markers and hotels
		// share order.
		ModelHotel hotel = hotels.get(currentSelectedItemIndex);
		if (!hotelCntrl.isHotelAdded(tripPlanSelectedDestination, hotel)) {
			hotelCntrl.addHotel(tripPlanSelectedDestination, hotel);
			((ImageView) view).setImageResource(R.drawable.general_added_green);
			((CCApplication) getActivity().getApplication())
					.showProgressDialog(getActivity(),
							"Adding Hotel", true, 0);
			// Rebuilding the pager resets its position, so the selected page is restored right
			// after.
			setUpPager();
			mPager.setCurrentItem(currentSelectedItemIndex);
			((CCApplication) getActivity().getApplication())
					.dismissProgressDialog();

			int[] location = new int[2];

			View addedView = getView().findViewById(
					R.id.ivTitleActivityAddedButton);
			addedView.getLocationOnScreen(location);
			((CCHomeActivity) getActivity()).showCustomToast(
					getString(R.string.Hotel_changed), location,
					addedView.getMeasuredWidth(),
					getView().findViewById(R.id.layout_top_bar_with_back_button)
							.getMeasuredHeight(), addedView.getId());

			// The price update gets the previous hotel's cost and the new price. For example, old
			// 100 and new 150 pass (100, 150); 150 then becomes the old cost here and on the
			// activity for the next change.
			CCUtility.updateTripTotalPrice(getActivity(), oldHotelCost, hotel
					.getPrice());
			oldHotelCost = hotel.getPrice();
			((CCHomeActivity) getActivity()).setOldHotelCost(oldHotelCost);

		} else {
			// Subtract hotel cost from destination cost
			if (tripPlanSelectedDestination != null
					&& tripPlanSelectedDestination.getHotelInfo() != null) {
				Integer prevCost = tripPlanSelectedDestination.getHotelInfo()
						.getHotelCost();

				Integer currentCost = tripPlanSelectedDestination
						.getDestinationCost();

				// The destination cost drops by the stored hotel cost, e.g. 500 - 120 = 380. This
				// is skipped when no cost is stored or the destination cost is 0.
				if (prevCost != null && currentCost != 0) {
					int updatedCost = currentCost - prevCost;

					tripPlanSelectedDestination
							.setDestinationCost(updatedCost);
				}
			}

			// Clears the destination's hotel and its cost; this must follow the subtraction above,
			// which reads that cost.
			tripPlanSelectedDestination.getHotelInfo().setHotelCost(0);
			tripPlanSelectedDestination.getHotelInfo().setHotel(null);

			int[] location = new int[2];

			View addedView = getView().findViewById(
					R.id.ivTitleActivityAddedButton);
			addedView.getLocationOnScreen(location);
			((CCHomeActivity) getActivity()).showCustomToast(
					getString(R.string.Hotel_removed), location,
					addedView.getMeasuredWidth(),
					getView().findViewById(R.id.layout_top_bar_with_back_button)
							.getMeasuredHeight(), addedView.getId());
			((ImageView) view).setImageResource(R.drawable.add);
			// Reports the removal as a change from the old cost to 0, then resets the tracked cost
			// here and on the activity.
			CCUtility.updateTripTotalPrice(getActivity(), oldHotelCost, 0);
			oldHotelCost = 0;
			((CCHomeActivity) getActivity()).setOldHotelCost(0);
		}
	}

	/**
	 * Index of the selected page and marker, written only in setMarker; it is 0 until a selection
	 * happens.
	 */
	private int currentSelectedItemIndex = 0;

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds cards on demand from hotels while getCount comes from markers, so both lists
			// must keep the same length. A card's added and availability flags are fixed when it
			// is created; a null availability counts as unavailable.
			ModelHotel hotel = hotels.get(position);
			tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
					.getTripPlanSelectedDestination();
			boolean isAdded = hotelCntrl.isHotelAdded(
					tripPlanSelectedDestination, hotel);
			boolean isAvailable = false;
			if (hotel.getIsAvailable() != null && hotel.getIsAvailable()) {
				isAvailable = true;
			}
			return CCMapHotelsItemFragment.create(CCMapHotelFragment.this,
					hotel, isAdded, isFromExplore, isAvailable);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
}
