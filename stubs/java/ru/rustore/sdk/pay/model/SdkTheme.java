/* Stand-in for the RuStore pay SDK's SdkTheme: the theme of the pay screens. */
package ru.rustore.sdk.pay.model;

public enum SdkTheme {
  LIGHT, DARK
}
