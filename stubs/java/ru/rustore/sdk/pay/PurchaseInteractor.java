/* Stand-in for the RuStore pay SDK's PurchaseInteractor: purchases, their confirmation and the list of
 * paid purchases, as RuStorePayClient describes. */
package ru.rustore.sdk.pay;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.ProductPurchaseStatus;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.SdkTheme;

public final class PurchaseInteractor {
  PurchaseInteractor() {
  }

  /**
   * Always answers Available here, whereas the SDK's check can answer Unavailable when purchases
   * cannot be made.
   */
  public Task<PurchaseAvailabilityResult> getPurchaseAvailability() {
    return Task.success(new PurchaseAvailabilityResult.Available());
  }

  /**
   * The theme and developerPayload are ignored here, while the SDK uses the theme for its pay
   * screens; no screen is shown, and the outcome comes only from the catalogue and the
   * payNextPurchase flag.
   */
  public Task<ProductPurchaseResult> purchase(final ProductPurchaseParams params, final PreferredPurchaseType preferredType,
                                              final SdkTheme theme, final String developerPayload) {
    final String productId = params.getProductId().getValue();
    if ( !RuStorePayClient.s_Catalogue.containsKey(productId) ) {
      return Task.failure(new RuStorePaymentException("product not found: " + productId));
    }
    if ( !RuStorePayClient.s_PayNextPurchase ) {
      return Task.failure(new RuStorePaymentException.ProductPurchaseCancelled());
    }
    RuStorePayClient.s_PayNextPurchase = false;
    final PurchaseType type = PurchaseType.valueOf(preferredType.name());
    return Task.success(new ProductPurchaseResult(RuStorePayClient.newPurchase(productId, type)));
  }

  public Task<Void> confirmTwoStepPurchase(final PurchaseId purchaseId, final String developerPayload) {
    if ( RuStorePayClient.s_Paid.remove(purchaseId.getValue()) == null ) {
      return Task.failure(new RuStorePaymentException("no paid purchase " + purchaseId.getValue()));
    }
    return Task.success(null);
  }

  public Task<List<Purchase>> getPurchases(final ProductType productType, final ProductPurchaseStatus status) {
    final List<Purchase> list = new ArrayList<>();
    for ( ProductPurchase purchase : RuStorePayClient.s_Paid.values() ) {
      if ( purchase.getProductType() == productType && status == ProductPurchaseStatus.PAID ) {
        list.add(purchase);
      }
    }
    return Task.success(list);
  }
}
