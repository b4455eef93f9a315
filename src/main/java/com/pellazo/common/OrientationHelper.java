package com.pellazo.common;

import android.app.Activity;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

class OrientationHelper {
    public static String gameUrl;
    public static String versionName;
    public static String orientationMode;
    public static String productKey;
    public static String channelId;
    public static String currentOrientation;
    private static Cocos2dxActivity activity;

    static void init(Cocos2dxActivity gameActivity, String url, String channel, String mode, String key, String version) {
        activity = gameActivity;
        gameUrl = url;
        channelId = channel;
        orientationMode = mode;
        productKey = key;
        versionName = version;
        currentOrientation = AndroidApi.GetScreenOrientation();
        if ((!currentOrientation.equalsIgnoreCase("1") || !orientationMode.equalsIgnoreCase("1")) && (!currentOrientation.equalsIgnoreCase("0") || !orientationMode.equalsIgnoreCase("0"))) {
            Message message = new Message();
            message.what = 163;
            AndroidApi.handlerMsg.sendMessage(message);
            return;
        }
        if (currentOrientation.equalsIgnoreCase("1")) {
            activity.setRequestedOrientation(0);
        } else {
            activity.setRequestedOrientation(1);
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
                    if (!OrientationHelper.currentOrientation.equalsIgnoreCase(tmpOrientation)) {
                        Message message = new Message();
                        message.what = 163;
                        AndroidApi.handlerMsg.sendMessage(message);
                        return;
                    }
                }
                Message message = new Message();
                message.what = 163;
                AndroidApi.handlerMsg.sendMessage(message);
            }
        }.start();
    }
}
