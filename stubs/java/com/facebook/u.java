/*
 * Stand-in for the Facebook SDK's Graph request. No server: A() logs the path and the token it
 * would send (tag "GraphRequest"), and j() answers the callback on the main looper with a null
 * body.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class u {
    private final b_2 mCallback;
    private Bundle mParameters = new Bundle();

    private u(b_2 callback) {
        mCallback = callback;
    }

    public static u A(a_2 token, String path, b_2 callback) {
        Log.d("GraphRequest", path + " token=" + (token != null ? token.m() : null));
        return new u(callback);
    }

    public void G(Bundle parameters) {
        mParameters = parameters;
    }

    public void j() {
        new Handler(Looper.getMainLooper()).post(() -> mCallback.a(new x()));
    }

    public interface b_2 {
        void a(x response);
    }
}
