/*
 * Stand-in for AppLovin MAX's MaxReward, handed to onUserRewarded. The project reads none of its
 * members.
 */
package com.applovin.mediation;

public class MaxReward {
}
