/*
 * Adapts a device store's in-app billing service to the KDNativeStore provider interface. The
 * constructor checks the store package, binds the IAP service and replays consumptions saved in
 * private preferences. BeginPurchase launches the payment activity, and onActivityResult fills in
 * the matching request. Restores, product detail lookups and consumptions run as tasks on a single
 * worker executor. GetProduct keeps throwing until a background details result has arrived, so
 * callers must poll it, and outcomes are reported by setting a request's state and passing it to
 * the context's onRequestStateChanged.
 */
package com.g5e.samsung;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.util.Consumer;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;
import com.safedk.android.utils.Logger;
import com.samsung.android.iap.IAPConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class KDStore implements KDNativeStore.Provider, KDNativeContext.OnResultListener {
	private static final String StoreLogID = "KDStore[Samsung]";

	private static final String GALAXY_PACKAGE_NAME = "com.sec.android.app.samsungapps";

	private static final String IAP_PACKAGE_NAME = "com.samsung.android.iap";

	private static final String IAP_SERVICE_NAME = "com.samsung.android.iap.service.IAPService";

	private static final int ACTIVITY_REQUEST_CODE_FIRST = 2222;

	private static final int ACTIVITY_REQUEST_CODE_LAST = 3333;

	/**
	 * Starts at the upper bound so the first generated code wraps to ACTIVITY_REQUEST_CODE_FIRST;
	 * being static, all instances share one sequence.
	 */
	private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;

	private static final int APPS_PACKAGE_VERSION = 422005000;

	private static final int APPS_SIGNATURE_HASHCODE = 2040106259;

	/**
	 * Passed as the mode to every IAP service call here; it has the same value as
	 * IAP_MODE_PRODUCTION.
	 */
	private static final int IAP_MODE = 0;

	private static final int IAP_MODE_PRODUCTION = 0;

	private static final int IAP_MODE_TEST = 1;

	private static final int IAP_MODE_TEST_FAILURE = -1;

	private static final int IAP_RESPONSE_RESULT_OK = 0;

	private static final int IAP_RESPONSE_RESULT_UNAVAILABLE = 2;

	private static final int IAP_ERROR_NONE = 0;

	private static final int IAP_ERROR_NEED_APP_UPGRADE = -1001;

	private static final int IAP_ERROR_COMMON = -1002;

	private static final int IAP_ERROR_ALREADY_PURCHASED = -1003;

	private static final int IAP_ERROR_WHILE_RUNNING = -1004;

	private static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005;

	private static final int IAP_ERROR_CONFIRM_INBOX = -1006;

	private static final int IAP_ERROR_ITEM_GROUP_DOES_NOT_EXIST = -1007;

	private static final int IAP_ERROR_NETWORK_NOT_AVAILABLE = -1008;

	private static final int IAP_ERROR_IOEXCEPTION_ERROR = -1009;

	private static final int IAP_ERROR_SOCKET_TIMEOUT = -1010;

	private static final int IAP_ERROR_CONNECT_TIMEOUT = -1011;

	private static final int IAP_ERROR_NOT_EXIST_LOCAL_PRICE = -1012;

	private static final int IAP_ERROR_NOT_AVAILABLE_SHOP = -1013;

	private static final int IAP_ERROR_NEED_SA_LOGIN = -1014;

	private static final int IAP_PAYMENT_IS_CANCELED = 1;

	/**
	 * Tracks one purchase, one restored item or one restore run. m_State stays -1 until a result
	 * arrives; the code here sets 0 for a completed purchase, 1 for a failure, 2 for a restored
	 * item or finished restore and 3 for a cancel, while m_Data holds the purchase JSON from the
	 * service.
	 */
	static class RequestImpl extends KDNativeStore.Request implements Runnable {
		final String m_ProductID;

		private JSONObject m_Data = null;

		private int m_State = -1;

		private String m_Error = null;

		RequestImpl(String productID) {
			this.m_ProductID = productID;
		}

		@Override
		public String GetLocalizedError() {
			return m_Error;
		}

		@Override
		public Object GetNativeObject() {
			return m_Data;
		}

		@Override
		public String GetOrderID() {
			return m_Data.optString("mPaymentId");
		}

		private String GetPurchaseID() {
			if (m_Data == null)
				return null;
			return m_Data.optString("mPurchaseId");
		}

		@Override
		public String GetProductID() {
			return m_ProductID;
		}

		@Override
		public String GetReceipt() {
			// Only states 0 and 2 carry a receipt, built as a small JSON object around
			// mPurchaseId, e.g. purchase id "abc" gives {"purchaseId":"abc"}. Any other state, or
			// no parsed data, yields null, which FinishPurchaseAsync treats as nothing to finish.
			switch (m_State) {
			case 0:
			case 2:

				final String sPurchaseId = GetPurchaseID();
				if (sPurchaseId == null)
					return null;

				return "{\"purchaseId\":\"" + sPurchaseId + "\"}";
			}

			return null;
		}

		@Override
		public int GetState() {
			return m_State;
		}

		/**
		 * A string that does not parse leaves m_Data unchanged (null for a new request), and the
		 * exception is only printed.
		 */
		private void SetData(final String data) {
			try {
				m_Data = new JSONObject(data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		final void SetState(final int state, final String error) {
			m_State = state;
			m_Error = error;
		}

		/**
		 * Does nothing here; only the restore request overrides run to do its work on the
		 * executor.
		 */
		@Override
		public void run() {
		}
	}

	/**
	 * Wraps one product-details JSON entry; each getter reads one field, and optString yields an
	 * empty string when the field is absent.
	 */
	static class ProductImpl extends KDNativeStore.Product {
		final JSONObject m_json;

		ProductImpl(JSONObject json) {
			m_json = json;
		}

		@Override
		public String GetCurrencyCode() {
			return m_json.optString("mCurrencyCode");
		}

		@Override
		public String GetID() {
			return m_json.optString("mItemId");
		}

		@Override
		public String GetIconURL() {
			return m_json.optString("mItemImageUrl");
		}

		@Override
		public String GetLocalizedDescription() {
			return m_json.optString("mItemDesc");
		}

		@Override
		public String GetLocalizedPrice() {
			return m_json.optString("mItemPriceString");
		}

		@Override
		public String GetLocalizedTitle() {
			return m_json.optString("mItemName");
		}

		@Override
		public Object GetNativeObject() {
			return m_json;
		}

		@Override
		public int GetRewardAmount() {
			return 0;
		}

	}

	public KDStore(KDNativeStore.Context context) {
		m_Context = context;

		// Construction fails with error 27 unless the store package is installed at the required
		// minimum version and its signature check passes.
		if (CheckGalaxyAppsPackage() == false)
			throw new KDNativeError(27);

		// One preferences file per class name; its keys are purchase JSON strings whose
		// consumption has not yet been confirmed.
		m_UnfinishedPurchases =
				context.getNative().getActivity().getSharedPreferences(this.getClass().getName() + ".unfinished", android.content.Context.MODE_PRIVATE);

		context.getNative().onResultListeners.add(this);

		// The connection only sets m_IsServiceBinded and m_IapConnector; worker tasks poll these
		// fields rather than being notified, so they wait until onServiceConnected has run.
		m_ServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {
				m_IapConnector = IAPConnector.Stub.asInterface(service);
				if (m_IapConnector != null) {
					Log.i(StoreLogID, "IAP Service connected success");
					m_IsServiceBinded = true;
				} else {
					Log.i(StoreLogID, "IAP Service connection failed");
					m_IsServiceBinded = false;
				}
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				Log.i(StoreLogID, "IAP Service Disconnected...");
				m_IsServiceBinded = false;
				m_IapConnector = null;
				m_ServiceConn = null;

			}
		};

		final Intent serviceIntent = new Intent();
		serviceIntent.setComponent(new ComponentName(GALAXY_PACKAGE_NAME, IAP_SERVICE_NAME));

		// Binding is asynchronous, so the replay below only queues consume tasks, which spin until
		// the service is bound.
		context.getNative().getActivity().bindService(serviceIntent, m_ServiceConn, android.content.Context.BIND_AUTO_CREATE);

		// Purchases stored but not yet consumed are consumed again on start
		for (final String receipt : m_UnfinishedPurchases.getAll().keySet()) {
			try {
				final JSONObject json = new JSONObject(receipt);
				// Each stored key is itself the purchase JSON, so it is parsed for mItemId and
				// reused as the request data. An entry that cannot be parsed is removed so it is
				// not retried on every start.
				final RequestImpl request = new RequestImpl(json.getString("mItemId"));
				request.SetData(receipt);
				request.SetState(0, null);

				ConsumeProductAsync(request);

				// The request is reported in state 0 after its consume is queued, so the caller
				// sees the purchase again.
				m_Context.onRequestStateChanged(request);

			} catch (Throwable e) {
				e.printStackTrace();

				m_UnfinishedPurchases.edit().remove(receipt).commit();
			}
		}
	}

	/**
	 * Both checks must pass: the package must exist at or above APPS_PACKAGE_VERSION and its first
	 * signature must hash to APPS_SIGNATURE_HASHCODE.
	 */
	private boolean CheckGalaxyAppsPackage() {
		final boolean res = IsStoreInstalled();
		if (res) {
			if (IsStoreValid()) {
				Log.i(StoreLogID, "StoreValid");
				return true;
			} else {
				Log.i(StoreLogID, "Store security error");
			}
		}

		return false;
	}

	@Override
	public void Close() {
		m_Context.getNative().onResultListeners.remove(this);
		m_Context.getNative().getActivity().unbindService(m_ServiceConn);
	}

	/**
	 * Runs on the single worker thread, so while it retries, later tasks such as product lookups
	 * and restores wait behind it.
	 */
	private void ConsumeProductAsync(final RequestImpl request) {
		// This string must match the preferences key written in FinishPurchaseAsync so a
		// successful consume removes the right entry.
		final String receipt = request.GetNativeObject().toString();
		final String purchaseId = request.GetPurchaseID();

		// Retries until the service reports a successful consumption
		m_WorkQueue.execute(() -> {
			while (m_WorkQueue.isShutdown() == false) {
				// Busy-waits with yield until the service is bound.
				if (!m_IsServiceBinded) {
					Thread.yield();
					continue;
				}

				try {
					final Bundle purchasedInfo =
							m_IapConnector.consumePurchasedItems(m_Context.getNative().getActivity().getPackageName(), purchaseId, IAP_MODE);
					final int status = purchasedInfo.getInt("STATUS_CODE");

					// Any non-zero status retries after one second; a thrown exception, such as
					// from a null bundle or a remote failure, retries at once without sleeping.
					if (status == IAP_ERROR_NONE) {
						m_UnfinishedPurchases.edit().remove(receipt).commit(); // Successfully consumed
						break;
					} else {
						Thread.sleep(1000);
					}
					continue;

				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public KDNativeStore.Request BeginPurchase(final KDNativeStore.Product product) {
		// The request is stored under a fresh activity request code so onActivityResult can find
		// it; it stays in state -1 until that result arrives.
		final RequestImpl request = new RequestImpl(product.GetID());

		final int requestCode = generateRequestId();
		m_Requests.put(requestCode, request);

		// Purchases use IAP_MODE_PRODUCTION directly rather than IAP_MODE.
		StartPaymentActivity(requestCode, product.GetID(), IAP_MODE_PRODUCTION);

		return request;
	}

	/**
	 * Cycles through codes 2222 to 3332: from the initial 3333 the next value 3334 is at or above
	 * the upper bound and wraps to 2222, and 3332 plus one gives 3333, which wraps again. Every
	 * code thus falls in the range onActivityResult accepts.
	 */
	private static int generateRequestId() {
		int requestCode = m_RequestSerialNo + 1;
		if (requestCode >= ACTIVITY_REQUEST_CODE_LAST) {
			requestCode = ACTIVITY_REQUEST_CODE_FIRST;
		}
		m_RequestSerialNo = requestCode;
		return requestCode;
	}

	/**
	 * Maps a few status codes to fixed text or to context strings looked up by key; any other code
	 * returns null, and callers then fall back to the service's ERROR_STRING.
	 */
	private String GetErrorByCode(final int code) {
		switch (code) {
		case IAP_ERROR_ALREADY_PURCHASED:
			return "Failure to purchase since item is already owned";
		case IAP_ERROR_NETWORK_NOT_AVAILABLE:
			return m_Context.getString("service_offline");
		case IAP_ERROR_NOT_AVAILABLE_SHOP:
			return m_Context.getString("purchase_denied");
		case IAP_PAYMENT_IS_CANCELED:
			return m_Context.getString("purchase_canceled");
		case IAP_ERROR_WHILE_RUNNING:
			return "Invalid arguments provided to the API";
		case IAP_ERROR_SOCKET_TIMEOUT:
		case IAP_ERROR_CONNECT_TIMEOUT:
			return m_Context.getString("service_unavailable");
		}
		return null;
	}

	@Override
	public void AskReview() {
		// Not supported by this provider; always throws error 31.
		throw new KDNativeError(31);
	}

	@Override
	public KDNativeStore.Request RestorePurchases() {
		// Stored under a request code like a purchase, but its result comes from run on the
		// executor rather than from onActivityResult.
		final int requestCode = generateRequestId();

		final RequestImpl request = new RequestImpl(null) {

			@Override
			public void run() {
				try {
					// Waits on the connector rather than m_IsServiceBinded; the loop also ends if
					// the executor is shut down, after which the null connector throws and the
					// catch below sets state 1.
					while (m_WorkQueue.isShutdown() == false && m_IapConnector == null) {
						Thread.yield();
					}

					// Pages start at 1; each response's NEXT_PAGING_INDEX gives the next page, and
					// an absent or empty value sets paging to -1 to stop. For example, a first
					// response with index "2" fetches page 2 next.
					int paging = 1;
					while (paging > 0) {
						Bundle ownedResult = m_IapConnector.getOwnedList(m_Context.getNative().getActivity().getPackageName(), "all", paging,
								IAP_MODE);
						if (ownedResult == null) {
							SetState(1, "Unknown error");
							break;
						}
						int status = ownedResult.getInt("STATUS_CODE");
						if (status != IAP_ERROR_NONE) {
							String error = GetErrorByCode(status);
							if (error == null)
								error = ownedResult.getString("ERROR_STRING");

							SetState(1, error);
							break;
						}

						// Each owned item is reported as its own state-2 request before the
						// restore request itself is reported.
						ArrayList<String> resultList = ownedResult.getStringArrayList("RESULT_LIST");
						if (resultList != null) {
							for (int i = 0; i < resultList.size(); i++) {
								final JSONObject json = new JSONObject(resultList.get(i));

								final RequestImpl request = new RequestImpl(json.optString("mItemId"));
								request.SetData(resultList.get(i));
								request.SetState(2, null);
								m_Context.onRequestStateChanged(request);
							}
						}

						final String nextPaging = ownedResult.getString("NEXT_PAGING_INDEX");
						if (nextPaging != null && nextPaging.length() > 0)
							paging = Integer.parseInt(nextPaging);
						else
							paging = -1;
					}

					SetState(2, null);
				} catch (Throwable e) {
					e.printStackTrace();
					SetState(1, e.getLocalizedMessage());
				}

				// The restore request is reported once at the end of run, including after an
				// exception.
				m_Context.onRequestStateChanged(this);

			}

		};

		m_Requests.put(requestCode, request);
		m_WorkQueue.execute(request);

		return request;
	}

	@Override
	public void FinishPurchaseAsync(final KDNativeStore.Request nativeRequest, final boolean consume, final Consumer<Integer> onResult) {
		final RequestImpl request = (RequestImpl) nativeRequest;
		// Requests not in state 0 or 2, or without purchase data, cannot be finished and report
		// 17.
		if (request.GetReceipt() == null) {
			onResult.accept(17);
			return;
		}

		// Persisted before consumption starts, so an unfinished consume is retried on the next
		// start. When consume is false nothing is stored and 0 is still reported.
		if (consume) {
			m_UnfinishedPurchases.edit().putBoolean(request.GetNativeObject().toString(), true).commit();
			ConsumeProductAsync(request);
		}

		onResult.accept(0);
	}

	@Override
	public String GetAppLink() {
		return "http://apps.samsung.com/appquery/appDetail.as?appId=" + m_Context.getNative().getActivity().getPackageName();
	}

	@Override
	public KDNativeStore.Product GetProduct(final String productID) {
		// Error 5 is thrown both while the service is unbound and while details are still pending,
		// so callers retry the call later.
		if (m_IsServiceBinded == false) {
			throw new KDNativeError(5);
		}

		// First call stores a pending null entry, starts a fetch and throws 5; calls while pending
		// throw 5. The first call after the bundle arrives removes it and either throws a mapped
		// error or caches the product, yet still throws 5; the next call returns the cached
		// product.
		if (m_Products.containsKey(productID) == false) {
			final Bundle productsDetails = m_ProductRequests.get(productID);
			if (productsDetails != null) {
				m_ProductRequests.remove(productID);

				final int status = productsDetails.getInt("STATUS_CODE");
				// Each mapped status throws without caching, and the bundle is already removed, so
				// a later call starts a new fetch. Statuses not listed are only logged and also
				// lead to a new fetch.
				if (status == IAP_ERROR_NOT_AVAILABLE_SHOP) {
					throw new KDNativeError(27);
				} else if (status == IAP_ERROR_SOCKET_TIMEOUT) {
					throw new KDNativeError(36);
				} else if (status == IAP_ERROR_CONNECT_TIMEOUT) {
					throw new KDNativeError(36);
				} else if (status == IAP_ERROR_NETWORK_NOT_AVAILABLE) {
					throw new KDNativeError(28);
				} else if (status == IAP_ERROR_PRODUCT_DOES_NOT_EXIST) {
					throw new KDNativeError(24);
				} else if (status == IAP_ERROR_NONE) {

					try {
						final ArrayList<String> resultList = productsDetails.getStringArrayList("RESULT_LIST");
						// Every entry is stored under productID, so the last one wins.
						for (int i = 0; i < resultList.size(); i++) {
							m_Products.put(productID, new ProductImpl(new JSONObject(resultList.get(i))));
						}
					} catch (Throwable e) {
						e.printStackTrace();

						// A missing list or an unparsable entry stores null, so later calls throw
						// 24 instead of fetching again.
						m_Products.put(productID, null);
					}

				} else {
					Log.i(StoreLogID, "Error in bundle: " + status);
				}

			} else {
				// A null entry marks a details request that is still running
				if (m_ProductRequests.containsKey(productID) == false) {
					m_ProductRequests.put(productID, null);
					RequestProductDetailsAsync(productID);
				}

			}

			throw new KDNativeError(5);
		}

		final ProductImpl impl = m_Products.get(productID);
		if (impl == null) {
			throw new KDNativeError(24);
		}

		return impl;
	}

	@Override
	public String GetTitle() {
		return "Galaxy Store";
	}

	private boolean IsStoreInstalled() {
		final PackageManager pm = m_Context.getNative().getActivity().getPackageManager();

		try {
			// A missing package or a version below APPS_PACKAGE_VERSION both count as not
			// installed.
			if (pm.getPackageInfo(GALAXY_PACKAGE_NAME, PackageManager.GET_META_DATA).versionCode < APPS_PACKAGE_VERSION) {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private boolean IsStoreValid() {
		try {
			// Only the first signature is compared; any exception, such as a missing package,
			// returns false.
			if (m_Context.getNative().getActivity().getPackageManager().getPackageInfo(GALAXY_PACKAGE_NAME, PackageManager.GET_SIGNATURES)
					.signatures[0].hashCode() == APPS_SIGNATURE_HASHCODE)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only codes produced by generateRequestId are handled; other activity results are ignored
		// here.
		if (requestCode >= ACTIVITY_REQUEST_CODE_FIRST && requestCode < ACTIVITY_REQUEST_CODE_LAST) {
			final RequestImpl request = m_Requests.get(requestCode);

			try {
				// RESULT_OK still needs STATUS_CODE 0 to count as a purchase; other statuses give
				// state 1 with mapped text or the service's ERROR_STRING. Missing extras throw and
				// also end in state 1 with the exception message.
				if (resultCode == Activity.RESULT_OK) {
					final Bundle bundle = data.getExtras();
					final int status = bundle.getInt("STATUS_CODE");
					if (status == IAP_ERROR_NONE) {
						final String purchaseData = bundle.getString("RESULT_OBJECT");
						request.SetData(purchaseData);
						request.SetState(0, null);
					} else {
						String error = GetErrorByCode(status);
						if (error == null)
							error = bundle.getString("ERROR_STRING");

						request.SetState(1, error);
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					request.SetState(3, m_Context.getString("purchase_canceled"));
				} else {
					request.SetState(1, "Unknown error");
				}

			} catch (Throwable e) {
				e.printStackTrace();

				request.SetState(1, e.getLocalizedMessage());
			}

			m_Context.onRequestStateChanged(request);
		}
	}

	/**
	 * Stores the result bundle under productId for GetProduct to pick up; a null result or an
	 * exception removes the pending entry so the next GetProduct call starts a new fetch.
	 */
	private void RequestProductDetailsAsync(final String productId) {
		m_WorkQueue.execute(() -> {
			try {
				final Bundle productsDetails =
						m_IapConnector.getProductsDetails(m_Context.getNative().getActivity().getPackageName(), productId, 1, IAP_MODE);
				if (productsDetails == null) {
					m_ProductRequests.remove(productId);
					return;
				}

				m_ProductRequests.put(productId, productsDetails);

			} catch (Throwable e) {
				e.printStackTrace();

				m_ProductRequests.remove(productId);
			}

		});

	}

	/**
	 * Sends this app's package name, the product id and the mode as extras to the store's payment
	 * activity. If no activity resolves or starting it throws, nothing is launched and the request
	 * receives no result.
	 */
	private void StartPaymentActivity(final int requestCode, final String productID, final int mode) {
		try {
			final Bundle paramBundle = new Bundle();
			paramBundle.putString("THIRD_PARTY_NAME", m_Context.getNative().getActivity().getPackageName());
			paramBundle.putString("ITEM_ID", productID);
			paramBundle.putInt("OPERATION_MODE", mode);

			final ComponentName appsComponentName =
					new ComponentName(GALAXY_PACKAGE_NAME, "com.samsung.android.iap.activity.PaymentMethodListActivity");

			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(appsComponentName);
			intent.putExtras(paramBundle);
			if (intent.resolveActivity(m_Context.getNative().getActivity().getPackageManager()) != null) {
				safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(m_Context.getNative().getActivity(), intent,
						requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the call, returns on a null intent, then starts the activity for a result under the
	 * given request code.
	 */
	public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent,
			int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	private IAPConnector m_IapConnector = null;

	private ServiceConnection m_ServiceConn = null;

	private final KDNativeStore.Context m_Context;

	/**
	 * With no core threads, at most one worker and an unbounded queue, tasks run one at a time in
	 * submission order, and an idle worker ends after one second.
	 */
	private final ExecutorService m_WorkQueue =
			new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private boolean m_IsServiceBinded = false;

	/**
	 * A key with a null value marks a fetch in progress; a non-null bundle is a finished result
	 * waiting for GetProduct.
	 */
	private final Map<String, Bundle> m_ProductRequests = new HashMap<>();
	/**
	 * Null values mark products whose details could not be parsed.
	 */
	private final Map<String, ProductImpl> m_Products = new HashMap<>();
	/**
	 * Keyed by activity request code; codes are reused after wrapping, so a newer request replaces
	 * an older one at the same code.
	 */
	private final Map<Integer, RequestImpl> m_Requests = new HashMap<>();

	private final SharedPreferences m_UnfinishedPurchases;

}
