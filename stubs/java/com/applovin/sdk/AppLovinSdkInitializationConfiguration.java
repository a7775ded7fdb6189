/*
 * Stand-in for the AppLovin SDK's AppLovinSdkInitializationConfiguration: the SDK key and the
 * mediation provider that initialize starts with, made by its builder.
 */
package com.applovin.sdk;

public class AppLovinSdkInitializationConfiguration {
    final String m_SdkKey;
    final String m_MediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        m_SdkKey = builder.m_SdkKey;
        m_MediationProvider = builder.m_MediationProvider;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public static class Builder {
        private final String m_SdkKey;
        private String m_MediationProvider;

        private Builder(String sdkKey) {
            m_SdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            m_MediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
