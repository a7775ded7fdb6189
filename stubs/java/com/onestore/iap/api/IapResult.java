/* Stand-in for the ONE store IAP SDK's IapResult: the result codes that the project reads. */
package com.onestore.iap.api;

public enum IapResult {
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_ITEM_NOT_OWNED
}
