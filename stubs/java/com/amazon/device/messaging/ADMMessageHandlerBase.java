/* Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (its service can't be had): the
 * app's service that ADM's receiver starts. A registration intent hands on its registration id, its
 * error or its unregistration; a message intent, whose extras hold the message, goes to onMessage. */
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ADMMessageHandlerBase extends Service {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    /**
     * The className argument is ignored in this stub.
     */
    protected ADMMessageHandlerBase(String className) {
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("error"))
                onRegistrationError(intent.getStringExtra("error"));
            else if (intent.hasExtra("unregistered"))
                onUnregistered(intent.getStringExtra("unregistered"));
            else
                onRegistered(intent.getStringExtra("registration_id"));
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
