/*
 * Stand-in for the Facebook SDK's app-invite dialog: always available; q() starts an invite
 * screen (no result is read).
 */
package com.facebook.share.d;

import android.app.Activity;
import android.content.Intent;

public final class a_2 {
    public static final String ACTION = "com.facebook.stub.APP_INVITE";

    public static boolean n() {
        return true;
    }

    public static void q(Activity activity, com.facebook.share.c.a_2 content) {
        activity.startActivity(new Intent(ACTION).putExtra("link", content.getAppLinkUrl()));
    }
}
