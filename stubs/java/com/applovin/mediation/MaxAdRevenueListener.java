/* Stand-in for AppLovin MAX's MaxAdRevenueListener: called when a shown ad has paid. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
