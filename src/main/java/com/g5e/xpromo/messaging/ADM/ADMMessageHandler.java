/*
 * Bridges ADM callbacks into the app's own messaging broadcasts: messages are re-sent with
 * MESSAGE_ACTION and tagged as ADM, registration ids go through sendRegistration, and registration
 * errors or unregistration are only logged.
 */
package com.g5e.xpromo.messaging.ADM;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.g5e.xpromo.messaging.util.A3LMessagingHelper;

/**
 * The service that ADM's broadcasts start: hands its messages and registration ids to the app's
 * receiver.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {
    private static final String TAG = "ADMMessageHandler";

    /**
     * Broadcast receiver for ADM intents; passing the handler class tells the ADM library which
     * service to start for them.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(ADMMessageHandler.class);
        }
    }

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    protected void onMessage(Intent intent) {
        // All original extras are copied over, so the app's receiver reads the same keys ADM
        // delivered.
        A3LMessagingHelper.sendToA3LMessagingService(this, new Intent(A3LMessagingHelper.MESSAGE_ACTION)
                .putExtras(intent).putExtra("MESSAGE_PLATFORM_TYPE", "ADM_REMOTE_MESSAGE"));
    }

    @Override
    protected void onRegistered(String registrationId) {
        A3LMessagingHelper.sendRegistration(this, registrationId);
    }

    @Override
    protected void onRegistrationError(String errorId) {
        Log.e(TAG, "Registration failed: " + errorId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        Log.i(TAG, "Unregistered: " + registrationId);
    }
}
