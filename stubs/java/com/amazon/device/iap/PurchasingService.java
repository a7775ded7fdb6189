package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon IAP's PurchasingService (user "user", marketplace "US"), answering unpaid.
 * Product data answers from a catalogue that only a test fills (the rest unavailable); a purchase
 * ends FAILED (the user cancelled) and the purchase updates list no receipt. Responses reach the
 * registered listener later on the main thread (a test idles the main looper). notifyFulfillment
 * logs "notifyFulfillment <receiptId> <result>" under the tag "AmazonIAP".
 * Test hooks (static; reset() clears them):
 *   addProduct(sku, title, description, price, coins) fills the catalogue (coins 0: no reward);
 *   setNextPurchasePaid() the next purchase ends SUCCESSFUL with a receipt, then owned;
 *   addOwned(sku) an owned receipt, listed by getPurchaseUpdates until fulfilled.
 */
public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = false;

    static final Map<String, Product> s_Catalogue = new HashMap<>();
    static final List<Receipt> s_Owned = new ArrayList<>();
    static boolean s_NextPaid;
    static int s_Receipts;
    static PurchasingListener s_Listener;
    static final UserData s_User = new UserData("user", "US");

    public static void addProduct(String sku, String title, String description, String price, int coins) {
        s_Catalogue.put(sku, new Product(sku, title, description, price, coins));
    }

    public static void setNextPurchasePaid() {
        s_NextPaid = true;
    }

    public static Receipt addOwned(String sku) {
        // Unlike real receipt ids, these come from a counter that reset() leaves running, so the
        // first owned receipt is receipt1 and the next is receipt2, even after a reset.
        final Receipt receipt = new Receipt(sku, "receipt" + ++s_Receipts);
        s_Owned.add(receipt);
        return receipt;
    }

    public static void reset() {
        s_Catalogue.clear();
        s_Owned.clear();
        s_NextPaid = false;
    }

    private static void post(Runnable r) {
        final PurchasingListener listener = s_Listener;
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The context argument is ignored in this stub.
     */
    public static void registerListener(Context context, PurchasingListener listener) {
        s_Listener = listener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        post(() -> s_Listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, s_User)));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> found = new HashMap<>();
        final Set<String> unavailable = new HashSet<>();
        for (String sku : skus)
            if (s_Catalogue.containsKey(sku))
                found.put(sku, s_Catalogue.get(sku));
            else
                unavailable.add(sku);
        post(() -> s_Listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        final boolean paid = s_NextPaid;
        s_NextPaid = false;
        final Receipt receipt = paid ? addOwned(sku) : null;
        post(() -> s_Listener.onPurchaseResponse(new PurchaseResponse(id,
                paid ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, receipt, s_User)));
        return id;
    }

    /**
     * The reset argument is ignored and hasMore is always false, so every call lists all owned
     * receipts in one response.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> receipts = new ArrayList<>(s_Owned);
        post(() -> s_Listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, s_User, false)));
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.i("AmazonIAP", "notifyFulfillment " + receiptId + " " + result);
        if (result == FulfillmentResult.FULFILLED)
            s_Owned.removeIf(r -> r.getReceiptId().equals(receiptId));
    }
}
