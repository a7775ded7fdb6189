package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/** Stand-in for Amazon IAP's ProductDataResponse. */
public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId m_Id;
    private final RequestStatus m_Status;
    private final Map<String, Product> m_Products;
    private final Set<String> m_Unavailable;

    public ProductDataResponse(RequestId id, RequestStatus status, Map<String, Product> products, Set<String> unavailable) {
        m_Id = id;
        m_Status = status;
        m_Products = products;
        m_Unavailable = unavailable;
    }

    public RequestId getRequestId() { return m_Id; }
    public RequestStatus getRequestStatus() { return m_Status; }
    public Map<String, Product> getProductData() { return m_Products; }
    public Set<String> getUnavailableSkus() { return m_Unavailable; }
}
