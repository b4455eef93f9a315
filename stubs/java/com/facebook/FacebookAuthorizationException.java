/*
 * Stand-in for the Facebook SDK's authorization error (never raised by the stand-in).
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
