/*
 * Thin wrapper that creates a fresh ADM object on every call; isADMAvailable asks that new object
 * whether ADM is supported.
 */
package com.g5e.xpromo.messaging.ADM;

import android.content.Context;

import com.amazon.device.messaging.ADM;

/**
 * Access to Amazon Device Messaging.
 */
public class ADMMessagingHelper {
    /**
     * @return whether this device offers ADM
     */
    public boolean isADMAvailable(Context context) {
        return getADMInstance(context).isSupported();
    }

    public ADM getADMInstance(Context context) {
        return new ADM(context);
    }
}
