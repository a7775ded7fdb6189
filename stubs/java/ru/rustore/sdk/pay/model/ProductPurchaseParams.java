/* Stand-in for the RuStore pay SDK's ProductPurchaseParams: the product to buy (the other values may be null). */
package ru.rustore.sdk.pay.model;

public final class ProductPurchaseParams {
  private final ProductId productId;

  /**
   * Only the product id is kept; quantity, order id, payload and user details are dropped here,
   * and this stub has no getters for them.
   */
  public ProductPurchaseParams(final ProductId productId, final Integer quantity, final OrderId orderId,
                               final String developerPayload, final String appUserId, final String appUserEmail) {
    this.productId = productId;
  }

  public ProductId getProductId() {
    return productId;
  }
}
