package com.veldevan.independent.permission;

/**
 * Result of a permission check started by FanPermissionUtils.
 */
public interface FanPermissionListener {

    /**
     * Every requested permission is granted.
     */
    void permissionRequestSuccess();

    /**
     * @param grantedPermissions     permissions that are granted
     * @param deniedPermissions      permissions that were asked for and refused
     * @param forceDeniedPermissions permissions refused with "don't ask again"
     */
    void permissionRequestFail(String[] grantedPermissions, String[] deniedPermissions, String[] forceDeniedPermissions);
}
