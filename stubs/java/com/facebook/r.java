/*
 * Stand-in for the Facebook SDK's init holder: E(Context) marks the SDK initialised, y() tells.
 */
package com.facebook;

import android.content.Context;

public final class r {
    private static boolean sInitialized;

    public static boolean y() {
        return sInitialized;
    }

    public static void E(Context context) {
        sInitialized = true;
    }
}
