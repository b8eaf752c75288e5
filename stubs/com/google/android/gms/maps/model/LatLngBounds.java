// Stand-in for the Google Maps Android API v2 LatLngBounds: a latitude range and a longitude
// range that may cross the 180th meridian (then southwest.longitude > northeast.longitude).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Nothing is checked here, while the library throws IllegalArgumentException when
     * southwest.latitude exceeds northeast.latitude.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && inLongitudes(southwest.longitude, northeast.longitude, point.longitude);
    }

    /** These bounds grown the shorter way round just enough to hold point. */
    public LatLngBounds including(LatLng point) {
        Builder builder = new Builder();
        builder.south = southwest.latitude;
        builder.north = northeast.latitude;
        builder.west = southwest.longitude;
        builder.east = northeast.longitude;
        return builder.include(point).build();
    }

    public LatLng getCenter() {
        double west = southwest.longitude, east = northeast.longitude;
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (west + (west <= east ? east : east + 360.0)) / 2);
    }

    static boolean inLongitudes(double west, double east, double lon) {
        return west <= east ? west <= lon && lon <= east : lon >= west || lon <= east;
    }

    /** Degrees travelled eastwards from one longitude to another, in [0, 360). */
    static double eastwards(double from, double to) {
        return ((to - from) % 360.0 + 360.0) % 360.0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLngBounds && ((LatLngBounds) o).southwest.equals(southwest)
                && ((LatLngBounds) o).northeast.equals(northeast);
    }

    @Override
    public int hashCode() {
        return southwest.hashCode() * 31 + northeast.hashCode();
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN, east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lon = point.longitude;
            if (Double.isNaN(west)) {
                west = lon;
                east = lon;
            } else if (!inLongitudes(west, east, lon)) {
                // grow on the side that adds fewer degrees
                if (eastwards(lon, west) < eastwards(east, lon)) {
                    west = lon;
                } else {
                    east = lon;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
