package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetails (made by BillingClient.addProduct): one-time products
 * have a one-time offer, subscriptions one offer with one pricing phase, at the same price.
 */
public final class ProductDetails {
    private final String m_Id, m_Type, m_Title, m_Description;
    private final PricingPhase m_Price;

    ProductDetails(String id, String type, String title, String description, String formattedPrice, String currencyCode) {
        m_Id = id;
        m_Type = type;
        m_Title = title;
        m_Description = description;
        m_Price = new PricingPhase(formattedPrice, currencyCode);
    }

    public String getProductId() { return m_Id; }
    public String getProductType() { return m_Type; }
    public String getTitle() { return m_Title; }
    /**
     * Gives the same text as getTitle in this stub, whereas the real title also names the app.
     */
    public String getName() { return m_Title; }
    public String getDescription() { return m_Description; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return m_Type.equals(BillingClient.ProductType.INAPP) ? new OneTimePurchaseOfferDetails(m_Price) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return m_Type.equals(BillingClient.ProductType.SUBS) ? Collections.singletonList(new SubscriptionOfferDetails(m_Price)) : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final PricingPhase m_Price;

        OneTimePurchaseOfferDetails(PricingPhase price) { m_Price = price; }

        public String getFormattedPrice() { return m_Price.getFormattedPrice(); }
        public String getPriceCurrencyCode() { return m_Price.getPriceCurrencyCode(); }
    }

    public static final class SubscriptionOfferDetails {
        private final PricingPhases m_Phases;

        SubscriptionOfferDetails(PricingPhase price) { m_Phases = new PricingPhases(price); }

        public PricingPhases getPricingPhases() { return m_Phases; }
        /**
         * Always an empty string here.
         */
        public String getOfferToken() { return ""; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> m_List;

        PricingPhases(PricingPhase price) { m_List = Collections.singletonList(price); }

        public List<PricingPhase> getPricingPhaseList() { return m_List; }
    }

    public static final class PricingPhase {
        private final String m_Formatted, m_Currency;

        PricingPhase(String formatted, String currency) {
            m_Formatted = formatted;
            m_Currency = currency;
        }

        public String getFormattedPrice() { return m_Formatted; }
        public String getPriceCurrencyCode() { return m_Currency; }
    }
}
