/* Stand-in for the RuStore pay SDK's Purchase: a purchase as listed by the store. */
package ru.rustore.sdk.pay.model;

public abstract class Purchase {
  private final PurchaseId purchaseId;
  private final OrderId orderId;
  private final PurchaseType purchaseType;

  Purchase(final PurchaseId purchaseId, final OrderId orderId, final PurchaseType purchaseType) {
    this.purchaseId = purchaseId;
    this.orderId = orderId;
    this.purchaseType = purchaseType;
  }

  public PurchaseId getPurchaseId() {
    return purchaseId;
  }

  public OrderId getOrderId() {
    return orderId;
  }

  public PurchaseType getPurchaseType() {
    return purchaseType;
  }
}
