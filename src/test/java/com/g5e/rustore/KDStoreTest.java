/*
 * Tests the RuStore store through the create helper from the ONE store test, with an activity that
 * only reports a .rustore package and installs no config. Each test calls the store, runs queued
 * work with idle, and checks error codes, the receipt, or messages logged under KDEngine and
 * RuStoreReview. Unlike the other stores, finishing a cancelled purchase returns its error from
 * the call itself, and AskReview is carried out.
 */
package com.g5e.rustore;

import static com.g5e.KDNativeStoreTest.*;
import static com.g5e.onestore.KDStoreTest.create;
import static org.junit.Assert.*;

import android.app.Activity;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.rustore.sdk.pay.RuStorePayClient;

/** Job 21 (RuStore): the store that kdCreateStore picks for a .rustore package, driven as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class KDStoreTest {
  static {
    System.loadLibrary("main");
  }

  public static class RuActivity extends Activity {
    @Override
    public String getPackageName() {
      return "com.g5e.homicidesquadpg.android.rustore";
    }
  }

  KDNativeStore s;

  @Before
  public void setUp() throws Exception {
    // No config is installed, so the app link is built from the package name alone, as
    // titleAndAppLink checks.
    s = create(new KDNativeContext(Robolectric.buildActivity(RuActivity.class).setup().get()));
    idle();
  }

  KDNativeStore.Product product(String id) {
    RuStorePayClient.addProduct(id, "Gem", "99 RUB");
    // The first lookup reports 5; after one idle, the product is there.
    assertEquals(5, error(() -> s.GetProduct(id)));
    idle();
    return s.GetProduct(id);
  }

  @Test
  public void titleAndAppLink() {
    assertEquals("RuStore", s.GetTitle());
    assertEquals("https://rustore.ru/catalog/app/com.g5e.homicidesquadpg.android.rustore", s.GetAppLink());
  }

  @Test
  public void productLoadingThenFoundOrUnavailable() {
    RuStorePayClient.failNextProductFetch(); // no network: the id is fetched again on the next call
    // The failed fetch leaves the id unresolved, so the next lookup, inside product(), reports 5
    // again before it succeeds.
    assertEquals(5, error(() -> s.GetProduct("ru.gem")));
    idle();
    assertEquals("Gem", product("ru.gem").GetLocalizedTitle());
    assertEquals(5, error(() -> s.GetProduct("ru.none")));
    idle();
    assertEquals(24, error(() -> s.GetProduct("ru.none")));
  }

  @Test
  public void purchaseEndsCancelledAndCannotBeFinished() {
    KDNativeStore.Request r = s.BeginPurchase(product("ru.cancel"));
    idle();
    assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[ru.cancel state=3]"));
    // Here error 17 comes straight from FinishPurchase and is not reported through a log line.
    assertEquals(17, error(() -> s.FinishPurchase(r, true, 4)));
  }

  @Test
  public void paidPurchaseIsConfirmedOnce() {
    RuStorePayClient.payNextPurchase();
    KDNativeStore.Request r = s.BeginPurchase(product("ru.paid"));
    idle();
    assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[ru.paid state=0]"));
    assertTrue(r.GetReceipt().contains("\"productId\":\"ru.paid\""));
    s.FinishPurchase(r, true, 5);
    idle();
    // The first finish, with id 5, logs code 0, and the second, with id 6 on the same receipt,
    // logs code 29.
    s.FinishPurchase(r, true, 6); // already confirmed: the store refuses
    idle();
    assertTrue(log("KDEngine").contains("kdStoreFinished 1 5 0"));
    assertTrue(log("KDEngine").contains("kdStoreFinished 1 6 29"));
  }

  @Test
  public void restoreListsOwned() {
    RuStorePayClient.addOwnedPurchase("ru.owned");
    s.RestorePurchases();
    idle();
    assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[ru.owned state=2]"));
    assertTrue(log("KDEngine").contains("kdStoreRequestChanged 1 Request[null state=2]"));
  }

  @Test
  public void askReviewLaunchesTheReviewFlow() {
    s.AskReview();
    idle();
    // AskReview launches the review flow after idle, whereas the ONE store and Huawei tests get
    // error 31 from it.
    assertEquals("launchReviewFlow", log("RuStoreReview").get(0));
  }
}
