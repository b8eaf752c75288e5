/*
 * Keeps no session of its own and always works on the active Session, creating one when none is
 * usable. onClick starts a login or a logout. The Session calls call() on each state change, and
 * call() updates the label and, once the session is open, fetches the user in the background.
 * handUser is the only route to the caller's callback. updateLabel reads the session fresh each
 * time, so the text follows its state.
 */
package com.pelredor.tripigator.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.List;

/**
 * The Facebook login button. A click logs in (opens a Facebook session with the read permissions)
 * or, when a session is open, logs out. After a login the user is fetched with the me-request and
 * handed to the UserInfoChangedCallback; a logout or a cancelled login hands it null.
 */
public class FBLoginButton extends Button implements View.OnClickListener, Session.StatusCallback {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    /**
     * Passed to the open request as they are, so they must be set before the first click.
     */
    private List<String> readPermissions;
    private UserInfoChangedCallback userInfoChangedCallback;

    public FBLoginButton(Context context) {
        this(context, null);
    }

    public FBLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button is its own click listener, so setting another click listener from outside
        // replaces the login behaviour.
        setOnClickListener(this);
        updateLabel();
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    @Override
    public void onClick(View v) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
            updateLabel();
            handUser(null);
            return;
        }
        // A closed session cannot be reopened, so a new one becomes the active session.
        if (session == null || session.isClosed()) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        // A login already under way is left to finish.
        if (session.getState() == SessionState.CREATED
                || session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            // The button's context must be an Activity, or this cast throws.
            session.openForRead(new Session.OpenRequest((Activity) getContext())
                    .setPermissions(readPermissions).setCallback(this));
        }
    }

    @Override
    public void call(final Session session, SessionState state, Exception exception) {
        updateLabel();
        // Any opened state, including one reached by a token update, fetches the user again.
        if (state.isOpened()) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // After a logout the answer is stale; the logout has handed null already.
                    if (session.isOpened()) {
                        handUser(user);
                    }
                }
            }).executeAsync();
        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
            handUser(null);
        }
        // CLOSED comes from this button's own logout, which has handed null already.
    }

    private void handUser(GraphUser user) {
        // With no callback set, the result is dropped.
        if (userInfoChangedCallback != null) {
            userInfoChangedCallback.onUserInfoFetched(user);
        }
    }

    private void updateLabel() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }
}
