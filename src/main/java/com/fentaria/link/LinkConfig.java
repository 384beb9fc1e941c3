/*
 * Fixed build constants: release build type, debug off, and the package name.
 */
package com.fentaria.link;

public final class LinkConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.veldevan.link";
}
