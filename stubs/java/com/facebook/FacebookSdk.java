/*
 * Stand-in for the Facebook SDK's init holder: sdkInitialize(Context) marks the SDK
 * initialised, isInitialized() tells.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }
}
