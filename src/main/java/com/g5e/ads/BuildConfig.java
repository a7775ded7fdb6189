package com.g5e.ads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.g5e.ads";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_DATE = "May 05 2026 14:13:04";
}
