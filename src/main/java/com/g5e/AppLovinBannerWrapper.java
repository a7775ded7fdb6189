/*
 * Shows a MAX banner at the bottom of the activity's content view and passes load, failure,
 * display and revenue events to native code, tagged with the placement of the current show
 * request. Init stores the activity and ad unit ID and builds the view; ShowBanner attaches it if
 * it has no parent, records the placement and loads an ad; DestroyBanner detaches and destroys it,
 * so the next ShowBanner builds a new one. The stored placement is shared by every callback and is
 * reset to an empty string after a failure or destroy.
 */
package com.g5e;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class AppLovinBannerWrapper {

    static final String Log_Tag = "[G5Ads]";
    private static Activity m_Activity;
    private static MaxAdView m_BannerAd;
    /**
     * Null before the first ShowBanner, and reset to "" after a failure or DestroyBanner.
     */
    private static String m_PlacementID;
    /**
     * Holds the banner ad unit ID passed to Init; each new MaxAdView is built from it.
     */
    private static String m_AppID;

    public static native void OnAdHidden(String placement);
    public static native void OnAdRevenue(String provider, double revenue, String revenueCurrency, String adNetwork, String adUnit, String placement);
    public static native void OnAdShowFailed(String placement);
    public static native void OnAdShown(String placement, String adUnit);
    public static native void OnRequested();

    /**
     * Builds the view and its listeners but does not attach it to any parent; ShowBanner does
     * that.
     */
    private static void CreateBannerLayout() {
        m_BannerAd = new MaxAdView(m_AppID);
        m_BannerAd.setListener(
            new MaxAdViewAdListener() {

                @Override public void onAdClicked(MaxAd ad) {
                    Log.w(Log_Tag, "OnBannerAdClicked");
                }

                @Override public void onAdCollapsed(MaxAd ad) {
                }

                @Override public void onAdDisplayed(MaxAd ad) {
                }
                
                @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    final String msg = error.getMediatedNetworkErrorMessage();
                    // Falls back to the SDK's own message when the mediated network gives an empty
                    // one.
                    Log.w(Log_Tag, "OnBannerAdScreenFailed: " + (msg.isEmpty() ? error.getMessage() : msg));
                    OnAdShowFailed(m_PlacementID);
                    m_PlacementID = "";
                }

                @Override public void onAdExpanded(MaxAd ad) {
                }

                @Override public void onAdHidden(MaxAd ad) {
                }

                // A loaded banner counts as shown at once, because ShowBanner has already attached
                // the view; the network name goes into the adUnit argument.
                @Override public void onAdLoaded(MaxAd ad) {
                    Log.w(Log_Tag, "OnBannerAdLoaded");
                    Log.w(Log_Tag, "OnBannerAdScreenPresented");
                    OnAdShown(m_PlacementID, ad.getNetworkName());
                }
                
                @Override public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.w(Log_Tag, "OnBannerAdLoadFailed: " + error.getMessage());
                    OnAdShowFailed(m_PlacementID);
                    m_PlacementID = "";
                }
            });

        // Set revenue callback listener
        m_BannerAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override public void onAdRevenuePaid(MaxAd ad) {
                Log.w(Log_Tag, "OnBannerAdRevenuePaid");
               // Currency is fixed to "USD"; the placement comes from the ad, which carries the
               // one set in ShowBanner.
               OnAdRevenue("applovin_max_sdk", ad.getRevenue(), "USD", ad.getNetworkName(), ad.getAdUnitId(), ad.getPlacement());
            }
        });

        // Banner height on phones and tablets is 50 and 90, respectively
        boolean isTablet = AppLovinSdkUtils.isTablet(m_Activity);
        // 50 or 90 dp is converted to pixels for the screen density; the view fills the width and
        // sits at the bottom centre of the content frame.
        int heightPx = AppLovinSdkUtils.dpToPx(m_Activity, isTablet ? 90 : 50);
        m_BannerAd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Set background color for banners
        m_BannerAd.setBackgroundColor(Color.BLACK);
    }

    /**
     * The placement argument is only logged; OnAdHidden gets the stored placement, and it is
     * called even when no banner exists.
     */
    public static void DestroyBanner(String placement) {
        Log.w(Log_Tag, "Destroy banner on placement " + placement);
        if (m_BannerAd != null) {
            final ViewGroup parent = (ViewGroup) m_BannerAd.getParent();
            if (parent != null) {
                parent.removeView(m_BannerAd);
            }

            m_BannerAd.destroy();
            // Cleared so that ShowBanner builds a fresh view next time.
            m_BannerAd = null;
        }

        OnAdHidden(m_PlacementID);
        m_PlacementID = "";
    }

    public static void Init(Activity activity, String bannerAdUnitID) {
        Log.w(Log_Tag, "AppLovin Banner init");
        m_Activity = activity;
        m_AppID = bannerAdUnitID;
        CreateBannerLayout();
    }

    public static void ShowBanner(String placement) {
        Log.w(Log_Tag, "Showing banner on placement " + placement);
        OnRequested();
        // Needed after DestroyBanner has thrown the old view away.
        if (m_BannerAd == null) {
            CreateBannerLayout();
        }
        final ViewGroup parent = (ViewGroup) m_BannerAd.getParent();
        // Attaches only once; a second ShowBanner while the banner is visible just reloads it
        // under the new placement.
        if (parent == null) {
            ViewGroup rootView = m_Activity.findViewById(android.R.id.content);
            rootView.addView(m_BannerAd);
        }
        // Stored before loadAd so the load callbacks report this placement.
        m_PlacementID = placement;
        m_BannerAd.setPlacement(placement);
        m_BannerAd.loadAd();
    }
}
