package com.fentaria.netkit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veldevan.netkit";
  public static final String BUILD_TYPE = "release";
}
