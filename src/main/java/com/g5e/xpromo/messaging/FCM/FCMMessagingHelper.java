/*
 * Copies an FCM notification's title, body and image into the shared Notification type; a null
 * input gives null, and a missing image URI becomes a null imageUrl string.
 */
package com.g5e.xpromo.messaging.FCM;

import com.g5e.xpromo.messaging.Notification;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Conversions from Firebase Cloud Messaging types.
 */
public class FCMMessagingHelper {
    public static Notification transformFCMNotificationToA3LNotification(RemoteMessage.Notification notification) {
        if (notification == null)
            return null;
        return new Notification(notification.getTitle(), notification.getBody(),
                notification.getImageUrl() != null ? notification.getImageUrl().toString() : null);
    }
}
