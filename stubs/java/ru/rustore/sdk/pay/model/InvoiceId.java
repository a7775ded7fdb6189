/* Stand-in for the RuStore pay SDK's InvoiceId: an invoice's id. */
package ru.rustore.sdk.pay.model;

public final class InvoiceId {
  private final String value;

  public InvoiceId(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
