/* Stand-in for the RuStore pay SDK's ProductPurchaseResult: the outcome of a paid purchase. */
package ru.rustore.sdk.pay.model;

/**
 * Each getter reads its value from the wrapped purchase.
 */
public final class ProductPurchaseResult {
  private final ProductPurchase purchase;

  public ProductPurchaseResult(final ProductPurchase purchase) {
    this.purchase = purchase;
  }

  public OrderId getOrderId() {
    return purchase.getOrderId();
  }

  public PurchaseId getPurchaseId() {
    return purchase.getPurchaseId();
  }

  public ProductId getProductId() {
    return purchase.getProductId();
  }

  public InvoiceId getInvoiceId() {
    return purchase.getInvoiceId();
  }

  public PurchaseType getPurchaseType() {
    return purchase.getPurchaseType();
  }

  public Boolean getSandbox() {
    return purchase.getSandbox();
  }
}
