/*
 * Runs on the IntentService worker thread, once for each push. It counts the push, chooses an
 * in-app broadcast or a system notification by isAppActive, and then frees the receiver's wake
 * lock. All notifications use one channel and one id, so a newer push replaces the shown
 * notification and its tap target.
 */
package com.pelredor.tripigator;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.pelredor.tripigator.utility.CCUtility;

/**
 * Handles a push that CCGcmBroadcastReceiver hands over (extras message, trip_id,
 * notification_type, url): counts it as pending, then tells the open home screen (broadcast
 * "notification") or, when the app is not in front, shows a system notification that opens home
 * with trip_id, notification_type and url.
 */
public class CCTripigatorGCMService extends IntentService {

	/** Set by CCHomeActivity between onResume and onPause. */
	public static boolean isAppActive = false;

	private static final String CHANNEL_ID = "tripigator_notifications";
	private static final int NOTIFICATION_ID = 1;

	public CCTripigatorGCMService() {
		super("CCTripigatorGCMService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras == null || extras.isEmpty())
			return;
		// A push with no message still counts and shows empty text.
		String message = extras.getString("message", "");
		// Counted before the branch, so both the broadcast and the notification path record it.
		CCUtility.setPendingNotificationsCount(getApplicationContext(), true);
		if (isAppActive) {
			// The home screen's receiver must register for exactly this action string.
			Intent broadcast = new Intent("notification");
			broadcast.putExtra("notification_message", message);
			sendBroadcast(broadcast);
		} else {
			showNotification(message, extras);
		}
		// Releases the wake lock that CCGcmBroadcastReceiver took for this push.
		CCGcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void showNotification(String message, Bundle extras) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating the same channel again keeps its settings.
		if (Build.VERSION.SDK_INT >= 26)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));

		Intent homeIntent = new Intent(this, CCHomeActivity.class);
		homeIntent.putExtra("trip_id", extras.getString("trip_id", ""));
		homeIntent.putExtra("notification_type", extras.getString("notification_type", ""));
		homeIntent.putExtra("url", extras.getString("url", ""));
		// NEW_TASK is needed to start an activity from a service; CLEAR_TOP reuses a running home
		// and removes the screens above it.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// With request code 0 and FLAG_UPDATE_CURRENT, each push refreshes the extras of the same
		// PendingIntent, matching the single notification id.
		if (Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, flags);

		// One notification, updated by each push: home opens the list when more than one is pending.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(Html.fromHtml(message).toString())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// The text is the message with its HTML markup turned into plain text; tapping the
		// notification removes it through setAutoCancel.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
