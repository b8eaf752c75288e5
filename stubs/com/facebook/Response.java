// Stand-in for the Facebook SDK 3.x Response: the outcome of a Graph request.
package com.facebook;

public class Response {
    private final FacebookException error;

    /**
     * Holds only the error; the SDK's Response also carries the returned graph object.
     */
    Response(FacebookException error) {
        this.error = error;
    }

    /** Why the request failed, or null when it succeeded. */
    public FacebookException getError() {
        return error;
    }
}
