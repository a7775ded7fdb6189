/* Stand-in for the RuStore pay SDK's Product: a catalogue entry. */
package ru.rustore.sdk.pay.model;

/**
 * Keeps the seven values given to its constructor and hands each back unchanged from its getter.
 */
public final class Product {
  private final ProductId productId;
  private final ProductType type;
  private final Title title;
  private final Description description;
  private final AmountLabel amountLabel;
  private final Currency currency;
  private final Url imageUrl;

  public Product(final ProductId productId, final ProductType type, final Title title, final Description description,
                 final AmountLabel amountLabel, final Currency currency, final Url imageUrl) {
    this.productId = productId;
    this.type = type;
    this.title = title;
    this.description = description;
    this.amountLabel = amountLabel;
    this.currency = currency;
    this.imageUrl = imageUrl;
  }

  public ProductId getProductId() {
    return productId;
  }

  public ProductType getType() {
    return type;
  }

  public Title getTitle() {
    return title;
  }

  public Description getDescription() {
    return description;
  }

  public AmountLabel getAmountLabel() {
    return amountLabel;
  }

  public Currency getCurrency() {
    return currency;
  }

  public Url getImageUrl() {
    return imageUrl;
  }
}
