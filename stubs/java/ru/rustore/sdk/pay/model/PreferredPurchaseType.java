/* Stand-in for the RuStore pay SDK's PreferredPurchaseType: the purchase type asked for (two-step: paid, then confirmed by the app). */
package ru.rustore.sdk.pay.model;

public enum PreferredPurchaseType {
  ONE_STEP, TWO_STEP
}
