/*
 * Shares one MAX rewarded ad among any number of placements and passes its events to native code.
 * Each request adds its placement to a list that skips duplicates and is never emptied, and load
 * results are sent to every placement in that list. Display, hide, reward and show-failure events
 * use the placement given to the last successful ShowRewardedVideo. Init must run before the other
 * methods, since they use the ad object it stores, and it returns true in every case.
 */
package com.g5e;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.ArrayList;
import java.util.List;

public class AppLovinRewardedWrapper {

    static final String Log_Tag = "[G5Ads]";
    private static Activity m_Activity;
    private static MaxRewardedAd m_RewardedAd;
    /**
     * Every placement that has requested a video; entries are never removed.
     */
    private static List<String> m_ActivePlacements =  new ArrayList<>();
    /**
     * Null until ShowRewardedVideo finds a ready ad.
     */
    private static String m_ShowedPlacement;

    public static native void OnAdHidden(String placement);
    public static native void OnAdRevenue(String provider, double revenue, String revenueCurrency, String adNetwork, String adUnit, String placement);
    public static native void OnAdShowFailed(String placement);
    public static native void OnAdShown(String placement, String adUnit);
    public static native void OnAvailable(String placement);
    public static native void OnRewardUser(String placement);
    public static native void OnUnavailable(String placement);

    public static boolean Init(Activity activity, String rewardedAdUnitID) {
        Log.w(Log_Tag, "AppLovin Rewarded init");
        m_Activity = activity;
        m_RewardedAd = MaxRewardedAd.getInstance(rewardedAdUnitID);
        m_RewardedAd.setListener(new MaxRewardedAdListener() {
            @Override public void onAdLoaded(MaxAd ad) {
                Log.w(Log_Tag, "OnRewardedAdAvailable");
                // Each listed placement is told, so after requests for "shop" and "bonus" one load
                // fires OnAvailable twice.
                for (String placement: m_ActivePlacements) {
                    OnAvailable(placement);
                }
            }

            @Override public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.w(Log_Tag, "OnRewardedAdLoadFailed: " + error.getMessage());
                for (String placement: m_ActivePlacements) {
                    OnUnavailable(placement);
                }
            }

            @Override public void onAdDisplayed(MaxAd ad) {
                Log.w(Log_Tag, "OnRewardedAdOpened");
                OnAdShown(m_ShowedPlacement, ad.getNetworkName());
            }

            @Override public void onAdHidden(MaxAd ad) {
                Log.w(Log_Tag, "OnRewardedAdClosed");
                OnAdHidden(m_ShowedPlacement);
            }
            
            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                final String msg = error.getMediatedNetworkErrorMessage();
                Log.w(Log_Tag, "OnRewardedAdShowFailed: " + (msg.isEmpty() ? error.getMessage() : msg));
                // A display failure marks every listed placement unavailable, then reports the
                // failure for the shown one.
                for (String placement: m_ActivePlacements) {
                    OnUnavailable(placement);
                }
                OnAdShowFailed(m_ShowedPlacement);
            }

            @Override public void onAdClicked(MaxAd ad) {
            }

            @Override public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Log.w(Log_Tag, "OnRewardedAdRewardUser");
                // Rewarded ad was displayed and user should receive the reward
                OnRewardUser(m_ShowedPlacement);
            }            
        });

        // Set revenue callback listener
        m_RewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override public void onAdRevenuePaid(MaxAd ad) {
                Log.w(Log_Tag, "OnRewardedAdRevenuePaid");
                // Currency is fixed to "USD"; the placement comes from the ad, as passed to
                // showAd.
                OnAdRevenue("applovin_max_sdk", ad.getRevenue(), "USD", ad.getNetworkName(), ad.getAdUnitId(), ad.getPlacement() );
            }
        });        
        return true;
    }

    /**
     * The placement is ignored: the one ad object's readiness applies to every placement.
     */
    public static boolean IsRewardedVideoAvailable(String placement) {
        return m_RewardedAd.isReady();
    }

    public static void RequestRewardedVideo(String placement) {
        Log.w(Log_Tag, "Requested video on placement " + placement);
        // contains keeps the list free of duplicates; requesting "shop" twice leaves one entry but
        // starts two loads.
        if(!m_ActivePlacements.contains(placement)) {
            m_ActivePlacements.add(placement);
        }
        m_RewardedAd.loadAd();
    }

    public static void ShowRewardedVideo(String placement) {
        Log.w(Log_Tag, "Showing rewarded video on placement " + placement);
        if (m_RewardedAd.isReady()) {
            // Stored before showAd so the display, reward and hide callbacks report this
            // placement.
            m_ShowedPlacement = placement;
            m_RewardedAd.showAd(placement, m_Activity);
        }
        else {
            // When the ad is not ready this is only logged and no native callback fires.
            Log.w(Log_Tag, "Requested rewarded video is not available!");
        }
    }
}
