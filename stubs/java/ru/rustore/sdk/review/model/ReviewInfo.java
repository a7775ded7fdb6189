/* Stand-in for the RuStore review SDK's ReviewInfo: a review flow that may be launched. */
package ru.rustore.sdk.review.model;

public final class ReviewInfo {
}
