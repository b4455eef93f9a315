/*
 * Stand-in for the engine's screen helper: hides the navigation bar of a window, and tells
 * from the window's display cutout whether the screen has a notch ("1") or not ("0").
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public class ExScreenAdapt {
    public static void hideBottomMenuWithWindow(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static String hasNotch(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null ? "1" : "0";
    }
}
