// Stand-in for the Google Maps Android API v2 Marker: a marker on a GoogleMap, made from its
// MarkerOptions; the setters change it in place.
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * The position is fixed here, while the library's Marker also has setPosition, remove and
     * showInfoWindow.
     */
    private final LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean flat;
    private float rotation;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        flat = options.isFlat();
        rotation = options.getRotation();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
