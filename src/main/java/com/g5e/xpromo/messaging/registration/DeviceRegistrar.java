/*
 * Produces a registration token for FCM or ADM as a task and, on success, broadcasts it to the
 * app's receiver before telling the caller. An unknown platform name yields a task that has
 * already failed.
 */
package com.g5e.xpromo.messaging.registration;

import android.content.Context;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.exception.InvalidConfigException;
import com.g5e.xpromo.messaging.util.A3LMessagingHelper;
import com.g5e.xpromo.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers the device with the chosen platform and hands the token on.
 */
public class DeviceRegistrar {
    /**
     * @return the registration token of the platform, ADM's registration ID or FCM's token
     */
    public Task<String> getToken(Context context, String platform) {
        if (A3LMessagingHelper.FCM_PLATFORM.equals(platform))
            return FirebaseMessaging.getInstance().getToken();
        Task<String> task = new Task<>();
        if (A3LMessagingHelper.ADM_PLATFORM.equals(platform)) {
            ADM adm = new ADMMessagingHelper().getADMInstance(context);
            // Registration starts only when no id is stored yet, so a device that registered
            // before gets its id at once.
            if (adm.getRegistrationId() == null)
                adm.startRegister();
            String id = adm.getRegistrationId();
            // If ADM registration is still running, the task fails at once; the id arrives later
            // through ADMMessageHandler.onRegistered, which broadcasts it too.
            if (id != null)
                task.setResult(id);
            else
                task.setException(new IllegalStateException("ADM registration is pending"));
        } else {
            task.setException(new InvalidConfigException("Invalid platform: " + platform));
        }
        return task;
    }

    /**
     * Gets the token, sends it to the app's receiver as a registration intent and reports it to
     * the callback.
     */
    public void startDeviceRegistration(Context context, OnInitCallback onInitCallback, String platform) {
        getToken(context, platform).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                onInitCallback.onError(task.getException());
                return;
            }
            // The receiver is told first, so its broadcast is already sent before onReady runs.
            A3LMessagingHelper.sendRegistration(context, task.getResult());
            onInitCallback.onReady(task.getResult());
        });
    }
}
