/* Stand-in for the ONE store IAP SDK's PurchaseData: a purchase with its receipt JSON, built by a builder. */
package com.onestore.iap.api;

public class PurchaseData {
	private String orderId;
	private String packageName;
	private String productId;
	private long purchaseTime;
	private int purchaseState;
	private int recurringState;
	private String purchaseId;
	private String developerPayload;
	private String signature;
	private String purchaseData;

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Only four getters are offered, unlike the SDK's class: packageName, purchaseTime,
	 * purchaseState, recurringState, developerPayload and signature are stored but can't be read
	 * back.
	 */
	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public static class Builder {
		private final PurchaseData m_Data = new PurchaseData();

		public Builder orderId(String value) { m_Data.orderId = value; return this; }
		public Builder packageName(String value) { m_Data.packageName = value; return this; }
		public Builder productId(String value) { m_Data.productId = value; return this; }
		public Builder purchaseTime(long value) { m_Data.purchaseTime = value; return this; }
		public Builder purchaseState(int value) { m_Data.purchaseState = value; return this; }
		public Builder recurringState(int value) { m_Data.recurringState = value; return this; }
		public Builder purchaseId(String value) { m_Data.purchaseId = value; return this; }
		public Builder developerPayload(String value) { m_Data.developerPayload = value; return this; }
		public Builder signature(String value) { m_Data.signature = value; return this; }
		public Builder purchaseData(String value) { m_Data.purchaseData = value; return this; }

		public PurchaseData build() {
			return m_Data;
		}
	}
}
