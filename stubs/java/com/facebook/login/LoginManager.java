/*
 * Stand-in for the Facebook SDK's login manager: logInWithReadPermissions() starts a login
 * screen for a result, whose answer (extras "user_id", "access_token", optional comma-separated
 * "permissions") becomes the current token and the callback's success. logOut() clears the
 * current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION = "com.facebook.stub.LOGIN";

    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * Behavior and audience are plain strings here, where the SDK uses its LoginBehavior and
     * DefaultAudience enums; neither value changes how this stub logs in.
     */
    private String mBehavior = "NATIVE_WITH_FALLBACK";
    private String mAudience = "FRIENDS";

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public String getLoginBehavior() {
        return mBehavior;
    }

    public void setLoginBehavior(String behavior) {
        mBehavior = behavior;
    }

    public String getDefaultAudience() {
        return mAudience;
    }

    public void setDefaultAudience(String audience) {
        mAudience = audience;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("permissions", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the token is cleared here; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, callback, data -> {
            String userId = data.getStringExtra("user_id");
            String token = data.getStringExtra("access_token");
            if (userId == null || token == null) {
                return null;
            }
            String granted = data.getStringExtra("permissions");
            Set<String> permissions = new HashSet<>(Arrays.asList(
                    TextUtils.split(granted != null ? granted : "", ",")));
            AccessToken accessToken = new AccessToken(token, userId, permissions);
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken, permissions);
        });
    }
}
