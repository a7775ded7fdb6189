/* Stand-in for the RuStore pay SDK's ProductId: a product's id. */
package ru.rustore.sdk.pay.model;

public final class ProductId {
  private final String value;

  public ProductId(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
