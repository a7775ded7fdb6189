/*
 * Tests the ONE store as the engine drives it, and supplies installConfig and create, which the
 * other store tests import. installConfig registers the activity's package with a JSON config in
 * its meta-data, and create calls the context's kdCreateStore by reflection. Each test then calls
 * store methods, runs queued work with idle, and checks error codes, the KDEngine log or the
 * preferences holding unconsumed receipts. No idle follows create in setUp, so the first lookups
 * run while the store's own start-up work is still queued.
 */
package com.g5e.onestore;

import static com.g5e.KDNativeStoreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeStore;
import com.onestore.iap.api.PurchaseClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18 (ONE store): the store that kdCreateStore picks for a .onestore package, driven as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class KDStoreTest {
	static {
		System.loadLibrary("main");
	}

	/** The app's activity under a ONE store id; it hands results on as KDNativeActivity does. */
	public static class OneActivity extends Activity {
		final KDNativeContext ctx = new KDNativeContext(this);

		@Override
		public String getPackageName() {
			return "com.g5e.homicidesquadpg.android.onestore";
		}

		@Override
		protected void onActivityResult(int code, int result, Intent data) {
			ctx.onActivityResult(code, result, data);
		}
	}

	OneActivity a;
	KDNativeStore s;
	SharedPreferences unfinished;

	/** The app under the activity's package id, with the store configuration that it ships. */
	public static void installConfig(Activity a, String json) {
		// The package name is copied from the activity, so its overridden getPackageName decides
		// which app the shadow package manager answers for. The JSON is stored under
		// CONFIG_META_DATA in the application meta-data.
		PackageInfo p = new PackageInfo();
		p.packageName = a.getPackageName();
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		p.applicationInfo.metaData = new Bundle();
		p.applicationInfo.metaData.putString(KDNativeStore.CONFIG_META_DATA, json);
		shadowOf(a.getPackageManager()).installPackage(p);
	}

	/** kdCreateStore as the engine calls it (1 is the engine's context id). */
	public static KDNativeStore create(KDNativeContext ctx) throws Exception {
		// kdCreateStore takes a long context id and a name, here 1 and "store", which is why every
		// store line in the KDEngine log begins with 1.
		Method m = KDNativeContext.class.getDeclaredMethod("kdCreateStore", long.class, String.class);
		m.setAccessible(true);
		try {
			return (KDNativeStore) m.invoke(ctx, 1L, "store");
		} catch (InvocationTargetException e) {
			// The reflective wrapper is removed so that callers see the store's own exception; the
			// Galaxy Store test relies on this when it asserts KDNativeError and its code.
			throw (Exception) e.getCause();
		}
	}

	@Before
	public void setUp() throws Exception {
		a = Robolectric.buildActivity(OneActivity.class).setup().get();
		// The app link checked in titleAndAppLink ends with this PID, OA001.
		installConfig(a, "{\"PID\":\"OA001\"}");
		s = create(a.ctx);
		unfinished = a.getSharedPreferences(KDStore.class.getName() + ".unfinished", 0);
	}

	/**
	 * Runs one idle before the first lookup and one after it. The first call reports 5, and the
	 * second returns the product.
	 */
	KDNativeStore.Product product(String id) {
		PurchaseClient.addProduct(id, "Gem", "1,000");
		idle();
		assertEquals(5, error(() -> s.GetProduct(id)));
		idle();
		return s.GetProduct(id);
	}

	@Test
	public void titleAndAppLink() {
		assertEquals("ONE Store", s.GetTitle());
		assertEquals("http://onesto.re/OA001", s.GetAppLink());
	}

	@Test
	public void productLoadingThenFoundOrUnavailable() {
		PurchaseClient.addProduct("one.gem", "Gem", "1,000");
		assertEquals(5, error(() -> s.GetProduct("one.gem"))); // billing check pending
		idle();
		assertEquals(5, error(() -> s.GetProduct("one.gem")));
		// Only the idle that follows settles both ids: one.gem is then found and one.none gets 24.
		assertEquals(5, error(() -> s.GetProduct("one.none"))); // queued behind one.gem
		idle();
		assertEquals("Gem", s.GetProduct("one.gem").GetLocalizedTitle());
		assertEquals(24, error(() -> s.GetProduct("one.none")));
	}

	@Test
	public void purchaseEndsCancelledAndCannotBeFinished() {
		KDNativeStore.Request r = s.BeginPurchase(product("one.cancel"));
		idle();
		assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[one.cancel state=3]"));
		// Here code 17 arrives in the kdStoreFinished log line, whereas RuStore returns 17 from
		// the FinishPurchase call itself.
		s.FinishPurchase(r, true, 4);
		assertTrue(log("KDEngine").contains("kdStoreFinished 1 4 17"));
	}

	@Test
	public void paidPurchaseIsConsumed() {
		PurchaseClient.payNextPurchase();
		KDNativeStore.Request r = s.BeginPurchase(product("one.paid"));
		idle();
		assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[one.paid state=0]"));
		s.FinishPurchase(r, true, 5);
		assertTrue(log("KDEngine").contains("kdStoreFinished 1 5 0"));
		assertFalse(unfinished.getAll().isEmpty());
		idle();
		assertTrue(unfinished.getAll().isEmpty());
	}

	@Test
	public void restoreListsOwned() {
		PurchaseClient.addOwnedPurchase("one.owned");
		s.RestorePurchases();
		idle();
		assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[one.owned state=2]"));
		assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[null state=2]"));
	}

	@Test
	public void askReviewIsNotSupported() {
		assertEquals(31, error(s::AskReview));
	}

	@Test
	public void resultsForNoRequestOfThisStoreAreLeftAlone() {
		// Cancelled results with null data under three codes, none of them issued by this store,
		// must leave the log with no kdStoreRequestChanged.
		a.ctx.onActivityResult(2221, Activity.RESULT_CANCELED, null);
		a.ctx.onActivityResult(2222, Activity.RESULT_CANCELED, null); // in range, not issued here
		a.ctx.onActivityResult(3333, Activity.RESULT_CANCELED, null);
		assertTrue(log("KDEngine").stream().noneMatch(m -> m.startsWith("kdStoreRequestChanged")));
	}

	@Test
	public void unconsumedReceiptIsConsumedOnNextStart() throws Exception {
		PurchaseClient.payNextPurchase();
		KDNativeStore.Request r = s.BeginPurchase(product("one.kept"));
		idle();
		unfinished.edit().putBoolean(r.GetReceipt(), true).commit(); // left by a run that ended before its consume
		// Creating the store again consumes the leftover receipt once idle runs, so the later
		// restore no longer lists one.kept as owned.
		create(a.ctx);
		idle();
		assertTrue(unfinished.getAll().isEmpty());
		s.RestorePurchases();
		idle();
		assertFalse(log("KDEngine").contains("kdStoreRequestChanged 1 Request[one.kept state=2]"));
	}
}
