// Stand-in for the Facebook SDK 3.x FacebookException: a failed Facebook operation.
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * Only the message constructor exists here, unlike the SDK's several.
     */
    public FacebookException(String message) {
        super(message);
    }
}
