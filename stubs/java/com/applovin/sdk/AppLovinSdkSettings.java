/*
 * Stand-in for the AppLovin SDK's AppLovinSdkSettings: keeps the settings that the app sets
 * before initialize (AppLovinSdk logs them when verbose logging is on).
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    String m_UserIdentifier;
    boolean m_VerboseLogging;
    boolean m_CreativeDebuggerEnabled;

    public void setUserIdentifier(String userIdentifier) {
        m_UserIdentifier = userIdentifier;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        m_VerboseLogging = verboseLogging;
    }

    /**
     * Only stored for logging. The SDK's creative debugger is never shown here.
     */
    public void setCreativeDebuggerEnabled(boolean creativeDebuggerEnabled) {
        m_CreativeDebuggerEnabled = creativeDebuggerEnabled;
    }
}
