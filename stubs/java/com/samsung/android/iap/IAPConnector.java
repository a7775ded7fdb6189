/* Stand-in for Samsung IAP's IAPConnector, the Galaxy Store's IAP service interface. Only the Galaxy
 * Store's own service implements it; that store is not here, so the project's check of the store
 * package (its version and signing certificate) refuses before any bind, and nothing answers through
 * it. Stub.asInterface gives the interface that a bound service's binder holds in this process, else
 * null (no remote proxy). */
package com.samsung.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAPConnector extends IInterface {
	Bundle getProductsDetails(String packageName, String itemIds, int pagingIndex, int mode) throws RemoteException;

	Bundle getOwnedList(String packageName, String productType, int pagingIndex, int mode) throws RemoteException;

	Bundle consumePurchasedItems(String packageName, String purchaseIds, int mode) throws RemoteException;

	/**
	 * No onTransact override, unlike an AIDL-generated stub, so calls arriving from another
	 * process are never dispatched to these methods.
	 */
	abstract class Stub extends Binder implements IAPConnector {
		private static final String DESCRIPTOR = "com.samsung.android.iap.IAPConnector";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAPConnector asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IAPConnector ? (IAPConnector) local : null;
		}
	}
}
