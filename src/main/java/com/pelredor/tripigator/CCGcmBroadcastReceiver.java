/*
 * Forwards each push to the app's push service while holding a wake lock, which that service
 * releases once it has handled the push.
 */
package com.pelredor.tripigator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a GCM push (com.google.android.c2dm.intent.RECEIVE) and hands it, with its extras, to
 * CCTripigatorGCMService, keeping the device awake until the service completes the intent.
 */
public class CCGcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), CCTripigatorGCMService.class.getName());
		// setComponent redirects the received intent itself, so all the push extras reach the
		// service unchanged.
		startWakefulService(context, intent.setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}
