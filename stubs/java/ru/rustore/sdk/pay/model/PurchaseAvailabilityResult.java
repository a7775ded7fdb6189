/* Stand-in for the RuStore pay SDK's PurchaseAvailabilityResult: whether purchases can be made. */
package ru.rustore.sdk.pay.model;

public abstract class PurchaseAvailabilityResult {
  public static final class Available extends PurchaseAvailabilityResult {
  }

  public static final class Unavailable extends PurchaseAvailabilityResult {
  }
}
