package com.amazon.device.iap.model;

import java.util.UUID;

/** Stand-in for Amazon IAP's RequestId: a unique id (identity equality). */
public final class RequestId {
    private final String m_Id = UUID.randomUUID().toString();

    @Override
    public String toString() { return m_Id; }
}
