/*
 * Switches the activity to the orientation a web page needs, then asks AndroidApi.handlerMsg to
 * show the page. init stores the page title, URL, size and rotate flag in public static fields and
 * reads the current orientation value from AndroidApi. When that value calls for rotation, it
 * requests the other orientation, and a background thread waits for the change before posting
 * SHOW_WEB_VIEW_MSG; otherwise the message is posted at once.
 */
package com.pellazo.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

class OrientationHelper {
    public static String title;
    public static String height;
    public static String needRotate;
    public static String width;
    public static String url;
    public static String currentOrientation;
    private static Cocos2dxActivity activity;

    static void init(Cocos2dxActivity gameActivity, String pageTitle, String pageUrl, String rotate, String pageWidth, String pageHeight) {
        activity = gameActivity;
        title = pageTitle;
        url = pageUrl;
        needRotate = rotate;
        width = pageWidth;
        height = pageHeight;
        currentOrientation = AndroidApi.GetScreenOrientation();
        // Rotation is requested only when currentOrientation and needRotate are both "1" or both
        // "0". Any other pair, such as current "0" with rotate "1", posts the show message at
        // once. currentOrientation must be non-null here.
        if ((!currentOrientation.equalsIgnoreCase("1") || !needRotate.equalsIgnoreCase("1")) && (!currentOrientation.equalsIgnoreCase("0") || !needRotate.equalsIgnoreCase("0"))) {
            Message message = new Message();
            message.what = AndroidApi.SHOW_WEB_VIEW_MSG;
            AndroidApi.handlerMsg.sendMessage(message);
            return;
        }
        // A value of "1" is turned to landscape and "0" to portrait, so the page opens in the
        // other orientation.
        if (currentOrientation.equalsIgnoreCase("1")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Poll for up to 5 seconds until the orientation actually changes; the page opens either way
        new Thread() {
            public void run() {
                AndroidApi.GetScreenOrientation();
                for (int i = 0; i < 50; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    String tmpOrientation = AndroidApi.GetScreenOrientation();
                    // Any reading that differs from the one stored before the request counts as
                    // the change, and the thread stops polling.
                    if (!OrientationHelper.currentOrientation.equalsIgnoreCase(tmpOrientation)) {
                        Message message = new Message();
                        message.what = AndroidApi.SHOW_WEB_VIEW_MSG;
                        AndroidApi.handlerMsg.sendMessage(message);
                        return;
                    }
                }
                Message message = new Message();
                message.what = AndroidApi.SHOW_WEB_VIEW_MSG;
                AndroidApi.handlerMsg.sendMessage(message);
            }
        }.start();
    }
}
