/* Stand-in for the ONE store IAP SDK's PurchaseClient (there is no ONE store service here). It
 * answers unpaid: connecting and the billing check succeed; product queries answer from a catalogue
 * that only a test's own call fills (an id not in it: an empty list); the purchase flow ends
 * cancelled (its screen returns RESULT_CANCELED) and no purchase is owned, unless a test's own call
 * sets it. Answers come on the main thread, as from the service; the purchase screen's result is
 * handed to the activity's onActivityResult, as Android does when that screen closes.
 * Test hooks (static):
 *   addProduct(id, title, price)  puts an in-app product into the catalogue;
 *   payNextPurchase()             the next purchase flow ends paid (RESULT_OK with its purchase);
 *   addOwnedPurchase(id)          lists an in-app purchase of id as owned until it is consumed. */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseClient {
	private static final String EXTRA_PURCHASE_DATA = "purchaseData";

	private static final Map<String, ProductDetail> s_Catalogue = new LinkedHashMap<>();
	/** Owned purchases by purchase id: the purchase and its product type. */
	private static final Map<String, Object[]> s_Owned = new LinkedHashMap<>();
	private static boolean s_PayNextPurchase = false;
	private static int s_SerialNo = 0;

	private final Context m_Context;
	private final Handler m_Main = new Handler(Looper.getMainLooper());
	private PurchaseFlowListener m_FlowListener;

	public static void addProduct(String productId, String title, String price) {
		s_Catalogue.put(productId, new ProductDetail(productId, title, price));
	}

	public static void payNextPurchase() {
		s_PayNextPurchase = true;
	}

	public static void addOwnedPurchase(String productId) {
		PurchaseData data = newPurchase(productId, null);
		s_Owned.put(data.getPurchaseId(), new Object[] { data, IapEnum.ProductType.IN_APP.getType() });
	}

	/**
	 * base64PublicKey is ignored, so nothing here checks a purchase's signature as the SDK does,
	 * and every purchase carries an empty signature.
	 */
	public PurchaseClient(Context context, String base64PublicKey) {
		m_Context = context;
	}

	public void connect(ServiceConnectionListener listener) {
		m_Main.post(listener::onConnected);
	}

	/**
	 * Empty: there is no service connection to release, unlike the SDK, which unbinds from its
	 * service here.
	 */
	public void terminate() {
	}

	/**
	 * Always reports success and ignores apiVersion, so no error callback is ever made.
	 */
	public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
		m_Main.post(listener::onSuccess);
	}

	/**
	 * productType is ignored here: any catalogue id matches, whatever type was asked for.
	 */
	public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType, QueryProductsListener listener) {
		m_Main.post(() -> {
			List<ProductDetail> list = new ArrayList<>();
			for (String id : productIds) {
				if (s_Catalogue.containsKey(id))
					list.add(s_Catalogue.get(id));
			}
			listener.onSuccess(list);
		});
	}

	/**
	 * Only in-app purchases are ever stored, so a query for any other type always gets an empty
	 * list.
	 */
	public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
		m_Main.post(() -> {
			List<PurchaseData> list = new ArrayList<>();
			for (Object[] owned : s_Owned.values()) {
				if (owned[1].equals(productType))
					list.add((PurchaseData) owned[0]);
			}
			listener.onSuccess(list, productType);
		});
	}

	public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
		m_Main.post(() -> {
			if (s_Owned.remove(purchaseData.getPurchaseId()) != null)
				listener.onSuccess(purchaseData);
			else
				listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
		});
	}

	/**
	 * devPayload, gameUserId and promotionApplicable are ignored, and a paid purchase's
	 * developerPayload is always empty, whereas the SDK hands back the payload given here.
	 */
	public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
			String productType, String devPayload, String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
		m_FlowListener = listener;
		Intent data = null;
		int resultCode = Activity.RESULT_CANCELED;
		if (s_PayNextPurchase) {
			s_PayNextPurchase = false;
			resultCode = Activity.RESULT_OK;
			data = new Intent().putExtra(EXTRA_PURCHASE_DATA, newPurchase(productId, m_Context.getPackageName()).getPurchaseData());
		}
		final int result = resultCode;
		final Intent resultData = data;
		m_Main.post(() -> {
			try {
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				onActivityResult.invoke(activity, requestCode, result, resultData);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Reads the purchase screen's result and tells the purchase flow's listener; false if it holds none. */
	public boolean handlePurchaseData(Intent intent) {
		String receipt = intent == null ? null : intent.getStringExtra(EXTRA_PURCHASE_DATA);
		if (receipt == null) {
			m_FlowListener.onError(IapResult.RESULT_USER_CANCELED);
			return false;
		}
		try {
			PurchaseData data = fromReceipt(new JSONObject(receipt), receipt);
			s_Owned.put(data.getPurchaseId(), new Object[] { data, IapEnum.ProductType.IN_APP.getType() });
			m_FlowListener.onSuccess(data);
			return true;
		} catch (JSONException e) {
			m_FlowListener.onError(IapResult.RESULT_ITEM_UNAVAILABLE);
			return false;
		}
	}

	/**
	 * Empty: nothing is installed or updated and the activity is left as it is, unlike the SDK,
	 * which opens the store's install or update screen.
	 */
	public static void launchUpdateOrInstallFlow(Activity activity) {
	}

	private static PurchaseData newPurchase(String productId, String packageName) {
		try {
			int serialNo = ++s_SerialNo;
			JSONObject json = new JSONObject()
					.put("orderId", "ONESTORE-ORDER-" + serialNo)
					.put("packageName", packageName)
					.put("productId", productId)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("recurringState", -1)
					.put("purchaseId", "ONESTORE-PURCHASE-" + serialNo)
					.put("developerPayload", "");
			return fromReceipt(json, json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PurchaseData fromReceipt(JSONObject json, String receipt) {
		return PurchaseData.builder()
				.orderId(json.optString("orderId"))
				.packageName(json.optString("packageName"))
				.productId(json.optString("productId"))
				.purchaseTime(json.optLong("purchaseTime"))
				.purchaseState(json.optInt("purchaseState"))
				.recurringState(json.optInt("recurringState"))
				.purchaseId(json.optString("purchaseId"))
				.developerPayload(json.optString("developerPayload"))
				.signature("")
				.purchaseData(receipt)
				.build();
	}

	public interface ServiceConnectionListener {
		void onConnected();

		void onDisconnected();

		void onErrorNeedUpdateException();
	}

	public interface BillingSupportedListener {
		void onSuccess();

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	public interface QueryProductsListener {
		void onSuccess(List<ProductDetail> productDetails);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	public interface QueryPurchaseListener {
		void onSuccess(List<PurchaseData> purchaseDataList, String productType);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	public interface PurchaseFlowListener {
		void onSuccess(PurchaseData purchaseData);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	public interface ConsumeListener {
		void onSuccess(PurchaseData purchaseData);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}
}
