package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's QueryProductDetailsResult: the products found. */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> m_List;

    QueryProductDetailsResult(List<ProductDetails> list) { m_List = list; }

    public List<ProductDetails> getProductDetailsList() { return m_List; }
}
