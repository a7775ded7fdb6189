/*
 * Drives the ads layer under Robolectric and checks what each call reports to the engine, read as
 * lines logged under the KDEngine tag. setUp resets consent test state and builds a fresh
 * activity. tryInit fills one fixed AdsDesc and runs Create then TryInit. engine() idles the main
 * looper so callbacks posted by the SDKs run before the log is read and cleared. Ad fill is set
 * per unit ID with MaxAd.setTestFill, so a unit never given a fill stays empty. The consent cases
 * share one test and run in a fixed order, each starting from the stored state the step before it
 * left.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Ads starts AppLovin once per process, so every case that may reach Init is in startsAdsOnlyWithConsentAndOnce. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A new activity for each test; Ads.Create and every wrapper's Init receive it.
     */
    private Activity m_Activity;

    @Before
    public void setUp() {
        // Loads the native library named main before any Ads call is made.
        System.loadLibrary("main");
        // Tests share the process, so the consent SDK's test state is reset before each one.
        ConsentInformation.resetTest();
        // Starts the additional consent status for 89 at null. privacyOptionsResetAndTestSuite
        // later sets it to true and then false, which moves the data processing options between []
        // and [LDU] 0 0.
        AppLovinPrivacySettings.setTestAdditionalConsentStatus(89, null);
        m_Activity = newActivity();
    }

    private static Activity newActivity() {
        // setup() takes the activity through create, start and resume, so its window and content
        // view exist.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> log(String tag) {
        // Returns only the message text of the entries under tag, in logged order, without
        // clearing the log.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Runs the callbacks that the SDKs posted, then returns what reached the engine since the last call. */
    private static List<String> engine() {
        // Idling runs every task already posted to the main looper, so the SDK callbacks are
        // delivered before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = log("KDEngine");
        // Clearing makes each call return only the lines logged since the previous call, which is
        // why exact lists can be asserted.
        ShadowLog.reset();
        return logged;
    }

    private void tryInit() {
        // The same descriptor is built on every call, so device-1 is what GetUniqueDeviceID
        // returns after a successful Init.
        AdsDesc desc = new AdsDesc();
        desc.AppID = "sdk-key";
        desc.RewardedUnitID = "rewarded";
        desc.InterstitialUnitID = "interstitial";
        desc.BannerUnitID = "banner";
        desc.UniqueDeviceID = "device-1";
        desc.IsCreativeDebuggerEnabled = true;
        // Create always runs before TryInit, once for each attempt.
        Ads.Create(m_Activity);
        Ads.TryInit(desc);
    }

    @Test
    public void startsAdsOnlyWithConsentAndOnce() {
        // With no stored consent, a failed consent update gives only the creation line and
        // OnAdsInitialized false.
        ConsentInformation.setTestUpdateError(new FormError(2, "offline"));
        tryInit();
        assertEquals(List.of("Ads.OnCreared", "Ads.OnAdsInitialized false"), engine());

        ConsentInformation.setTestUpdateError(null);
        ConsentInformation.setTestConsentRequired(true);
        // Consent is required but the form fails to load, so initialization again reports false.
        UserMessagingPlatform.setTestFormError(new FormError(1, "form unavailable"));
        tryInit();
        assertEquals(List.of("Ads.OnCreared", "Ads.OnAdsInitialized false"), engine());

        UserMessagingPlatform.setTestFormError(null);
        // Once the form loads it is shown automatically and initialization reports true. With the
        // additional consent status still null, the options become [LDU] 0 0.
        tryInit();
        assertEquals(List.of("Ads.OnCreared", "Ads.OnConsentFormShown auto", "Ads.OnAdsInitialized true"), engine());
        assertEquals("[LDU] 0 0", AdSettings.getTestDataProcessingOptions());
        assertEquals("device-1", Ads.GetUniqueDeviceID());

        // Consent is stored now: a failed update reports nothing and AppLovin is not started again.
        ConsentInformation.setTestUpdateError(new FormError(2, "offline"));
        tryInit();
        assertEquals(List.of("Ads.OnCreared"), engine());

        ConsentInformation.setTestUpdateError(null);
        ConsentInformation.setTestConsentRequired(false);
        // With consent no longer required, TryInit reports only creation. A manual
        // ShowPrivacyOptions then shows the form, the options clear to [] and no privacy settings
        // button is needed.
        tryInit();
        Ads.ShowPrivacyOptions();
        assertEquals(List.of("Ads.OnCreared", "Ads.OnConsentFormShown manual"), engine());
        assertEquals("[]", AdSettings.getTestDataProcessingOptions());
        assertFalse(Ads.IsPrivacySettingsButtonRequired());
    }

    @Test
    public void privacyOptionsResetAndTestSuite() {
        // Consent is required and the form fails, so Init does not succeed, yet the privacy
        // settings button is still reported as required.
        ConsentInformation.setTestConsentRequired(true);
        UserMessagingPlatform.setTestFormError(new FormError(1, "form unavailable"));
        tryInit();
        engine();
        assertTrue(Ads.IsPrivacySettingsButtonRequired());
        Ads.ShowPrivacyOptions();
        // While the form cannot load, a manual show never reports OnConsentFormShown manual.
        assertFalse(engine().contains("Ads.OnConsentFormShown manual"));

        UserMessagingPlatform.setTestFormError(null);
        AppLovinPrivacySettings.setTestAdditionalConsentStatus(89, true);
        // With the form loading, each manual show reports once, and the options follow the status
        // read at show time: true gives [] and false gives [LDU] 0 0.
        Ads.ShowPrivacyOptions();
        assertEquals(List.of("Ads.OnConsentFormShown manual"), engine());
        assertEquals("[]", AdSettings.getTestDataProcessingOptions());

        AppLovinPrivacySettings.setTestAdditionalConsentStatus(89, false);
        Ads.ShowPrivacyOptions();
        assertEquals(List.of("Ads.OnConsentFormShown manual"), engine());
        assertEquals("[LDU] 0 0", AdSettings.getTestDataProcessingOptions());

        // Reset drops the stored consent, so the button is no longer required and canRequestAds
        // turns false.
        Ads.ResetUserConsent();
        assertFalse(Ads.IsPrivacySettingsButtonRequired());
        assertFalse(UserMessagingPlatform.getConsentInformation(m_Activity).canRequestAds());

        Ads.ShowTestSuite();
        // ShowTestSuite is seen as a line starting with showMediationDebugger under the
        // AppLovinSdk tag. log() here does not clear the log.
        assertTrue(log("AppLovinSdk").stream().anyMatch(msg -> msg.startsWith("showMediationDebugger")));
    }

    @Test
    public void interstitialIsRequestedShownAndReported() {
        // The wrapper is used on its own, without Ads.TryInit. A fill from network net worth 0.5
        // for this unit makes the request load.
        AppLovinInterstitialWrapper.Init(m_Activity, "interstitial-show");
        MaxAd.setTestFill("interstitial-show", "net", 0.5);
        AppLovinInterstitialWrapper.RequestInterstitialVideo("menu");
        // The placement passed to Request is the one named in OnAvailable.
        assertEquals(List.of("Interstitial.OnAvailable menu"), engine());
        // Availability belongs to the loaded ad, not to a placement, so level is available even
        // though only menu asked.
        assertTrue(AppLovinInterstitialWrapper.IsInterstitialVideoAvailable("level"));

        AppLovinInterstitialWrapper.ShowInterstitialVideo("level");
        // A show reports shown with the network, then revenue with source applovin_max_sdk, amount
        // 0.5, USD, network, unit and placement, then hidden. Every line names the placement given
        // to Show.
        assertEquals(List.of("Interstitial.OnAdShown level net",
            "Interstitial.OnAdRevenue applovin_max_sdk 0.5 USD net interstitial-show level",
            "Interstitial.OnAdHidden level"), engine());
        // The ad is used up by the show, so nothing is available until the next request.
        assertFalse(AppLovinInterstitialWrapper.IsInterstitialVideoAvailable("level"));
    }

    @Test
    public void interstitialFailuresReachTheEngine() {
        AppLovinInterstitialWrapper.Init(m_Activity, "interstitial-none");
        // A unit never given a fill reports OnUnavailable menu, and a later show reports nothing
        // at all.
        AppLovinInterstitialWrapper.RequestInterstitialVideo("menu");
        assertEquals(List.of("Interstitial.OnUnavailable menu"), engine());
        AppLovinInterstitialWrapper.ShowInterstitialVideo("menu");
        assertEquals(List.of(), engine());

        Activity closing = newActivity();
        AppLovinInterstitialWrapper.Init(closing, "interstitial-fail");
        MaxAd.setTestFill("interstitial-fail", "net", 0.5);
        AppLovinInterstitialWrapper.RequestInterstitialVideo("menu");
        // Drops the OnAvailable line so the next assertion sees only what the show caused.
        engine();
        // The ad is loaded, but its activity is finishing when Show runs.
        closing.finish();
        AppLovinInterstitialWrapper.ShowInterstitialVideo("level");
        // The failed show reports OnUnavailable and then OnAdShowFailed, both for level, the
        // placement passed to Show.
        assertEquals(List.of("Interstitial.OnUnavailable level", "Interstitial.OnAdShowFailed level"), engine());
    }

    @Test
    public void rewardedRewardsTheShownPlacement() {
        AppLovinRewardedWrapper.Init(m_Activity, "rewarded-show");
        MaxAd.setTestFill("rewarded-show", "net", 0.25);
        AppLovinRewardedWrapper.RequestRewardedVideo("shop");
        // Two placements request the same unit. Their order in the log is not asserted, so
        // contains is used.
        AppLovinRewardedWrapper.RequestRewardedVideo("bonus");
        List<String> available = engine();
        assertTrue(available.contains("Rewarded.OnAvailable shop") && available.contains("Rewarded.OnAvailable bonus"));
        assertTrue(AppLovinRewardedWrapper.IsRewardedVideoAvailable("bonus"));

        // Only bonus, the shown placement, is rewarded; the reward comes after revenue (0.25 here)
        // and before hidden.
        AppLovinRewardedWrapper.ShowRewardedVideo("bonus");
        assertEquals(List.of("Rewarded.OnAdShown bonus net",
            "Rewarded.OnAdRevenue applovin_max_sdk 0.25 USD net rewarded-show bonus",
            "Rewarded.OnRewardUser bonus", "Rewarded.OnAdHidden bonus"), engine());
    }

    @Test
    public void rewardedFailuresReachEveryPlacement() {
        AppLovinRewardedWrapper.Init(m_Activity, "rewarded-none");
        AppLovinRewardedWrapper.RequestRewardedVideo("shop");
        // With no fill, shop is reported unavailable, and a show afterwards reaches the engine
        // with nothing.
        assertTrue(engine().contains("Rewarded.OnUnavailable shop"));
        AppLovinRewardedWrapper.ShowRewardedVideo("shop");
        assertEquals(List.of(), engine());

        Activity closing = newActivity();
        // Init moves to a new unit on an activity that is then finished before Show.
        AppLovinRewardedWrapper.Init(closing, "rewarded-fail");
        MaxAd.setTestFill("rewarded-fail", "net", 0.25);
        AppLovinRewardedWrapper.RequestRewardedVideo("chest");
        engine();
        closing.finish();
        AppLovinRewardedWrapper.ShowRewardedVideo("chest");
        List<String> failed = engine();
        // The failed show reports OnUnavailable for every placement requested so far, including
        // shop from the earlier unit, and OnAdShowFailed chest comes last.
        assertTrue(failed.contains("Rewarded.OnUnavailable shop") && failed.contains("Rewarded.OnUnavailable chest"));
        assertEquals("Rewarded.OnAdShowFailed chest", failed.get(failed.size() - 1));
    }

    @Test
    public void bannerShowsAtTheBottomAndIsDestroyed() {
        // The banner is expected as a child of the activity's content view.
        ViewGroup content = m_Activity.findViewById(android.R.id.content);
        AppLovinBannerWrapper.Init(m_Activity, "banner-show");
        MaxAd.setTestFill("banner-show", "net", 0.1);
        AppLovinBannerWrapper.ShowBanner("lobby");
        // One ShowBanner reports the request, the show with its network, and revenue 0.1 with unit
        // and placement.
        assertEquals(List.of("Banner.OnRequested", "Banner.OnAdShown lobby net",
            "Banner.OnAdRevenue applovin_max_sdk 0.1 USD net banner-show lobby"), engine());
        AppLovinBannerWrapper.ShowBanner("lobby");
        engine();
        // A second ShowBanner for the same placement adds no second view; content still holds
        // exactly one child.
        assertEquals(1, content.getChildCount());
        MaxAdView banner = (MaxAdView) content.getChildAt(0);
        // The banner is laid out with FrameLayout params at the bottom, centred horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        AppLovinBannerWrapper.DestroyBanner("lobby");
        // DestroyBanner removes the view at once, while OnAdHidden only reaches the engine after
        // the looper idles.
        assertEquals(0, content.getChildCount());
        assertEquals(List.of("Banner.OnAdHidden lobby"), engine());

        AppLovinBannerWrapper.Init(m_Activity, "banner-none");
        AppLovinBannerWrapper.ShowBanner("shop");
        // A unit without fill reports the request and then OnAdShowFailed shop.
        assertEquals(List.of("Banner.OnRequested", "Banner.OnAdShowFailed shop"), engine());
    }
}
