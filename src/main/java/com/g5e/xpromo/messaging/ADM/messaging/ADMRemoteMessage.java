/*
 * Wraps the string extras of an ADM intent as a data map and derives a Notification from three
 * prefixed keys. The builder is the only way to create one, since the constructor is private.
 */
package com.g5e.xpromo.messaging.ADM.messaging;

import android.os.Bundle;

import com.g5e.xpromo.messaging.Notification;

import java.util.HashMap;
import java.util.Map;

/**
 * An ADM message: ADM carries only string data, and the notification is read from its
 * "a3l.notification." keys.
 */
public class ADMRemoteMessage {
    private static final String NOTIFICATION_PREFIX = "a3l.notification.";

    private final Map<String, String> data;

    private ADMRemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * @return the notification, or null when the message carries none
     */
    public Notification getNotification() {
        String title = data.get(NOTIFICATION_PREFIX + "title");
        String body = data.get(NOTIFICATION_PREFIX + "body");
        String image = data.get(NOTIFICATION_PREFIX + "image");
        // Only when title, body and image are all absent is there no notification; one present key
        // is enough. Example: with only "a3l.notification.body" set, the result has that body and
        // a null title and image.
        if (title == null && body == null && image == null)
            return null;
        return new Notification(title, body, image);
    }

    public static class ADMRemoteMessageBuilder {
        private final Map<String, String> data = new HashMap<>();

        public ADMRemoteMessageBuilder(Bundle extras) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Non-string extras are skipped, so they never reach getData.
                if (value instanceof String)
                    data.put(key, (String) value);
            }
        }

        public ADMRemoteMessage build() {
            return new ADMRemoteMessage(data);
        }
    }
}
