/*
 * Gathers user consent through Google's User Messaging Platform and, once ads may be requested,
 * starts the AppLovin MAX SDK together with the rewarded, interstitial and banner wrappers. Create
 * must run first, because every other method uses the stored activity. TryInit asks for a consent
 * update, shows the form if it is required, and reaches Init either from that callback or straight
 * away when stored consent already allows ads. An atomic flag lets only the first Init call do its
 * work. UpdateLDUState sets Meta's data processing options from the consent state, and results go
 * to native code through the native callbacks.
 */
package com.g5e;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class Ads {

    static final String Log_Tag = "[G5Ads]";

    /**
     * Set by TryInit and null before it runs; IsPrivacySettingsButtonRequired and ResetUserConsent
     * check for null, but UpdateLDUState does not, so it relies on TryInit having run.
     */
    private static ConsentInformation consentInformation;
    private static Activity m_Activity;
    private static String m_UniqueDeviceID;
    /**
     * Set by the first Init call, so the SDK and the wrappers start once even though TryInit can
     * reach Init twice.
     */
    private static final AtomicBoolean IsAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * The three wrappers are built with their ad unit IDs and the SDK settings are applied before
     * initialize is called, so they are in place when the SDK starts; success is reported to
     * native code only from the SDK callback.
     */
    private static void AppLovinInit(final AdsDesc desc) {
        AppLovinRewardedWrapper.Init(m_Activity, desc.RewardedUnitID);
        AppLovinInterstitialWrapper.Init(m_Activity, desc.InterstitialUnitID);
        AppLovinBannerWrapper.Init(m_Activity, desc.BannerUnitID);

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(desc.AppID).setMediationProvider("max").build();
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(m_Activity).getSettings();
        // The SDK user identifier is the device ID from the descriptor, also returned by
        // GetUniqueDeviceID.
        settings.setUserIdentifier(m_UniqueDeviceID);
        settings.setVerboseLogging(true);
        settings.setCreativeDebuggerEnabled(desc.IsCreativeDebuggerEnabled);
        AppLovinSdk.getInstance(m_Activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.w(Log_Tag, "OnAppLovinSdkInitSuccess");
                OnAdsInitialized(true);
            }
        });
    }

    /**
     * Must be called before any other method here, since all of them pass m_Activity to the SDKs.
     */
    public static void Create(Activity activity) {
        m_Activity = activity;
        OnCreared();
    }

    /**
     * Null until Init has run.
     */
    public static String GetUniqueDeviceID() {
        return m_UniqueDeviceID;  
    }
    private static void Init(AdsDesc desc) {
        // getAndSet returns the previous value, so only the first caller gets past this check;
        // later calls do nothing.
        if (IsAdsInitializeCalled.getAndSet(true)) {
            return;  
        }
        m_UniqueDeviceID = desc.UniqueDeviceID;
        // The Meta data processing state is set before the AppLovin SDK is initialized.
        UpdateLDUState();
        Log.w(Log_Tag, "AppLovin Init");
        AppLovinInit(desc);
    }

    /**
     * Returns false before TryInit has fetched consent information.
     */
    public static boolean IsPrivacySettingsButtonRequired() {
        if (consentInformation == null) {
            return false;
        }

        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Clears stored consent; does nothing before TryInit and does not stop ads that are already
     * running.
     */
    public static void ResetUserConsent() {
        if (consentInformation != null) {
            consentInformation.reset();
            Log.w(Log_Tag, "OnResetUserConsentSuccess");
        }
    }

    /**
     * On success the Meta state is recomputed, because the user may have changed choices, and
     * native code is told with source "manual"; a form error is only logged.
     */
    public static void ShowPrivacyOptions() {
        UserMessagingPlatform.showPrivacyOptionsForm(
            m_Activity, 
            formError -> {
                if(formError != null) {
                    Log.w(Log_Tag, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                } else {
                    UpdateLDUState();
                    OnConsentFormShown("manual");
                }
            }
        );
    }    

    public static void ShowTestSuite() {
        AppLovinSdk.getInstance(m_Activity).showMediationDebugger();
    }    

    /**
     * The consent-info callback shows the form if needed and then either calls Init or reports
     * failure; the error callback reports failure only when stored consent does not allow ads.
     */
    public static void TryInit(AdsDesc desc) {
        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(m_Activity);
        consentInformation.requestConsentInfoUpdate(
            m_Activity,
            params,
            () -> {
                // Read before the form is shown, so "auto" is reported only when consent was
                // required beforehand; for example, status REQUIRED and a form closed without
                // error gives OnConsentFormShown("auto").
                final int consentStatus = consentInformation.getConsentStatus();

                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    m_Activity,
                    formError -> {
                        if (formError != null) {
                            Log.w(Log_Tag, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        }

                        else if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                             OnConsentFormShown("auto");
                        }

                        // Checked even after a form error, so stored consent can still let ads
                        // start.
                        if (consentInformation.canRequestAds()) {
                            Init(desc);
                        }

                        else {
                            OnAdsInitialized(false);
                        }
                    }
                );
            },
            formError -> {
                Log.w(Log_Tag, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

                // When stored consent allows ads, the check after this request handles Init, so no
                // failure is reported here.
                if (!consentInformation.canRequestAds()) {
                    OnAdsInitialized(false);
                }
            }            
        );

        // Does not wait for the callbacks: consent stored earlier can start ads at once, and the
        // guard in Init stops a second start when the callback also succeeds.
        if (consentInformation.canRequestAds()) {
            Init(desc);
        }
    }

    /**
     * Three outcomes: options not required, or the additional consent granted, turn Limited Data
     * Use off; otherwise it is turned on.
     */
    private static void UpdateLDUState() { 
        if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
            // An empty options array turns Limited Data Use off.
            AdSettings.setDataProcessingOptions(new String[] {});
            Log.w(Log_Tag, "Meta LDU disabled: consent not required");
            return;
        }

        // Additional consent status of ad technology provider 89
        Boolean additionalConsentStatus = AppLovinPrivacySettings.getAdditionalConsentStatus(89); 

        // A null status counts as not granted and falls through to enabling Limited Data Use.
        if (additionalConsentStatus != null && additionalConsentStatus) {
            AdSettings.setDataProcessingOptions(new String[] {});
            Log.w(Log_Tag, "Meta LDU disabled: additional consent granted");
            return;
        }

        AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
        Log.w(Log_Tag, "Meta LDU enabled");
    }

    /**
     * Implemented in native code; OnAdsInitialized receives true from the SDK callback and false
     * when consent does not allow ads.
     */
    public static native void OnAdsInitialized(boolean result);
    public static native void OnConsentFormShown(String source);
    public static native void OnCreared();
}
