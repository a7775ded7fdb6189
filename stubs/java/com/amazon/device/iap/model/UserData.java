package com.amazon.device.iap.model;

/** Stand-in for Amazon IAP's UserData. */
public final class UserData {
    private final String m_UserId, m_Marketplace;

    public UserData(String userId, String marketplace) {
        m_UserId = userId;
        m_Marketplace = marketplace;
    }

    public String getUserId() { return m_UserId; }
    public String getMarketplace() { return m_Marketplace; }
}
