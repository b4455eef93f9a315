/*
 * Stand-in for the Facebook SDK's exception type, given to FacebookCallback.onError() when a
 * request fails.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
