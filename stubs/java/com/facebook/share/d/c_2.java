/*
 * Stand-in for the Facebook SDK's share dialog: j() starts a share screen for a result,
 * whose answer (extra "post_id", optional) becomes the callback's success.
 */
package com.facebook.share.d;

import android.app.Activity;
import android.content.Intent;

import com.facebook.j;
import com.facebook.l;
import com.facebook.share.c.h;
import com.facebook.share.c.v;

public class c_2 {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION = "com.facebook.stub.SHARE";

    private final Activity mActivity;

    public c_2(Activity activity) {
        mActivity = activity;
    }

    public static boolean s(Class<?> contentType) {
        return contentType == h.class || contentType == v.class;
    }

    public void h(j manager, l<com.facebook.share.a_2> callback) {
        manager.register(REQUEST_CODE, callback,
                data -> new com.facebook.share.a_2(data.getStringExtra("post_id")));
    }

    /** Takes an h (link) or v (photo) content; a link goes into the "link" extra. */
    public void j(Object content) {
        Intent intent = new Intent(ACTION);
        if (content instanceof h link && link.getLink() != null) {
            intent.putExtra("link", link.getLink().toString());
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
