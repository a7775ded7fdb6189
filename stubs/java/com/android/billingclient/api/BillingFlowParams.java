package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's BillingFlowParams: the products and a subscription change's old token. */
public final class BillingFlowParams {
    List<ProductDetailsParams> m_Products = new ArrayList<>();
    String m_OldToken;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams m_Params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { m_Params.m_Products = new ArrayList<>(list); return this; }
        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) { m_Params.m_OldToken = params.m_OldToken; return this; }
        public BillingFlowParams build() { return m_Params; }
    }

    public static final class ProductDetailsParams {
        ProductDetails m_Details;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams m_Params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) { m_Params.m_Details = details; return this; }
            /**
             * The offer token is ignored in this stub.
             */
            public Builder setOfferToken(String token) { return this; }
            public ProductDetailsParams build() { return m_Params; }
        }
    }

    public static final class SubscriptionUpdateParams {
        String m_OldToken;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final SubscriptionUpdateParams m_Params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String token) { m_Params.m_OldToken = token; return this; }
            public SubscriptionUpdateParams build() { return m_Params; }
        }
    }
}
