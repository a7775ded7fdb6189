/* Stand-in for the RuStore pay SDK's AmountLabel: a product's price as shown. */
package ru.rustore.sdk.pay.model;

public final class AmountLabel {
  private final String value;

  public AmountLabel(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
