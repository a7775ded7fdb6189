package com.amazon.device.iap.model;

/** Stand-in for Amazon IAP's Product (a consumable; made by PurchasingService.addProduct). */
public final class Product {
    private final String m_Sku, m_Title, m_Description, m_Price;
    private final CoinsReward m_Coins;

    public Product(String sku, String title, String description, String price, int coins) {
        m_Sku = sku;
        m_Title = title;
        m_Description = description;
        m_Price = price;
        m_Coins = coins > 0 ? new CoinsReward(coins) : null;
    }

    public String getSku() { return m_Sku; }
    /**
     * Every product here is CONSUMABLE.
     */
    public ProductType getProductType() { return ProductType.CONSUMABLE; }
    public String getTitle() { return m_Title; }
    public String getDescription() { return m_Description; }
    public String getPrice() { return m_Price; }
    /**
     * Always null here, with no icon URL.
     */
    public String getSmallIconUrl() { return null; }
    public CoinsReward getCoinsReward() { return m_Coins; }
}
