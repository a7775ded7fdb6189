/*
 * Stand-in for AppLovin MAX's MaxRewardedAd: one shared rewarded ad per ad unit. It loads,
 * reports and shows as MaxFullscreenAd describes (no fill unless MaxAd.setTestFill sets one); an
 * ad that is shown to its end rewards the user before it is hidden.
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> s_Instances = new HashMap<>();
    private MaxRewardedAdListener m_RewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd instance = s_Instances.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId);
            s_Instances.put(adUnitId, instance);
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
        m_RewardedListener = listener;
        setAdListener(listener);
    }

    @Override void onCompleted(MaxAd ad) {
        m_RewardedListener.onUserRewarded(ad, new MaxReward());
    }
}
