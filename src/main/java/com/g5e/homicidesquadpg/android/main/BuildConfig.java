package com.g5e.homicidesquadpg.android.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.g5e.homicidesquadpg.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleArm64";
  public static final int VERSION_CODE = 223;
  public static final String VERSION_NAME = "1.19.2100";
  // Field from product flavor: arm64
  public static final String FLAVOR_arch = "arm64";
  // Field from product flavor: google
  public static final String FLAVOR_store = "google";
}
