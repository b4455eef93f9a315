/*
 * Stand-in for the Facebook SDK's login result: a() the new token, b() the granted permissions.
 */
package com.facebook.login;

import com.facebook.a_2;

import java.util.Set;

public class r {
    private final a_2 mToken;
    private final Set<String> mGranted;

    r(a_2 token, Set<String> granted) {
        mToken = token;
        mGranted = granted;
    }

    public a_2 a() {
        return mToken;
    }

    public Set<String> b() {
        return mGranted;
    }
}
