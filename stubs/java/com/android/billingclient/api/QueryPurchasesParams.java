package com.android.billingclient.api;

/** Stand-in for Play Billing's QueryPurchasesParams: the product type. */
public final class QueryPurchasesParams {
    String m_Type;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams m_Params = new QueryPurchasesParams();

        public Builder setProductType(String type) { m_Params.m_Type = type; return this; }
        /**
         * Play Billing's build throws with no product type set. This stub does not.
         */
        public QueryPurchasesParams build() { return m_Params; }
    }
}
