// Stand-in for the Facebook SDK 3.x Request: only the me-request, which answers with the account
// the session was opened for. The answer arrives on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Returns void, not the SDK's RequestAsyncTask, and makes no network call: the session's
     * stored user is the answer.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.isOpened()) {
                    callback.onCompleted(session.getUser(), new Response(null));
                } else {
                    callback.onCompleted(null, new Response(new FacebookException("the session is not open")));
                }
            }
        });
    }
}
