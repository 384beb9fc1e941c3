/*
 * Fixed build constants: package name, release build type, debugging off.
 */
package com.fentaria.iot;

public final class BuildConfigs {
    public final static String PACKAGE_NAME = "com.veldevan.iot";
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";
}
