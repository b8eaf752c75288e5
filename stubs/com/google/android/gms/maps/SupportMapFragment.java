// Stand-in for the Google Maps Android API v2 SupportMapFragment: a support Fragment, placed by
// the map layouts with <fragment android:name=...>, whose view is a plain sea-coloured area and
// whose getMap() hands back the GoogleMap that keeps what the app adds.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xffaad3df);
        map.view = view;
        return view;
    }

    /**
     * Never null here, unlike the library, which gives null until the fragment's view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
