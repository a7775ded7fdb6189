/*
 * Stand-in for the AppLovin SDK's AppLovinSdkConfiguration, the result that initialize hands to
 * its listener. The project reads none of its members.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
