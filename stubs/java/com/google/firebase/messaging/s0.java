/*
 * Stand-in for Firebase's RemoteMessage (obfuscated name, as the app calls it): g() the sender,
 * d() the data payload, j() the notification (null when the message has none), whose a() is
 * its body.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class s0 {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public s0(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String g() {
        return from;
    }

    public Map<String, String> d() {
        return data;
    }

    public Notification j() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String a() {
            return body;
        }
    }
}
