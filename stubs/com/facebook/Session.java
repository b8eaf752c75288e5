// Stand-in for the Facebook SDK 3.x Session. A login opens the session only for the account that
// a test or run handed over with Session.setAccount; with none handed over the login is cancelled.
// Login results arrive on the main looper, as they would after the login screen.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.model.GraphUser;

import java.util.List;
import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    private static GraphUser account;
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;
    private List<String> permissions;
    private GraphUser user;
    private String accessToken;

    /**
     * The context is ignored here, and no cached token is loaded, as the SDK would do.
     */
    public Session(Context context) {
    }

    /** The account the next login signs in; null means the user cancels the login. */
    public static synchronized void setAccount(GraphUser user) {
        account = user;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Makes a new session active and logs it in; without the login UI nothing can open it. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // Without the login UI this always answers null, where the SDK would open a session from a
        // cached token.
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (state != SessionState.CREATED) {
            throw new UnsupportedOperationException("a session opens once, and this one is " + state);
        }
        state = SessionState.OPENING;
        callback = request.callback;
        permissions = request.permissions;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogin();
            }
        });
    }

    private void finishLogin() {
        if (state != SessionState.OPENING) {
            return; // closed while the login was showing
        }
        synchronized (Session.class) {
            user = account;
        }
        if (user != null) {
            accessToken = UUID.randomUUID().toString();
            changeState(SessionState.OPENED, null);
        } else {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("login cancelled"));
        }
    }

    /** Logs out: the session closes and forgets its user and token. */
    public void closeAndClearTokenInformation() {
        // Only these fields are cleared; the SDK also wipes its stored token cache.
        user = null;
        accessToken = null;
        changeState(SessionState.CLOSED, null);
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    /** The token given at login, or null when not open. */
    public String getAccessToken() {
        return accessToken;
    }

    /** The read permissions the login asked for. */
    public List<String> getPermissions() {
        // Returns what was requested, not the permissions the SDK would report as granted with the
        // token.
        return permissions;
    }

    /** The signed-in account, for the me-request. */
    GraphUser getUser() {
        return user;
    }
}
