/*
 * Stand-in for the Facebook SDK's app-invite dialog: always available; show() starts an invite
 * screen (no result is read).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {
    public static final String ACTION = "com.facebook.stub.APP_INVITE";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        activity.startActivity(new Intent(ACTION).putExtra("link", content.getApplinkUrl()));
    }
}
