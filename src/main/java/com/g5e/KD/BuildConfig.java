package com.g5e.KD;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.g5e.KD";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_DATE = "May 27 2026 12:20:48";
}
