/* Stand-in for the RuStore pay SDK's Title: a product's title. */
package ru.rustore.sdk.pay.model;

public final class Title {
  private final String value;

  public Title(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
