/*
 * Presents an ADM message and a Firebase message through one set of getters. createRemoteMessage
 * picks the source from the intent's "MESSAGE_PLATFORM_TYPE" extra and records it in
 * remoteMessageType. Each getter switches on that field. FCM delegates to the Firebase message.
 * ADM supplies data and notification from its own message, and null, 0 or unknown priority for
 * fields it lacks. Any other type throws InvalidConfigException.
 */
package com.g5e.xpromo.messaging;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.g5e.xpromo.messaging.ADM.messaging.ADMRemoteMessage;
import com.g5e.xpromo.messaging.FCM.FCMMessagingHelper;
import com.g5e.xpromo.messaging.exception.InvalidConfigException;

import java.util.Map;

public class RemoteMessage {
    /**
     * Set only by the two factory methods. An instance made through the implicit constructor
     * leaves it null, and a switch on a null String throws NullPointerException.
     */
    private String remoteMessageType;

    /**
     * Only the field matching remoteMessageType is filled; the other stays null.
     */
    private ADMRemoteMessage admRemoteMessage;
    private com.google.firebase.messaging.RemoteMessage fcmRemoteMessage;

    public static RemoteMessage createRemoteMessage(@NonNull Intent intent) {
        // The intent must carry extras, because getExtras returning null would throw here.
        String platformType = intent.getExtras().getString("MESSAGE_PLATFORM_TYPE");
        if ("ADM_REMOTE_MESSAGE".equals(platformType)) {
            return createRemoteMessageFromADMIntent(intent);
        } else if ("FCM_REMOTE_MESSAGE".equals(platformType)) {
            // The Firebase message travels as a parcelable extra. If that extra is absent, the
            // wrapper holds null and later FCM getters fail when they dereference it.
            com.google.firebase.messaging.RemoteMessage fcmRemoteMessage =
                    intent.getParcelableExtra("ORIGINAL_FCM_REMOTE_MESSAGE");
            return createRemoteMessageFromFCMRemoteMessage(fcmRemoteMessage);
        } else {
            // A missing or unrecognised platform type fails at creation rather than at first use.
            throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    private static RemoteMessage createRemoteMessageFromADMIntent(Intent intent) {
        RemoteMessage remoteMessage = new RemoteMessage();
        remoteMessage.remoteMessageType = "ADM_REMOTE_MESSAGE";
        // The ADM message is rebuilt from the broadcast's extras bundle, so data and notification
        // come from the intent itself.
        remoteMessage.admRemoteMessage = new ADMRemoteMessage.ADMRemoteMessageBuilder(intent.getExtras()).build();
        return remoteMessage;
    }

    private static RemoteMessage createRemoteMessageFromFCMRemoteMessage(com.google.firebase.messaging.RemoteMessage fcmRemoteMessage) {
        RemoteMessage remoteMessage = new RemoteMessage();
        remoteMessage.remoteMessageType = "FCM_REMOTE_MESSAGE";
        remoteMessage.fcmRemoteMessage = fcmRemoteMessage;
        return remoteMessage;
    }

    public String getCollapseKey() {
        // ADM supplies no collapse key, so callers must accept null here.
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getCollapseKey();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Both branches return a key-value map of the message payload, so callers can read data
     * without checking the platform.
     */
    public Map<String, String> getData() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return admRemoteMessage.getData();
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getData();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getFrom() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getFrom();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getMessageId() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getMessageId();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getMessageType() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getMessageType();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * FCM's notification is converted by FCMMessagingHelper into the shared Notification type,
     * while the ADM message already yields one.
     */
    public Notification getNotification() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return admRemoteMessage.getNotification();
            case "FCM_REMOTE_MESSAGE":
                return FCMMessagingHelper.transformFCMNotificationToA3LNotification(fcmRemoteMessage.getNotification());
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public int getOriginalPriority() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                // An ADM message reads as unknown priority.
                return com.google.firebase.messaging.RemoteMessage.PRIORITY_UNKNOWN;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getOriginalPriority();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * Matches getOriginalPriority: ADM reports PRIORITY_UNKNOWN, so a caller cannot tell high from
     * normal priority on that platform.
     */
    public int getPriority() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return com.google.firebase.messaging.RemoteMessage.PRIORITY_UNKNOWN;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getPriority();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getRemoteMessageType() {
        return remoteMessageType;
    }

    public String getSenderId() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getSenderId();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * ADM gives 0 as the sent time, so callers should treat 0 as unknown rather than the epoch.
     */
    public long getSentTime() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getSentTime();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    public String getTo() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return null;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getTo();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }

    /**
     * ADM gives 0 as the time to live, which here means the value is unavailable.
     */
    public int getTtl() {
        switch (remoteMessageType) {
            case "ADM_REMOTE_MESSAGE":
                return 0;
            case "FCM_REMOTE_MESSAGE":
                return fcmRemoteMessage.getTtl();
            default:
                throw new InvalidConfigException("Invalid Message Platform Type");
        }
    }
}
