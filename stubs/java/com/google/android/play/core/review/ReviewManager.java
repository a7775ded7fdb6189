package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play review's ReviewManager: the review flow request succeeds; launching it logs
 * "launchReviewFlow" under the tag "PlayReview" and completes (no review is shown).
 */
public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("PlayReview", "launchReviewFlow");
        return new Task<>(null, null);
    }
}
