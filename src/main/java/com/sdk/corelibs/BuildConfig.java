package com.sdk.corelibs;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.sdk.corelibs";
  public static final String BUILD_TYPE = "debug";
}
