/*
 * Stand-in for AppLovin MAX's MaxInterstitialAd: a full-screen ad of one ad unit. It loads,
 * reports and shows as MaxFullscreenAd describes (no fill unless MaxAd.setTestFill sets one).
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
