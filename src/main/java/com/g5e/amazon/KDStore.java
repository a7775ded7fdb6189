/*
 * Adapts the Amazon Appstore in-app purchasing service to the KDNativeStore.Provider interface.
 * The constructor registers this object as the PurchasingListener, and the service later delivers
 * results to the on...Response callbacks. Those callbacks fill three maps: loaded products keyed
 * by SKU, SKUs with a lookup still outstanding, and request objects keyed by the service's
 * RequestId. GetProduct, BeginPurchase and RestorePurchases start asynchronous work and return at
 * once; the host learns of outcomes through context.onRequestStateChanged. Request states are
 * ints: -1 before any response, 0 new purchase, 1 already owned, 2 owned or restored, 3 canceled
 * or any other failure.
 */
package com.g5e.amazon;

import androidx.core.util.Consumer;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.CoinsReward;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KDStore implements PurchasingListener, KDNativeStore.Provider
{
    /**
     * Exposes an Amazon Product to the host through the KDNativeStore.Product getters;
     * GetCurrencyCode always returns null for this store.
     */
    static class ProductImpl extends KDNativeStore.Product
    {
        final Product m_item;

        ProductImpl(Product item)
        {
            m_item = item;
        }

        @Override
        public String GetCurrencyCode()
        {
            return null;
        }

        @Override
        public String GetID()
        {
            return m_item.getSku();
        }

        @Override
        public String GetIconURL()
        {
            return m_item.getSmallIconUrl();
        }

        @Override
        public String GetLocalizedDescription()
        {
            return m_item.getDescription();
        }

        @Override
        public String GetLocalizedPrice()
        {
            return m_item.getPrice();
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

        @Override
        public int GetRewardAmount()
        {
            // Products with no coins reward report an amount of 0.
            CoinsReward reward = m_item.getCoinsReward();
            if (reward != null)
                return reward.getAmount();
            else
                return 0;
        }
    }

    /**
     * Holds one purchase or restore outcome; the single string field is either an error message
     * or, in states 0 and 2, the receipt JSON, and GetNativeObject returns that same string.
     */
    static class RequestImpl extends KDNativeStore.Request
    {
        /**
         * -1 marks a request with no response yet; onPurchaseResponse compares against the
         * previous state to decide whether to notify the host.
         */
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
            return m_error;
        }

        @Override
        public String GetOrderID() throws JSONException
        {
            // Reads the receiptId field from the JSON built by receiptToString, which GetReceipt
            // exposes only in states 0 and 2.
            return new JSONObject(GetReceipt()).getString("receiptId");
        }

        @Override
        public String GetProductID()
        {
            return m_productId;
        }

        @Override
        public String GetReceipt()
        {
            // in the purchased states m_error holds the receipt JSON
            switch (m_state) {
                case 0:
                case 2:
                    return m_error;
                default:
                    return null;
            }
        }

        @Override
        public int GetState()
        {
            return m_state;
        }

        /**
         * State and text always change together; callers pass either an error message or a receipt
         * JSON string.
         */
        final void SetState(int state, String error)
        {
            m_state = state;
            m_error = error;
        }
    }

    /**
     * SKUs with a getProductData call outstanding, so repeated GetProduct calls while waiting do
     * not send the query again.
     */
    final Set<String> m_ProductRequests = new HashSet<>();
    private final KDNativeStore.Context context;
    /**
     * A key mapped to null means the service reported the SKU unavailable; an absent key means it
     * is not known yet.
     */
    final Map<String, ProductImpl> m_Products = new HashMap<>();
    /**
     * Keyed by the RequestId returned from purchase or getPurchaseUpdates so the matching callback
     * can find its RequestImpl.
     */
    final Map<RequestId, RequestImpl> m_Requests = new HashMap<>();

    public KDStore(KDNativeStore.Context context)
    {
        this.context = context;
        PurchasingService.registerListener(context.getNative().getActivity(), this);
    }

    /**
     * Builds a small JSON receipt from the sandbox flag, user id, SKU and receipt id; userData
     * must be non-null whenever receipt is non-null.
     */
    private String receiptToString(Receipt receipt, UserData userData)
    {
        if (receipt == null)
            return null;
        else
            return String.format("{\"iapVersion\":\"2.0\",\"sandbox\":%s,\"userId\":\"%s\",\"productId\":\"%s\",\"receiptId\":\"%s\"}",
                    PurchasingService.IS_SANDBOX_MODE,
                    userData.getUserId(),
                    receipt.getSku(),
                    receipt.getReceiptId());
    }

    @Override
    public void AskReview()
    {
        // Review prompts are not offered here; the host receives error 31.
        throw new KDNativeError(31);
    }

    @Override
    public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product)
    {
        // The request is stored under the returned RequestId before returning, so
        // onPurchaseResponse finds it still in state -1.
        RequestId nativeRequest = PurchasingService.purchase(product.GetID());
        RequestImpl request = new RequestImpl(product.GetID());
        m_Requests.put(nativeRequest, request);
        return request;
    }

    @Override
    public void Close()
    {
    }

    @Override
    public void FinishPurchaseAsync(KDNativeStore.Request request, boolean consume, Consumer<Integer> consumer)
    {
        // Only states 0 and 2 carry a receipt; otherwise the result is 17. Fulfillment is reported
        // by receiptId; 0 means success and any exception yields 29.
        var receipt = request.GetReceipt();
        if (receipt == null)
            consumer.accept(17);
        else
            try {
                PurchasingService.notifyFulfillment(new JSONObject(receipt).optString("receiptId", null), FulfillmentResult.FULFILLED);
                consumer.accept(0);
            }
            catch (Throwable e) {
                e.printStackTrace();
                consumer.accept(29);
            }
    }

    @Override
    public String GetAppLink()
    {
        return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getNative().getActivity().getPackageName();
    }

    @Override
    public KDNativeStore.Product GetProduct(String productId)
    {
        // Example: the first call for "gems" sends a query, records it as pending and throws 5; a
        // second call before the response throws 5 without querying again; once the response lists
        // "gems" as unavailable, calls throw 24.
        if (!m_Products.containsKey(productId))
        {
            if (!m_ProductRequests.contains(productId))
            {
                Set<String> set = new HashSet<>();
                set.add(productId);
                PurchasingService.getProductData(set);
                m_ProductRequests.add(productId);
            }
            throw new KDNativeError(5);
        }
        var product = m_Products.get(productId);
        if (product == null)
            throw new KDNativeError(24);
        return product;
    }

    @Override
    public String GetTitle()
    {
        return "Amazon Appstore";
    }

    @Override
    public KDNativeStore.Request RestorePurchases()
    {
        // Passing true asks for the full purchase history instead of only changes since the
        // previous call.
        RequestId nativeRequest = PurchasingService.getPurchaseUpdates(true);
        var request = new RequestImpl(null);
        m_Requests.put(nativeRequest, request);
        return request;
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response)
    {
        // Both available and unavailable SKUs leave the pending set, so later GetProduct calls
        // return the product or throw 24 instead of querying again.
        for (var entry: response.getProductData().entrySet())
        {
            final var productId = entry.getKey();
            m_Products.put(productId, new ProductImpl(entry.getValue()));
            m_ProductRequests.remove(productId);
        }
        for (var sku: response.getUnavailableSkus())
        {
            m_Products.put(sku, null);
            m_ProductRequests.remove(sku);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response)
    {
        RequestId nativeRequest = response.getRequestId();
        // A response whose RequestId was not created here gets a fresh record named after the
        // receipt's SKU.
        if (!m_Requests.containsKey(nativeRequest))
            m_Requests.put(nativeRequest, new RequestImpl(response.getReceipt().getSku()));
        var request = m_Requests.get(nativeRequest);
        // The host is notified only when the state changes, so a repeated response with the same
        // status is not reported twice.
        var oldState = request.GetState();
        switch (response.getRequestStatus())
        {
            case SUCCESSFUL:
                request.SetState(0,
                        receiptToString(response.getReceipt(), response.getUserData()));
                break;
            case ALREADY_PURCHASED:
                request.SetState(1,
                        "Failure to purchase since item is already owned");
                break;
            // Every status other than success or already-owned becomes state 3 with the localized
            // purchase_canceled text.
            default:
                request.SetState(3,
                        context.getString("purchase_canceled"));
        }
        if (oldState != request.GetState())
            context.onRequestStateChanged(request);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
    {
        RequestId nativeRequest = response.getRequestId();
        if (!m_Requests.containsKey(nativeRequest))
            m_Requests.put(nativeRequest, new RequestImpl(null));
        var request = m_Requests.get(nativeRequest);
        switch (response.getRequestStatus())
        {
            case SUCCESSFUL:
                // Each non-canceled receipt is reported as its own RequestImpl in state 2; these
                // records are not kept in m_Requests.
                for (var receipt: response.getReceipts())
                {
                    if (receipt.isCanceled())
                        continue;
                    var purchaseRecord = new RequestImpl(receipt.getSku());
                    purchaseRecord.SetState(2,
                            receiptToString(receipt, response.getUserData()));
                    context.onRequestStateChanged(purchaseRecord);
                }
                // The same RequestImpl is re-keyed under the RequestId of the follow-up page
                // request, so the next page lands on it; its state is left unchanged until the
                // last page sets 2.
                if (response.hasMore())
                {
                    m_Requests.remove(nativeRequest);
                    m_Requests.put(PurchasingService.getPurchaseUpdates(false), request);
                }
                else
                    request.SetState(2, null);
                break;
            default:
                request.SetState(3,
                        context.getString("purchase_canceled"));
        }
        // full builds report the ".unlock" product as owned
        if (context.getNative().getActivity().getPackageName().endsWith(".amzn.full"))
        {
            var unlock = new RequestImpl(context.getNative().getActivity().getPackageName() + ".unlock");
            unlock.SetState(2, null);
            context.onRequestStateChanged(unlock);
        }
        // The restore request itself is reported after all individual receipts of this page.
        context.onRequestStateChanged(request);
    }

    /**
     * User data responses are ignored; receipts use the UserData that arrives with each purchase
     * response.
     */
    @Override
    public void onUserDataResponse(UserDataResponse response)
    {
    }
}
