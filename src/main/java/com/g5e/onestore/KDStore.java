/*
 * Connects the native store layer to the ONEstore in-app billing client. The constructor connects
 * the client and checks billing support. Product lookups, purchases, consumes and restores then
 * run through this class. Product details are fetched one ID at a time into a cache that
 * GetProduct reads. Consume and restore calls are serialized through m_DependentQueue. Purchases
 * go through the purchase flow and are reported back through onActivityResult. Receipts are
 * written to SharedPreferences before they are consumed, so a consume that never finished is
 * retried the next time billing becomes available.
 */
package com.g5e.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.core.util.Consumer;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// KDStore
// 상품정보 쿼리는 한번에 하나씩만 되기 때문에 별도의 쿼리 큐를 유지하고,
// 결제, 결제로직완료, 복원 등이 동시에 여러개 호출되면 하나씩만 실행시키기 위해 별도의 큐를 유지함.
public class KDStore implements KDNativeStore.Provider, KDNativeContext.OnResultListener {
	/**
	 * Activity request codes handed to the purchase flow; onActivityResult ignores any code
	 * outside FIRST (inclusive) to LAST (exclusive).
	 */
	private static final int ACTIVITY_REQUEST_CODE_FIRST = 2222;
	private static final int ACTIVITY_REQUEST_CODE_LAST = 3333;
	private static final int API_VERSION = 5;

	/**
	 * Billing stays NONE until the support check answers, and becomes AVAILABLE or UNAVAILABLE
	 * from the listener's callbacks.
	 */
	private static final int BILLING_STATE_NONE = 0;
	private static final int BILLING_STATE_AVAILABLE = 1;
	private static final int BILLING_STATE_UNAVAILABLE = 2;

	private static final String StoreLogID = "KDStore[ONEstore]";

	/**
	 * Starting at LAST makes the first generated ID wrap to FIRST. IDs run 2222, 2223 … 3332, and
	 * the next call wraps back to 2222, so 3333 itself is never issued.
	 */
	private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;
	private static int generateRequestId()
	{
		int requestId = m_RequestSerialNo + 1;
		if (requestId >= ACTIVITY_REQUEST_CODE_LAST)
			requestId = ACTIVITY_REQUEST_CODE_FIRST;

		m_RequestSerialNo = requestId;
		return requestId;
	}

	private final KDNativeStore.Context m_Context;
	private final PurchaseClient m_PurchaseClient;

	private int m_BillingStatus = BILLING_STATE_NONE;
	/**
	 * Holds the one restore asked for before billing state was known. A second early restore
	 * replaces it, so only the latest is ever answered.
	 */
	private RequestImpl m_PendedRestore = null;

	/**
	 * Keys are raw receipt JSON strings and values are just true. An entry lives from
	 * FinishPurchaseAsync until the consume succeeds or is judged hopeless.
	 */
	private final SharedPreferences m_UnfinishedPurchases;

	/**
	 * The head entry is the runnable currently running. Its listener must call
	 * OnDependentExecuteDone exactly once, or every later entry stalls.
	 */
	private final ArrayList<Runnable> m_DependentQueue = new ArrayList<>();
	private boolean m_IsDependentQueueActive = false;

	/**
	 * Product IDs waiting for a detail query; only the head is queried at a time.
	 */
	private final ArrayList<String> m_ProductRequests = new ArrayList<>();
	/**
	 * A key mapped to null means the product was looked up and is unavailable. A missing key means
	 * it is unknown or still pending.
	 */
	private final Map<String, ProductImpl> m_Products = new HashMap<>();

	/**
	 * Requests keyed by their activity request code. Entries are only added here.
	 */
	private final Map<Integer, RequestImpl> m_Requests = new HashMap<>();

	private String m_PublicKey;
	private String m_AppID;

	/**
	 * Rebuilds a PurchaseData from stored receipt JSON with an empty signature. Missing fields
	 * default to "" or 0, and unparsable text yields null so callers skip it.
	 */
	static private PurchaseData CreatePurchaseDataFromReceipt(String receipt)
	{
		try {
			JSONObject json = new JSONObject(receipt);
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
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs the runnable at once only when the queue is idle. Otherwise it waits behind the others
	 * until OnDependentExecuteDone reaches it.
	 */
	private void DependentExecute(Runnable runnable) {
		m_DependentQueue.add(runnable);
		if (m_IsDependentQueueActive) {
			return;
		}
		m_IsDependentQueueActive = true;
		runnable.run();
	}

	/**
	 * Maps the two service-availability results to localized text; any other result falls back to
	 * its enum name.
	 */
	private String GetErrorDescription(IapResult iapResult) {
		if (iapResult == IapResult.RESULT_SERVICE_UNAVAILABLE) {
			return m_Context.getString("service_offline");
		} else if (iapResult == IapResult.RESULT_BILLING_UNAVAILABLE) {
			return m_Context.getString("service_unavailable");
		}
		return iapResult.toString();
	}

	/**
	 * Drops the finished head and starts the next entry, or marks the queue idle when nothing is
	 * left.
	 */
	private void OnDependentExecuteDone() {
		m_DependentQueue.remove(0);

		if (m_DependentQueue.isEmpty()) {
			m_IsDependentQueueActive = false;
			return;
		}

		Runnable runnable = m_DependentQueue.get(0);
		runnable.run();
	}

	/**
	 * Requires the native context to have an activity. Without a config, the key and app ID stay
	 * null and the client is still created with a null key.
	 */
	public KDStore(KDNativeStore.Context context) {
		m_Context = context;
		m_UnfinishedPurchases = context.getNative().getActivity().getSharedPreferences(getClass().getName() + ".unfinished", Context.MODE_PRIVATE);

		JSONObject extras = context.getConfig();
		if (extras != null) {
			m_PublicKey = extras.optString("RSA_KEY");
			m_AppID = extras.optString("PID");
		} else {
			Log.e(StoreLogID, "No config for ONEstore service");
		}

		m_PurchaseClient = new PurchaseClient(context.getNative().getActivity(), m_PublicKey);
		context.getNative().onResultListeners.add(this);
		// Connecting starts the chain: onConnected asks for billing support, and that answer sets
		// m_BillingStatus.
		m_PurchaseClient.connect(new KDServiceConnectionListener(this));
	}

	private static class KDServiceConnectionListener implements PurchaseClient.ServiceConnectionListener {
		KDStore m_Store;
		KDServiceConnectionListener(KDStore store) {
			m_Store = store;
		}

		@Override
		public void onConnected() {
			m_Store.m_PurchaseClient.isBillingSupportedAsync(API_VERSION, new KDBillingSupportedListener(m_Store));
		}

		@Override
		public void onDisconnected() {

		}

		@Override
		public void onErrorNeedUpdateException() {
			PurchaseClient.launchUpdateOrInstallFlow(m_Store.m_Context.getNative().getActivity());
		}
	}

	/**
	 * Decides m_BillingStatus and settles any restore parked in m_PendedRestore.
	 */
	private static class KDBillingSupportedListener implements PurchaseClient.BillingSupportedListener {
		private final KDStore m_Store;

		KDBillingSupportedListener(KDStore store) {
			m_Store = store;
		}

		/**
		 * Marks billing unusable and fails the parked restore, if any, with state 1.
		 */
		private void OnBillingUnavailable(String errorDesc) {
			m_Store.m_BillingStatus = BILLING_STATE_UNAVAILABLE;
			if (m_Store.m_PendedRestore == null)
				return;
			m_Store.m_PendedRestore.SetState(1, errorDesc);
			m_Store.m_Context.onRequestStateChanged(m_Store.m_PendedRestore);
			m_Store.m_PendedRestore = null;
		}

		@Override
		public void onSuccess() {
			m_Store.m_BillingStatus = BILLING_STATE_AVAILABLE;

			// Replays every consume left unfinished, including ones from an earlier process. Each
			// goes through the queue so they run one after another.
			for (String receipt : m_Store.m_UnfinishedPurchases.getAll().keySet()) {
				PurchaseData purchaseData = CreatePurchaseDataFromReceipt(receipt);
				if (purchaseData == null)
					continue;
				m_Store.DependentExecute(() -> m_Store.m_PurchaseClient.consumeAsync(API_VERSION, purchaseData, new KDConsumeListener(receipt, m_Store)));
			}

			// The parked restore is queued after those consumes, so owned items are listed only
			// once the pending consumes have had their turn.
			if (m_Store.m_PendedRestore == null)
				return;
			RequestImpl req = m_Store.m_PendedRestore;
			m_Store.DependentExecute(() -> m_Store.m_PurchaseClient.queryPurchasesAsync(API_VERSION, IapEnum.ProductType.IN_APP.getType(), new KDQueryPurchaseListener(req, m_Store)));
			m_Store.m_PendedRestore = null;
		}

		@Override
		public void onError(IapResult iapResult) {
			Log.e(StoreLogID, "BillingSupportedListener - OnError: " + iapResult.toString());
			if (iapResult != IapResult.RESULT_SERVICE_UNAVAILABLE) {
				OnBillingUnavailable(m_Store.GetErrorDescription(iapResult));
				return;
			}

			// The service being temporarily unavailable is retried every second with no limit.
			// Handler() binds to the calling thread's Looper.
			new Handler().postDelayed(() -> m_Store.m_PurchaseClient.isBillingSupportedAsync(API_VERSION, this), 1000);
		}

		@Override
		public void onErrorRemoteException() {
			OnBillingUnavailable(m_Store.m_Context.getString("service_unavailable"));
			Log.e(StoreLogID, "BillingSupportedListener RemoteException");
		}

		@Override
		public void onErrorSecurityException() {
			OnBillingUnavailable("Fatal error");
			Log.e(StoreLogID, "BillingSupportedListener SecurityException");
		}

		@Override
		public void onErrorNeedUpdateException() {
			OnBillingUnavailable("Need update or install ONEstore service");
			PurchaseClient.launchUpdateOrInstallFlow(m_Store.m_Context.getNative().getActivity());
		}
	}

	/**
	 * Restores run in two passes, first in-app products and then auto products, with the same
	 * listener. Each listed purchase is reported as its own request in state 2.
	 */
	private static class KDQueryPurchaseListener implements PurchaseClient.QueryPurchaseListener {
		private final KDStore m_Store;
		private final RequestImpl m_Request;
		/**
		 * False during the in-app pass and true during the auto pass.
		 */
		private boolean m_InAppTypeChecked = false;

		KDQueryPurchaseListener(RequestImpl req, KDStore store) {
			m_Request = req;
			m_Store = store;
		}

		private void OnFail(String errorDesc) {
			m_Request.SetState(1, errorDesc);
			m_Store.m_Context.onRequestStateChanged(m_Request);
			m_Store.OnDependentExecuteDone();
		}

		@Override
		public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
			for (PurchaseData purchaseData : purchaseDataList) {
				RequestImpl req = new RequestImpl(purchaseData.getProductId());
				req.SetPurchaseData(purchaseData);
				req.SetState(2, null);
				m_Store.m_Context.onRequestStateChanged(req);
			}

			// After the second pass, the restore request itself completes with state 2 and frees
			// the queue.
			if (m_InAppTypeChecked) {
				m_Request.SetState(2, null);
				m_Store.m_Context.onRequestStateChanged(m_Request);
				m_Store.OnDependentExecuteDone();
				return;
			}

			// The auto query is enqueued while the current entry still heads the queue, so it is
			// not run directly. OnDependentExecuteDone then pops the in-app entry and starts the
			// next in line.
			m_InAppTypeChecked = true;
			m_Store.DependentExecute(() -> m_Store.m_PurchaseClient.queryPurchasesAsync(API_VERSION, IapEnum.ProductType.AUTO.getType(), this));
			m_Store.OnDependentExecuteDone();
		}

		@Override
		public void onError(IapResult iapResult) {
			Log.e(StoreLogID, "QueryPurchaseListener onError, " + iapResult.toString());
			OnFail(m_Store.GetErrorDescription(iapResult));
		}

		@Override
		public void onErrorRemoteException() {
			OnFail(m_Store.m_Context.getString("service_unavailable"));
		}

		@Override
		public void onErrorNeedUpdateException() {
			OnFail(m_Store.m_Context.getString("service_unavailable"));
			PurchaseClient.launchUpdateOrInstallFlow(m_Store.m_Context.getNative().getActivity());
		}

		@Override
		public void onErrorSecurityException() {
			OnFail("Fatal error");
		}
	}

	/**
	 * Finishes one consume queue entry. It removes the stored receipt only when the item is
	 * consumed, not owned, or rejected for security.
	 */
	private static class KDConsumeListener implements PurchaseClient.ConsumeListener {
		private final String m_Receipt;
		private final KDStore m_Store;

		KDConsumeListener(String receipt, KDStore store) {
			m_Receipt = receipt;
			m_Store = store;
		}

		@Override
		public void onSuccess(PurchaseData purchaseData) {
			m_Store.m_UnfinishedPurchases.edit().remove(m_Receipt).commit();
			m_Store.OnDependentExecuteDone();
		}

		@Override
		public void onError(IapResult iapResult) {
			Log.e(StoreLogID, "ConsumeListener onError, " + iapResult.toString());
			m_Store.OnDependentExecuteDone();
			// Done is signalled before any retry, so the retry re-enters the queue as a new entry
			// rather than holding the current slot.
			if (iapResult == IapResult.RESULT_ITEM_NOT_OWNED) {
				m_Store.m_UnfinishedPurchases.edit().remove(m_Receipt).commit();
				return;
			}

			//일시적으로 연결이 어려운 경우 다시 한번 시도
			if (iapResult != IapResult.RESULT_SERVICE_UNAVAILABLE)
				return;
			// Only a temporarily unavailable service is retried. The receipt is rebuilt because
			// onError carries no PurchaseData.
			PurchaseData info = CreatePurchaseDataFromReceipt(m_Receipt);
			if (info == null)
				return;

			new Handler().postDelayed(() -> m_Store.DependentExecute(() -> m_Store.m_PurchaseClient.consumeAsync(API_VERSION, info, this)), 1000);
		}

		@Override
		public void onErrorRemoteException() {
			Log.e(StoreLogID, "ConsumeListener RemoteException");
			m_Store.OnDependentExecuteDone();
		}

		@Override
		public void onErrorSecurityException() {
			Log.e(StoreLogID, "ConsumeListener SecurityException");
			m_Store.m_UnfinishedPurchases.edit().remove(m_Receipt).commit();
			m_Store.OnDependentExecuteDone();
		}

		@Override
		public void onErrorNeedUpdateException() {
			m_Store.OnDependentExecuteDone();
			PurchaseClient.launchUpdateOrInstallFlow(m_Store.m_Context.getNative().getActivity());
		}
	}

	/**
	 * Only records the outcome on the request. This listener does not report to m_Context;
	 * onActivityResult reports the request after handlePurchaseData returns.
	 */
	private static class KDPurchaseFlowListener implements PurchaseClient.PurchaseFlowListener {

		private final RequestImpl m_Request;
		private final KDStore m_Store;

		KDPurchaseFlowListener(RequestImpl req, KDStore store) {
			m_Request = req;
			m_Store = store;
		}

		/**
		 * State 0 means paid but not yet finished, so GetReceipt returns the receipt and
		 * FinishPurchaseAsync can consume it.
		 */
		@Override
		public void onSuccess(PurchaseData purchaseData) {
			m_Request.SetPurchaseData(purchaseData);
			m_Request.SetState(0, null);
		}

		@Override
		public void onError(IapResult iapResult) {
			if (iapResult == IapResult.RESULT_USER_CANCELED)
				m_Request.SetState(3, m_Store.m_Context.getString("purchase_canceled"));
			else
				m_Request.SetState(1, m_Store.GetErrorDescription(iapResult));
		}

		@Override
		public void onErrorRemoteException() {
			m_Request.SetState(1, m_Store.m_Context.getString("service_unavailable"));
		}

		@Override
		public void onErrorSecurityException() {
			m_Request.SetState(1, "Fatal error");
		}

		@Override
		public void onErrorNeedUpdateException() {
			m_Request.SetState(1, "Need update or install ONEstore service");
			PurchaseClient.launchUpdateOrInstallFlow(m_Store.m_Context.getNative().getActivity());
		}
	}

	/**
	 * One listener walks m_ProductRequests. Each callback removes the current ID, then
	 * TryRequestNextProduct rewrites m_ProductID to the new head and queries it with this same
	 * object.
	 */
	private static class KDQueryProductsListener implements PurchaseClient.QueryProductsListener {
		private String m_ProductID;
		private final KDStore m_Store;

		KDQueryProductsListener(String productID, KDStore store) {
			m_ProductID = productID;
			m_Store = store;
		}

		private void TryRequestNextProduct() {
			if (m_Store.m_ProductRequests.isEmpty())
				return;
			m_ProductID = m_Store.m_ProductRequests.get(0);

			ArrayList<String> productList = new ArrayList<>();
			productList.add(m_ProductID);
			m_Store.m_PurchaseClient.queryProductsAsync(API_VERSION, productList, IapEnum.ProductType.ALL.getType(), this);
		}

		@Override
		public void onSuccess(List<ProductDetail> list) {
			m_Store.m_ProductRequests.remove(m_ProductID);

			// An empty result caches null under the requested ID, so GetProduct then throws 24
			// instead of querying again.
			if (list.size() == 0) {
				m_Store.m_Products.put(m_ProductID, null);
			}

			for (ProductDetail productDetail : list) {
				ProductImpl product = new ProductImpl(productDetail);
				m_Store.m_Products.put(productDetail.getProductId(), product);
			}

			TryRequestNextProduct();
		}

		@Override
		public void onError(IapResult iapResult) {
			Log.e(StoreLogID, "QueryProductsListener " + m_ProductID + " onError: " + iapResult.toString());
			m_Store.m_ProductRequests.remove(m_ProductID);

			// Only RESULT_ITEM_UNAVAILABLE is cached as null. Other results leave no entry, so a
			// later GetProduct queues the ID again.
			if (iapResult == IapResult.RESULT_ITEM_UNAVAILABLE)
				m_Store.m_Products.put(m_ProductID, null);

			TryRequestNextProduct();
		}

		@Override
		public void onErrorRemoteException() {
			m_Store.m_ProductRequests.remove(m_ProductID);
			m_Store.m_Products.put(m_ProductID, null);
			TryRequestNextProduct();
		}

		@Override
		public void onErrorSecurityException() {
			Log.e(StoreLogID, "QueryProductsListener SecurityException");
			m_Store.m_ProductRequests.remove(m_ProductID);
			m_Store.m_Products.put(m_ProductID, null);
			TryRequestNextProduct();
		}

		/**
		 * No cache entry is written here, so the product can be queried again after the update
		 * flow.
		 */
		@Override
		public void onErrorNeedUpdateException() {
			m_Store.m_ProductRequests.remove(m_ProductID);
			PurchaseClient.launchUpdateOrInstallFlow(m_Store.m_Context.getNative().getActivity());
			TryRequestNextProduct();
		}
	}

	/**
	 * Request states as used here: -1 before any result, 0 purchased, 1 failed, 2 restored or
	 * completed, 3 canceled.
	 */
	static class RequestImpl extends KDNativeStore.Request {
		final String m_ProductID;
		private int m_State = -1;
		private PurchaseData m_PurchaseData = null;
		private String m_Error = null;

		RequestImpl(String productID) {
			m_ProductID = productID;
		}

		@Override
		public String GetProductID() {
			return m_ProductID;
		}

		@Override
		public String GetOrderID() {
			return m_PurchaseData == null ? null : m_PurchaseData.getOrderId();
		}

		@Override
		public String GetReceipt() {
			// A receipt is exposed only in states 0 and 2. Other states give null, which makes
			// FinishPurchaseAsync answer 17.
			if (m_State != 0 && m_State != 2)
				return null;
			return m_PurchaseData == null ? null : m_PurchaseData.getPurchaseData();
		}

		@Override
		public int GetState() {
			return m_State;
		}

		@Override
		public String GetLocalizedError() {
			return m_Error;
		}

		@Override
		public Object GetNativeObject() {
			return m_PurchaseData;
		}

		final void SetState(int state, String error) {
			m_State = state;
			m_Error = error;
		}

		void SetPurchaseData(PurchaseData data) {
			m_PurchaseData = data;
		}

		PurchaseData GetPurchaseData() {
			return m_PurchaseData;
		}
	}

	/**
	 * Wraps a ProductDetail. Description, currency code and icon URL are not filled in, and the
	 * reward amount is always 0.
	 */
	static class ProductImpl extends KDNativeStore.Product {
		final ProductDetail m_Product;

		ProductImpl(ProductDetail product)
		{
			m_Product = product;
		}

		@Override
		public String GetID() {
			return m_Product.getProductId();
		}

		@Override
		public String GetLocalizedTitle() {
			return m_Product.getTitle();
		}

		@Override
		public String GetLocalizedDescription() {
			return null;
		}

		@Override
		public String GetCurrencyCode() {
			return null;
		}

		@Override
		public String GetLocalizedPrice() {
			return m_Product.getPrice();
		}

		@Override
		public String GetIconURL() {
			return null;
		}

		@Override
		public int GetRewardAmount() {
			return 0;
		}

		@Override
		public Object GetNativeObject() {
			return m_Product;
		}
	}

	@Override
	public void AskReview() {
		throw new KDNativeError(31);
	}

	@Override
	public void Close() {
		m_PurchaseClient.terminate();
		m_Context.getNative().onResultListeners.remove(this);
	}

	/**
	 * The product's ID is both the request's product and the purchase target. The request is
	 * returned in state -1 and filled in by the flow listener and onActivityResult.
	 */
	@Override
	public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product) {
		int requestId = generateRequestId();
		RequestImpl request = new RequestImpl(product.GetID());
		m_Requests.put(requestId, request);

		String productType = IapEnum.ProductType.ALL.getType();
		m_PurchaseClient.launchPurchaseFlowAsync(API_VERSION, m_Context.getNative().getActivity(), requestId, product.GetID(), "", productType, "", "", false, new KDPurchaseFlowListener(request, this));
		return request;
	}

	/**
	 * The request must be a RequestImpl from this store, because of the cast below. The consumer
	 * gets 0 as soon as the consume is queued, not when it completes.
	 */
	@Override
	public void FinishPurchaseAsync(KDNativeStore.Request request, boolean consume, Consumer<Integer> consumer) {
		String receipt = request.GetReceipt();//영수증 정보는 프로세스가 재시작 되어도 처리가 이뤄져야하기때문에 저장해두고 사용함..
		if (receipt == null) {
			consumer.accept(17);
			return;
		}

		// commit() writes synchronously, so the receipt is stored before the consume can start and
		// is replayed after a restart if the consume never finishes.
		m_UnfinishedPurchases.edit().putBoolean(receipt, true).commit();
		DependentExecute(() -> m_PurchaseClient.consumeAsync(API_VERSION, ((RequestImpl) request).GetPurchaseData(), new KDConsumeListener(receipt, this)));
		consumer.accept(0);
	}

	@Override
	public String GetAppLink() {
		return "http://onesto.re/" + m_AppID;
	}

	/**
	 * Never blocks. Throws 5 while billing state is unknown or the product is still being fetched,
	 * 27 when billing is unavailable, and 24 for products cached as unavailable.
	 */
	@Override
	public KDNativeStore.Product GetProduct(String productID) {

		if (!m_Products.containsKey(productID)) {
			if (m_BillingStatus == BILLING_STATE_NONE) {
				throw new KDNativeError(5);
			}

			if (m_BillingStatus == BILLING_STATE_UNAVAILABLE) {
				throw new KDNativeError(27);
			}

			// The duplicate check keeps an ID queued once. Only the request that makes the list
			// size 1 starts a query, because an active listener will pick up later IDs itself.
			if (!m_ProductRequests.contains(productID)) {
				m_ProductRequests.add(productID);
				if (m_ProductRequests.size() == 1) {
					m_PurchaseClient.queryProductsAsync(API_VERSION, new ArrayList<>(m_ProductRequests), IapEnum.ProductType.ALL.getType(), new KDQueryProductsListener(productID, this));
				}
			}
			throw new KDNativeError(5);
		}

		KDNativeStore.Product product = m_Products.get(productID);
		if (product == null) {
			throw new KDNativeError(24);
		}
		return product;
	}

	@Override
	public String GetTitle() {
		return "ONE Store";
	}

	/**
	 * Before billing state is known, the request is parked and started or failed by
	 * KDBillingSupportedListener. Otherwise it joins the consume/restore queue.
	 */
	@Override
	public KDNativeStore.Request RestorePurchases() {
		RequestImpl req = new RequestImpl(null);

		if (m_BillingStatus == BILLING_STATE_NONE) {
			m_PendedRestore = req;
			return req;
		}

		DependentExecute(() -> m_PurchaseClient.queryPurchasesAsync(API_VERSION, IapEnum.ProductType.IN_APP.getType(), new KDQueryPurchaseListener(req, this)));
		return req;
	}

	/**
	 * Handles results for purchase flows started by BeginPurchase. Any outcome, including a thrown
	 * error (state 1) or a non-OK result (state 3), ends with the request being reported.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode < ACTIVITY_REQUEST_CODE_FIRST || requestCode >= ACTIVITY_REQUEST_CODE_LAST)
			return;

		RequestImpl req = m_Requests.get(requestCode);
		// A code this store did not issue, e.g. another store's, is left alone as well.
		if (req == null)
			return;

		try {
			if (resultCode == Activity.RESULT_OK) {
				m_PurchaseClient.handlePurchaseData(intent);
			} else {
				req.SetState(3, m_Context.getString("purchase_canceled"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			req.SetState(1, e.getLocalizedMessage());
		}

		m_Context.onRequestStateChanged(req);
	}
}
