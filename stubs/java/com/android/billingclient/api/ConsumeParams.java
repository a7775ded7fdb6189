package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeParams: the purchase token. */
public final class ConsumeParams {
    String m_Token;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ConsumeParams m_Params = new ConsumeParams();

        public Builder setPurchaseToken(String token) { m_Params.m_Token = token; return this; }
        public ConsumeParams build() { return m_Params; }
    }
}
