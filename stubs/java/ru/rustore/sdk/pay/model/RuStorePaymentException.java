/* Stand-in for the RuStore pay SDK's RuStorePaymentException: a failed pay call; ProductPurchaseCancelled
 * when the user left the purchase. */
package ru.rustore.sdk.pay.model;

public class RuStorePaymentException extends RuntimeException {
  public RuStorePaymentException(final String message) {
    super(message);
  }

  public static final class ProductPurchaseCancelled extends RuStorePaymentException {
    public ProductPurchaseCancelled() {
      super("purchase cancelled");
    }
  }
}
