/*
 * Drives the Huawei store as the engine does. An activity reports a .huawei package and carries a
 * STORE_ID in its meta-data, and kdCreateStore builds a store for it. Each test then calls the
 * store, runs queued work with idle, and checks error codes, the KDEngine log or the unfinished
 * preferences. The product and paid helpers chain the steps a purchase needs: the product lookup
 * comes first, then the purchase. installConfig and create come from the ONE store test.
 */
package com.g5e.huawei;

import static com.g5e.KDNativeStoreTest.*;
import static com.g5e.onestore.KDStoreTest.create;
import static com.g5e.onestore.KDStoreTest.installConfig;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeStore;
import com.huawei.hms.iap.IapClient;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 20 (Huawei AppGallery): the store that kdCreateStore picks for a .huawei package, driven as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class KDStoreTest {
    static {
        System.loadLibrary("main");
    }

    /**
     * The reported package name decides which store is built and which package installConfig
     * registers the meta-data under. Activity results are passed on to the native context.
     */
    public static class HwActivity extends Activity {
        final KDNativeContext ctx = new KDNativeContext(this);

        @Override
        public String getPackageName() {
            return "com.g5e.homicidesquadpg.android.huawei";
        }

        @Override
        protected void onActivityResult(int code, int result, Intent data) {
            ctx.onActivityResult(code, result, data);
        }
    }

    HwActivity a;
    KDNativeStore s;
    SharedPreferences unfinished;

    @Before
    public void setUp() throws Exception {
        a = Robolectric.buildActivity(HwActivity.class).setup().get();
        installConfig(a, "{\"STORE_ID\":\"101\"}");
        s = create(a.ctx);
        idle();
        // Keyed by receipt. A finished purchase leaves an entry here until idle lets its consume
        // complete, and a test can seed an entry by hand to fake a receipt left behind by an
        // earlier run.
        unfinished = a.getSharedPreferences(KDStore.class.getName() + ".unfinished", 0);
    }

    /**
     * Registers the product. The first two lookups report error 5, with one idle between them, and
     * the third lookup returns the product.
     */
    KDNativeStore.Product product(String id) {
        IapClient.addProduct(id, "Gem", "$0.99");
        assertEquals(5, error(() -> s.GetProduct(id)));
        idle();
        assertEquals(5, error(() -> s.GetProduct(id)));
        return s.GetProduct(id);
    }

    KDNativeStore.Request paid(String id) {
        // Arms the next purchase to end as paid; without this call a purchase ends in state 3, as
        // the cancel test shows.
        IapClient.payNextPurchase();
        KDNativeStore.Request r = s.BeginPurchase(product(id));
        idle();
        return r;
    }

    @Test
    public void titleAndAppLink() {
        assertEquals("HUAWEI AppGallery", s.GetTitle());
        assertEquals("https://appgallery.cloud.huawei.com/ag/n/app/C101", s.GetAppLink());
    }

    @Test
    public void productLoadingThenFoundOrUnavailable() {
        assertEquals("Gem", product("hw.gem").GetLocalizedTitle());
        assertEquals(5, error(() -> s.GetProduct("hw.none")));
        idle();
        assertEquals(24, error(() -> s.GetProduct("hw.none")));
    }

    @Test
    public void purchaseEndsCancelledAndCannotBeFinished() {
        KDNativeStore.Request r = s.BeginPurchase(product("hw.cancel"));
        idle();
        assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[hw.cancel state=3]"));
        // The log line holds context id 1, the caller's id 4 and then code 17, so the refusal is
        // reported through the engine instead of being thrown.
        s.FinishPurchase(r, true, 4);
        assertTrue(log("KDEngine").contains("kdStoreFinished 1 4 17"));
    }

    @Test
    public void paidPurchaseIsConsumed() {
        KDNativeStore.Request r = paid("hw.paid");
        assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[hw.paid state=0]"));
        s.FinishPurchase(r, true, 5);
        assertTrue(log("KDEngine").contains("kdStoreFinished 1 5 0"));
        // FinishPurchase reports 0 at once, but the receipt stays stored until the consume runs on
        // idle.
        assertFalse(unfinished.getAll().isEmpty());
        idle();
        assertTrue(unfinished.getAll().isEmpty());
    }

    @Test
    public void restoreListsOwned() {
        IapClient.addOwnedPurchase("hw.owned");
        s.RestorePurchases();
        idle();
        assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[hw.owned state=2]"));
        // Besides one state-2 request for each owned product, a request with no product, also in
        // state 2, is logged.
        assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[null state=2]"));
    }

    @Test
    public void askReviewIsNotSupported() {
        assertEquals(31, error(s::AskReview));
    }

    @Test
    public void unconsumedPurchaseIsReportedAndConsumedOnNextStart() throws Exception {
        KDNativeStore.Request r = paid("hw.kept");
        unfinished.edit().putBoolean(r.GetReceipt(), true).commit(); // left by a run that ended before its consume
        // A second kdCreateStore reports the stored receipt again, so its line is logged twice:
        // once from the purchase and once from the new start. The entry is cleared after idle.
        create(a.ctx);
        assertEquals(2, Collections.frequency(log("KDEngine"), "kdStoreRequestChanged 1 Request[hw.kept state=0]"));
        idle();
        assertTrue(unfinished.getAll().isEmpty());
    }
}
