/*
 * Stand-in for the Facebook SDK's game-request dialog: j() starts a screen for a result, whose
 * answer (extras "request_id", "to" comma-separated) becomes the callback's success.
 */
package com.facebook.share.d;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.j;
import com.facebook.l;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b_2 {
    public static final int REQUEST_CODE = 0xFB03;
    public static final String ACTION = "com.facebook.stub.GAME_REQUEST";

    private final Activity mActivity;

    public b_2(Activity activity) {
        mActivity = activity;
    }

    public void h(j manager, l<d_2> callback) {
        manager.register(REQUEST_CODE, callback, data -> {
            String to = data.getStringExtra("to");
            return new d_2(data.getStringExtra("request_id"),
                    to == null ? new ArrayList<>() : Arrays.asList(TextUtils.split(to, ",")));
        });
    }

    public void j(com.facebook.share.c.d_2 content) {
        mActivity.startActivityForResult(new Intent(ACTION).putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage()), REQUEST_CODE);
    }

    public static class d_2 {
        private final String mRequestId;
        private final List<String> mTo;

        d_2(String requestId, List<String> to) {
            mRequestId = requestId;
            mTo = to;
        }

        public String a() {
            return mRequestId;
        }

        public List<String> b() {
            return mTo;
        }
    }
}
