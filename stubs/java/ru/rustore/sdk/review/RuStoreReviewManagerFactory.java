/* Stand-in for the RuStore review SDK's RuStoreReviewManagerFactory: makes the review manager. */
package ru.rustore.sdk.review;

import android.content.Context;

public final class RuStoreReviewManagerFactory {
  public static final RuStoreReviewManagerFactory INSTANCE = new RuStoreReviewManagerFactory();

  private RuStoreReviewManagerFactory() {
  }

  /**
   * The context is unused here; the SDK's factory uses it to reach the RuStore app.
   */
  public RuStoreReviewManager create(final Context context) {
    return new RuStoreReviewManager();
  }
}
