/*
 * Shows a single location on a Google map inside a fragment. The factory packs latitude, longitude
 * and title into the arguments, onCreate unpacks them, and onCreateView inflates the layout,
 * fetches the map from the child SupportMapFragment and builds the screen. initUI sets up the top
 * bar, places one orange marker, shades a fixed rectangle with a translucent overlay and defers
 * the camera move until layout. The camera move reads the marker stored by addMarkers, so
 * addMarkers must run before the first layout pass. Either top-bar button pops the activity's back
 * stack.
 */
package com.pelredor.tripigator.map.destination;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.MapUtil;

public class CCMapDestinationMarker extends Fragment implements View.OnClickListener {
	private ViewGroup rootView;
	private GoogleMap mMap;

	private double lat;
	private double lon;
	/**
	 * Defaults to empty so the top bar shows no text when no title argument was given.
	 */
	private String title = "";
	
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String TITLE = "title";
	
	private Marker marker;
	private BitmapDescriptor orangeIcon;
	/**
	 * Guards the one-time camera move in the layout listener; it is reset in onCreateView so each
	 * new view gets one move.
	 */
	private boolean firstTime = true;

	/**
	 * Puts the location and title in the arguments bundle, which the framework keeps when it
	 * recreates the fragment, so onCreate can read them back.
	 */
	public static CCMapDestinationMarker create(double lat, double lon, String title) {
		CCMapDestinationMarker fragment = new CCMapDestinationMarker();
		Bundle args = new Bundle();
		args.putDouble(LAT, lat);
		args.putDouble(LON, lon);
		args.putString(TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle bundle = getArguments();
		// Each key is read only if present; a missing latitude or longitude stays 0.0 and a
		// missing title stays empty.
		if (bundle != null) {
			if (bundle.containsKey(LAT)) {
				lat = bundle.getDouble(LAT);
			}
			
			if (bundle.containsKey(LON)) {
				lon = bundle.getDouble(LON);
			}
			
			if (bundle.containsKey(TITLE)) {
				title = bundle.getString(TITLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.map_activities_layout, container, false);
		// Cleared so setUpMapIfNeeded fetches the map from this view's child fragment rather than
		// reusing one from an earlier view.
		mMap = null;
		firstTime = true;
		setUpMapIfNeeded();
		
		initUI();
		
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
			// the commit run even after state was saved. Any failure is only logged.
			Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.map));
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
		} catch (Throwable e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to destroyView: CCMapDestinationMarker");
		}
	}

	/**
	 * To setup Google Map during initialization of screen
	 */
	private void setUpMapIfNeeded() {
		try {
			// getMap can return null when the map is not ready; initUI checks for that and shows a
			// toast instead of building the screen.
			if (mMap == null) {
				// Try to obtain the map from the SupportMapFragment.
				mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to setup map");
		}
	}
	
	private void initUI() {
		setUpMapIfNeeded();
		if (mMap == null) {
			CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
			return;
		}
		rootView.findViewById(R.id.ivTitleActivityAddedButton).setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);
		rootView.findViewById(R.id.ivTitleMenuButton).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.tv_topbar_title)).setText(title);
		
		if (mMap == null) {
			CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
			return;
		}
		
		// Order matters: the orange icon must exist before addMarkers uses it, and marker must be
		// set before the layout listener reads its position.
		initVariables();
		addMarkers();
		drawOverlay();
		repositionMap();
	}

	private void repositionMap() {
		// The camera is moved on a global layout pass because a bounds-based camera update needs
		// the map view to have a size.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				try {
					if (firstTime) {
						if (mMap != null) {
							// Bounds built from one point have zero size, so the 50-pixel padding
							// fits them and the later zoomTo(10) animation sets the zoom that is
							// used.
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							builder.include(marker.getPosition());
							LatLngBounds bounds = builder.build();
							int padding = 50;
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
							mMap.moveCamera(cu);
							mMap.animateCamera(cu);
							mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
							firstTime = false;
						}
					}
				} catch(Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addMarkers() {
		// The anchor 0.3, 0.8 puts the point 30% across and 80% down the icon on the coordinate.
		MarkerOptions markerOption = new MarkerOptions().position(new LatLng(lat, lon)).icon(orangeIcon).anchor(0.3f, 0.8f);
		// The returned marker is kept for the camera move in repositionMap; null is passed as the
		// list argument.
		marker = MapUtil.addMarker(mMap, null, markerOption);
	}

	private void drawOverlay() {
		// Covers the rectangle between latitudes 67.472555 and -50.293286 and longitudes -24.76091
		// and 153.832829 with semi-transparent black (alpha 0x77) and no outline.
		mMap.addPolygon(new PolygonOptions()
			     .add(
			    		 new LatLng(67.472555, -24.76091),
			    		 new LatLng(-50.293286, -24.76091),
			    		 new LatLng(-50.293286, 153.832829),
			    		 new LatLng(67.472555, 153.832829))
			    		 .strokeWidth(0)
			    		 .fillColor(Color.parseColor("#77000000")));
	}

	private void initVariables() {
		orangeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_orange);
		
	}
	
	@Override
	public void onClick(View v) {
		// The back and menu buttons both close this screen by popping the activity's back stack.
		switch (v.getId()) {
		case R.id.rl_topbar_back_button_container:
		case R.id.ivTitleMenuButton:		
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
