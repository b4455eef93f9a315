/*
 * Stand-in for the Facebook SDK's Graph request. No server: j() answers the callback on the
 * main looper with a null body.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class u {
    private final b_2 mCallback;
    private Bundle mParameters = new Bundle();

    private u(b_2 callback) {
        mCallback = callback;
    }

    public static u A(a_2 token, String path, b_2 callback) {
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
