/*
 * Listens for location fixes from both the GPS and network providers from the moment it is built,
 * and passes each fix to the callback given to the constructor. getCurrentLocation separately
 * reads the last known fix, preferring GPS and falling back to the network provider. stopListening
 * unregisters the listener and drops the manager, after which getCurrentLocation returns null.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelredor.tripigator.utility.CCUtility;

public class CCGPSManager implements LocationListener {

	/**
	 * 1000 × 60 × 15 = 900000 ms, a 15-minute minimum between updates; DISTANCE is the minimum
	 * movement in metres.
	 */
	private static final int MINUTES = 1000 * 60 * 15;
	private static final int DISTANCE = 20;

	private LocationManager locationManager = null;
	private onGPSLocationUpdateListener gpsLocationUpdateListener = null;

	public CCGPSManager(Context context,
			onGPSLocationUpdateListener gpsLocationUpdateListener) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		this.gpsLocationUpdateListener = gpsLocationUpdateListener;
		startLocationUpdates();
	}

	public interface onGPSLocationUpdateListener {
		public void onGPSLocationUpdate(Location location);
	}

	private void startLocationUpdates() {
		if (locationManager != null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// Both providers feed the same listener, so fixes from either arrive at
			// onLocationChanged, each limited by the 15-minute and 20-metre minimums.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, MINUTES, DISTANCE, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, MINUTES, DISTANCE, this);
		}
	}

	public boolean isGPSAvailable() {
		boolean ret = false;

		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			ret = true;
		}

		return ret;
	}

	public Location getCurrentLocation() {
		Location deviceLocation = null;

		if (locationManager != null) {
			// The GPS fix is used when a provider is enabled and GPS has one; otherwise the
			// network fix is used, and the result is null if neither has a fix.
			if (isGPSAvailable()) {
				deviceLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (deviceLocation == null) {
				deviceLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}

		return deviceLocation;
	}

	public void stopListening() {

		try {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}

			// Clearing the manager makes later getCurrentLocation calls return null and stops
			// repeated unregistering.
			locationManager = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		CCUtility.CCDisplayLog("onStatusChanged: " + provider);

	}

	@Override
	public void onProviderEnabled(String provider) {
		CCUtility.CCDisplayLog("onProviderEnabled: " + provider);

	}

	@Override
	public void onProviderDisabled(String provider) {
		CCUtility.CCDisplayLog("onProviderDisabled: " + provider);

	}

	@Override
	public void onLocationChanged(Location location) {
		CCUtility.CCDisplayLog("is GPS enables: " + isGPSAvailable());
		// The callback may be null, in which case a fix is only logged.
		if (gpsLocationUpdateListener != null) {
			gpsLocationUpdateListener.onGPSLocationUpdate(location);
		}
	}
}
