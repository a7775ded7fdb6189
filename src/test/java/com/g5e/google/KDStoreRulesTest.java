/*
 * Pins down rules inside the Google Play provider: how billing response codes map to error codes,
 * how a purchase becomes an upgrade within a configured subscription group, how owned purchases
 * are replayed when the connection comes up, and how finishing consumes or acknowledges. Stores
 * here are built directly from the google KDStore class with number 2, which appears in each
 * engine line. Each test starts with a reset billing client, a cleared log and a fresh activity.
 */
package com.g5e.google;

import static com.g5e.KDNativeStoreTest.idle;
import static com.g5e.KDNativeStoreTest.log;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.g5e.KDNativeContext;
import com.g5e.KDNativeStore;
import com.g5e.KDNativeStoreTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The rules the Google Play store rests on. */
@RunWith(RobolectricTestRunner.class)
public class KDStoreRulesTest {
    static {
        System.loadLibrary("main");
    }

    /**
     * A fresh activity is built for each test, so meta-data written into its package info stays
     * within one test.
     */
    Activity m_Activity;

    @Before
    public void setUp() {
        BillingClient.reset();
        ShadowLog.clear();
        m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    KDNativeStore store() throws Exception {
        // Skips kdCreateStore, so the provider class is given directly rather than picked by
        // package id. Idling lets the connection finish and replay owned purchases.
        final KDNativeStore store = new KDNativeStore(new KDNativeContext(m_Activity), 2, KDStore.class);
        idle();
        return store;
    }

    static Purchase purchase(String id, String token) throws Exception {
        // Unlike the store test's helper, this purchase JSON has no order id.
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token + "\"}", "c2ln");
    }

    @Test
    public void responseCodesMapToErrors() throws Exception {
        final KDStore store = (KDStore)store().getProvider();
        final int[][] map = { { -2, 31 }, { -1, 5 }, { 0, 0 }, { 1, 1 }, { 2, 36 }, { 3, 27 }, { 4, 24 }, { 5, 17 },
                { 6, 28 }, { 7, 6 }, { 8, 33 }, { 12, 18 }, { 99, 99 } };
        for (int[] m : map)
            assertEquals(m[1], store.getResponseErr(m[0]));
    }

    @Test
    public void subscriptionGroupTurnsPurchaseIntoUpgrade() throws Exception {
        final String pkg = m_Activity.getPackageName();
        // Without the meta-data entry, the context's config is null.
        assertNull(((KDStore)store().getProvider()).m_Context.getConfig());
        final Bundle meta = new Bundle();
        meta.putString(KDNativeStore.CONFIG_META_DATA, "{\"SUBS_GROUPS\":[[\"vip.subscr.month\",\"vip.subscr.year\"]]}");
        // The meta-data is set before store() builds a new context, so that context reads the
        // subscription groups.
        shadowOf(m_Activity.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = meta;
        BillingClient.addProduct("vip.subscr.year", "subs", "VIP", "Yearly", "$40", "USD");
        BillingClient.addProduct("other.subscr", "subs", "Other", "Other", "$1", "USD");
        BillingClient.addOwned("subs", purchase("vip.subscr.month", "tokA"));
        final KDNativeStore store = store();
        for (String id : new String[] { "vip.subscr.year", "other.subscr" }) {
            // The first call only starts the lookup, and the code it throws is ignored.
            KDNativeStoreTest.error(() -> store.GetProduct(id));
            idle();
            store.BeginPurchase(store.GetProduct(id));
            idle();
        }
        // The yearly product shares a group with the owned monthly one, so its flow passes tokA as
        // the old token; the product outside any group gets null.
        assertEquals(List.of("launchBillingFlow vip.subscr.year oldToken=tokA", "launchBillingFlow other.subscr oldToken=null"),
                log("PlayBilling"));
    }

    @Test
    public void ownedPurchasesReplayedOnConnection() throws Exception {
        BillingClient.addOwned("inapp", purchase("gold", "t1"));
        store();
        // The connection logs a billing validation line, then each owned purchase in state 1, then
        // the closing request with no product in state 2.
        assertEquals(List.of("ValidateBilling com.android.vending.billing.InAppBillingService.BIND",
                "kdStoreRequestChanged 2 Request[gold state=1]", "kdStoreRequestChanged 2 Request[null state=2]"), log("KDEngine"));
    }

    @Test
    public void finishConsumesOrAcknowledges() throws Exception {
        final KDNativeStore store = store();
        final Purchase gold = purchase("gold", "t1"), vip = purchase("vip.subscr", "t2");
        BillingClient.addOwned("inapp", gold);
        BillingClient.addOwned("subs", vip);
        final KDStore.RequestImpl consumed = new KDStore.RequestImpl("gold"), acked = new KDStore.RequestImpl("vip.subscr");
        // State 0 with the purchase attached, as after a payment, gives finish a purchase to act
        // on.
        consumed.SetState(0, gold);
        acked.SetState(0, vip);
        // true consumes the in-app item and false acknowledges the subscription; the last argument
        // is the cookie echoed in the engine line.
        store.FinishPurchase(consumed, true, 1);
        store.FinishPurchase(acked, false, 2);
        idle();
        store.FinishPurchase(consumed, true, 3);
        store.FinishPurchase(acked, false, 4);
        idle();
        // Consuming the same purchase a second time returns code 33, while acknowledging again
        // still returns 0.
        assertEquals(List.of("kdStoreFinished 2 1 0", "kdStoreFinished 2 2 0", "kdStoreFinished 2 3 33", "kdStoreFinished 2 4 0"),
                log("KDEngine").stream().filter(l -> l.startsWith("kdStoreFinished")).collect(Collectors.toList()));
    }
}
