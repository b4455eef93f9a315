/*
 * Stand-in for the Facebook SDK's profile: b() refreshes it, here keeping the current token's
 * user id.
 */
package com.facebook;

public final class b0 {
    private static String sCurrentId;

    public static void b() {
        a_2 token = a_2.d();
        sCurrentId = token != null ? token.n() : null;
    }
}
