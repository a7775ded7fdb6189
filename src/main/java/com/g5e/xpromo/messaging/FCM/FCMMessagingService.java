/*
 * Forwards each FCM message to the app's receiver as a MESSAGE_ACTION broadcast tagged as FCM,
 * with the whole RemoteMessage attached as a parcelable extra, and passes new tokens through
 * sendRegistration.
 */
package com.g5e.xpromo.messaging.FCM;

import android.content.Intent;

import com.g5e.xpromo.messaging.util.A3LMessagingHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The service that FCM starts: hands its messages and new tokens to the app's receiver.
 */
public class FCMMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Nothing is sent while the receiver's class name is still unknown; see
        // sendToA3LMessagingService.
        A3LMessagingHelper.sendToA3LMessagingService(this, new Intent(A3LMessagingHelper.MESSAGE_ACTION)
                .putExtra("MESSAGE_PLATFORM_TYPE", "FCM_REMOTE_MESSAGE")
                .putExtra("ORIGINAL_FCM_REMOTE_MESSAGE", remoteMessage));
    }

    @Override
    public void onNewToken(String token) {
        A3LMessagingHelper.sendRegistration(this, token);
    }
}
