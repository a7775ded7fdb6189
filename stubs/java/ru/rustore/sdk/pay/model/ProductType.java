/* Stand-in for the RuStore pay SDK's ProductType: a product's type. */
package ru.rustore.sdk.pay.model;

public enum ProductType {
  CONSUMABLE_PRODUCT
}
