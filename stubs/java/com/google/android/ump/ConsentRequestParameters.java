/*
 * Stand-in for Google UMP's ConsentRequestParameters: what a consent update is asked with, made
 * by its builder. The stand-in's consent answer does not depend on it.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean m_TagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        m_TagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /**
     * The builder takes only the under-age tag, whereas UMP's builder also takes consent debug
     * settings.
     */
    public static class Builder {
        private boolean m_TagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            m_TagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(m_TagForUnderAgeOfConsent);
        }
    }
}
