// Stand-in for the Facebook SDK 3.x WebDialog, only its feed (share) dialog. Nothing is shown:
// the listener gets, on the main looper, the outcome set with FacebookDialog.setShareOutcome
// (a post id, a cancel, or an error); without an open session the share fails.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The context is ignored and the session goes unchecked here, while the Facebook SDK's
         * builder throws a FacebookException at once for a session that is not open.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
            this.params = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, params, listener);
        }
    }

    private final Session session;
    private final Bundle params;
    private final OnCompleteListener listener;

    private WebDialog(Session session, Bundle params, OnCompleteListener listener) {
        this.session = session;
        this.params = params;
        this.listener = listener;
    }

    public void show() {
        final Bundle values = new Bundle();
        final FacebookException error;
        synchronized (FacebookDialog.class) {
            FacebookDialog.lastShare = params;
            if (session == null || !session.isOpened()) {
                error = new FacebookException("sharing needs an open session");
            } else if (FacebookDialog.outcomeError != null) {
                error = new FacebookException(FacebookDialog.outcomeError);
            } else if (FacebookDialog.outcomePostId == null) {
                error = new FacebookOperationCanceledException("share cancelled");
            } else {
                error = null;
                values.putString("post_id", FacebookDialog.outcomePostId);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // On an error this passes an empty Bundle, where the SDK passes null for
                    // values.
                    listener.onComplete(values, error);
                }
            }
        });
    }
}
