/*
 * Shows a list of search results as markers on a Google map, paired with a swipeable pager that
 * holds one detail card per result. The results list and title arrive in the arguments bundle from
 * create() and are read in onCreate. Each time the view is built, onCreateView runs initUI, which
 * gets the map, creates icons and markers, shades the map, builds the pager and selects the first
 * entry. Marker clicks and page swipes both go through setMarker, which keeps the orange icon on
 * the selected marker and white on all others. Page i and marker i refer to the same entry in gs.
 */
package com.pelredor.tripigator.map.practicality;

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
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCGoogleSearch;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.MapUtil;
import com.pelredor.tripigator.view.CustomViewPager;

import java.util.ArrayList;

public class CCMapPracticalityFragment extends Fragment implements GoogleMap.OnMarkerClickListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Results passed in through the arguments; index i feeds both the marker list and pager page
     * i.
     */
    private ArrayList<CCGoogleSearch> gs;
    private static final String GS_LIST = "GS_LIST";
    private GoogleMap mMap;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private CustomViewPager mPager;
    private BitmapDescriptor orangeIcon;
    private BitmapDescriptor whilteIcon;
    /**
     * Markers in the same order as gs, so pager position and list index line up; rebuilt on each
     * addMarkers call.
     */
    private ArrayList<Marker> markers;
    private int NUM_PAGES = 0;
    private ModelTrip tripPlanSelectedDestination;
    private String title = "";
    private static final String TITLE = "title";
    private ViewGroup rootView;
    /**
     * Makes the layout listener in repositionMap fit the camera only once per view; reset in
     * onCreateView.
     */
    private boolean firstTime = true;
    private int currentSelectedItemIndex = 0;

    public static CCMapPracticalityFragment create(ArrayList<CCGoogleSearch> gs, String title) {
        CCMapPracticalityFragment fragment = new CCMapPracticalityFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(GS_LIST, gs);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CCMapPracticalityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gs = getArguments().getParcelableArrayList(GS_LIST);
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.map_activities_layout, container, false);

        // Clearing the reference makes setUpMapIfNeeded fetch the map again from the map fragment
        // in the new layout, and firstTime is reset so the camera fit runs again.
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
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes the nested map fragment when the view goes away; commitAllowingStateLoss lets
        // the removal commit even after state was saved, and any exception is logged, not thrown.
        try {
            super.onDestroyView();
            Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.map));
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
            CCUtility.CCDisplayLogError("Unable to destroyView: CCMapEateriesFragment");
        }
    }

    /**
     * Does nothing while mMap is set; getMap() can return null, and the catch covers a missing or
     * wrongly typed fragment at R.id.map.
     */
    private void setUpMapIfNeeded() {
        try {
            if (mMap == null) {
                // Try to obtain the map from the SupportMapFragment.
                mMap = ((SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map)).getMap();
                // Check if we were successful in obtaining the map.
                if (mMap == null) {
                    CCUtility.CCDisplayLogError("Unable to setup map");
                } else
                    mMap.setOnMarkerClickListener(this);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            CCUtility.CCDisplayLogError("Unable to setup map");
        }
    }

    /**
     * When there is no map, or gs is null or empty so no markers exist, this shows a toast and
     * pops the back stack instead of building the screen.
     */
    private void initUI() {

        setUpMapIfNeeded();
        if (mMap == null) {
            CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // Must run before addMarkers, because the marker options use whilteIcon, which is null
            // until it is set here.
            initVariables();
            addMarkers();
            if (markers == null || markers.size() == 0) {
                CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_load_map);
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                drawOverlay();

                setUpPager();

                // Repositioning the map
                repositionMap();

                // Set the first marker as the selected one.
                onPageSelected(0);
            }
        }
    }

    /**
     * Waits for a global layout, because newLatLngBounds needs the map view to have a size. The
     * listener is not removed, so the firstTime flag keeps later layouts from moving the camera
     * again.
     */
    private void repositionMap() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (firstTime && markers.size() > 0) {
                            // With three markers the camera fits their bounds with 50 px padding,
                            // overriding the centring from onPageSelected(0). With one marker it
                            // only zooms to 10 and keeps that centre.
                            if (markers.size() > 1) {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (Marker marker : markers) {
                                    builder.include(marker.getPosition());
                                }
                                LatLngBounds bounds = builder.build();
                                int padding = 50; // offset
                                // from
                                // edges
                                // of
                                // the
                                // map
                                // in
                                // pixels
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                                        padding);
                                mMap.moveCamera(cu);
                                mMap.animateCamera(cu);
                            } else {
                                mMap.animateCamera(CameraUpdateFactory.zoomTo(10.0f));
                            }
                            firstTime = false;
                        }
                    }
                });
    }

    private void addMarkers() {
        markers = new ArrayList<Marker>();
        if (gs != null) {
            for (CCGoogleSearch search : gs) {
                // The 0.3/0.8 anchor sets the point of the pointer image that sits on the
                // coordinate.
                MarkerOptions markerOption = new MarkerOptions().position(
                        new LatLng(search.getLatitude(), search.getLongitude())).icon(whilteIcon)
                        .anchor(0.3f, 0.8f);
                // initUI treats an empty list after this loop as a failure, and page positions
                // assume one marker per gs entry in order.
                MapUtil.addMarker(mMap, markers, markerOption);
            }
        }
    }

    private void drawOverlay() {
        // Covers a fixed rectangle of the map with a translucent fill and no outline, drawn
        // beneath the markers.
        mMap.addPolygon(new PolygonOptions()
                .add(new LatLng(67.472555, -24.760910), new LatLng(-50.293286, -24.760910),
                        new LatLng(-50.293286, 153.832829), new LatLng(67.472555, 153.832829))
                .strokeWidth(0).fillColor(Color.parseColor("#77000000")));
    }

    private void initVariables() {

        whilteIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer);
        orangeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_pointer_orange);

        TextView tv = (TextView) rootView.findViewById(R.id.tv_topbar_title);
        tv.setText(title);
        // The back button and the menu button both end up in onClick, which pops the back stack.
        rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);

        rootView.findViewById(R.id.ivTitleMenuButton).setOnClickListener(this);

        rootView.findViewById(R.id.ivTitleActivityAddedButton).setVisibility(View.GONE);
    }

    /**
     * Initializing the pager
     */
    private void setUpPager() {
        // The page count is fixed to the size of gs here; getCount returns it. This is only
        // reached when gs is non-null.
        NUM_PAGES = gs.size();
        mPager = (CustomViewPager) rootView.findViewById(R.id.pagerMap);
        mPager.setAlterMeasure(true);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker selectedMarker) {
        setMarker(selectedMarker, true);
        // Returning false keeps the map's default marker click behaviour, which centres the marker
        // and shows its info window.
        return false;
    }

    /**
     * Matches the marker through MapUtil.isEqual, not by reference. If setCurentItem is true and
     * the page changes, ViewPager calls onPageSelected, which calls this again with false, so the
     * flag prevents a loop.
     */
    private void setMarker(Marker selectedMarker, boolean setCurentItem) {
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            if (MapUtil.isEqual(selectedMarker, marker)) {
                marker.setIcon(orangeIcon);
                currentSelectedItemIndex = i;
                if (setCurentItem)
                    mPager.setCurrentItem(i, true);
            } else
                marker.setIcon(whilteIcon);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pageNumber) {
        // Also called directly from initUI with page 0 to select the first marker before any
        // swipe.
        setMarker(markers.get(pageNumber), false);
        CameraUpdate cu = CameraUpdateFactory.newLatLng(markers.get(pageNumber).getPosition());
        // Moves the camera at once, then animates it to the same position.
        mMap.moveCamera(cu);
        mMap.animateCamera(cu);
    }

    /**
     * Builds a fresh card per position from gs; the state adapter may destroy and recreate
     * off-screen cards.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CCGoogleSearch search = gs.get(position);
            return CCMapPracticalityItemFragment.create(search.getName(), search.getAddress(),
                    search.getTypes());
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids pop the back stack; any other view id is ignored.
        switch (v.getId()) {
            case R.id.rl_topbar_back_button_container:
            case R.id.ivTitleMenuButton:
                getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
