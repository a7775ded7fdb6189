/*
 * Routes topic subscribe and unsubscribe calls by platform name: FCM goes straight to
 * FirebaseMessaging, and every other name gets a task that has already failed.
 */
package com.g5e.xpromo.messaging.topicsubscription;

import android.content.Context;

import com.g5e.xpromo.messaging.exception.InvalidConfigException;
import com.g5e.xpromo.messaging.util.A3LMessagingHelper;
import com.g5e.xpromo.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Topic subscriptions. FCM has topics; ADM has none, so there the tasks fail.
 */
public class TopicSubscriber {
    public Task<Void> subscribeToTopic(Context context, String platform, String topic) {
        if (A3LMessagingHelper.FCM_PLATFORM.equals(platform))
            return FirebaseMessaging.getInstance().subscribeToTopic(topic);
        return unsupported(platform);
    }

    public Task<Void> unsubscribeFromTopic(Context context, String platform, String topic) {
        if (A3LMessagingHelper.FCM_PLATFORM.equals(platform))
            return FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        return unsupported(platform);
    }

    private static Task<Void> unsupported(String platform) {
        Task<Void> task = new Task<>();
        // ADM fails with UnsupportedOperationException, and any other name, null included, with
        // InvalidConfigException, so callers can tell a known platform without topics from a bad
        // setting.
        task.setException(A3LMessagingHelper.ADM_PLATFORM.equals(platform)
                ? new UnsupportedOperationException("ADM has no topics")
                : new InvalidConfigException("Invalid platform: " + platform));
        return task;
    }
}
