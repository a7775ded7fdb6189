/*
 * Adapts Google Play Billing to the KDNativeStore interface, building on KDStoreBase for the
 * context, public key, subscription groups and response-code helpers. The constructor builds a
 * BillingClient with pending one-time purchases and automatic reconnection enabled, then connects;
 * after a successful setup, purchases are restored on the UI thread. Purchase results pass through
 * onPurchasesUpdated onto the UI thread, where each purchase is matched to a RequestImpl by
 * product ID and its signature checked before it is marked 0 (new) or 2 (owned). Product details
 * load lazily: GetProduct throws 5 until the asynchronous query has filled m_Products.
 */
package com.g5e.google;

import androidx.core.util.Consumer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class KDStore
extends KDStoreBase
implements BillingClientStateListener, PurchasesUpdatedListener
{
    /**
     * Price and currency for a subscription come from the first pricing phase of its first offer,
     * and for a one-time product from its one-time offer; requireNonNull throws if those details
     * are absent.
     */
    static class ProductImpl extends KDNativeStore.Product
    {
        final ProductDetails m_item;

        ProductImpl(ProductDetails item)
        {
            m_item = item;
        }

        @Override
        public String GetCurrencyCode()
        {
            if (m_item.getProductType().equals(BillingClient.ProductType.SUBS))
                return Objects.requireNonNull(m_item.getSubscriptionOfferDetails())
                        .get(0).getPricingPhases().getPricingPhaseList().get(0)
                        .getPriceCurrencyCode();
            else
                return Objects.requireNonNull(m_item.getOneTimePurchaseOfferDetails())
                        .getPriceCurrencyCode();
        }

        @Override
        public String GetID()
        {
            return m_item.getProductId();
        }

        @Override
        public String GetLocalizedDescription()
        {
            return m_item.getDescription();
        }

        @Override
        public String GetLocalizedPrice()
        {
            if (m_item.getProductType().equals(BillingClient.ProductType.SUBS))
                return Objects.requireNonNull(m_item.getSubscriptionOfferDetails())
                        .get(0).getPricingPhases().getPricingPhaseList().get(0)
                        .getFormattedPrice();
            else
                return Objects.requireNonNull(m_item.getOneTimePurchaseOfferDetails())
                       .getFormattedPrice();
        }

        @Override
        public String GetLocalizedTitle()
        {
            return m_item.getTitle();
        }

        @Override
        public Object GetNativeObject()
        {
            return m_item;
        }
    }

    /**
     * Holds either a Purchase or an error text, never both, because each SetState overload clears
     * the other field.
     */
    static class RequestImpl extends KDNativeStore.Request
    {
        private Purchase m_data;
        private int m_state = -1;
        private String m_error = null;
        final String m_productId;

        RequestImpl(String productId)
        {
            m_productId = productId;
        }

        @Override
        public String GetLocalizedError()
        {
            return m_error;
        }

        @Override
        public Object GetNativeObject()
        {
            return m_data;
        }

        /**
         * This getter and the quantity and receipt getters below need a Purchase to be held; after
         * the error overload of SetState, m_data is null.
         */
        @Override
        public String GetOrderID()
        {
            return m_data.getOrderId();
        }

        @Override
        public String GetProductID()
        {
            return m_productId;
        }

        @Override
        public int GetQuantity()
        {
            return m_data.getQuantity();
        }

        @Override
        public String GetReceipt()
        {
            return m_data.getOriginalJson();
        }

        @Override
        public int GetState()
        {
            return m_state;
        }

        final void SetState(int state, Purchase data)
        {
            m_state = state;
            m_error = null;
            m_data = data;
        }

        final void SetState(int state, String error)
        {
            m_state = state;
            m_error = error;
            m_data = null;
        }
    }

    private BillingClient m_BillingClient;
    /**
     * A null value means a details query is in flight; a BillingResult means the query finished
     * and GetProduct has not yet consumed it.
     */
    final Map<String, BillingResult> m_ProductRequests = new HashMap<>();
    final Map<String, ProductImpl> m_Products = new HashMap<>();
    /**
     * Keyed by product ID, so a new request for the same product replaces the earlier one;
     * RestorePurchases stores its request under the null key.
     */
    final Map<String, RequestImpl> m_Requests = new HashMap<>();

    public KDStore(KDNativeStore.Context context)
            throws JSONException {
        super(context);
        // Pending one-time purchases are allowed; onPurchasesUpdatedImpl skips them until their
        // state becomes PURCHASED.
        var pendingParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        m_BillingClient = BillingClient.newBuilder(context.getNative().getActivity())
                .enablePendingPurchases(pendingParams)
                .enableAutoServiceReconnection()
                .setListener(this)
                .build();
        // Connecting is asynchronous; onBillingSetupFinished reports when the client is ready.
        m_BillingClient.startConnection(this);
    }

    private void onPurchasesUpdatedImpl(BillingResult result, List<Purchase> list) {
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (list != null)
                    for (final var item : list) {
                        // Only the first product of each purchase is used for matching.
                        final var productId = item.getProducts().get(0);
                        if (item.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                            continue;
                        // Purchases with no waiting request get a record in state 2, so after
                        // verification they stay 2 rather than counting as new.
                        var request = m_Requests.get(productId);
                        if (request == null) {
                            request = new RequestImpl(productId);
                            request.SetState(2, item);
                            m_Requests.put(productId, request);
                        }
                        try {
                            // Example: BeginPurchase leaves "gems" at -1; its purchase arrives,
                            // verifies against m_PublicKey and becomes 0; a later restore sees it
                            // again and it becomes 2. A failed check sets 1 with the exception
                            // message.
                            verifyPurchase(m_PublicKey,
                                    item.getOriginalJson(),
                                    item.getSignature());
                            // only requests still waiting for a result count as a new purchase
                            request.SetState(request.GetState() == -1 ? 0 : 2, item);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            request.SetState(1, e.getLocalizedMessage());
                        }
                        // The host is notified for every purchased item, even when its state did
                        // not change.
                        m_Context.onRequestStateChanged(request);
                    }
                break;
            default:
                // With no purchase list to match, every request still at -1, including a pending
                // restore, gets the outcome: USER_CANCELED becomes 3 and any other code becomes 1,
                // with text from getResponseDesc.
                for (final var request : m_Requests.values()) {
                    if (request.GetState() != -1)
                        continue;
                    switch (result.getResponseCode()) {
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            request.SetState(3,
                                    getResponseDesc(result.getResponseCode()));
                            break;
                        default:
                            request.SetState(1,
                                    getResponseDesc(result.getResponseCode()));
                    }
                    m_Context.onRequestStateChanged(request);
                }
        }
    }

    @Override
    public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product) {
        // The product must have come from this store, since its native object is cast to
        // ProductDetails.
        var paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails((ProductDetails)product.GetNativeObject());
        var flowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(paramsBuilder.build()));
        // Owned subscriptions are queried first; if the product shares a subscription group with a
        // different owned product, that purchase's token is set as the old one so the flow
        // replaces it. Only the first such match is used.
        final var queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build();
        m_BillingClient.queryPurchasesAsync(queryParams, (result, purchases) -> {
            var subscriptionGroup = findStringGroup(m_SubscriptionGroups, product.GetID());
            if (subscriptionGroup != null)
                for (var purchase: purchases) {
                    var purchaseProductId = purchase.getProducts().get(0);
                    if (purchaseProductId.equals(product.GetID()))
                        continue;
                    if (subscriptionGroup.contains(purchaseProductId)) {
                        var updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams .newBuilder();
                        updateParamsBuilder.setOldPurchaseToken(purchase.getPurchaseToken());
                        flowParamsBuilder.setSubscriptionUpdateParams(updateParamsBuilder.build());
                        break;
                    }
                }
            var launchResult = m_BillingClient.launchBillingFlow(m_Context.getNative().getActivity(), flowParamsBuilder.build());
            // A failed launch goes through onPurchasesUpdated with a null list, so waiting
            // requests are failed or canceled by the error branch.
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                onPurchasesUpdated(launchResult, null);
        });
        var request = new RequestImpl(product.GetID());
        m_Requests.put(product.GetID(), request);
        return request;
    }

    @Override
    public void Close()
    {
        // The client is released and nulled, so no other method that uses it may run after Close.
        m_BillingClient.endConnection();
        m_BillingClient = null;
        super.Close();
    }

    @Override
    public void FinishPurchaseAsync(KDNativeStore.Request request, boolean consume, Consumer<Integer> consumer)
    {
        // Only requests holding a Purchase can be finished; otherwise 17. Without consume the
        // purchase is acknowledged and stays owned; with consume it is consumed and can be bought
        // again. Both results map through getResponseErr.
        var purchase = (Purchase)request.GetNativeObject();
        if (purchase == null)
            consumer.accept(17);
        else if (!consume)
        {
            var params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            m_BillingClient.acknowledgePurchase(params, result ->
                    consumer.accept(getResponseErr(result.getResponseCode())));
        }
        else
        {
            var params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            m_BillingClient.consumeAsync(params, (result, s) ->
                    consumer.accept(getResponseErr(result.getResponseCode())));
        }
    }

    @Override
    public KDNativeStore.Product GetProduct(String productId)
    {
        // Example: the first call for "gems" marks a query in flight and throws 5; calls while in
        // flight throw 5 without querying; after the callback, found details are returned
        // directly, otherwise the stored result is removed and a non-zero mapped error is thrown,
        // or 5 again, with the next call re-querying.
        if (!m_Products.containsKey(productId))
        {
            final var result = m_ProductRequests.get(productId);
            if (result != null)
            {
                m_ProductRequests.remove(productId);
                final var err = getResponseErr(result.getResponseCode());
                if (err != 0)
                    throw new KDNativeError(err);
            }
            else if (!m_ProductRequests.containsKey(productId))
            {
                var productBuilder = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(guessSkuType(productId));
                var params = QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(productBuilder.build()));
                // The null marker is stored before the asynchronous call so repeat calls while
                // waiting do not query again.
                m_ProductRequests.put(productId, null);
                m_BillingClient.queryProductDetailsAsync(params.build(), (queryResult, detailsResult) ->
                {
                    m_ProductRequests.put(productId, queryResult);
                    for (final var item: detailsResult.getProductDetailsList())
                        m_Products.put(item.getProductId(), new ProductImpl(item));
                });
            }
            throw new KDNativeError(5);
        }
        var product = m_Products.get(productId);
        if (product == null)
            throw new KDNativeError(24);
        return product;
    }

    @Override
    public KDNativeStore.Request RestorePurchases()
    {
        // Subscriptions are queried first, then one-time purchases, each successful list going
        // through onPurchasesUpdated; the restore request's own outcome depends only on the
        // one-time query, and a failed subscription query is ignored.
        var request = new RequestImpl(null);
        var queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build();
        m_BillingClient.queryPurchasesAsync(queryParams, (subsResult, subsPurchases) ->
        {
            if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                onPurchasesUpdated(subsResult, subsPurchases);
            var inappParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build();
            m_BillingClient.queryPurchasesAsync(inappParams, (inappResult, inappPurchases) ->
            {
                switch (inappResult.getResponseCode())
                {
                    case BillingClient.BillingResponseCode.OK:
                        onPurchasesUpdated(inappResult, inappPurchases);
                        // The cast selects the String overload, giving state 2 with no Purchase
                        // attached.
                        request.SetState(2, (String)null);
                        break;
                    default:
                        request.SetState(1,
                                getResponseDesc(inappResult.getResponseCode()));
                }
                m_Context.onRequestStateChanged(request);
            });
        });
        // Stored under the null key so the error branch of onPurchasesUpdatedImpl can reach it
        // while it is still at -1.
        m_Requests.put(null, request);
        return request;
    }

    /**
     * Nothing is done here; automatic reconnection was enabled on the client at construction.
     */
    @Override
    public void onBillingServiceDisconnected()
    {
    }

    @Override
    public void onBillingSetupFinished(BillingResult result)
    {
        // Only a successful setup triggers a restore, run on the UI thread so previously owned
        // purchases reach the host; exceptions are printed rather than propagated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
            return;
        m_Context.getNative().getActivity().runOnUiThread(() ->
        {
            try {
                RestorePurchases();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list)
    {
        m_Context.getNative().getActivity().runOnUiThread(() ->
                onPurchasesUpdatedImpl(result, list));
    }
}
