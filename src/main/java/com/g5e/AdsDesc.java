/*
 * Plain holder with public fields and no logic; nothing here checks them, so a field left unset
 * stays null, and the debugger flag stays false.
 */
package com.g5e;

/**
 * What Ads needs to start AppLovin: the SDK key, the ad unit of each ad kind, the user id handed
 * to the SDK and whether its creative debugger is on. The engine fills the fields and hands the
 * object to Ads.TryInit.
 */
public class AdsDesc {
    public String AppID;
    public String RewardedUnitID;
    public String InterstitialUnitID;
    public String BannerUnitID;
    public String UniqueDeviceID;
    public boolean IsCreativeDebuggerEnabled;
}
