/*
 * Stand-in for the Facebook SDK's login manager: l() starts a login screen for a result, whose
 * answer (extras "user_id", "access_token", optional comma-separated "permissions") becomes
 * the current token and the callback's success. m() clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.a_2;
import com.facebook.j;
import com.facebook.l;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class p {
    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION = "com.facebook.stub.LOGIN";

    private static final p INSTANCE = new p();

    private String mBehavior = "NATIVE_WITH_FALLBACK";
    private String mAudience = "FRIENDS";

    public static p f() {
        return INSTANCE;
    }

    public String d() {
        return mBehavior;
    }

    public void s(String behavior) {
        mBehavior = behavior;
    }

    public String g() {
        return mAudience;
    }

    public void u(String audience) {
        mAudience = audience;
    }

    public void l(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("permissions", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void m() {
        a_2.setCurrent(null);
    }

    public void q(j manager, l<r> callback) {
        manager.register(REQUEST_CODE, callback, data -> {
            String userId = data.getStringExtra("user_id");
            String token = data.getStringExtra("access_token");
            if (userId == null || token == null) {
                return null;
            }
            String granted = data.getStringExtra("permissions");
            Set<String> permissions = new HashSet<>(Arrays.asList(
                    TextUtils.split(granted != null ? granted : "", ",")));
            a_2 accessToken = new a_2(token, userId, permissions);
            a_2.setCurrent(accessToken);
            return new r(accessToken, permissions);
        });
    }
}
