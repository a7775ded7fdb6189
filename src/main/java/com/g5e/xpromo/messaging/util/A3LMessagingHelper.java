/*
 * Picks ADM or FCM for this device and routes messaging intents to the app's receiver. The
 * receiver's class name is found by populateA3LMessagingServiceClassName and kept in a static
 * field, which the static send methods then read. Until it is set, every send is silently dropped,
 * so population has to run first.
 */
package com.g5e.xpromo.messaging.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.FCM.FCMMessagingHelper;

import java.util.List;

/**
 * Chooses the messaging platform and finds the app's receiver of the messaging actions.
 */
public class A3LMessagingHelper {
    private static final String TAG = "A3LMessagingHelper";

    public static final String ADM_PLATFORM = "ADM";
    public static final String FCM_PLATFORM = "FCM";
    public static final String REGISTRATION_ACTION = "com.g5e.xpromo.messaging.intent.REGISTRATION";
    public static final String MESSAGE_ACTION = "com.g5e.xpromo.messaging.intent.MESSAGE";

    /**
     * Shared across all instances and threads; null until population finds a receiver.
     */
    private static String a3lMessagingServiceClassName; // the app's A3LMessagingService.

    private final ADMMessagingHelper admMsgHelper;

    public A3LMessagingHelper(ADMMessagingHelper admMsgHelper, FCMMessagingHelper fcmMsgHelper) {
        this.admMsgHelper = admMsgHelper;
    }

    /**
     * @return ADM where the device offers it, else FCM
     */
    public String getPlatform(Context context) {
        // ADM wins whenever it is supported; otherwise FCM is used.
        return admMsgHelper.isADMAvailable(context) ? ADM_PLATFORM : FCM_PLATFORM;
    }

    /**
     * Finds the receiver that the manifest declares for the registration action.
     */
    public void populateA3LMessagingServiceClassName(Context context) {
        // Limiting the query to this package keeps other apps' receivers out of the match.
        Intent intent = new Intent(REGISTRATION_ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // With several matches the first one is taken; with none the old value, possibly null,
        // stays.
        if (receivers.isEmpty())
            Log.e(TAG, "No receiver declared for " + REGISTRATION_ACTION);
        else
            a3lMessagingServiceClassName = receivers.get(0).activityInfo.name;
    }

    /**
     * Sends the intent to the app's receiver, once one was found.
     */
    public static void sendToA3LMessagingService(Context context, Intent intent) {
        if (a3lMessagingServiceClassName != null)
            context.sendBroadcast(intent.setClassName(context, a3lMessagingServiceClassName));
    }

    /**
     * Hands a registration token to the app's receiver.
     */
    public static void sendRegistration(Context context, String token) {
        sendToA3LMessagingService(context, new Intent(REGISTRATION_ACTION).putExtra("deviceId", token));
    }
}
