/*
 * Abstract adapter that implements FanPermissionListener with empty success and failure handlers,
 * so subclasses override only the outcome they need.
 */
package com.veldevan.independent.listener

import com.veldevan.independent.permission.FanPermissionListener

abstract class PermissionRequestCallback :
    FanPermissionListener {
    override fun permissionRequestSuccess() {}

    override fun permissionRequestFail(grantedPermissions: Array<String?>?, deniedPermissions: Array<String?>?, forceDeniedPermissions: Array<String?>?) {}
}
