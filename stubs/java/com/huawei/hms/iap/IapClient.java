/* Stand-in for Huawei IAP's IapClient (there is no HMS Core here). It answers unpaid: the environment is
 * ready and no sandbox is active; product look-ups answer from a catalogue that only a test's own call
 * fills (an id not in it fails with 60003, invalid product); the purchase screen ends cancelled (return
 * code 60000) and no purchase is owned, unless a test's own call sets it. Tasks call back on the main
 * thread.
 * Test hooks (static):
 *   addProduct(id, name, price)  puts a consumable (price type 0) into the catalogue;
 *   payNextPurchase()            the next purchase screen ends paid (return code 0 with its purchase);
 *   addOwnedPurchase(id)         lists a consumable purchase of id as owned until it is consumed. */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IapClient {
    private static final int ORDER_STATE_SUCCESS = 0;
    private static final int ORDER_STATE_CANCEL = 60000;
    private static final int ORDER_PRODUCT_INVALID = 60003;
    private static final int ORDER_PRODUCT_NOT_OWNED = 60052;
    private static final String EXTRA_RETURN_CODE = "returnCode";
    private static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";

    private static final Map<String, ProductInfo> s_Catalogue = new LinkedHashMap<>();
    /** Owned purchases' JSON by purchase token. */
    private static final Map<String, String> s_Owned = new LinkedHashMap<>();
    private static boolean s_PayNextPurchase = false;
    private static int s_SerialNo = 0;

    private final Activity m_Activity;

    public static void addProduct(String productId, String name, String price) {
        s_Catalogue.put(productId, new ProductInfo(productId, 0, name, name, price, "USD"));
    }

    public static void payNextPurchase() {
        s_PayNextPurchase = true;
    }

    public static void addOwnedPurchase(String productId) {
        addOwned(productId, 0, null);
    }

    IapClient(Activity activity) {
        m_Activity = activity;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.fromResult(new IsEnvReadyResult());
    }

    public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
        return Task.fromResult(new IsSandboxActivatedResult(false, false, "success"));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        for (String id : req.getProductIds()) {
            ProductInfo info = s_Catalogue.get(id);
            if (info != null && info.getPriceType() == req.getPriceType())
                found.add(info);
        }
        if (found.isEmpty())
            return Task.fromException(new IapApiException(ORDER_PRODUCT_INVALID));
        return Task.fromResult(new ProductInfoResult(found));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        ProductInfo info = s_Catalogue.get(req.getProductId());
        // An owned, unconsumed product can be bought again here, whereas HMS refuses with 60051
        // until it is consumed.
        if (info == null || info.getPriceType() != req.getPriceType())
            return Task.fromException(new IapApiException(ORDER_PRODUCT_INVALID));
        Intent screenResult = new Intent().putExtra(EXTRA_RETURN_CODE, ORDER_STATE_CANCEL);
        // The purchase is recorded as owned when the intent is made, before any screen runs,
        // whereas HMS records it only once the user pays.
        if (s_PayNextPurchase) {
            s_PayNextPurchase = false;
            screenResult.putExtra(EXTRA_RETURN_CODE, ORDER_STATE_SUCCESS)
                .putExtra(EXTRA_PURCHASE_DATA, addOwned(info.getProductId(), info.getPriceType(), m_Activity.getPackageName()));
        }
        return Task.fromResult(new PurchaseIntentResult(new Status(Activity.RESULT_OK, screenResult)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // No signature is read or given here, whereas HMS also returns the purchase data's
        // signature for the app to verify.
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, ORDER_STATE_CANCEL), data.getStringExtra(EXTRA_PURCHASE_DATA));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (s_Owned.remove(req.getPurchaseToken()) == null)
            return Task.fromException(new IapApiException(ORDER_PRODUCT_NOT_OWNED));
        return Task.fromResult(new ConsumeOwnedPurchaseResult());
    }

    /** One page holds every owned purchase of the asked price type. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> list = new ArrayList<>();
        try {
            for (String purchase : s_Owned.values()) {
                if (new InAppPurchaseData(purchase).getKind() == req.getPriceType())
                    list.add(purchase);
            }
        } catch (JSONException e) {
            return Task.fromException(e);
        }
        return Task.fromResult(new OwnedPurchasesResult(list, null));
    }

    private static String addOwned(String productId, int priceType, String packageName) {
        try {
            int serialNo = ++s_SerialNo;
            String token = "HUAWEI-TOKEN-" + serialNo;
            String purchase = new JSONObject()
                .put("orderId", "HUAWEI-ORDER-" + serialNo)
                .put("packageName", packageName)
                .put("productId", productId)
                .put("kind", priceType)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .toString();
            s_Owned.put(token, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
