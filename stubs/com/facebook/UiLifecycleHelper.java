// Stand-in for the Facebook SDK 3.x UiLifecycleHelper. Sessions here live in the process, so the
// lifecycle calls have nothing to save or restore; onCreate makes sure a session is active, and
// onActivityResult hands the result of a tracked native share dialog to the given callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    // One native dialog is up at a time; whichever helper gets its result reports it.
    private static FacebookDialog.PendingCall pendingCall;

    private final Activity activity;

    /** The app passes no status callback, so none is kept. */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        synchronized (Session.class) {
            if (Session.getActiveSession() == null) {
                Session.setActiveSession(new Session(activity));
            }
        }
    }

    /**
     * These lifecycle calls do nothing here, where the SDK adds and removes the status callback
     * and saves the session.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        synchronized (UiLifecycleHelper.class) {
            pendingCall = call;
        }
    }

    /**
     * Only native dialog results are handled; the SDK also passes the result to the active
     * session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        FacebookDialog.PendingCall call;
        synchronized (UiLifecycleHelper.class) {
            call = pendingCall;
            if (call == null || data == null || requestCode != call.getRequestCode()
                    || !call.getCallId().equals(data.getStringExtra(FacebookDialog.EXTRA_CALL_ID))) {
                return;
            }
            pendingCall = null;
        }
        Bundle extras = data.getExtras();
        String error = extras.getString(FacebookDialog.EXTRA_ERROR);
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(call, new FacebookException(error), extras);
        } else {
            callback.onComplete(call, extras);
        }
    }
}
