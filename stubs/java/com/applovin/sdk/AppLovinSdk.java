/*
 * Stand-in for the AppLovin SDK's AppLovinSdk (ad services are not rebuilt here): one instance
 * per process holds the settings; initialize completes and calls its listener on the main thread,
 * as the SDK does. With verbose logging on it logs what it was started with under the tag
 * "AppLovinSdk". showMediationDebugger has no debugger screen to open: it logs that it was asked.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    static final String TAG = "AppLovinSdk";
    private static AppLovinSdk s_Instance;
    private final AppLovinSdkSettings m_Settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration m_Configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (s_Instance == null) {
            s_Instance = new AppLovinSdk();
        }
        return s_Instance;
    }

    public AppLovinSdkSettings getSettings() {
        return m_Settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        m_Configuration = configuration;
        if (m_Settings.m_VerboseLogging) {
            Log.i(TAG, "initialize sdk key " + configuration.m_SdkKey + ", mediation " + configuration.m_MediationProvider
                + ", user " + m_Settings.m_UserIdentifier + ", creative debugger " + m_Settings.m_CreativeDebuggerEnabled);
        }
        // No ad network is started. The listener just gets an empty configuration on the next
        // main-thread turn.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger" + (m_Configuration == null ? " (not initialized)" : " for sdk key " + m_Configuration.m_SdkKey));
    }
}
