// Stand-in for the Facebook SDK 3.x FacebookDialog (the native share dialog of the Facebook app).
// A test or run says whether the Facebook app is there (setShareAppInstalled, default no) and what
// a share ends in (setShareOutcome, for this dialog and the WebDialog feed dialog; default
// cancelled). present() answers like the Facebook app would: through the activity's
// onActivityResult, on the main looper, which UiLifecycleHelper.onActivityResult turns into a
// Callback call for the tracked PendingCall.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;

import java.lang.reflect.Method;
import java.util.UUID;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** A presented dialog whose result has not come back yet. */
    public static class PendingCall {
        private final String callId = UUID.randomUUID().toString();
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        public String getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Bundle params = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            params.putString("name", name);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            params.putString("caption", caption);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            params.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            params.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            params.putString("picture", picture);
            return this;
        }

        /**
         * Never fails here; the SDK's build throws FacebookException when no native dialog can be
         * shown.
         */
        public FacebookDialog build() {
            return new FacebookDialog(activity, params);
        }
    }

    public static final int REQUEST_CODE = 0xface;
    /** Extras of the result data: the call's id, an error message, the completion gesture. */
    public static final String EXTRA_CALL_ID = "call_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_GESTURE = "completion_gesture";

    private static boolean appInstalled;
    static String outcomePostId;
    static String outcomeError;
    static Bundle lastShare;

    private final Activity activity;
    private final Bundle params;

    FacebookDialog(Activity activity, Bundle params) {
        this.activity = activity;
        this.params = params;
    }

    /** Whether the Facebook app, and so the native share dialog, is on the device. */
    public static synchronized void setShareAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    /**
     * How the next shares end: with error != null they fail with that message; else with
     * postId != null they are posted under that id; else the user cancels them.
     */
    public static synchronized void setShareOutcome(String postId, String error) {
        outcomePostId = postId;
        outcomeError = error;
    }

    /**
     * The context and features are ignored; the SDK checks the installed Facebook app against
     * them.
     */
    public static synchronized boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return appInstalled;
    }

    /** "post" or "cancel" from a native dialog's result data. */
    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(EXTRA_GESTURE);
    }

    /** What the last share (native or feed dialog) held: name, caption, description, link, picture. */
    public static synchronized Bundle getLastShare() {
        return lastShare;
    }

    /**
     * No activity is started here: the result is built at once from the set outcome and posted
     * back to the activity, so it throws itself when the app is missing.
     */
    public PendingCall present() {
        if (!canPresentShareDialog(activity)) {
            throw new FacebookException("the Facebook app is not installed");
        }
        final PendingCall call = new PendingCall(REQUEST_CODE);
        final Intent data = new Intent().putExtra(EXTRA_CALL_ID, call.getCallId());
        synchronized (FacebookDialog.class) {
            lastShare = params;
            if (outcomeError != null) {
                data.putExtra(EXTRA_ERROR, outcomeError);
            } else {
                data.putExtra(EXTRA_GESTURE, outcomePostId != null ? "post" : "cancel");
                data.putExtra("post_id", outcomePostId);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // onActivityResult is protected, so it is reached by reflection rather than
                    // through the SDK's startActivityForResult round trip.
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, call.getRequestCode(), Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return call;
    }
}
