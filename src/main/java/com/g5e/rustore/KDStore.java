/*
 * Implements the native store provider on top of the RuStore pay and review libraries. Product
 * details are fetched lazily by GetProduct and cached in m_Products. Each purchase or restore is
 * tracked as a RequestImpl whose state and SDK result are filled in by asynchronous listeners and
 * then reported through m_Context.onRequestStateChanged. FinishPurchaseAsync confirms two-step
 * purchases by reading the SDK object stored in the request. The provider also forwards new
 * activity intents to the SDK until Close clears the client.
 */
package com.g5e.rustore;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;
import com.g5e.KDUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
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
import ru.rustore.sdk.review.RuStoreReviewManager;
import ru.rustore.sdk.review.RuStoreReviewManagerFactory;
import ru.rustore.sdk.review.model.ReviewInfo;

public class KDStore implements KDNativeStore.Provider, KDNativeContext.OnNewIntentListener {

  /**
   * Set to null by Close; onNewIntent checks this before forwarding.
   */
  private RuStorePayClient m_Client;
  private final KDNativeStore.Context m_Context;

  /**
   * Ids whose product fetch is still pending, so repeated GetProduct calls start only one fetch.
   */
  final Set<String> m_ProductRequests = new HashSet<>();
  /**
   * Product id to wrapper; a null value means the store returned nothing for that id.
   */
  final Map<String, ProductImpl> m_Products = new HashMap<>();
  /**
   * Product id to the latest request for it; the overall restore request is kept under the null
   * key.
   */
  final Map<String, RequestImpl> m_Requests = new HashMap<>();


  /**
   * Registers for new intents before the availability check runs. If purchases turn out to be
   * unavailable, Close later drops the client and unregisters.
   */
  public KDStore(@NonNull final KDNativeStore.Context context) {
    m_Context = context;

    context.getNative().onNewIntentListeners.add(this);

    m_Client = RuStorePayClient.Companion.getInstance();
    m_Client.getPurchaseInteractor().getPurchaseAvailability().addOnSuccessListener(result -> {

      if ( result instanceof PurchaseAvailabilityResult.Unavailable ) {

        Close();
      }
    });

  }

  /**
   * Asks the SDK for review info and launches the review flow only if that request succeeds;
   * failures are ignored.
   */
  @Override
  public void AskReview() {

    RuStoreReviewManager reviewManager = RuStoreReviewManagerFactory.INSTANCE.create(m_Context.getNative().getActivity());
    Task<ReviewInfo> requestReviewFlow = reviewManager.requestReviewFlow();
    requestReviewFlow.addOnSuccessListener(result -> {
      reviewManager.launchReviewFlow(result);
    });
  }

  /**
   * Only consumable products can be bought; any other type throws UnsupportedOperationException.
   * Purchases are requested as two-step, so FinishPurchaseAsync must confirm them. The sheet theme
   * follows the system dark mode.
   */
  @Override
  public @NonNull KDNativeStore.Request BeginPurchase(final KDNativeStore.Product product) {

    if ( !((Product) product.GetNativeObject()).getType().equals(ProductType.CONSUMABLE_PRODUCT) ) {

      throw new UnsupportedOperationException();
    }

    final RequestImpl request = new RequestImpl(product.GetID());
    final Product item = (Product) product.GetNativeObject();
    // Only the product id is passed; every other purchase parameter is left null.
    ProductPurchaseParams params = new ProductPurchaseParams(item.getProductId(), null, null, null, null, null);
    final SdkTheme theme = KDUtils.isDarkMode(m_Context.getNative().getContext()) ? SdkTheme.DARK : SdkTheme.LIGHT;

    m_Client.getPurchaseInteractor().purchase(params, PreferredPurchaseType.TWO_STEP, theme, null).addOnSuccessListener(result -> {

      // State 0 with the SDK purchase result, which GetReceipt and FinishPurchaseAsync read later.
      request.SetState(0, result);

    }).addOnCompletionListener(failure -> {

      // A cancellation becomes state 3; any other failure becomes state 1 with the exception kept
      // for GetLocalizedError.
      if ( failure instanceof RuStorePaymentException.ProductPurchaseCancelled ) {

        request.SetState(3, failure);
      } else if ( failure != null ) {

        request.SetState(1, failure);
      }

      // Runs on success as well as on failure, so the context is notified once per completed
      // purchase.
      m_Context.onRequestStateChanged(request);
    });
    // Replaces any earlier request for the same product.
    m_Requests.put(product.GetID(), request);

    return request;
  }

  @Override
  public void Close() {
    m_Client = null;

    m_Context.getNative().onNewIntentListeners.remove(this);
  }

  /**
   * The request's native object must be a ProductPurchaseResult from BeginPurchase or a Purchase
   * from RestorePurchases; anything else throws error 17. Non-two-step purchases report 0 at once.
   * Two-step ones report 0 or 29 once the confirmation completes.
   */
  @Override
  public void FinishPurchaseAsync(@NonNull KDNativeStore.Request request, boolean consume, Consumer<Integer> consumer) {
    final PurchaseType purchaseType;
    final PurchaseId purchaseId;

    if ( request.GetNativeObject() instanceof Purchase ) {

      Purchase purchase = (Purchase) request.GetNativeObject();

      purchaseType = purchase.getPurchaseType();
      purchaseId = purchase.getPurchaseId();
    } else if ( request.GetNativeObject() instanceof ProductPurchaseResult ) {

      ProductPurchaseResult purchase = (ProductPurchaseResult) request.GetNativeObject();

      purchaseType = purchase.getPurchaseType();
      purchaseId = purchase.getPurchaseId();
    } else {

      throw new KDNativeError(17);
    }

    if ( !purchaseType.equals(PurchaseType.TWO_STEP) ) {

      consumer.accept(0);
      return;
    }

    m_Client.getPurchaseInteractor().confirmTwoStepPurchase(purchaseId, null).addOnCompletionListener(failure -> {

      if ( failure != null ) {

        consumer.accept(29);
      } else {

        consumer.accept(0);
      }
    });
  }

  /**
   * Builds the store catalog link from the app's package name.
   */
  @Override
  public String GetAppLink() {

    return "https://rustore.ru/catalog/app/" + m_Context.getNative().getActivity().getPackageName();
  }

  @Override
  public KDNativeStore.Product GetProduct(@NonNull final String itemId) {

    // The first call starts a fetch and throws 5, and so does any call while that fetch is
    // pending. After the fetch succeeds, a product the store did not return throws 24.
    if ( !m_Products.containsKey(itemId) ) {

      if ( !m_ProductRequests.contains(itemId) ) {

        // Each fetch asks for just this one id.
        final List<ProductId> requestedProducts = Collections.singletonList(new ProductId(itemId));
        m_Client.getProductInteractor().getProducts(requestedProducts)
                .addOnSuccessListener(products -> {
                  for ( Product product : products ) {
                    m_Products.put(product.getProductId().getValue(), new ProductImpl(product));
                  }
                })
                .addOnCompletionListener(failure -> {
                  // After a successful fetch, stores null for an id the store did not return, so
                  // containsKey turns true and later calls throw 24 instead of fetching again. After
                  // a failed fetch the id stays unknown, so the next call fetches it again.
                  if ( failure == null ) {
                    m_Products.put(itemId, m_Products.get(itemId));
                  }
                  m_ProductRequests.remove(itemId);
                });

        // Marked pending right after the fetch starts and before the throw below.
        m_ProductRequests.add(itemId);
      }

      throw new KDNativeError(5);
    }
    final KDNativeStore.Product product = m_Products.get(itemId);

    if ( product == null ) {

      throw new KDNativeError(24);
    }

    return product;
  }

  @Override
  public String GetTitle() {
    return "RuStore";
  }

  /**
   * Returns one overall request keyed by null. Each paid consumable purchase also updates or
   * creates a per-product request in state 2 and notifies the context separately, before the
   * overall request completes.
   */
  @Override
  public @NonNull KDNativeStore.Request RestorePurchases() {

    final RequestImpl request = new RequestImpl(null);

    m_Client.getPurchaseInteractor().getPurchases(ProductType.CONSUMABLE_PRODUCT, ProductPurchaseStatus.PAID)
            .addOnSuccessListener(purchases -> {
              for ( Purchase purchase : purchases ) {
                // The cast assumes every returned purchase is a product purchase.
                final String productId = ((ProductPurchase) purchase).getProductId().getValue();

                RequestImpl impl = m_Requests.get(productId);

                if ( impl == null ) {

                  impl = new RequestImpl(productId);
                  m_Requests.put(productId, impl);
                }

                impl.SetState(2, purchase);

                m_Context.onRequestStateChanged(impl);
              }
            })
            .addOnCompletionListener(failure -> {

              if ( failure != null ) {

                request.SetState(1, failure);
              } else {

                // On success the overall request ends in state 2 with no result object.
                request.SetState(2, null);
              }
              m_Context.onRequestStateChanged(request);
            });
    m_Requests.put(null, request);
    return request;
  }

  /**
   * Intents are passed to the SDK only while the client is open.
   */
  @Override
  public void onNewIntent(Activity activity, Intent intent) {

    if ( m_Client != null ) {
      final SdkTheme theme = KDUtils.isDarkMode(activity) ? SdkTheme.DARK : SdkTheme.LIGHT;
      m_Client.getIntentInteractor().proceedIntent(intent, theme);
    }
  }

  /**
   * Holds the state code and the SDK object (a result, a purchase or an exception) for one
   * purchase or restore.
   */
  static class RequestImpl extends KDNativeStore.Request {

    private int m_state;
    private Object m_result;
    final String m_productId;

    RequestImpl(final String productId) {
      // -1 means no outcome has been set yet.
      m_state = -1;
      m_result = null;
      m_productId = productId;
    }

    /**
     * Returns null unless the stored result is an exception. The exception is unwrapped by at most
     * one cause.
     */
    @Override
    public String GetLocalizedError() {
      if ( !(m_result instanceof Throwable) ) {

        return null;
      }
      Throwable e = (Throwable) m_result;

      if ( e.getCause() != null ) {
        e = e.getCause();
      }
      return e.getLocalizedMessage();
    }

    @Override
    public Object GetNativeObject() {
      return m_result;
    }

    /**
     * Reads the order id from whichever SDK type is stored; any other object, or a missing id,
     * gives null.
     */
    @Override
    public String GetOrderID() {
      OrderId orderId;

      if ( m_result instanceof ProductPurchaseResult ) {

        orderId = ((ProductPurchaseResult) m_result).getOrderId();
      } else if ( m_result instanceof Purchase ) {

        orderId = ((Purchase) m_result).getOrderId();
      } else {

        return null;
      }

      return orderId != null ? orderId.getValue() : null;
    }

    @Override
    public String GetProductID() {
      return m_productId;
    }

    /**
     * Only states 0 and 2 have a receipt. Example: sandbox false with purchase "p1", product
     * "gem", no order and invoice "i9" yields
     * {"sandbox":false,"purchaseId":"p1","productId":"gem","orderId":"null","invoiceId":"i9"}.
     * Values are inserted as plain text with %s.
     */
    @Override
    public String GetReceipt() {
      Boolean sandbox;
      String purchaseId;
      String productId;
      String orderId;
      String invoiceId;

      if ( m_state != 0 &&
              m_state != 2 ) {

        return null;
      }

      if ( m_result instanceof ProductPurchaseResult ) {

        ProductPurchaseResult result = (ProductPurchaseResult) m_result;
        sandbox = result.getSandbox();
        purchaseId = result.getPurchaseId().getValue();
        productId = result.getProductId().getValue();
        invoiceId = result.getInvoiceId().getValue();
      } else if ( m_result instanceof ProductPurchase ) {

        ProductPurchase result = (ProductPurchase) m_result;
        sandbox = result.getSandbox();
        purchaseId = result.getPurchaseId().getValue();
        productId = result.getProductId().getValue();
        invoiceId = result.getInvoiceId().getValue();
      } else {
        return null;
      }
      orderId = GetOrderID();

      return String.format("{\"sandbox\":%s,\"purchaseId\":\"%s\",\"productId\":\"%s\",\"orderId\":\"%s\",\"invoiceId\":\"%s\"}",
              sandbox, purchaseId, productId, orderId, invoiceId);
    }

    @Override
    public int GetState() {
      return m_state;
    }

    /**
     * Called from SDK listeners; BeginPurchase and RestorePurchases report the change to the
     * context afterwards.
     */
    final void SetState(final int state, final Object result) {
      m_state = state;
      m_result = result;
    }
  }

  /**
   * Wraps an SDK product and returns each field's string value; the wrapped product is what
   * BeginPurchase reads through GetNativeObject.
   */
  static class ProductImpl extends KDNativeStore.Product {

    final Product m_item;

    ProductImpl(Product product) {

      m_item = product;
    }

    @Override
    public String GetCurrencyCode() {
      return m_item.getCurrency().getValue();
    }

    @Override
    public String GetID() {
      return m_item.getProductId().getValue();
    }

    @Override
    public String GetIconURL() {
      return m_item.getImageUrl().getValue();
    }

    @Override
    public String GetLocalizedDescription() {
      // A product without a description throws NullPointerException here.
      return Objects.requireNonNull(m_item.getDescription()).getValue();
    }

    @Override
    public String GetLocalizedPrice() {
      return m_item.getAmountLabel().getValue();
    }

    @Override
    public String GetLocalizedTitle() {
      return m_item.getTitle().getValue();
    }

    @Override
    public Object GetNativeObject() {

      return m_item;
    }
  }
}
