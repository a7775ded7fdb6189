/*
 * Exercises KDNativeStore end to end for both providers, chosen by the activity's package name.
 * Helpers build a store from a set-up activity and poll a product: the first GetProduct throws
 * code 5, and after the looper idles it returns the product. They also begin a purchase, which
 * stays in state -1 until the looper runs. Results are read from ShadowLog tags: KDEngine for
 * calls to the engine, and PlayReview and AmazonIAP for provider calls. The static billing and
 * purchasing state is reset and the log cleared before each test, because otherwise it carries
 * over between tests.
 */
package com.g5e;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 16 (Google Play) and 17 (Amazon), each store made by kdCreateStore as the engine calls it
 * and picked by the package id. What reached the engine is read from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class KDNativeStoreTest {
    static {
        // The native library must be loaded before any context or store code calls into it.
        System.loadLibrary("main");
    }

    /**
     * Overriding getPackageName is all it takes to steer kdCreateStore to the Amazon provider.
     */
    public static class AmznActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.g5e.homicidesquadpg.amzn";
        }
    }

    /**
     * With the ".full" package id, the Amazon store also reports an unlock item on restore.
     */
    public static class AmznFullActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.g5e.homicidesquadpg.amzn.full";
        }
    }

    @Before
    public void setUp() {
        // Products, owned items and next-purchase settings on these classes are static, so each
        // test clears them first.
        BillingClient.reset();
        PurchasingService.reset();
        ShadowLog.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> log(String tag) {
        // Keeps only the message text, in logged order, so tests can compare exact sequences.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Fails the test unless the runnable throws KDNativeError, and returns the code that error
     * carries.
     */
    public static int error(Runnable r) {
        return assertThrows(KDNativeError.class, r::run).code;
    }

    static KDNativeStore store(Class<? extends Activity> cls) throws Exception {
        // The number 1 passed here is the first number in every KDEngine store line. Idling lets
        // the provider's connection finish before the store is used.
        final KDNativeStore store = new KDNativeContext(Robolectric.buildActivity(cls).setup().get()).kdCreateStore(1, "store");
        idle();
        return store;
    }

    static KDNativeStore.Product product(KDNativeStore store, String id) {
        // The first query only starts a lookup and throws code 5; idling delivers the details, so
        // the second call returns the product.
        assertEquals(5, error(() -> store.GetProduct(id)));
        idle();
        return store.GetProduct(id);
    }

    static KDNativeStore.Request buy(KDNativeStore store, KDNativeStore.Product product) {
        final KDNativeStore.Request request = store.BeginPurchase(product);
        // A new request reads -1 while the purchase flow is pending; idling runs the flow to its
        // result.
        assertEquals(-1, request.GetState());
        idle();
        return request;
    }

    static Purchase purchase(String id, String token) throws Exception {
        // The JSON carries product id, order id and token; the second argument is the signature
        // string passed to Purchase.
        return new Purchase("{\"productId\":\"" + id + "\",\"orderId\":\"o1\",\"purchaseToken\":\"" + token + "\"}", "c2ln");
    }

    @Test
    public void googleTitleAndAppLink() throws Exception {
        final KDNativeStore store = store(Activity.class);
        assertTrue(store.getProvider() instanceof com.g5e.google.KDStore);
        assertEquals("Play Store", store.GetTitle());
        assertEquals("http://play.google.com/store/apps/details?id=com.g5e.homicidesquadpg.android", store.GetAppLink());
        store.Close();
    }

    @Test
    public void googleProductPolling() throws Exception {
        final KDNativeStore store = store(Activity.class);
        assertEquals(5, error(() -> store.GetProduct("gems")));
        idle();
        // Once the lookup has finished, an id the billing client does not know throws code 24
        // instead of 5.
        assertEquals(24, error(() -> store.GetProduct("gems")));
        BillingClient.addProduct("gold", "inapp", "Gold", "A pile", "$0.99", "USD");
        BillingClient.addProduct("vip.subscr", "subs", "VIP", "Monthly", "$4.99", "EUR");
        final KDNativeStore.Product gold = product(store, "gold");
        assertEquals("Gold", gold.GetLocalizedTitle());
        assertEquals("$0.99", gold.GetLocalizedPrice());
        // A "subs" product is polled the same way as an "inapp" one and keeps its own currency
        // code.
        assertEquals("EUR", product(store, "vip.subscr").GetCurrencyCode());
    }

    @Test
    public void googlePurchase() throws Exception {
        final KDNativeStore store = store(Activity.class);
        BillingClient.addProduct("gold", "inapp", "Gold", "A pile", "$0.99", "USD");
        final KDNativeStore.Product gold = product(store, "gold");
        // With no next purchase set, the billing flow ends as cancelled: state 3 with
        // "purchase_canceled" as its error text.
        final KDNativeStore.Request cancelled = buy(store, gold);
        assertEquals(3, cancelled.GetState());
        assertEquals("purchase_canceled", cancelled.GetLocalizedError());
        // paid: the signature check (no key made for it) fails, so the request ends in state 1
        BillingClient.setNextPurchase(purchase("gold", "t1"));
        assertEquals(1, buy(store, gold).GetState());
        // subList(2, 4) skips the two engine lines logged earlier in the test; the cancelled
        // request and then the paid one report in that order.
        assertEquals(List.of("kdStoreRequestChanged 1 Request[gold state=3]", "kdStoreRequestChanged 1 Request[gold state=1]"),
                log("KDEngine").subList(2, 4));
    }

    @Test
    public void googleFinish() throws Exception {
        final KDNativeStore store = store(Activity.class);
        BillingClient.addProduct("gold", "inapp", "Gold", "A pile", "$0.99", "USD");
        BillingClient.setNextPurchase(purchase("gold", "t1"));
        store.FinishPurchase(buy(store, product(store, "gold")), true, 7);
        // The paid request that failed its signature check finishes with cookie 7 and code 17, not
        // 0.
        assertTrue(log("KDEngine").contains("kdStoreFinished 1 7 17"));
    }

    @Test
    public void googleRestore() throws Exception {
        final KDNativeStore store = store(Activity.class);
        // Clears the connection-time lines so only the restore's output is compared.
        ShadowLog.clear();
        BillingClient.addOwned("inapp", purchase("gold", "t2"));
        final KDNativeStore.Request restore = store.RestorePurchases();
        idle();
        assertEquals(2, restore.GetState());
        // Each owned purchase is reported first (state 1 here), then a request with no product in
        // state 2 closes the restore.
        assertEquals(List.of("kdStoreRequestChanged 1 Request[gold state=1]", "kdStoreRequestChanged 1 Request[null state=2]"),
                log("KDEngine"));
    }

    @Test
    public void googleAskReview() throws Exception {
        store(Activity.class).AskReview();
        idle();
        assertEquals(List.of("launchReviewFlow"), log("PlayReview"));
    }

    @Test
    public void amazonTitleAndAppLink() throws Exception {
        final KDNativeStore store = store(AmznActivity.class);
        // A package id ending in ".amzn" selects the Amazon provider.
        assertTrue(store.getProvider() instanceof com.g5e.amazon.KDStore);
        assertEquals("Amazon Appstore", store.GetTitle());
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.g5e.homicidesquadpg.amzn", store.GetAppLink());
    }

    @Test
    public void amazonProductPolling() throws Exception {
        final KDNativeStore store = store(AmznActivity.class);
        assertEquals(5, error(() -> store.GetProduct("gems")));
        idle();
        assertEquals(24, error(() -> store.GetProduct("gems")));
        // The last argument is the reward amount that GetRewardAmount returns.
        PurchasingService.addProduct("gold", "Gold", "A pile", "$0.99", 100);
        final KDNativeStore.Product gold = product(store, "gold");
        assertEquals("$0.99", gold.GetLocalizedPrice());
        assertEquals(100, gold.GetRewardAmount());
    }

    @Test
    public void amazonPurchase() throws Exception {
        final KDNativeStore store = store(AmznActivity.class);
        PurchasingService.addProduct("gold", "Gold", "A pile", "$0.99", 0);
        final KDNativeStore.Product gold = product(store, "gold");
        // Without setNextPurchasePaid, an Amazon purchase ends in state 3.
        assertEquals(3, buy(store, gold).GetState());
        PurchasingService.setNextPurchasePaid();
        final KDNativeStore.Request paid = buy(store, gold);
        // A paid Amazon purchase reaches state 0, and its receipt is JSON that includes the user
        // id.
        assertEquals(0, paid.GetState());
        assertEquals("user", new JSONObject(paid.GetReceipt()).getString("userId"));
        assertEquals(List.of("kdStoreRequestChanged 1 Request[gold state=3]", "kdStoreRequestChanged 1 Request[gold state=0]"),
                log("KDEngine"));
    }

    @Test
    public void amazonFinishAndRestore() throws Exception {
        final KDNativeStore store = store(AmznActivity.class);
        PurchasingService.addProduct("gold", "Gold", "A pile", "$0.99", 0);
        final KDNativeStore.Product gold = product(store, "gold");
        store.FinishPurchase(buy(store, gold), true, 8);
        // Finishing the cancelled request hands back cookie 8 with code 17.
        assertTrue(log("KDEngine").contains("kdStoreFinished 1 8 17"));
        PurchasingService.setNextPurchasePaid();
        final KDNativeStore.Request paid = buy(store, gold);
        ShadowLog.clear();
        final KDNativeStore.Request restore = store.RestorePurchases();
        idle();
        assertEquals(2, restore.GetState());
        store.FinishPurchase(paid, true, 9);
        // The restore lists the paid but unfinished purchase in state 2 before the closing
        // request; finishing that purchase afterwards logs code 0.
        assertEquals(List.of("kdStoreRequestChanged 1 Request[gold state=2]", "kdStoreRequestChanged 1 Request[null state=2]",
                "kdStoreFinished 1 9 0"), log("KDEngine"));
        // Finishing with true tells the purchasing service, by order id, that the purchase is
        // fulfilled.
        assertEquals(List.of("notifyFulfillment " + paid.GetOrderID() + " FULFILLED"), log("AmazonIAP"));
        // fulfilled: no longer listed
        ShadowLog.clear();
        store.RestorePurchases();
        idle();
        // Only the closing request is left, since the fulfilled purchase is no longer owned.
        assertEquals(List.of("kdStoreRequestChanged 1 Request[null state=2]"), log("KDEngine"));
    }

    @Test
    public void amazonAskReview() throws Exception {
        // On Amazon, AskReview throws code 31 instead of launching a review flow.
        assertEquals(31, error(store(AmznActivity.class)::AskReview));
    }

    @Test
    public void amazonFullBuildOwnsUnlock() throws Exception {
        store(AmznFullActivity.class).RestorePurchases();
        idle();
        // The unlock item is reported in state 2 with no purchase made, ahead of the closing
        // request.
        assertEquals(List.of("kdStoreRequestChanged 1 Request[com.g5e.homicidesquadpg.amzn.full.unlock state=2]",
                "kdStoreRequestChanged 1 Request[null state=2]"), log("KDEngine"));
    }
}
