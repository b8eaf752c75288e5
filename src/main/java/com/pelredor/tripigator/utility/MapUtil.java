/*
 * Draws routes and markers on a Google map: a point pair becomes either a sampled white polyline
 * or an arc split into two white polylines, with a marker in the gap at its middle. Arc points
 * come from MathUtil, each marker is also appended to the caller's list when one is given, and
 * LatLng input is converted to SimplePoint with latitude as x and longitude as y.
 */
package com.pelredor.tripigator.utility;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pelredor.tripigator.model.MyPoint;
import com.pelredor.tripigator.model.SimplePoint;

import java.util.ArrayList;

public class MapUtil {
	public static void addLine(GoogleMap mMap, LatLng a, LatLng b) {
		PolylineOptions po = new PolylineOptions().width(5).color(Color.WHITE);
		constructBezier(po, a,b);
		mMap.addPolyline(po);
	}

	public static boolean isEqual(Marker m, Marker next) {
		LatLng a = m.getPosition(); 
		LatLng b = next.getPosition();
		
		// Coordinates are compared with exact double equality and no tolerance; & evaluates both
		// sides but gives the same result as &&.
		return a.latitude == b.latitude & a.longitude == b.longitude;
	}
	
	// quadratic Bezier curve with the control point at the midpoint of a and b
	private static void constructBezier(PolylineOptions po, LatLng a, LatLng b) {
		// With the control point at the midpoint, the formula reduces to (1-t)a + t b, so the
		// points lie on the straight segment.
		double x1 = a.latitude, y1 = a.longitude, x2 = b.latitude, y2 = b.longitude;
		double bezieX = (x1 + x2) / 2;
		double bezieY = (y1 + y2) / 2;
		// t grows by repeated 0.1 steps up to about 0.9, which gives 10 points; the last point
		// lies 90% of the way to b, and b itself is not added.
		for (double t = 0; t <= 0.9; t = t + 0.1) {
			double x = (1-t)*(1-t)*x1 + 2*(1-t)*t*bezieX + t*t*x2;
			double y = (1-t)*(1-t)*y1 + 2*(1-t)*t*bezieY + t*t*y2;
			
			po.add(new LatLng(x,y));
		}					
	}
	
	public static LatLng getCenterPoint(LatLng a, LatLng b) {
		// Raw degrees are averaged, so longitudes 179 and -179 give 0, not 180.
		return new LatLng((a.latitude+ b.latitude) / 2, (a.longitude+b.longitude) / 2);
	}
	
	public static Marker addMarker(GoogleMap mMap, ArrayList<Marker>markers, MarkerOptions markerOption) {
		Marker marker = mMap.addMarker(markerOption);
		// A null list is allowed; the marker is then added only to the map.
		if (markers != null)
			markers.add(marker);
		return marker;
	}
	
	public static void drawCurveLine(GoogleMap mMap, SimplePoint first, SimplePoint second, ArrayList<Marker> markers, MarkerOptions toBeAddMarker) {
		PolylineOptions curve[] = getCurved(mMap, first, second, markers, toBeAddMarker);
		mMap.addPolyline(curve[0]);
		mMap.addPolyline(curve[1]);
	}
	
	public static void drawCurveLine(GoogleMap mMap, LatLng a, LatLng b, ArrayList<Marker> markers, MarkerOptions toBeAddMarker) {
		SimplePoint p1 = new SimplePoint(a.latitude, a.longitude);
		SimplePoint p2 = new SimplePoint(b.latitude, b.longitude);
		drawCurveLine(mMap, p1, p2, markers, toBeAddMarker);
	}
	
	public static void drawStraightLine(GoogleMap mMap, ArrayList<Marker> markers, MarkerOptions markerOptionCenter, LatLng current, LatLng middleLoc, LatLng nextLoc) {
		MapUtil.addMarker(mMap, markers, markerOptionCenter);
		MapUtil.addLine(mMap, current, middleLoc);
		// Both lines run toward middleLoc and stop 90% of the way there, which leaves a gap around
		// the marker.
		MapUtil.addLine(mMap, nextLoc, middleLoc);
		
	}
	
	// splits the arc into two polylines with a gap in the middle, where the marker is placed
	public static PolylineOptions[] getCurved(GoogleMap mMap, SimplePoint a, SimplePoint b, ArrayList<Marker> markers, MarkerOptions mo) {
		PolylineOptions po1 = new PolylineOptions().color(Color.WHITE).width(5);
		PolylineOptions po2 = new PolylineOptions().color(Color.WHITE).width(5);
		SimplePoint centerPoint = MathUtil.computeCenter(a, b);
		ArrayList<SimplePoint> curve = MathUtil.drawArc(centerPoint, a, b);
		int SIZE = curve.size();
		// With integer math and 100 points, po1 takes indices 0 to 47, po2 takes 56 to 99 and the
		// marker sits at index 50; an empty curve makes get(SIZE/2) throw
		// IndexOutOfBoundsException.
		int SPLIT_AT = 48;
		
		for (int j=0;j<SIZE*SPLIT_AT/100;j++)
			po1.add(new LatLng(curve.get(j).x, curve.get(j).y));

		for (int j=SIZE*56/100;j<SIZE;j++)
			po2.add(new LatLng(curve.get(j).x, curve.get(j).y));
		
		SimplePoint image = curve.get(SIZE/2);
		LatLng where = new LatLng(image.x, image.y);
		// This changes the caller's own MarkerOptions object.
		mo.position(where);
		
		addMarker(mMap, markers, mo);
		
		return new PolylineOptions[]{po1, po2};
	}

	public static double getAngleOfLineBetweenTwoPoints(SimplePoint p1, SimplePoint p2) {
		    double xDiff = p2.x - p1.x;
		    double yDiff = p2.y - p1.y;
		    // atan2 gives degrees from -180 to 180, so the points (0,0) and (1,1) give 45.
		    return Math.toDegrees(Math.atan2(yDiff, xDiff));
	}
	
	public static double GetAngleOfLineBetweenTwoPoints(SimplePoint p1, MyPoint p2) {
	    return getAngleOfLineBetweenTwoPoints(p1, new SimplePoint(p2.x, p2.y));
	}
	
	public static double GetAngleOfLineBetweenTwoPoints(LatLng p1, LatLng p2) {
	    return getAngleOfLineBetweenTwoPoints(new SimplePoint(p1.latitude, p1.longitude), 
	    		new SimplePoint(p2.latitude, p2.longitude));
	}
}
