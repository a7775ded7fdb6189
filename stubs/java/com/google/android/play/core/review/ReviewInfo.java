package com.google.android.play.core.review;

/** Stand-in for Play review's ReviewInfo (nothing in it). */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
