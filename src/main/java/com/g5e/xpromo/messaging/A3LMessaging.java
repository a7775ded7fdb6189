package com.g5e.xpromo.messaging;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.FCM.FCMMessagingHelper;
import com.g5e.xpromo.messaging.registration.DeviceRegistrar;
import com.g5e.xpromo.messaging.registration.OnInitCallback;
import com.g5e.xpromo.messaging.topicsubscription.TopicSubscriber;
import com.g5e.xpromo.messaging.util.A3LMessagingHelper;
import com.g5e.xpromo.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Static entry point that routes token and topic calls to ADM or FCM, depending on the platform
 * chosen in init.
 */
public class A3LMessaging {
    private static final String TAG = "A3LMessaging"; // for log.

    private static Context appContext; // the application context.
    private static String currentPlatform; // the providers current platform (ADM or FCM).

    /**
     * Get the current platform of the provider.
     * @param context app context
     * @return String
     */
    public static String getCurrentPlatform(Context context){
        A3LMessagingHelper a3LMessagingHelper = new A3LMessagingHelper(new ADMMessagingHelper(), new FCMMessagingHelper());
        // The platform is resolved once and cached. Later calls ignore their context, and init
        // overwrites the cached value.
        if(currentPlatform == null) {
            currentPlatform = a3LMessagingHelper.getPlatform(context);
        }
        return currentPlatform;
    }

    /**
     * Get the registration token.
     * @return Task
     */
    public static Task<String> getToken() {
        // This needs init to have run first. Before that, appContext and currentPlatform are both
        // null.
        return new DeviceRegistrar().getToken(appContext, currentPlatform);
    }

    /**
     * Retrieve a token for the app.
     * @param context app context
     * @param onInitCallback callback for the registration result
     */
    public static void getToken(Context context, OnInitCallback onInitCallback){
        // The platform comes from the cache when one is set, so it may differ from a fresh lookup
        // for this context.
        String platform = getCurrentPlatform(context);
        new DeviceRegistrar().startDeviceRegistration(context, onInitCallback, platform);
    }

    /**
     * Initializes the registration.
     *
     * @param context Application context.
     */
    public static void init(@NonNull Context context, @NonNull final OnInitCallback onInitCallback) {
        // The stored context is reused by getToken() and the topic calls.
        appContext = context;
        A3LMessagingHelper a3LMessagingHelper = new A3LMessagingHelper(new ADMMessagingHelper(), new FCMMessagingHelper());
        // populate classname in A3LMsgHelper class.
        a3LMessagingHelper.populateA3LMessagingServiceClassName(context);
        // set the platform on which messages will be sent.
        currentPlatform = a3LMessagingHelper.getPlatform(context);
        Log.d(TAG, "Current platform: " + currentPlatform);
        new DeviceRegistrar().startDeviceRegistration(context, onInitCallback, currentPlatform);
    }

    /**
     * Subscribe to topic.
     */
    public static Task<Void> subscribeToTopic(String topic){
        // Like getToken(), this uses the context and platform stored by init.
        return new TopicSubscriber().subscribeToTopic(appContext, currentPlatform, topic);
    }

    /**
     * Unsubscribe from topic.
     */
    public static Task<Void> unsubscribeFromTopic(String topic){
        return new TopicSubscriber().unsubscribeFromTopic(appContext, currentPlatform, topic);
    }

    /**
     * This is public. Return the ADM object for any one to use.
     * @param context app context
     * @return ADM object
     */
    public ADM getADMInstance(Context context) {
        // Unlike the rest of the class, this and getFCMInstance are instance methods.
        return new ADMMessagingHelper().getADMInstance(context);
    }

    /**
     * This is public. Return the FCM object for any one to use.
     * @return FCM object
     */
    public FirebaseMessaging getFCMInstance() {
        return FirebaseMessaging.getInstance();
    }
}
