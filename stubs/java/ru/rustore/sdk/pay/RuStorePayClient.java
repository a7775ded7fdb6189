/* Stand-in for the RuStore pay SDK's RuStorePayClient (there is no RuStore app here). It answers unpaid:
 * purchases are available; product look-ups answer from a catalogue that only a test's own call fills
 * (an id not in it is left out of the answer); a purchase ends cancelled and no purchase is listed,
 * unless a test's own call sets it. Tasks call back on the main thread.
 * Test hooks (static):
 *   addProduct(id, title, price)  puts a consumable product into the catalogue;
 *   payNextPurchase()             the next purchase ends paid (two-step: listed as paid until confirmed);
 *   addOwnedPurchase(id)          lists a paid two-step purchase of id until it is confirmed;
 *   failNextProductFetch()        the next product look-up fails as with no network connection. */
package ru.rustore.sdk.pay;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.rustore.sdk.pay.model.AmountLabel;
import ru.rustore.sdk.pay.model.Currency;
import ru.rustore.sdk.pay.model.Description;
import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchase;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.Title;
import ru.rustore.sdk.pay.model.Url;

public final class RuStorePayClient {
  public static final Companion Companion = new Companion();
  private static final RuStorePayClient s_Instance = new RuStorePayClient();

  static final Map<String, Product> s_Catalogue = new LinkedHashMap<>();
  /** Paid purchases waiting for their confirmation, by purchase id. */
  static final Map<String, ProductPurchase> s_Paid = new LinkedHashMap<>();
  static boolean s_PayNextPurchase = false;
  static boolean s_FailNextProductFetch = false;
  private static int s_SerialNo = 0;

  private final PurchaseInteractor m_PurchaseInteractor = new PurchaseInteractor();
  private final ProductInteractor m_ProductInteractor = new ProductInteractor();
  private final IntentInteractor m_IntentInteractor = new IntentInteractor();

  public static void addProduct(final String productId, final String title, final String price) {
    // Every product added here gets a fixed type and currency, and its title is reused as its
    // description, unlike the SDK, which reads these from the store.
    s_Catalogue.put(productId, new Product(new ProductId(productId), ProductType.CONSUMABLE_PRODUCT, new Title(title),
            new Description(title), new AmountLabel(price), new Currency("RUB"), new Url("")));
  }

  public static void payNextPurchase() {
    s_PayNextPurchase = true;
  }

  public static void failNextProductFetch() {
    s_FailNextProductFetch = true;
  }

  public static void addOwnedPurchase(final String productId) {
    newPurchase(productId, PurchaseType.TWO_STEP);
  }

  public PurchaseInteractor getPurchaseInteractor() {
    return m_PurchaseInteractor;
  }

  public ProductInteractor getProductInteractor() {
    return m_ProductInteractor;
  }

  public IntentInteractor getIntentInteractor() {
    return m_IntentInteractor;
  }

  /** A new paid purchase; a two-step one stays listed as paid until it is confirmed. */
  static ProductPurchase newPurchase(final String productId, final PurchaseType type) {
    final int serialNo = ++s_SerialNo;
    // The ids come from a counter that starts at 1 and is shared by paid and owned purchases, and
    // sandbox is always false, whereas the SDK takes these values from the store.
    final ProductPurchase purchase = new ProductPurchase(new PurchaseId("RUSTORE-PURCHASE-" + serialNo),
            new OrderId("RUSTORE-ORDER-" + serialNo), type, new ProductId(productId), ProductType.CONSUMABLE_PRODUCT,
            new InvoiceId("RUSTORE-INVOICE-" + serialNo), false);
    if ( type == PurchaseType.TWO_STEP ) {
      s_Paid.put(purchase.getPurchaseId().getValue(), purchase);
    }
    return purchase;
  }

  public static final class Companion {
    public RuStorePayClient getInstance() {
      return s_Instance;
    }
  }
}
