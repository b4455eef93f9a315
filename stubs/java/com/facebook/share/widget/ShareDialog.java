/*
 * Stand-in for the Facebook SDK's share dialog: show() starts a share screen for a result,
 * whose answer (extra "post_id", optional) becomes the callback's success.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION = "com.facebook.stub.SHARE";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        manager.register(REQUEST_CODE, callback,
                data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    /** Takes link or photo content; a link goes into the "link" extra. */
    public void show(Object content) {
        Intent intent = new Intent(ACTION);
        if (content instanceof ShareLinkContent link && link.getContentUrl() != null) {
            intent.putExtra("link", link.getContentUrl().toString());
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
