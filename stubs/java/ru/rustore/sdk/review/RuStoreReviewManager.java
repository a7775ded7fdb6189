/* Stand-in for the RuStore review SDK's RuStoreReviewManager (there is no RuStore app to show the review
 * screen): a review flow is always granted, and launching it is logged under the tag RuStoreReview
 * instead of showing that screen. */
package ru.rustore.sdk.review;

import android.util.Log;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.review.model.ReviewInfo;

public final class RuStoreReviewManager {
  RuStoreReviewManager() {
  }

  public Task<ReviewInfo> requestReviewFlow() {
    return Task.success(new ReviewInfo());
  }

  public Task<Void> launchReviewFlow(final ReviewInfo reviewInfo) {
    Log.i("RuStoreReview", "launchReviewFlow");
    return Task.success(null);
  }
}
