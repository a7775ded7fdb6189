package com.amazon.device.iap.model;

/** Stand-in for Amazon IAP's PurchaseResponse. */
public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestId m_Id;
    private final RequestStatus m_Status;
    private final Receipt m_Receipt;
    private final UserData m_User;

    public PurchaseResponse(RequestId id, RequestStatus status, Receipt receipt, UserData user) {
        m_Id = id;
        m_Status = status;
        m_Receipt = receipt;
        m_User = user;
    }

    public RequestId getRequestId() { return m_Id; }
    public RequestStatus getRequestStatus() { return m_Status; }
    public Receipt getReceipt() { return m_Receipt; }
    public UserData getUserData() { return m_User; }
}
