/* Stand-in for the RuStore pay SDK's Currency: a product's currency code. */
package ru.rustore.sdk.pay.model;

public final class Currency {
  private final String value;

  public Currency(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
