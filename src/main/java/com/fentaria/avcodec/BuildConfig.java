package com.fentaria.avcodec;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fentaria.avcodec";
  public static final String BUILD_TYPE = "release";
}
