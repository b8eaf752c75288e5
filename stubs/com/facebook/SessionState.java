// Stand-in for the Facebook SDK 3.x SessionState: the life of a Session.
package com.facebook;

public enum SessionState {
    /**
     * OPENED_TOKEN_UPDATED is absent here, which the SDK also counts as opened.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED || this == CLOSED_LOGIN_FAILED;
    }
}
