/*
 * Spherical-geometry helpers for latitude/longitude points, where x is latitude and y is longitude
 * in degrees, and distances are meters on a sphere of radius 6378137. possibleCenter finds a
 * circle center for two points. computeCenter chooses between the two mirror-image centers by
 * sampling each arc's midpoint with getBearing and DestinationPoint. drawArc turns a center plus a
 * start and end into a list of points along that circle. All methods are static and share no
 * state.
 */
package com.pelredor.tripigator.utility;

import com.pelredor.tripigator.model.SimplePoint;

import java.util.ArrayList;

public class MathUtil {

    /**
     * Returns the chosen circle center for the pair, or from itself when both points are equal,
     * which also keeps possibleCenter away from a zero-length chord.
     */
    public static SimplePoint computeCenter(SimplePoint from, SimplePoint to) {
        if (!from.equals(to)) {
            int wpnumbers = 32;

            SimplePoint center1 = possibleCenter(from, to);
            double radius = distanceFrom(center1, from);
            double m_azimuth1 = getBearing(center1, from);
            double m_azimuth2 = getBearing(center1, to);
            double dcA1 = (m_azimuth2 - m_azimuth1) / wpnumbers;
            // Sixteen of 32 equal bearing steps is the halfway bearing: with azimuths 0 and 60,
            // dcA is 1.875 and the sample lies at bearing 30 on the arc.
            SimplePoint mid1 = DestinationPoint(center1, 16.0 * dcA1 + m_azimuth1, radius);

            // Swapping the arguments flips the sign of the cross product inside possibleCenter, so
            // this candidate sits on the other side of the chord.
            SimplePoint center2 = possibleCenter(to, from);
            double m_azimuth3 = getBearing(center2, from);
            double m_azimuth4 = getBearing(center2, to);
            double dcA2 = (m_azimuth4 - m_azimuth3) / wpnumbers;
            SimplePoint mid2 = DestinationPoint(center2, 16.0 * dcA2 + m_azimuth3, radius);

            // keep the candidate whose arc midpoint lies closer to the start point
            if (distanceFrom(mid1, from) <= distanceFrom(mid2, from)) {
                from = center1;
            } else {
                from = center2;
            }
        }
        return from;
    }

    // returns the bearing in degrees
    private static double getBearing(SimplePoint A, SimplePoint B) {
        double greatCircleBearing = 0;
        if (A.equals(B)) {
            greatCircleBearing = 0;
        } else {
            double lat1 = getRadian(A.x);
            double long1 = getRadian(A.y);
            double lat2 = getRadian(B.x);
            double lon2 = getRadian(B.y);
            greatCircleBearing = -Math.atan2(
                    Math.sin(long1 - lon2) * Math.cos(lat2),
                    Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                            * Math.cos(lat2) * Math.cos(long1 - lon2));
            // Folds the result into the range (-180, 180] degrees: a bearing of 270 comes out as
            // -90, and equal points give 0.
            if (greatCircleBearing < 0)
                greatCircleBearing += 2 * Math.PI;
            if (greatCircleBearing > Math.PI)
                greatCircleBearing -= 2 * Math.PI;
            greatCircleBearing = getDeg(greatCircleBearing);
        }
        return greatCircleBearing;
    }

    /**
     * Haversine great-circle distance in meters between two points given in degrees.
     */
    private static double distanceFrom(SimplePoint a, SimplePoint b) {
        double earthRadius = 6378137.0; //meters (6,378,137.0 meters = 3963.19 mile)

        double lat1 = a.x;
        double lng1 = a.y;
        double lat2 = b.x;
        double lng2 = b.y;
        double dLat = (lat2-lat1)* Math.PI/180;
        double dLng = (lng2-lng1)* Math.PI/180;
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(lat1*Math.PI/180) * Math.cos(lat2*Math.PI/180);
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1-va1));
        return (earthRadius * va2);
    }

    //convert degree to Radian
    private static double getRadian(double val) {
        return (Math.PI * (val)/180);
    }

    //convert Radian to degree
    private static double getDeg(double val) {
        return (180 * (val) / Math.PI);
    }

    /**
     * Works on the unit sphere: the chord midpoint is shifted along the cross product of the two
     * position vectors by the factor D, then converted back to degrees. The argument order decides
     * which side of the chord the center lands on.
     */
    public static SimplePoint possibleCenter(SimplePoint p1, SimplePoint p2) {

        // Convert to Radians
        double lat1 = getRadian(p1.x);
        double long1 = getRadian(p1.y);
        double lat2 = getRadian(p2.x);
        double lon2 = getRadian(p2.y);

        // Get cartesian coordinates for each location
        double x1 = Math.cos(lat1) * Math.cos(long1);
        double y1 = Math.cos(lat1) * Math.sin(long1);
        double z1 = Math.sin(lat1);
        double x2 = Math.cos(lat2) * Math.cos(lon2);
        double y2 = Math.cos(lat2) * Math.sin(lon2);
        double z2 = Math.sin(lat2);

        // Midpoint
        double xM = (x1 + x2) / 2;
        double yM = (y1 + y2) / 2;
        double zM = (z1 + z2) / 2;

        // Normal vector (cross product of both locations) and its length
        double ABC = Math.sqrt((y1 * z2 - y2 * z1) * (y1 * z2 - y2 * z1) + (z1 * x2 - z2 * x1) * (z1 * x2 - z2 * x1) + (x1 * y2 - x2 * y1) * (x1 * y2 - x2 * y1));

        double nX = (y1 * z2 - y2 * z1);
        double nY = (z1 * x2 - z2 * x1);
        double nZ = (x1 * y2 - x2 * y1);

        // Scale factor applied to the normal vector
        double abc = Math.sqrt(
                (x2 - x1) * (x2 - x1) +
                        (y2 - y1) * (y2 - y1) +
                        (z2 - z1) * (z2 - z1));

        // D is the normal's length over the chord's length; identical points make both zero, so D
        // becomes NaN.
        double D = ABC / abc;

        // and use it to calculate cartesian center coordinates
        double xC = xM + D * nX;
        double yC = yM + D * nY;
        double zC = zM + D * nZ;

        // and finally convert to decimal degrees
        double longC = getDeg(Math.atan2(yC, xC));

        double hyp = Math.sqrt(xC * xC + yC * yC);
        double latC = getDeg(Math.atan2(zC, hyp));
        return new SimplePoint(latC, longC);
    }

    /**
     * Moves dist meters from startPnt along brng degrees with the standard destination formula and
     * returns degrees. The longitude is not wrapped, so it can fall outside -180 to 180.
     */
    public static SimplePoint DestinationPoint(SimplePoint startPnt, double brng, double dist) {
        double R = 6378137; // Radius of the Earth (meters)

        brng = getRadian(brng); // convert brng to radians

        double lat1 = getRadian(startPnt.x); // current lat point converted to radians
        double lon1 = getRadian(startPnt.y); // current long point converted to radians

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dist / R) + Math.cos(lat1) * Math.sin(dist / R) * Math.cos(brng));
        double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(dist / R) * Math.cos(lat1), Math.cos(dist / R) - Math.sin(lat1) * Math.sin(lat2));

        SimplePoint pointFound  = new SimplePoint(getDeg(lat2), getDeg(lon2));
        return pointFound;
    }

    /**
     * Returns 33 points: 32 samples at equal bearing steps from start's bearing toward end's
     * bearing, all at start's distance from center, followed by end itself.
     */
    public static ArrayList<SimplePoint> drawArc(SimplePoint center, SimplePoint start, SimplePoint end) {
        ArrayList<SimplePoint> extp = new ArrayList<>();

        double d2r = 0.017453292519943295; // radians per degree
        double r2d = 57.295779513082323; // degrees per radian

        int wpnumbers = 32; //number of segments
        double radius = distanceFrom(center, start);
        double m_azimuth1 = getBearing(center, start);
        double m_azimuth2 = getBearing(center, end);

        double rlat = (radius / 6378137) * r2d;
        double rlng = rlat / Math.cos(center.x * d2r);

        // Example: bearings 10 and 90 give a step of 2.5, so the samples lie at 10, 12.5, ...,
        // 87.5 before end is added.
        double dcA = (m_azimuth2 - m_azimuth1) / (float)wpnumbers;

        for (int i = 0; i < wpnumbers; i++) {
            SimplePoint wp = DestinationPoint(center, i * dcA + m_azimuth1, radius);

            extp.add(wp);
        }
        extp.add(end);

        return extp;
    }
}
