/*
 * Resizes the first child of a dialog's webViewFrameLayout to fit the part of the window that is
 * still visible, shrinking it while the soft keyboard covers the screen. attach builds an instance
 * whose constructor registers a global layout listener. On each layout pass, adjustLayout measures
 * the visible frame and rewrites the child's layout height. The registered listener holds the
 * instance, so the caller keeps no reference.
 */
package com.pellazo.lobby;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pellazo.common.ResourceHelper;

import java.lang.reflect.Method;

public class SoftInputResizer {
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int lastVisibleHeight;
    private int topBarHeight;
    private boolean hasNavBar;

    private SoftInputResizer(Dialog dialog, int topBarHeight, boolean hasNavBar) {
        this.topBarHeight = topBarHeight;
        this.hasNavBar = hasNavBar;

        FrameLayout frameLayout = dialog.findViewById(ResourceHelper.getId("webViewFrameLayout"));
        contentView = frameLayout.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });

        // These are the params object the view itself uses, so setting its height in adjustLayout
        // takes effect on requestLayout.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Dialog dialog, int topBarHeight, boolean hasNavBar) {
        new SoftInputResizer(dialog, topBarHeight, hasNavBar);
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top - topBarHeight;
    }

    /**
     * Takes the real screen height from Display.getRealMetrics, called by reflection, and
     * subtracts the height getHeight reports. Any exception yields 0.
     */
    private int getNavigationBarHeight(Context context) {
        int result = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            Class<?> displayClass = Class.forName("android.view.Display");
            Method getRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            getRealMetrics.invoke(defaultDisplay, outMetrics);
            int heightPixels = outMetrics.heightPixels;
            result = heightPixels - defaultDisplay.getHeight();
        } catch (Exception e) {
        }
        return result;
    }

    private void adjustLayout() {
        int visibleHeight = computeVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout pass with a non-zero visible height
        // always sets the size.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;

            int navigationBarHeight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasNavBar) {
                navigationBarHeight = getNavigationBarHeight(contentView.getContext());
            }

            // A gap larger than a quarter of the root height counts as the keyboard being open.
            // With root 2000 and visible 1100 the gap is 900, which is more than 500, so the
            // height becomes 1100 minus the navigation bar. Otherwise the view fills the root
            // below the top bar.
            if (heightDifference > (rootViewHeight / 4)) {
                contentParams.height = rootViewHeight - heightDifference - navigationBarHeight;
            } else {
                contentParams.height = rootViewHeight - topBarHeight - navigationBarHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
