/*
 * Stand-in for Google UMP's UserMessagingPlatform: the app's one ConsentInformation and its
 * consent forms. No form is drawn: a form that is shown counts as completed by the user (consent
 * that was required is obtained) and dismissed, and its listener is called on the main thread.
 * The consent form is shown only while consent is required.
 * Test hook (static): setTestFormError(error) - forms fail to load with this error (null: they
 * show); ConsentInformation.resetTest() clears it.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static FormError s_TestFormError;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public static synchronized void setTestFormError(FormError error) {
        s_TestFormError = error;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.s_Instance;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        showForm(listener, ConsentInformation.s_Instance.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        showForm(listener, true);
    }

    private static void showForm(final OnConsentFormDismissedListener listener, final boolean required) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final FormError error;
            synchronized (UserMessagingPlatform.class) {
                error = required ? s_TestFormError : null;
            }
            if (required && error == null) {
                ConsentInformation.s_Instance.onFormCompleted();
            }
            listener.onConsentFormDismissed(error);
        });
    }
}
