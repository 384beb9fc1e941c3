package com.veldevan.opuscodec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.veldevan.opuscodec";
  @Deprecated
  public static final String APPLICATION_ID = "com.veldevan.opuscodec";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  // Field from default config.
  public static final int VERSION_CODE = 1;
  // Field from default config.
  public static final String VERSION_NAME = "1.0";
}
