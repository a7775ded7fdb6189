/* Stand-in for the RuStore pay SDK's ProductPurchaseStatus: a purchase's status (paid, waiting for its confirmation). */
package ru.rustore.sdk.pay.model;

public enum ProductPurchaseStatus {
  PAID
}
