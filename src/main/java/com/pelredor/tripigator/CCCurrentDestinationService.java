/*
 * Background service that turns the device's location into the current destination reported by the
 * backend. On each start it registers for GPS and network location updates, limited to one every
 * 15 minutes or 20 metres, and immediately uses the last known fix if there is one. Each fix
 * starts a GetCurrentDestinationTask, cancelling the previous one. The task sends latitude and
 * longitude as query parameters and reads destination_id and destination_name from the JSON reply.
 * The result, or null on failure, is saved through CCUtility and broadcast with action
 * PROCESS_RESPONSE, carrying the coordinates kept in currentLocation.
 */
package com.pelredor.tripigator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.utility.CCUtility;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class CCCurrentDestinationService extends Service implements LocationListener{

	/**
	 * Minimum distance in metres between location updates.
	 */
	private static final int DISTANCE = 20;
	/**
	 * Minimum time between updates in milliseconds: 60 * 1000 * 15 = 900000, which is 15 minutes.
	 */
	private static final int MINUTES = 60 * 1000 * 15;
	
	private LocationManager locationManager = null;
	private GetCurrentDestinationTask currentDestinationTask = null;
	/**
	 * Fix behind the latest request; sendBroadCastReceiver copies its coordinates into the result.
	 */
	private Location currentLocation = null;

	/**
	 * Action of the result broadcast; receivers register for this string.
	 */
	public static final String PROCESS_RESPONSE = "location_service_response_service";
	/**
	 * Extra key that holds the CCDestination, or null when the lookup failed.
	 */
	public static final String RESPONSE_STRING_INTENT_KEY = "response_string";
	public static final String REQUEST_URL_INTENT_KEY = "request_url_string";
	
	/**
	 * Connect timeout in milliseconds, 10 seconds.
	 */
	private static final int REGISTRATION_TIMEOUT = 10000;
	/**
	 * Socket read timeout and connection manager timeout in milliseconds, 30 seconds.
	 */
	private static final int WAIT_TIMEOUT = 30000;
	/**
	 * Returns null because the service is only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Any exception while setting up location updates is logged instead of stopping the start
	 * command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			initializeGPSManager();
		} catch (Exception e) {
			CCUtility.CCDisplayLogError("Fetching location failed");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void initializeGPSManager(){
		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		startLocationUpdates();
	}

	/**
	 * Both providers report to this service with the same time and distance limits. The last known
	 * fix is used at once, so a result can be broadcast without waiting up to 15 minutes for the
	 * first update.
	 */
	@SuppressWarnings("deprecation")
	private void startLocationUpdates() {
		if(locationManager != null){
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINUTES, DISTANCE, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINUTES, DISTANCE, this);
		}
		Location lastKnownLocation = getCurrentLocation();
		if(lastKnownLocation != null){
			currentDestinationTask(lastKnownLocation);
		}
	}

	/**
	 * Expects locationManager to be non-null; only getCurrentLocation calls it, after its own null
	 * check.
	 */
	private boolean isGPSAvailable() {
		boolean isAvailable = false;
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			isAvailable = true;
		return isAvailable;
	}
	
	/**
	 * The GPS last fix is read only when either provider is enabled. If it is null, the network
	 * provider's last fix is read regardless. Returns null when neither has a fix or
	 * locationManager is null.
	 */
	private Location getCurrentLocation(){
		Location location = null;
		if(locationManager != null){
			boolean gpsEnabled = isGPSAvailable();
			if(gpsEnabled)
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		return location;
	}

	
	/**
	 * Removes this listener and nulls the manager, so getCurrentLocation returns null afterwards.
	 * Errors are only printed.
	 */
	private void stopListening() {
		try {
			if (locationManager != null)
				locationManager.removeUpdates(this);
			locationManager = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	
	/**
	 * Null locations are ignored; every other update starts a new lookup.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(location != null){
			currentDestinationTask(location);
		}
	}
	
	/**
	 * currentLocation is set before the task starts, so the broadcast carries the coordinates of
	 * this request. A running task is cancelled with interruption, and a cancelled AsyncTask skips
	 * onPostExecute, so only the newest request can broadcast. Coordinates are form-encoded as
	 * UTF-8; for example, 12.5 and 77.25 give "latitude=12.5&longitude=77.25".
	 */
	private void currentDestinationTask(Location location){
		currentLocation = location;
		if(currentDestinationTask != null){
			currentDestinationTask.cancel(true);
			currentDestinationTask = null;
		}
		List<BasicNameValuePair> nvl = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair latitudePair = new BasicNameValuePair("latitude", String.valueOf(location.getLatitude()));
		nvl.add(latitudePair);
		
		BasicNameValuePair longitudePair = new BasicNameValuePair("longitude", String.valueOf(location.getLongitude()));
		nvl.add(longitudePair);

		String params = URLEncodedUtils.format(nvl, "utf-8");
		String url =  NetworkConstants.BASE_URL + "/" + NetworkConstants.CURRENTLOCATION + "?"+params;
		
		currentDestinationTask = new GetCurrentDestinationTask(this);
		currentDestinationTask.execute(url);
	}
	
	 /**
     * AsyncTask for fetching the destination of the current location
     *
     */
	 private static class GetCurrentDestinationTask extends AsyncTask<String, Void, String> {

		 /**
		  * Held weakly so a pending request does not keep a destroyed service reachable. Each use
		  * checks get() for null.
		  */
		 private final WeakReference<CCCurrentDestinationService> serviceWeakReference; 
	    	
	        public GetCurrentDestinationTask(CCCurrentDestinationService destinationService) {
	            serviceWeakReference = new WeakReference<CCCurrentDestinationService>(destinationService);
	        }

	        /**
	         * Runs off the main thread. Only a 200 response yields a body, decoded with the
	         * platform default charset by ByteArrayOutputStream.toString. Other codes close the
	         * body stream and return null, and any exception also returns null. abort in finally
	         * runs on every path to end the request.
	         */
	        @Override
	        protected String doInBackground(String... params) {
	        	
	        	String URL = params[0];
	        	HttpClient httpClient;
	        	HttpGet localHttpGet = null;
	        	String result = null;
	        	try{
	        		
	        		httpClient = new DefaultHttpClient();
	        		
	        		HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
					
	        		ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
	    			localHttpGet = new HttpGet(URL);
	    			HttpResponse response = httpClient.execute(localHttpGet);
	    			
	    			StatusLine statusLine = response.getStatusLine();
	    			int statusCode = statusLine.getStatusCode();
	    			if (statusCode == 200) {
	    				HttpEntity entity = response.getEntity();
	    				ByteArrayOutputStream out = new ByteArrayOutputStream();
	    				entity.writeTo(out);
	    				out.close();
	    				result = out.toString();
	    			} else{
	    				// Closing the unread body stream lets the connection be reused.
	    				response.getEntity().getContent().close();
	    			}
	    		}catch(Exception ex){
	    			ex.printStackTrace();
	    		}finally{
	    			if(localHttpGet != null)
	    				localHttpGet.abort();
	    		}
	        	
	            return result;
	        }
	        
	        /**
	         * Runs on the main thread. A body that is not valid JSON leads to a null broadcast.
	         * optString gives "" for a missing field, so a reply without destination_id still
	         * broadcasts a destination with an empty id.
	         */
	        @Override
			protected void onPostExecute(String result) {
	        	super.onPostExecute(result);
	        	CCUtility.CCDisplayLog("GetCurrentDestinationTask Response string: "+result);
	        	
	        	if(result != null){
	        		JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						CCDestination ccDestination = new CCDestination();
						ccDestination.setDestination_id(jsonObject.optString("destination_id"));
						ccDestination.setName(jsonObject.optString("destination_name"));
						if(serviceWeakReference.get() != null){
			        		serviceWeakReference.get().sendBroadCastReceiver(ccDestination);
			        	}
					} catch (Exception e) {
						e.printStackTrace();
						if(serviceWeakReference.get() != null){
							serviceWeakReference.get().sendBroadCastReceiver(null);
						}
					}
	        	}else if(serviceWeakReference.get() != null){
	        		serviceWeakReference.get().sendBroadCastReceiver(null);
	        	}
	        }
	 }
	 
	 /**
	  * Adds the request's coordinates to a non-null result, then saves it, or null, as the current
	  * destination and broadcasts it with the default category. Any failure is logged and nothing
	  * is sent.
	  */
	 private void sendBroadCastReceiver(CCDestination loctionAddress){
		try{
			if(loctionAddress != null){
				loctionAddress.setLatitude(currentLocation.getLatitude());
				loctionAddress.setLongitude(currentLocation.getLongitude());
			}
			CCUtility.saveCurrentDestination(getApplicationContext(), loctionAddress);
			Intent broadcastIntent = new Intent();
	    	broadcastIntent.setAction(PROCESS_RESPONSE);
	    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	broadcastIntent.putExtra(RESPONSE_STRING_INTENT_KEY, loctionAddress);
	    	sendBroadcast(broadcastIntent);
		}catch(Exception ex){
			ex.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to fetch location");
		}
	 }
	
	/**
	 * Unregisters location updates before the service is torn down.
	 */
	@Override
	public void onDestroy() {
		stopListening();
		super.onDestroy();
		stopSelf();
	}

}
