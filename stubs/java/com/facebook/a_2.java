/*
 * Stand-in for the Facebook SDK's access token. d() is the current token, set by a successful
 * login and cleared by logout; tokens here never expire.
 */
package com.facebook;

import java.util.Set;

public class a_2 {
    private static a_2 sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public a_2(String token, String userId, Set<String> permissions) {
        mToken = token;
        mUserId = userId;
        mPermissions = permissions;
    }

    public static a_2 d() {
        return sCurrent;
    }

    public static void setCurrent(a_2 token) {
        sCurrent = token;
    }

    public boolean p() {
        return false;
    }

    public String n() {
        return mUserId;
    }

    public String m() {
        return mToken;
    }

    public Set<String> k() {
        return mPermissions;
    }
}
