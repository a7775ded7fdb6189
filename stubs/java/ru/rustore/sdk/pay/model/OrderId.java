/* Stand-in for the RuStore pay SDK's OrderId: an order's id. */
package ru.rustore.sdk.pay.model;

public final class OrderId {
  private final String value;

  public OrderId(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
