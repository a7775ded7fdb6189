/* Stand-in for the RuStore pay SDK's IntentInteractor: the app hands it new intents, which would resume a
 * payment that went through another app; no payment here leaves the app, so there is nothing to resume. */
package ru.rustore.sdk.pay;

import android.content.Intent;

import ru.rustore.sdk.pay.model.SdkTheme;

public final class IntentInteractor {
  IntentInteractor() {
  }

  public void proceedIntent(final Intent intent, final SdkTheme theme) {
  }
}
