/*
 * Stand-in for Firebase Cloud Messaging (no Firebase server here): f() is the instance, i() the
 * registration token task, which completes with a token made once for this install and kept in
 * the app's SharedPreferences.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import c.b.a.d.h.i;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging f() {
        return instance;
    }

    public i<String> i() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences preferences = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return new i<String>(token, true);
    }
}
