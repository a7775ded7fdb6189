/* Stand-in for the RuStore pay SDK's PurchaseType: a purchase's type. */
package ru.rustore.sdk.pay.model;

public enum PurchaseType {
  ONE_STEP, TWO_STEP
}
