/*
 * Stand-in for AppLovin MAX's MaxAd: a served ad of one ad unit, with its network, revenue and the
 * placement it is shown on. Loads get no fill unless a test's own call sets one.
 * Test hooks (static):
 *   setTestFill(adUnitId, networkName, revenue) - later loads of the ad unit fill with an ad of
 *                                                 this network and revenue; networkName null:
 *                                                 no fill again.
 * load(adUnitId) is what the ad classes of this stand-in call for each load (null: no fill).
 */
package com.applovin.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * AppLovin MAX declares MaxAd as an interface. Here it is a concrete class with a private
 * constructor.
 */
public class MaxAd {
    private static final Map<String, MaxAd> s_Fills = new HashMap<>();
    private final String m_AdUnitId;
    private final String m_NetworkName;
    private final double m_Revenue;
    private String m_Placement;

    private MaxAd(String adUnitId, String networkName, double revenue) {
        m_AdUnitId = adUnitId;
        m_NetworkName = networkName;
        m_Revenue = revenue;
    }

    public static synchronized void setTestFill(String adUnitId, String networkName, double revenue) {
        if (networkName == null) {
            s_Fills.remove(adUnitId);
        } else {
            s_Fills.put(adUnitId, new MaxAd(adUnitId, networkName, revenue));
        }
    }

    public static synchronized MaxAd load(String adUnitId) {
        final MaxAd fill = s_Fills.get(adUnitId);
        return fill == null ? null : new MaxAd(adUnitId, fill.m_NetworkName, fill.m_Revenue);
    }

    public String getAdUnitId() {
        return m_AdUnitId;
    }

    public String getNetworkName() {
        return m_NetworkName;
    }

    public double getRevenue() {
        return m_Revenue;
    }

    public String getPlacement() {
        return m_Placement;
    }

    public void setPlacement(String placement) {
        m_Placement = placement;
    }
}
