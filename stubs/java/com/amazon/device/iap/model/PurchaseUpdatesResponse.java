package com.amazon.device.iap.model;

import java.util.List;

/** Stand-in for Amazon IAP's PurchaseUpdatesResponse. */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId m_Id;
    private final RequestStatus m_Status;
    private final List<Receipt> m_Receipts;
    private final UserData m_User;
    private final boolean m_HasMore;

    public PurchaseUpdatesResponse(RequestId id, RequestStatus status, List<Receipt> receipts, UserData user, boolean hasMore) {
        m_Id = id;
        m_Status = status;
        m_Receipts = receipts;
        m_User = user;
        m_HasMore = hasMore;
    }

    public RequestId getRequestId() { return m_Id; }
    public RequestStatus getRequestStatus() { return m_Status; }
    public List<Receipt> getReceipts() { return m_Receipts; }
    public UserData getUserData() { return m_User; }
    public boolean hasMore() { return m_HasMore; }
}
