package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's QueryProductDetailsParams: the products (id and type) asked for. */
public final class QueryProductDetailsParams {
    List<Product> m_Products = new ArrayList<>();

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryProductDetailsParams m_Params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) { m_Params.m_Products = new ArrayList<>(products); return this; }
        public QueryProductDetailsParams build() { return m_Params; }
    }

    public static final class Product {
        String m_Id;
        String m_Type;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product m_Product = new Product();

            public Builder setProductId(String id) { m_Product.m_Id = id; return this; }
            public Builder setProductType(String type) { m_Product.m_Type = type; return this; }
            /**
             * Play Billing's build throws when the id or type is unset. This stub builds the
             * product either way.
             */
            public Product build() { return m_Product; }
        }
    }
}
