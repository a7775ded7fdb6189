/*
 * Stand-in for Google UMP's ConsentInformation (consent services are not rebuilt here): the
 * app's consent state for the process, unknown until an update. An update answers on the main
 * thread as the consent service would: consent and privacy options not required, unless a test's
 * own call says otherwise. Consent that is required stays required until a consent form is
 * completed (UserMessagingPlatform). Ads may be requested when consent is not required or was
 * obtained. reset forgets the state.
 * Test hooks (static):
 *   setTestConsentRequired(required) - later updates find consent and privacy options required
 *   setTestUpdateError(error)        - later updates fail with this error (null: they succeed)
 *   resetTest()                      - back to the start: state unknown, no hooks set
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final ConsentInformation s_Instance = new ConsentInformation();
    private static boolean s_TestConsentRequired;
    private static FormError s_TestUpdateError;
    /**
     * Consent state lives only in this object, so each process starts UNKNOWN, whereas UMP keeps
     * consent information across app launches.
     */
    private int m_ConsentStatus = ConsentStatus.UNKNOWN;
    private PrivacyOptionsRequirementStatus m_PrivacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;

    public static synchronized void setTestConsentRequired(boolean required) {
        s_TestConsentRequired = required;
    }

    public static synchronized void setTestUpdateError(FormError error) {
        s_TestUpdateError = error;
    }

    public static synchronized void resetTest() {
        s_TestConsentRequired = false;
        s_TestUpdateError = null;
        UserMessagingPlatform.setTestFormError(null);
        s_Instance.reset();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess, final OnConsentInfoUpdateFailureListener onFailure) {
        // The activity and params are ignored here, whereas UMP sends the parameters with its
        // request.
        new Handler(Looper.getMainLooper()).post(() -> {
            final FormError error;
            synchronized (ConsentInformation.class) {
                error = s_TestUpdateError;
                if (error == null) {
                    m_PrivacyOptions = s_TestConsentRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
                    if (!s_TestConsentRequired) {
                        m_ConsentStatus = ConsentStatus.NOT_REQUIRED;
                    } else if (m_ConsentStatus != ConsentStatus.OBTAINED) {
                        m_ConsentStatus = ConsentStatus.REQUIRED;
                    }
                }
            }
            if (error == null) {
                onSuccess.onConsentInfoUpdateSuccess();
            } else {
                onFailure.onConsentInfoUpdateFailure(error);
            }
        });
    }

    public synchronized int getConsentStatus() {
        return m_ConsentStatus;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return m_PrivacyOptions;
    }

    public synchronized boolean canRequestAds() {
        return m_ConsentStatus == ConsentStatus.NOT_REQUIRED || m_ConsentStatus == ConsentStatus.OBTAINED;
    }

    public synchronized void reset() {
        m_ConsentStatus = ConsentStatus.UNKNOWN;
        m_PrivacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /** A completed consent form: consent that was required is now obtained. */
    synchronized void onFormCompleted() {
        if (m_ConsentStatus == ConsentStatus.REQUIRED) {
            m_ConsentStatus = ConsentStatus.OBTAINED;
        }
    }
}
