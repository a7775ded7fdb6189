/* Stand-in for Amazon Device Messaging's ADM (its service can't be had): a small working
 * replacement. ADM is there on Amazon devices only; registering gives a registration ID at once,
 * which the app keeps until it is removed. */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class ADM {
    private final SharedPreferences prefs;

    public ADM(Context context) {
        prefs = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public String getRegistrationId() {
        return prefs.getString("registration_id", null);
    }

    /**
     * Sends no registration intent, so the handler's onRegistered is never called, unlike real
     * ADM.
     */
    public void startRegister() {
        prefs.edit().putString("registration_id", UUID.randomUUID().toString()).apply();
    }
}
