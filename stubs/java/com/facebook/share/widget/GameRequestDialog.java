/*
 * Stand-in for the Facebook SDK's game-request dialog: show() starts a screen for a result,
 * whose answer (extras "request_id", "to" comma-separated) becomes the callback's success.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 0xFB03;
    public static final String ACTION = "com.facebook.stub.GAME_REQUEST";

    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
        manager.register(REQUEST_CODE, callback, data -> {
            String to = data.getStringExtra("to");
            return new Result(data.getStringExtra("request_id"),
                    to == null ? new ArrayList<>() : Arrays.asList(TextUtils.split(to, ",")));
        });
    }

    public void show(GameRequestContent content) {
        // Only the title and message go into the intent, and the content's filter is dropped,
        // whereas the SDK's dialog uses that filter to choose the friends offered.
        mActivity.startActivityForResult(new Intent(ACTION).putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage()), REQUEST_CODE);
    }

    public static class Result {
        private final String mRequestId;
        private final List<String> mRequestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            mRequestId = requestId;
            mRequestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRequestRecipients;
        }
    }
}
