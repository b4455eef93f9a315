/*
 * Stand-in for the Facebook SDK's Graph request. No server: newGraphPathRequest() logs the path
 * and the token it would send (tag "GraphRequest"), and executeAsync() answers the callback on
 * the main looper with a null body.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GraphRequest {
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(Callback callback) {
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        Log.d("GraphRequest", path + " token=" + (token != null ? token.getToken() : null));
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> mCallback.onCompleted(new GraphResponse()));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
