/*
 * Connects the engine's native store interface to the HMS in-app purchase client. It looks up
 * product details lazily, starts purchase flows through activity resolutions, restores owned
 * purchases and consumes finished ones. BeginPurchase and RestorePurchases each allocate a request
 * code and register a RequestImpl in m_Requests. Purchase results come back through
 * onActivityResult, which the constructor subscribes to, and every outcome is pushed to the
 * context through onRequestStateChanged. Product lookups are split between a pending map and a
 * resolved map, so GetProduct has to be polled until details arrive. Purchases queued for
 * consumption are kept in SharedPreferences, keyed by their raw purchase JSON, until the client
 * confirms them, and a new instance replays them.
 */
package com.g5e.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Consumer;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KDStore implements KDNativeStore.Provider, KDNativeContext.OnResultListener {
    /**
     * Request codes passed to startResolutionForResult run from 2222 up to 3332. onActivityResult
     * ignores any code outside that range, so results meant for other listeners pass through
     * untouched.
     */
    private static final int ACTIVITY_REQUEST_CODE_FIRST = 2222;
    private static final int ACTIVITY_REQUEST_CODE_LAST = 3333;
    private static final String TAG = "KDStore[Huawei]";
    /**
     * Static, so every instance shares this counter. It starts at the upper bound, so the first
     * generateRequestId call wraps to ACTIVITY_REQUEST_CODE_FIRST.
     */
    private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;
    private IapClient m_IapClient;
    private final KDNativeStore.Context m_Context;
    /**
     * Product-type substrings read from config. A null or empty value turns off the matching check
     * in GetProductType.
     */
    private String m_NonconsumablesSubstring = null;
    private String m_SubscriptionsSubstring = null;
    private String m_StoreID = "";
    /**
     * Pending detail lookups. A key with a null value means a fetch is in flight; a non-null value
     * is fetched info not yet moved into m_Products.
     */
    private final Map<String, ProductInfo> m_ProductRequests = new HashMap<>();
    /**
     * Resolved products. A key mapped to null marks a product the store reported as permanently
     * unavailable, and GetProduct turns that into error 24.
     */
    private final Map<String, ProductImpl> m_Products = new HashMap<>();
    /**
     * Maps request codes to the purchase or restore requests they belong to, so onActivityResult
     * can find the request for a returned code.
     */
    private final Map<Integer, RequestImpl> m_Requests = new HashMap<>();
    /**
     * Keys are raw purchase JSON strings waiting for a confirmed consume; the boolean values only
     * mark presence. Because they are stored on disk, they survive a restart and the constructor
     * retries them.
     */
    private final SharedPreferences m_UnfinishedPurchases;

    public KDStore(KDNativeStore.Context context) {
        this.m_Context = context;
        // Registering here is what routes the purchase activity's result to onActivityResult.
        context.getNative().onResultListeners.add(this);
        this.m_UnfinishedPurchases = context.getNative().getActivity().getSharedPreferences(getClass().getName() + ".unfinished", Context.MODE_PRIVATE);
        this.m_IapClient = Iap.getIapClient(context.getNative().getActivity());
        JSONObject config = context.getConfig();
        if (config != null) {
            // Missing keys leave the fields at their defaults: an empty store ID and no type
            // substrings.
            this.m_StoreID = config.optString("STORE_ID", "");
            this.m_SubscriptionsSubstring = config.optString("SUBSCRIPTIONS", null);
            this.m_NonconsumablesSubstring = config.optString("NONCONSUMABLES", null);
        }
        // Runs asynchronously and only logs the environment and sandbox status; nothing below
        // waits for it.
        CheckEnvironment();
        // Retry consuming purchases that were not confirmed in a previous session
        for (String purchaseData : this.m_UnfinishedPurchases.getAll().keySet()) {
            // Each stored purchase is reissued as a new request in state 0, so the game sees it
            // again, while ConsumeProduct retries the consume. Entries that cannot be parsed are
            // removed so they are not retried forever.
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
                RequestImpl requestImpl = new RequestImpl(inAppPurchaseData.getProductId());
                requestImpl.SetData(purchaseData);
                requestImpl.SetState(0, null);
                ConsumeProduct(requestImpl);
                this.m_Context.onRequestStateChanged(requestImpl);
            } catch (Throwable e) {
                e.printStackTrace();
                this.m_UnfinishedPurchases.edit().remove(purchaseData).commit();
            }
        }
    }

    private void CheckEnvironment() {
        // The sandbox check runs only after a successful environment check, so a failure here
        // skips it.
        this.m_IapClient.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public final void onSuccess(IsEnvReadyResult result) {
                KDStore.this.onEnvironmentReady(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exc) {
                KDStore.onEnvironmentError(exc);
            }
        });
    }

    private void onEnvironmentReady(IsEnvReadyResult isEnvReadyResult) {
        Log.i(TAG, "Environment ready");
        CheckSandbox();
    }

    private static void onEnvironmentError(Exception exc) {
        Log.e(TAG, "Environment error");
    }

    private void CheckSandbox() {
        this.m_IapClient.isSandboxActivated(new IsSandboxActivatedReq()).addOnSuccessListener(new OnSuccessListener<IsSandboxActivatedResult>() {
            @Override
            public final void onSuccess(IsSandboxActivatedResult result) {
                KDStore.onSandboxChecked(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exc) {
                Log.e(KDStore.TAG, "CheckSandbox error: " + exc.getLocalizedMessage());
            }
        });
    }

    private static void onSandboxChecked(IsSandboxActivatedResult result) {
        // Either a sandbox user or a sandbox package counts as sandbox; the result is only logged.
        if (result.getIsSandboxUser() || result.getIsSandboxApk()) {
            Log.i(TAG, "Sandbox active");
        } else {
            Log.i(TAG, "Sandbox is not active");
        }
        Log.i(TAG, "Sandbox: " + result.getErrMsg());
    }

    private void ConsumeProduct(final RequestImpl request) {
        // Returns without doing anything once Close has cleared the client, which also ends any
        // retry loop started by onConsumeFailure.
        if (this.m_IapClient == null) {
            return;
        }
        // GetReceipt returns the raw JSON that is also the preference key, so success and the
        // known failures can remove exactly that entry.
        Task<ConsumeOwnedPurchaseResult> task = this.m_IapClient.consumeOwnedPurchase(createConsumeOwnedPurchaseReq(request.GetReceipt()));
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public final void onSuccess(ConsumeOwnedPurchaseResult result) {
                KDStore.this.onConsumeSuccess(request, result);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exc) {
                KDStore.this.onConsumeFailure(request, exc);
            }
        });
    }

    private void onConsumeSuccess(RequestImpl request, ConsumeOwnedPurchaseResult result) {
        // Clearing the key is the only confirmation step; the request's state is not changed or
        // reported again.
        this.m_UnfinishedPurchases.edit().remove(request.GetReceipt()).commit();
    }

    private void onConsumeFailure(final RequestImpl request, Exception e) {
        Log.e(TAG, e.getMessage());
        // Other exception types return without clearing the key, so the purchase stays stored and
        // the constructor retries it in a later session.
        if (!(e instanceof IapApiException)) {
            return;
        }
        int returnCode = ((IapApiException) e).getStatusCode();
        Log.e(TAG, "consumeOwnedPurchase returnCode: " + returnCode);
        // 60052: item not owned, 60053: item already consumed; otherwise retry later
        if (returnCode == 60052 || returnCode == 60053) {
            this.m_UnfinishedPurchases.edit().remove(request.GetReceipt()).commit();
        } else {
            // Posted to the main looper with a one-second delay. It repeats on every such failure
            // until the consume succeeds, a terminal code comes back, or Close clears the client.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    KDStore.this.retryConsumeProduct(request);
                }
            }, 1000L);
        }
    }

    // 2: subscription, 1: non-consumable, 0: consumable
    private int GetProductType(String productID) {
        // Subscriptions are tested first, so an ID containing both substrings counts as a
        // subscription. With SUBSCRIPTIONS "sub" and NONCONSUMABLES "perm", "gold_sub" gives 2,
        // "perm_pack" gives 1 and "coins" gives 0. The result is used as the IAP price type in
        // product-info and purchase-intent requests.
        if (this.m_SubscriptionsSubstring != null && !this.m_SubscriptionsSubstring.isEmpty() && productID.contains(this.m_SubscriptionsSubstring)) {
            return 2;
        }
        if (this.m_NonconsumablesSubstring == null || this.m_NonconsumablesSubstring.isEmpty() || !productID.contains(this.m_NonconsumablesSubstring)) {
            return 0;
        }
        return 1;
    }

    private String GetResultDesc(int code) {
        // Maps IAP return codes to user-facing text. Codes the player can act on take localized
        // strings from the context by key, and developer-facing ones use fixed English. Any
        // unlisted code, such as 60099, yields "Unknown error: 60099".
        switch (code) {
            case -1:
                return this.m_Context.getString("purchase_error");
            case 0:
                return "";
            case 60000:
                return this.m_Context.getString("purchase_canceled");
            case 60001:
                return this.m_Context.getString("purchase_error");
            case 60002:
                return "[DEV] IAP_NOT_ACTIVATED";
            case 60003:
                return this.m_Context.getString("purchase_invalid");
            case 60005:
                return this.m_Context.getString("service_offline");
            case 60006:
                return this.m_Context.getString("purchase_invalid");
            case 60007:
                return this.m_Context.getString("service_unavailable");
            case 60050:
                return this.m_Context.getString("purchase_denied");
            case 60051:
                return "Failure to purchase since item is already owned";
            case 60052:
                return "Failure to consume since item is not owned";
            case 60053:
                return "Failure to consume since item is consumed";
            case 60054:
            case 60055:
                return this.m_Context.getString("purchase_denied");
            default:
                return "Unknown error: " + code;
        }
    }

    private void QueryProducts(final RequestImpl request) {
        // Starts the restore walk at price type 0 with no continuation token.
        QueryProducts(request, 0, null);
    }

    private void QueryProducts(final RequestImpl request, final int priceType, String continuationToken) {
        // Each call fetches one page of owned purchases for one price type. The success handler
        // then decides whether to fetch the next page, move to the next type, or finish.
        Task<OwnedPurchasesResult> task = this.m_IapClient.obtainOwnedPurchases(createOwnedPurchasesReq(continuationToken, priceType));
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public final void onSuccess(OwnedPurchasesResult result) {
                KDStore.this.onOwnedPurchasesObtained(request, priceType, result);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exc) {
                KDStore.this.onOwnedPurchasesFailed(request, exc);
            }
        });
    }

    private void onOwnedPurchasesObtained(RequestImpl request, int priceType, OwnedPurchasesResult result) {
        // A null result or a null list ends the whole restore with state 1 and a single
        // notification for the umbrella request.
        if (result == null) {
            Log.e(TAG, "obtainOwnedPurchases: result is null");
            request.SetState(1, "Unknown error");
            this.m_Context.onRequestStateChanged(request);
            return;
        }
        List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
        if (inAppPurchaseDataList == null) {
            Log.e(TAG, "obtainOwnedPurchases: inAppPurchaseDataList is null");
            request.SetState(1, "Unknown error");
            this.m_Context.onRequestStateChanged(request);
            return;
        }
        // Each owned purchase is announced as its own RequestImpl in state 2 carrying its receipt,
        // separate from the umbrella request passed in.
        for (String purchaseData : inAppPurchaseDataList) {
            try {
                InAppPurchaseData purchase = new InAppPurchaseData(purchaseData);
                RequestImpl impl = new RequestImpl(purchase.getProductId());
                impl.SetData(purchaseData);
                impl.SetState(2, null);
                this.m_Context.onRequestStateChanged(impl);
            } catch (Throwable e) {
                // One entry that cannot be parsed stops the walk; purchases already announced from
                // this page stay announced.
                Log.e(TAG, "obtainOwnedPurchases exception: " + e.getLocalizedMessage());
                request.SetState(1, "Unknown error");
                this.m_Context.onRequestStateChanged(request);
                return;
            }
        }
        // Follow continuation pages, then move on through price types 0..2
        if (result.getContinuationToken() == null || result.getContinuationToken().isEmpty()) {
            // The walk visits types 0, 1 and 2. For example, two pages of type 0 followed by one
            // page each of types 1 and 2 make four calls. Only after the last page of type 2 does
            // the umbrella request reach state 2.
            if (priceType != 2) {
                QueryProducts(request, priceType + 1, null);
            } else {
                request.SetState(2, null);
                this.m_Context.onRequestStateChanged(request);
                Log.i(TAG, "obtainOwnedPurchases: success");
            }
        } else {
            QueryProducts(request, priceType, result.getContinuationToken());
        }
    }

    private void onOwnedPurchasesFailed(RequestImpl request, Exception e) {
        // A failure on any page or price type ends the restore with state 1.
        Log.e(TAG, "obtainOwnedPurchases fail: " + e.getLocalizedMessage());
        request.SetState(1, "Unknown error");
        this.m_Context.onRequestStateChanged(request);
    }

    private void RequestProductDetails(final String productID) {
        // Called at most once per pending product, because GetProduct places a null placeholder
        // before calling it.
        Task<ProductInfoResult> task = this.m_IapClient.obtainProductInfo(createProductInfoReq(productID));
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public final void onSuccess(ProductInfoResult result) {
                KDStore.this.onProductInfoObtained(productID, result);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exc) {
                KDStore.this.onProductInfoFailed(productID, exc);
            }
        });
    }

    private void onProductInfoObtained(String productID, ProductInfoResult result) {
        // An empty answer removes the placeholder, so the next GetProduct call fetches again.
        // Otherwise only the first ProductInfo is kept, waiting for GetProduct to wrap it.
        if (result == null || result.getProductInfoList().isEmpty()) {
            this.m_ProductRequests.remove(productID);
        } else {
            this.m_ProductRequests.put(productID, result.getProductInfoList().get(0));
        }
    }

    private void onProductInfoFailed(String productID, Exception e) {
        Log.e(TAG, "obtainProductInfo '" + productID + "' error: " + e.getMessage());
        // Removing the placeholder lets a later GetProduct call retry after a transient error.
        this.m_ProductRequests.remove(productID);
        if (!(e instanceof IapApiException)) {
            return;
        }
        int returnCode = ((IapApiException) e).getStatusCode();
        Log.e(TAG, "obtainProductInfo returnCode: " + returnCode);
        // Permanent failures: remember the product as unavailable
        if (returnCode == 60002 || returnCode == 60003 || returnCode == 60007 || returnCode == 60054) {
            // A null entry in m_Products stops further fetches, because GetProduct checks that map
            // first.
            this.m_Products.put(productID, null);
        }
    }

    private void StartPaymentActivity(final int requestID, String productID) {
        // The request code is passed into the success handler so the launched activity's result
        // can be matched in onActivityResult.
        Task<PurchaseIntentResult> task = this.m_IapClient.createPurchaseIntent(createPurchaseIntentReq(productID));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public final void onSuccess(PurchaseIntentResult result) {
                KDStore.this.onPurchaseIntentCreated(requestID, result);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception exc) {
                KDStore.this.onPurchaseIntentFailed(exc);
            }
        });
    }

    private void onPurchaseIntentCreated(int requestID, PurchaseIntentResult result) {
        // These paths only log. The request registered by BeginPurchase keeps state -1, and no
        // state change is reported.
        if (result == null) {
            Log.e(TAG, "createPurchaseIntent: result is null");
            return;
        }
        Status status = result.getStatus();
        if (status == null) {
            Log.e(TAG, "createPurchaseIntent: status is null");
        } else if (!status.hasResolution()) {
            Log.e(TAG, "createPurchaseIntent: Intent is null");
        } else {
            try {
                // Launching the resolution with requestID makes the platform deliver the outcome
                // to onActivityResult with that same code.
                status.startResolutionForResult(this.m_Context.getNative().getActivity(), requestID);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "startResolutionForResult exception: " + e.getMessage());
            }
        }
    }

    private void onPurchaseIntentFailed(Exception e) {
        Log.e(TAG, e.getMessage());
        if (!(e instanceof IapApiException)) {
            return;
        }
        Log.e(TAG, "createPurchaseIntent returnCode: " + ((IapApiException) e).getStatusCode());
    }

    private void retryConsumeProduct(RequestImpl request) {
        ConsumeProduct(request);
    }

    private static ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String purchaseData) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            // Only the purchase token is taken from the stored JSON. If parsing fails, the request
            // is sent without a token.
            req.setPurchaseToken(new InAppPurchaseData(purchaseData).getPurchaseToken());
        } catch (Throwable e) {
            Log.e("IAP", "createConsumeOwnedPurchaseReq exception: " + e.getLocalizedMessage());
        }
        return req;
    }

    private static OwnedPurchasesReq createOwnedPurchasesReq(String continuationToken, int priceType) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // A null continuation token asks for the first page of that price type.
        req.setPriceType(priceType);
        req.setContinuationToken(continuationToken);
        return req;
    }

    private ProductInfoReq createProductInfoReq(String productID) {
        List<String> list = new ArrayList<>();
        list.add(productID);
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(GetProductType(productID));
        req.setProductIds(list);
        return req;
    }

    private PurchaseIntentReq createPurchaseIntentReq(String productID) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productID);
        req.setPriceType(GetProductType(productID));
        return req;
    }

    // Request codes cycle within [ACTIVITY_REQUEST_CODE_FIRST, ACTIVITY_REQUEST_CODE_LAST)
    private static int generateRequestId() {
        // Starting from 3333, the first call wraps to 2222, then 2223 and so on. After 3332, the
        // next value 3333 wraps back to 2222, giving 1111 distinct codes.
        int next = m_RequestSerialNo + 1;
        if (next >= ACTIVITY_REQUEST_CODE_LAST) {
            next = ACTIVITY_REQUEST_CODE_FIRST;
        }
        m_RequestSerialNo = next;
        return next;
    }

    @Override
    public void AskReview() {
        // Always throws KDNativeError 31; review requests are not handled by this provider.
        throw new KDNativeError(31);
    }

    @Override
    public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product) {
        // The returned request starts in state -1, and onActivityResult updates it in place once
        // the purchase activity returns.
        RequestImpl request = new RequestImpl(product.GetID());
        int requestId = generateRequestId();
        this.m_Requests.put(requestId, request);
        StartPaymentActivity(requestId, product.GetID());
        return request;
    }

    @Override
    public void Close() {
        // After this, ConsumeProduct does nothing; stored unfinished purchases remain for the next
        // instance.
        this.m_IapClient = null;
    }

    @Override
    public void FinishPurchaseAsync(KDNativeStore.Request request, boolean consume, Consumer<Integer> onResponse) {
        RequestImpl impl = (RequestImpl) request;
        // A receipt exists only in states 0 and 2, so a pending, failed or canceled request is
        // answered with code 17 and nothing is consumed.
        if (impl.GetReceipt() == null) {
            onResponse.accept(17);
            return;
        }
        if (consume) {
            // The key is written and committed before the asynchronous consume starts, so if the
            // process ends before confirmation the constructor can still retry it.
            this.m_UnfinishedPurchases.edit().putBoolean(impl.GetReceipt(), true).commit();
            ConsumeProduct(impl);
        }
        // Success is reported as soon as the consume starts, not when it is confirmed. Without
        // consume, the purchase is acknowledged without any store call.
        onResponse.accept(0);
    }

    @Override
    public String GetAppLink() {
        // Built from the STORE_ID config value, which stays empty when the key is absent.
        return "https://appgallery.cloud.huawei.com/ag/n/app/C" + this.m_StoreID;
    }

    @Override
    public KDNativeStore.Product GetProduct(String productId) {
        // Callers must poll. The first call starts a fetch and throws 5, and calls while it is
        // pending throw 5 without fetching again. The call after details arrive moves them into
        // m_Products and still throws 5; only the next call returns the product.
        if (!this.m_Products.containsKey(productId)) {
            ProductInfo info = this.m_ProductRequests.get(productId);
            if (info == null) {
                if (!this.m_ProductRequests.containsKey(productId)) {
                    this.m_ProductRequests.put(productId, null);
                    RequestProductDetails(productId);
                }
            } else {
                this.m_ProductRequests.remove(productId);
                this.m_Products.put(productId, new ProductImpl(info));
            }
            throw new KDNativeError(5);
        }
        KDNativeStore.Product product = this.m_Products.get(productId);
        // A product marked unavailable by onProductInfoFailed throws 24 on every later call.
        if (product == null) {
            throw new KDNativeError(24);
        }
        return product;
    }

    @Override
    public String GetTitle() {
        return "HUAWEI AppGallery";
    }

    @Override
    public KDNativeStore.Request RestorePurchases() {
        // The code is only a key in m_Requests. Restores launch no activity, so it never comes
        // back through onActivityResult.
        int id = generateRequestId();
        // A null product ID marks the umbrella restore request; individual purchases are reported
        // through separate requests.
        RequestImpl request = new RequestImpl(null);
        this.m_Requests.put(id, request);
        QueryProducts(request);
        return request;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes outside the generated range belong to other result listeners and are ignored.
        if (requestCode < ACTIVITY_REQUEST_CODE_FIRST || requestCode >= ACTIVITY_REQUEST_CODE_LAST) {
            return;
        }
        RequestImpl request = this.m_Requests.get(requestCode);
        try {
            // Return code 0 stores the purchase JSON and moves to state 0. 60000 moves to state 3
            // with the localized cancel message, and any other code moves to state 1 with
            // GetResultDesc text. A non-OK activity result is treated as a generic failure.
            if (resultCode == Activity.RESULT_OK) {
                PurchaseResultInfo purchaseResultInfo = this.m_IapClient.parsePurchaseResultInfoFromIntent(data);
                int returnCode = purchaseResultInfo.getReturnCode();
                if (returnCode == 0) {
                    request.SetData(purchaseResultInfo.getInAppPurchaseData());
                    request.SetState(0, null);
                } else if (returnCode != 60000) {
                    Log.e(TAG, "purchaseResultInfo error: " + purchaseResultInfo.getReturnCode());
                    request.SetState(1, GetResultDesc(purchaseResultInfo.getReturnCode()));
                } else {
                    request.SetState(3, this.m_Context.getString("purchase_canceled"));
                }
            } else {
                request.SetState(1, "Unknown error");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            request.SetState(1, ex.getLocalizedMessage());
        }
        this.m_Context.onRequestStateChanged(request);
    }

    /**
     * Wraps one ProductInfo as the engine's product. The getters read straight from it, there is
     * no icon URL, and the reward amount is always 0.
     */
    static class ProductImpl extends KDNativeStore.Product {
        final ProductInfo m_Info;

        ProductImpl(ProductInfo info) {
            this.m_Info = info;
        }

        @Override
        public String GetCurrencyCode() {
            return this.m_Info.getCurrency();
        }

        @Override
        public String GetID() {
            return this.m_Info.getProductId();
        }

        @Override
        public String GetIconURL() {
            return null;
        }

        @Override
        public String GetLocalizedDescription() {
            return this.m_Info.getProductDesc();
        }

        @Override
        public String GetLocalizedPrice() {
            return this.m_Info.getPrice();
        }

        @Override
        public String GetLocalizedTitle() {
            return this.m_Info.getProductName();
        }

        @Override
        public Object GetNativeObject() {
            this.m_Info.getSubPeriod();
            return this.m_Info;
        }

        @Override
        public int GetRewardAmount() {
            return 0;
        }
    }

    /**
     * Represents a purchase, a restore or a replayed consume as the engine sees it. The state
     * starts at -1 and KDStore sets it, and GetReceipt exposes the raw purchase JSON only in
     * states 0 and 2.
     */
    static class RequestImpl extends KDNativeStore.Request {
        private InAppPurchaseData m_Data = null;
        private String m_Error = null;
        /**
         * Kept exactly as received because it is both the preferences key and the receipt handed
         * to the engine.
         */
        private String m_OriginalData = null;
        private int m_State = -1;
        final String m_ProductID;

        RequestImpl(String productID) {
            this.m_ProductID = productID;
        }

        /**
         * A string that cannot be parsed sets the request to state 1 with a generic message; the
         * raw string is kept either way.
         */
        private void SetData(String originalData) {
            this.m_OriginalData = originalData;
            try {
                this.m_Data = new InAppPurchaseData(this.m_OriginalData);
            } catch (Throwable ex) {
                ex.printStackTrace();
                SetState(1, "Unknown error");
            }
        }

        final void SetState(int state, String error) {
            this.m_State = state;
            this.m_Error = error;
        }

        @Override
        public String GetLocalizedError() {
            return this.m_Error;
        }

        @Override
        public Object GetNativeObject() {
            return this.m_Data;
        }

        @Override
        public String GetOrderID() {
            // Reads from the purchase data parsed by SetData.
            return this.m_Data.getOrderID();
        }

        @Override
        public String GetProductID() {
            return this.m_ProductID;
        }

        @Override
        public String GetReceipt() {
            if (this.m_State == 0 || this.m_State == 2) {
                return this.m_OriginalData;
            }
            return null;
        }

        @Override
        public int GetState() {
            return this.m_State;
        }
    }
}
