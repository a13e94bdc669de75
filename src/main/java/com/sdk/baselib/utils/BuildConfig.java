package com.sdk.baselib.utils;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.sdk.baselib.utils";
  public static final String BUILD_TYPE = "debug";
}
