// Stand-in for XXPermissions' OnPermissionCallback, written from its callers.
package com.hjq.permissions;

import java.util.List;

/**
 * Result of a permission request. onGranted gets the granted permissions (all: every requested
 * one was granted); onDenied gets the denied ones (never: at least one was denied for good).
 */
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
