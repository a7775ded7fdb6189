/*
 * Part of the AppLovin MAX stand-in (MaxInterstitialAd and MaxRewardedAd share it): one ad unit
 * that loads at most one ad and shows it once. Callbacks come on the main thread, as from the SDK.
 * A load fills only as MaxAd.setTestFill says, else it fails (no fill). A load while an ad is
 * ready reports that ad again. A shown ad is displayed, pays its revenue, completes and is hidden;
 * with no ready ad, or an activity that is gone or finishing, the display fails. Either way the
 * ad is used up.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    private final Handler m_Main = new Handler(Looper.getMainLooper());
    private final String m_AdUnitId;
    private MaxAdListener m_Listener;
    private MaxAdRevenueListener m_RevenueListener;
    private MaxAd m_ReadyAd;

    MaxFullscreenAd(String adUnitId) {
        m_AdUnitId = adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        m_Listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        m_RevenueListener = listener;
    }

    public boolean isReady() {
        return m_ReadyAd != null;
    }

    public void loadAd() {
        m_Main.post(() -> {
            if (m_ReadyAd == null) {
                m_ReadyAd = MaxAd.load(m_AdUnitId);
            }
            if (m_ReadyAd == null) {
                m_Listener.onAdLoadFailed(m_AdUnitId, new MaxError("No fill"));
            } else {
                m_Listener.onAdLoaded(m_ReadyAd);
            }
        });
    }

    public void showAd(final String placement, final Activity activity) {
        final MaxAd ad = m_ReadyAd;
        m_ReadyAd = null;
        m_Main.post(() -> {
            if (ad == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
                m_Listener.onAdDisplayFailed(ad, new MaxError(ad == null ? "No ad is ready" : "The activity is gone"));
                return;
            }
            ad.setPlacement(placement);
            m_Listener.onAdDisplayed(ad);
            if (m_RevenueListener != null) {
                m_RevenueListener.onAdRevenuePaid(ad);
            }
            onCompleted(ad);
            // The SDK hides a fullscreen ad only when the user closes it. This stub hides it right
            // after it is displayed and paid.
            m_Listener.onAdHidden(ad);
        });
    }

    /** Called when a shown ad has played to its end, before it is hidden. */
    void onCompleted(MaxAd ad) {
    }
}
