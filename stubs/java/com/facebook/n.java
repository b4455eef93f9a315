/*
 * Stand-in for the Facebook SDK's exception type, given to l.c() when a request fails.
 */
package com.facebook;

public class n extends RuntimeException {
    public n(String message) {
        super(message);
    }
}
