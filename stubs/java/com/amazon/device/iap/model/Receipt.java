package com.amazon.device.iap.model;

/** Stand-in for Amazon IAP's Receipt (a consumable, not cancelled). */
public final class Receipt {
    private final String m_Sku, m_ReceiptId;

    public Receipt(String sku, String receiptId) {
        m_Sku = sku;
        m_ReceiptId = receiptId;
    }

    public String getSku() { return m_Sku; }
    public String getReceiptId() { return m_ReceiptId; }
    /**
     * Fixed here, while Amazon's Receipt reports each purchase's real type and cancellation.
     */
    public ProductType getProductType() { return ProductType.CONSUMABLE; }
    public boolean isCanceled() { return false; }
}
