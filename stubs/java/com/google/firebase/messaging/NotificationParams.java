/* Stand-in for Firebase Cloud Messaging's NotificationParams: the notification fields of a
 * message bundle ("gcm.n." keys) and its data (the keys that are not reserved). */
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    private final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public String getNotificationChannelId() {
        return getString("gcm.n.android_channel_id");
    }

    /** The message's data, for the intent that opens the app. */
    Bundle dataExtras() {
        Bundle data = new Bundle();
        for (String key : bundle.keySet())
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && bundle.get(key) instanceof String)
                data.putString(key, bundle.getString(key));
        return data;
    }
}
