/* Stand-in for the RuStore pay SDK's PurchaseId: a purchase's id. */
package ru.rustore.sdk.pay.model;

public final class PurchaseId {
  private final String value;

  public PurchaseId(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
