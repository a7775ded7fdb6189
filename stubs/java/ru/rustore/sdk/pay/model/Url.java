/* Stand-in for the RuStore pay SDK's Url: a link (a product's image). */
package ru.rustore.sdk.pay.model;

public final class Url {
  private final String value;

  public Url(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
