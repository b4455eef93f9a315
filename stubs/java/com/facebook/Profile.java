/*
 * Stand-in for the Facebook SDK's profile: fetchProfileForCurrentAccessToken() refreshes it,
 * here keeping the current token's user id.
 */
package com.facebook;

public final class Profile {
    private static String sCurrentId;

    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        sCurrentId = token != null ? token.getUserId() : null;
    }
}
