/*
 * Reports the result of one permission request: either all were granted, or the list of refused
 * ones.
 */
package com.veldevan.independent.acp;

import java.util.List;

/**
 * Outcome of a PermissionManager request.
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
