// Stand-in for the Google Maps Android API v2 GoogleMap. Nothing is drawn: the map keeps what the
// app adds (markers, polygons, polylines), its camera and its marker-click listener, and a test
// reads them back with the getters and taps a marker with clickMarker.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private OnMarkerClickListener onMarkerClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    /** The view the map is shown in (set by SupportMapFragment); its size limits bounds moves. */
    View view;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing here, while the library's addPolygon returns the Polygon it draws and
     * addPolyline returns a Polyline.
     */
    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /** Removes every marker, polygon and polyline. */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds, update.padding);
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.max(0f, Math.min(MAX_ZOOM, update.zoom));
        }
    }

    /** Moves at once: nothing is drawn, so there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // At zoom z the whole world is 256 * 2^z dp wide (Web Mercator); the largest z at which the
    // bounds fit the view less the padding is taken.
    private void fitBounds(LatLngBounds bounds, int padding) {
        int width = view == null ? 0 : view.getWidth() - 2 * padding;
        int height = view == null ? 0 : view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("newLatLngBounds needs a laid-out map view bigger than the padding");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double west = bounds.southwest.longitude, east = bounds.northeast.longitude;
        double lonFraction = ((east - west) % 360.0 + 360.0) % 360.0 / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(width / density / 256.0 / lonFraction), log2(height / density / 256.0 / latFraction));
        cameraTarget = bounds.getCenter();
        cameraZoom = (float) Math.max(0, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    /**
     * What a tap on marker does: the click listener gets it, and unless it returns true the camera
     * centres on the marker. Returns what the listener returned.
     */
    public boolean clickMarker(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            // No info window opens here, where the library also shows the marker's info window
            // after centring.
            cameraTarget = marker.getPosition();
        }
        return consumed;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }
}
