// Stand-in for Firebase's RemoteMessage, built from a Bundle: "notification_title" and "notification_body" make its notification, every other String entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String TITLE = "notification_title";
    private static final String BODY = "notification_body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            // Unlike Firebase, which drops reserved keys such as from, every String extra except
            // the two notification keys becomes data.
            if (value != null && !key.equals(TITLE) && !key.equals(BODY)) {
                data.put(key, value);
            }
        }
        boolean hasNotification = bundle.containsKey(TITLE) || bundle.containsKey(BODY);
        notification = hasNotification ? new Notification(bundle.getString(TITLE), bundle.getString(BODY)) : null;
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
