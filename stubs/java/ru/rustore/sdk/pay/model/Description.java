/* Stand-in for the RuStore pay SDK's Description: a product's description. */
package ru.rustore.sdk.pay.model;

public final class Description {
  private final String value;

  public Description(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
