package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingResult: a response code and a debug message. */
public final class BillingResult {
    int m_Code;
    String m_Message = "";

    public int getResponseCode() { return m_Code; }
    public String getDebugMessage() { return m_Message; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingResult m_Result = new BillingResult();

        public Builder setResponseCode(int code) { m_Result.m_Code = code; return this; }
        public Builder setDebugMessage(String message) { m_Result.m_Message = message; return this; }
        public BillingResult build() { return m_Result; }
    }
}
