/* Stand-in for Firebase Cloud Messaging's RemoteMessage (its server can't be had): a message
 * read from the bundle it arrives in. Reserved keys ("google.", "gcm." and a few plain ones) hold
 * its fields and its notification ("gcm.n."); every other string is data. */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemoteMessage implements Parcelable {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private static final List<String> RESERVED = Arrays.asList("from", "message_type", "collapse_key");

    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.") && !RESERVED.contains(key))
                data.put(key, (String) value);
        }
        return data;
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getMessageId() {
        // Only "google.message_id" is read here, whereas FCM falls back to the "message_id" key.
        return bundle.getString("google.message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public String getSenderId() {
        return bundle.getString("google.c.sender.id");
    }

    public long getSentTime() {
        return number("google.sent_time");
    }

    public int getTtl() {
        return (int) number("google.ttl");
    }

    public int getPriority() {
        // Only "google.priority" is read here, whereas FCM first reads
        // "google.delivered_priority".
        return priority(bundle.getString("google.priority"));
    }

    public int getOriginalPriority() {
        String original = bundle.getString("google.original_priority");
        return priority(original != null ? original : bundle.getString("google.priority"));
    }

    /** @return the notification, or null for a data message */
    public Notification getNotification() {
        // Any "gcm.n." key makes a notification here, whereas FCM requires the "gcm.n.e" flag to
        // be "1".
        for (String key : bundle.keySet())
            if (key.startsWith("gcm.n."))
                return new Notification(bundle);
        return null;
    }

    private long number(String key) {
        Object value = bundle.get(key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        // A non-numeric string throws NumberFormatException here, whereas FCM logs it and answers
        // 0.
        return value != null ? Long.parseLong(value.toString()) : 0;
    }

    private static int priority(String name) {
        if ("high".equals(name))
            return PRIORITY_HIGH;
        if ("normal".equals(name))
            return PRIORITY_NORMAL;
        return PRIORITY_UNKNOWN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel source) {
            return new RemoteMessage(source.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    public static class Notification {
        private final String title;
        private final String body;
        private final String image;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            image = bundle.getString("gcm.n.image");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return image != null ? Uri.parse(image) : null;
        }
    }
}
