/* Stand-in for Huawei IAP's ProductInfo: a catalogue entry. */
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final String productName;
    private final String productDesc;
    private final String price;
    private final String currency;

    public ProductInfo(String productId, int priceType, String productName, String productDesc, String price, String currency) {
        this.productId = productId;
        this.priceType = priceType;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /** Subscription period; products here are no subscriptions. */
    public String getSubPeriod() {
        // Null even when priceType is 2, while Huawei's ProductInfo gives a subscription's period.
        return null;
    }
}
