/* Stand-in for the ONE store IAP SDK's IapEnum: the product types and their wire names. */
package com.onestore.iap.api;

public class IapEnum {
	public enum ProductType {
		IN_APP("inapp"),
		AUTO("auto"),
		ALL("all");

		private final String m_Type;

		ProductType(String type) {
			m_Type = type;
		}

		public String getType() {
			return m_Type;
		}
	}
}
