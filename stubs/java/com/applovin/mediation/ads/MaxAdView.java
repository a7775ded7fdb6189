/*
 * Stand-in for AppLovin MAX's MaxAdView: a banner view of one ad unit (empty: no creative is
 * drawn). loadAd calls back on the main thread: loaded, and its revenue paid, when
 * MaxAd.setTestFill sets a fill for the ad unit, else load failed (no fill). A destroyed view
 * calls back no more.
 */
package com.applovin.mediation.ads;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String m_AdUnitId;
    private MaxAdViewAdListener m_Listener;
    private MaxAdRevenueListener m_RevenueListener;
    private String m_Placement;
    private boolean m_Destroyed;

    public MaxAdView(String adUnitId) {
        // The SDK builds the view on the application's context.
        super(ActivityThread.currentApplication());
        m_AdUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        m_Listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        m_RevenueListener = listener;
    }

    public void setPlacement(String placement) {
        m_Placement = placement;
    }

    /**
     * MAX banners refresh on their own after a load. This stub loads once per call and never
     * refreshes.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_Destroyed) {
                return;
            }
            final MaxAd ad = MaxAd.load(m_AdUnitId);
            if (ad == null) {
                m_Listener.onAdLoadFailed(m_AdUnitId, new MaxError("No fill"));
                return;
            }
            ad.setPlacement(m_Placement);
            m_Listener.onAdLoaded(ad);
            if (m_RevenueListener != null) {
                m_RevenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void destroy() {
        m_Destroyed = true;
    }
}
