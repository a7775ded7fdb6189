package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing), answering unpaid.
 * Connecting succeeds. Product look-ups answer from a catalogue that only a test fills, matched by
 * id and type (nothing found: ITEM_UNAVAILABLE). A billing flow ends USER_CANCELED and no purchase
 * is owned. Consume and acknowledge answer OK for an owned purchase, ITEM_NOT_OWNED otherwise.
 * Every listener is called later on the main thread, as the SDK does (a test idles the main
 * looper); launchBillingFlow logs under the tag "PlayBilling" the product and the old token of a
 * subscription change.
 * Test hooks (static; reset() clears them):
 *   addProduct(id, type, title, description, formattedPrice, currencyCode) fills the catalogue;
 *   setNextPurchase(purchase) the next billing flow ends OK with that purchase, then owned;
 *   addOwned(type, purchase) lists the purchase as owned for queryPurchasesAsync of that type.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0,
                USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
                DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8, NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    static final Map<String, ProductDetails> s_Catalogue = new HashMap<>();
    static final Map<String, List<Purchase>> s_Owned = new HashMap<>();
    static Purchase s_NextPurchase;

    public static void addProduct(String id, String type, String title, String description, String formattedPrice, String currencyCode) {
        s_Catalogue.put(id, new ProductDetails(id, type, title, description, formattedPrice, currencyCode));
    }

    public static void setNextPurchase(Purchase purchase) {
        s_NextPurchase = purchase;
    }

    public static void addOwned(String type, Purchase purchase) {
        s_Owned.computeIfAbsent(type, k -> new ArrayList<>()).add(purchase);
    }

    public static void reset() {
        s_Catalogue.clear();
        s_Owned.clear();
        s_NextPurchase = null;
    }

    private final PurchasesUpdatedListener m_Listener;

    BillingClient(PurchasesUpdatedListener listener) {
        m_Listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener m_Listener;

        /**
         * Both options are ignored in this stub.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public Builder enableAutoServiceReconnection() { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { m_Listener = listener; return this; }
        /**
         * Builds even with no listener set and without enablePendingPurchases, both of which the
         * real builder rejects.
         */
        public BillingClient build() { return new BillingClient(m_Listener); }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always answers OK here, and onBillingServiceDisconnected is never called.
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
    }

    /**
     * Always true here, even before startConnection or after endConnection, since endConnection
     * does nothing.
     */
    public boolean isReady() {
        return true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.m_Products) {
            ProductDetails d = s_Catalogue.get(p.m_Id);
            if (d != null && d.getProductType().equals(p.m_Type))
                found.add(d);
        }
        final int code = found.isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK;
        post(() -> listener.onProductDetailsResponse(result(code), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<>(s_Owned.getOrDefault(params.m_Type, new ArrayList<>()));
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product in the list is read, and the activity is ignored.
        final ProductDetails details = params.m_Products.get(0).m_Details;
        Log.i("PlayBilling", "launchBillingFlow " + details.getProductId() + " oldToken=" + params.m_OldToken);
        final Purchase purchase = s_NextPurchase;
        s_NextPurchase = null;
        if (purchase == null)
            post(() -> m_Listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        else {
            addOwned(details.getProductType(), purchase);
            final List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            post(() -> m_Listener.onPurchasesUpdated(result(BillingResponseCode.OK), list));
        }
        return result(BillingResponseCode.OK);
    }

    static Purchase findOwned(String token, boolean remove) {
        for (List<Purchase> list : s_Owned.values())
            for (Purchase p : list)
                if (p.getPurchaseToken().equals(token)) {
                    if (remove)
                        list.remove(p);
                    return p;
                }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Acknowledging records nothing here; it only checks that some owned purchase has this
        // token.
        final int code = findOwned(params.m_Token, false) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        final int code = findOwned(params.m_Token, true) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(result(code), params.m_Token));
    }
}
