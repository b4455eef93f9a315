/*
 * Stand-in for the Facebook SDK's authorization error (never raised by the stand-in).
 */
package com.facebook;

public class k extends n {
    public k(String message) {
        super(message);
    }
}
