/*
 * Application-wide helper shared by the app's screens. It lazily builds one Google Analytics
 * tracker tagged with the stored user id or token, and it reports whether a network is connected
 * and whether a location provider is on. It holds at most one reference each to a progress dialog
 * and to single, two and three button dialogs. Each show call replaces the held dialog of its
 * kind, and clearDialogs drops all four references. Cancelling the progress dialog cancels the
 * Volley request whose tag is the api index given when the dialog was shown.
 */
package com.pelredor.tripigator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCProgressDialog;
import com.pelredor.tripigator.view.CCSingleButtonDialog;
import com.pelredor.tripigator.view.CCThreeButtonDialog;
import com.pelredor.tripigator.view.CCTwoButtonDialog;

public class CCApplication extends Application{

	/**
	 * Property id handed to newTracker when the tracker is first built.
	 */
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	
	private CCProgressDialog progressDialog = null;
	private CCSingleButtonDialog singleButtonDialog = null;
	private CCThreeButtonDialog threeButtonDialog = null;
	private CCTwoButtonDialog twoButtonDialog = null;
	private int something = 0;

	private Tracker mTracker;


	/**
	 * Synchronized, so concurrent first calls create only one tracker. The user id is read only at
	 * creation: getUserID is tried first and getUserToken is the fallback. When both are null no
	 * "&uid" is set, and later changes to the stored id do not reach the cached tracker.
	 */
	public synchronized Tracker getTracker() {
		if(mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			String uid = CCUtility.getUserID(CCApplication.this);
			if(uid == null) {
				uid = CCUtility.getUserToken(CCApplication.this);
			}
			if(uid != null) {
				mTracker.set("&uid", uid);
			}

		}
		return mTracker;
	}


	/**
	 * getActiveNetworkInfo returns null when there is no default network, so the null check covers
	 * having no network at all. A network that exists but is not yet connected also gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when either the GPS or the network location provider is enabled, so a device
	 * with GPS off but network location on still counts as available.
	 */
	public boolean isGPSAvailable() {
		boolean isAvailable = false;
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			isAvailable = true;
		return isAvailable;
	}

	/**
	 * Any progress dialog still showing is dismissed first, so at most one from this class is on
	 * screen. onBackPressed becomes the cancelable flag. When the user cancels, the listener
	 * cancels the Volley request tagged with apiIndex, and a failure there is only printed.
	 */
	public void showProgressDialog(Activity activity,String title,boolean onBackPressed, final int apiIndex){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(progressDialog != null){
			progressDialog = null;
		}
		progressDialog = new CCProgressDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setUIElement(title);
		progressDialog.setCancelable(onBackPressed);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try{
					cancelVolleyRequest(apiIndex);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			};
		});
		progressDialog.show();
	}

	/**
	 * Requests are cancelled by the decimal string of their index, so index 7 cancels tag "7". An
	 * index of zero or below does nothing, which lets callers pass 0 when no request is tied to
	 * the dialog.
	 */
	public void cancelVolleyRequest(final int requestIndex){
		if(requestIndex > 0){
			try{
				VolleyHelper.getInstance(getApplicationContext()).cancelVolleyTask(String.valueOf(requestIndex));
				CCUtility.CCDisplayLog("cancelling cancelVolleyRequest "+requestIndex);
			}catch(Exception ex){
				ex.printStackTrace();
				CCUtility.CCDisplayLogError("Unable to cancelVolleyRequest "+requestIndex);
			}
		}
	}

	/**
	 * Only dismisses; the reference is kept until the next showProgressDialog or clearDialogs.
	 */
	public void dismissProgressDialog(){
		if(progressDialog!= null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	public void displayInternetConnectionError(Activity activity,DialogInterface.OnDismissListener mOnDismissListener){
		// Shows the single button dialog with dialog type 0 and the caller's dismiss listener.
		setupSingleButtonDialog(activity,getResources().getString(R.string.internet_disabled_error_title), getResources().getString(R.string.internet_disabled_error_message), getResources().getString(R.string.okay), 0, mOnDismissListener);
	}

	public void displayGPSUnAvailableError(Activity activity,DialogInterface.OnDismissListener mOnDismissListener){
		// Shows the two button dialog with settings and cancel labels and dialog type 1.
		setupTWoButtonDialog(activity,getResources().getString(R.string.gps_disabled_error_title), getResources().getString(R.string.gps_disabled_error_message), getResources().getString(R.string.settings), getResources().getString(R.string.Cancel), 1, mOnDismissListener);
	}

	public void setupSingleButtonDialog(Activity activity, String title, String message,String okayMessage, int clearDialogType,DialogInterface.OnDismissListener mOnDismissListener){
		// The previous dialog's dismiss listener is removed before its reference is dropped, so
		// the old callback cannot fire after the replacement. The old dialog itself is not
		// dismissed here.
		if(singleButtonDialog != null){
			singleButtonDialog.setOnDismissListener(null);
			singleButtonDialog = null;
		}
		singleButtonDialog= new CCSingleButtonDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		// Listener, texts and type are all set before show, so the dialog appears fully
		// configured.
		singleButtonDialog.setOnDismissListener(mOnDismissListener);
		singleButtonDialog.setUIElements(title, message, okayMessage);
		singleButtonDialog.setDialogType(clearDialogType);
		singleButtonDialog.show();
	}

	public void setupThreeButtonDialog(Activity activity, String title, String positiveOneText,String positiveTwoText,String negativeText, int clearDialogType,DialogInterface.OnDismissListener mOnDismissListener){
		// Same replace pattern as the single button dialog, with a title, two positive texts and
		// one negative text but no message.
		if(threeButtonDialog != null){
			threeButtonDialog.setOnDismissListener(null);
			threeButtonDialog = null;
		}
		threeButtonDialog= new CCThreeButtonDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		threeButtonDialog.setOnDismissListener(mOnDismissListener);
		threeButtonDialog.setUIElements(title, positiveOneText,positiveTwoText, negativeText);
		threeButtonDialog.setDialogType(clearDialogType);
		threeButtonDialog.show();
	}

	public void setupTWoButtonDialog(Activity activity, String title, String message,String positiveText,String negativeText, int clearDialogType,DialogInterface.OnDismissListener mOnDismissListener){
		// Same replace pattern, with a message plus positive and negative button texts.
		if(twoButtonDialog != null){
			twoButtonDialog.setOnDismissListener(null);
			twoButtonDialog = null;
		}
		twoButtonDialog= new CCTwoButtonDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		twoButtonDialog.setOnDismissListener(mOnDismissListener);
		twoButtonDialog.setUIElements(title, message,positiveText, negativeText);
		twoButtonDialog.setDialogType(clearDialogType);
		twoButtonDialog.show();
	}

	/**
	 * Drops every held dialog reference and detaches the button dialogs' dismiss listeners without
	 * dismissing anything. A dialog still on screen stays up but no longer reports its dismissal
	 * to the old listener.
	 */
	public void clearDialogs(){
		if(progressDialog != null){
			progressDialog = null;
		}
		if(singleButtonDialog != null){
			singleButtonDialog.setOnDismissListener(null);
			singleButtonDialog = null;
		}
		if(twoButtonDialog != null) {
			twoButtonDialog.setOnDismissListener(null);
			twoButtonDialog = null;
		}

		if(threeButtonDialog != null) {
			threeButtonDialog.setOnDismissListener(null);
			threeButtonDialog = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
