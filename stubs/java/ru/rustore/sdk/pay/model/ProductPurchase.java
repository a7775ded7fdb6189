/* Stand-in for the RuStore pay SDK's ProductPurchase: a purchase of a product. */
package ru.rustore.sdk.pay.model;

/**
 * Adds product id, type, invoice id and sandbox flag to the fields that Purchase holds.
 */
public final class ProductPurchase extends Purchase {
  private final ProductId productId;
  private final ProductType productType;
  private final InvoiceId invoiceId;
  private final Boolean sandbox;

  public ProductPurchase(final PurchaseId purchaseId, final OrderId orderId, final PurchaseType purchaseType,
                         final ProductId productId, final ProductType productType, final InvoiceId invoiceId, final Boolean sandbox) {
    super(purchaseId, orderId, purchaseType);
    this.productId = productId;
    this.productType = productType;
    this.invoiceId = invoiceId;
    this.sandbox = sandbox;
  }

  public ProductId getProductId() {
    return productId;
  }

  public ProductType getProductType() {
    return productType;
  }

  public InvoiceId getInvoiceId() {
    return invoiceId;
  }

  public Boolean getSandbox() {
    return sandbox;
  }
}
