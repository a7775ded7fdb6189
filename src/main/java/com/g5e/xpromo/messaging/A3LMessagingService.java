/*
 * Dispatches incoming broadcasts by action. A registration action passes the "deviceId" extra to
 * onNewToken. A message action wraps the intent in a RemoteMessage for onMessageReceived. Any
 * other action is ignored, and subclasses supply both callbacks.
 */
package com.g5e.xpromo.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.g5e.xpromo.messaging.util.A3LMessagingHelper;

public abstract class A3LMessagingService extends BroadcastReceiver {
    private final String TAG = "A3LMessagingService";

    public abstract void onMessageReceived(Context context, RemoteMessage remoteMessage);

    public abstract void onNewToken(Context context, String token);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (A3LMessagingHelper.REGISTRATION_ACTION.equals(intent.getAction())) {
            Log.d(TAG, "Received token:");

            // A registration broadcast must carry extras, since a null bundle here would throw on
            // the next line.
            Bundle data = intent.getExtras();
            String token = data.getString("deviceId");

            onNewToken(context, token);
        } else if (A3LMessagingHelper.MESSAGE_ACTION.equals(intent.getAction())) {
            Log.d(TAG, "Received Message:");
            onMessageReceived(context, RemoteMessage.createRemoteMessage(intent));
        }
    }
}
