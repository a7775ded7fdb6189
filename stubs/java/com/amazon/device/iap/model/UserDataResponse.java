package com.amazon.device.iap.model;

/** Stand-in for Amazon IAP's UserDataResponse. */
public final class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId m_Id;
    private final RequestStatus m_Status;
    private final UserData m_User;

    public UserDataResponse(RequestId id, RequestStatus status, UserData user) {
        m_Id = id;
        m_Status = status;
        m_User = user;
    }

    public RequestId getRequestId() { return m_Id; }
    public RequestStatus getRequestStatus() { return m_Status; }
    public UserData getUserData() { return m_User; }
}
