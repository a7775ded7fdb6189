/*
 * Stand-in for the AppLovin SDK's AppLovinPrivacySettings: the additional consent status of an ad
 * technology provider, as the consent platform left it. Nothing is stored (null: unknown) unless
 * a test's own call sets it.
 * Test hook: setTestAdditionalConsentStatus(providerId, status) - status null clears it.
 */
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinPrivacySettings {
    private static final Map<Integer, Boolean> s_AdditionalConsent = new HashMap<>();

    public static synchronized Boolean getAdditionalConsentStatus(int atpId) {
        // The SDK reads this status from the consent platform's stored string. Here only the test
        // hook's map answers.
        return s_AdditionalConsent.get(atpId);
    }

    public static synchronized void setTestAdditionalConsentStatus(int atpId, Boolean status) {
        if (status == null) {
            s_AdditionalConsent.remove(atpId);
        } else {
            s_AdditionalConsent.put(atpId, status);
        }
    }
}
