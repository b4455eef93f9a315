/*
 * Stand-in for the Facebook SDK's login result: the new token and the granted permissions.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken mToken;
    private final Set<String> mGranted;

    LoginResult(AccessToken token, Set<String> granted) {
        mToken = token;
        mGranted = granted;
    }

    public AccessToken getAccessToken() {
        return mToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mGranted;
    }
}
