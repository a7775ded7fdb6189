/*
 * Loads and shows a single MAX interstitial ad and passes its events to native code, each tagged
 * with one stored placement string. RequestInterstitialVideo records the placement and starts a
 * load, which leads to OnAvailable or OnUnavailable; ShowInterstitialVideo shows the ad only when
 * it is ready. The placement is shared by all callbacks and reset to an empty string after a load
 * failure, a hide or a display failure. Init must run before the other methods, since they use the
 * ad object it creates.
 */
package com.g5e;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class AppLovinInterstitialWrapper {

    static final String Log_Tag = "[G5Ads]";
    private static Activity m_Activity;
    private static MaxInterstitialAd m_InterstitialAd;
    /**
     * Starts as "" so callbacks before any request pass an empty string rather than null.
     */
    private static String m_PlacementID = "";

    public static native void OnAdHidden(String placement);
    public static native void OnAdRevenue(String provider, double revenue, String revenueCurrency, String adNetwork, String adUnit, String placement);
    public static native void OnAdShowFailed(String placement);
    public static native void OnAdShown(String placement, String adUnit);
    public static native void OnAvailable(String placement);
    public static native void OnUnavailable(String placement);

    public static void Init(Activity activity, String interstitialAdUnitID) {
        Log.w(Log_Tag, "AppLovin Interstitial init");
        m_Activity = activity;
        m_InterstitialAd = new MaxInterstitialAd(interstitialAdUnitID);
        m_InterstitialAd.setListener(new MaxAdListener() {
            @Override public void onAdLoaded(MaxAd ad) {
                Log.w(Log_Tag, "OnInterstitialAdAvailable");
                // Reports the placement of the latest request; a newer request overwrites it.
                OnAvailable(m_PlacementID);
            }

            @Override public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.w(Log_Tag, "OnInterstitialAdLoadFailed: " + error.getMessage());
                OnUnavailable(m_PlacementID);
                m_PlacementID = "";
            }

            @Override public void onAdDisplayed(MaxAd ad) {
                Log.w(Log_Tag, "OnInterstitialAdOpened");
                OnAdShown(m_PlacementID, ad.getNetworkName());
            }

            @Override public void onAdHidden(MaxAd ad) {
                Log.w(Log_Tag, "OnInterstitialAdClosed");
                OnAdHidden(m_PlacementID);
                m_PlacementID = "";
            }
            
            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                final String msg = error.getMediatedNetworkErrorMessage();
                Log.w(Log_Tag, "OnInterstitialAdShowFailed: " + (msg.isEmpty() ? error.getMessage() : msg));
                // A display failure reports both unavailable and show failed for the same
                // placement before clearing it.
                OnUnavailable(m_PlacementID);
                OnAdShowFailed(m_PlacementID);
                m_PlacementID = "";
            }

            @Override public void onAdClicked(MaxAd ad) {
                Log.w(Log_Tag, "OnInterstitialAdClicked");
            }
        });

        // Set revenue callback listener
        m_InterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override public void onAdRevenuePaid(MaxAd ad) {
                Log.w(Log_Tag, "OnInterstitialAdRevenuePaid");
                // Currency is fixed to "USD"; the placement comes from the ad, as passed to
                // showAd.
                OnAdRevenue("applovin_max_sdk",ad.getRevenue(), "USD", ad.getNetworkName(), ad.getAdUnitId(), ad.getPlacement() );
            }
        });        
    }

    /**
     * The placement is ignored: the one ad object's readiness applies to every placement.
     */
    public static boolean IsInterstitialVideoAvailable(String placement) {
        return m_InterstitialAd.isReady();
    }

    public static void RequestInterstitialVideo(String placement) {
        Log.w(Log_Tag, "Requested interstitial video on placement " + placement);
        // Stored before loadAd so the load callbacks report this placement.
        m_PlacementID = placement;
        m_InterstitialAd.loadAd();
    }

    public static void ShowInterstitialVideo(String placement) {
        Log.w(Log_Tag, "Showing interstitial video on placement " + placement);
        // When the ad is not ready this is only logged and no native callback fires.
        if (m_InterstitialAd.isReady()) {
            m_InterstitialAd.showAd(placement, m_Activity);
            m_PlacementID = placement;
        }
        else {
            Log.w(Log_Tag, "Requested interstitial video is not available!");
        }
    }    
}
