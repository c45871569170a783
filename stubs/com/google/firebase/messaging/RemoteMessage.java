// Stand-in for Firebase Cloud Messaging's RemoteMessage (see FirebaseMessagingService here): a message delivered
// as intent extras, the notification's text under "title" and "body" (no notification when both are missing)
// and every other text extra as its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            if (!key.equals("title") && !key.equals("body") && extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        notification = extras.containsKey("title") || extras.containsKey("body")
                ? new Notification(extras.getString("title"), extras.getString("body")) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
