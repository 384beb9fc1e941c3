package com.veldevan.imihome;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldevan.imihome";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "veldevan";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "2.10.01";
  public static final String CHANNEL = "veldevan";
  public static final String MODE = "release";
}
