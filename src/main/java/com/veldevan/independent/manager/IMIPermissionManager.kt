/*
 * Runs runtime-permission requests through FanPermissionUtils for the camera, for location, or for
 * both. Each method adds permissions and then wraps the caller's optional listener. The wrapper
 * shows a denial toast before forwarding the failure, and forwards success unchanged. The chain
 * then calls createConfig, sets a cancel button, refuse text and dialog tip, calls buildConfig and
 * starts the check. Only the two camera methods set setForceAllPermissionsGranted(true).
 */
package com.veldevan.independent.manager

import android.Manifest
import android.app.Activity
import android.os.Build
import com.veldevan.independent.R
import com.veldevan.independent.permission.FanPermissionListener
import com.veldevan.independent.permission.FanPermissionUtils
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.utils.ToastUtil

object IMIPermissionManager {
    /**
     * Asks for camera plus coarse and fine location in one request; on any denial the toast is the
     * camera message, even if only location was refused.
     */
    @JvmStatic
    fun requestCameraAndLocationPermission(activity: Activity, permissionListener: FanPermissionListener?) {
        FanPermissionUtils.with(activity)
            .addPermissions(Manifest.permission.CAMERA)
            .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            .setPermissionsCheckListener(object : FanPermissionListener {
                // A null permissionListener still gets the toast; only the forwarding is skipped.
                override fun permissionRequestFail(grantedPermissions: Array<String>, deniedPermissions: Array<String>, forceDeniedPermissions: Array<String>) {
                    ToastUtil.shortToast(R.string.scan_camera_permission_denied)
                    permissionListener?.permissionRequestFail(grantedPermissions, deniedPermissions, forceDeniedPermissions)
                }

                override fun permissionRequestSuccess() {
                    permissionListener?.permissionRequestSuccess()
                }
            })
            .createConfig()
            .setCancelButtonShow(true)
            .setNegativeText(R.string.imi_refuse)
            .setAskDialogTips(GlobalApp.getString(R.string.imi_camera_permission_tips))
            .setForceAllPermissionsGranted(true)
            .buildConfig()
            .startCheckPermission()
    }

    /**
     * Same flow as requestCameraAndLocationPermission, limited to the camera permission.
     */
    @JvmStatic
    fun requestCameraPermission(activity: Activity, permissionListener: FanPermissionListener?) {
        FanPermissionUtils.with(activity)
            .addPermissions(Manifest.permission.CAMERA)
            .setPermissionsCheckListener(object : FanPermissionListener {
                override fun permissionRequestFail(grantedPermissions: Array<String>, deniedPermissions: Array<String>, forceDeniedPermissions: Array<String>) {
                    ToastUtil.shortToast(R.string.scan_camera_permission_denied)
                    permissionListener?.permissionRequestFail(grantedPermissions, deniedPermissions, forceDeniedPermissions)
                }

                override fun permissionRequestSuccess() {
                    permissionListener?.permissionRequestSuccess()
                }
            })
            .createConfig()
            .setCancelButtonShow(true)
            .setNegativeText(R.string.imi_refuse)
            .setAskDialogTips(GlobalApp.getString(R.string.imi_camera_permission_tips))
            .setForceAllPermissionsGranted(true)
            .buildConfig()
            .startCheckPermission()
    }

    /**
     * The builder is kept in a variable so the notification permission can be appended on some OS
     * versions before the listener is attached.
     */
    @JvmStatic
    fun requestLocationPermission(activity: Activity, permissionListener: FanPermissionListener?) {
        val instance = FanPermissionUtils.with(activity)
            .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        // TIRAMISU is API 33, where POST_NOTIFICATIONS became a runtime permission; on older
        // versions only the two location permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            instance.addPermissions("android.permission.POST_NOTIFICATIONS")
        }
        instance.setPermissionsCheckListener(object : FanPermissionListener {
            override fun permissionRequestFail(grantedPermissions: Array<String>, deniedPermissions: Array<String>, forceDeniedPermissions: Array<String>) {
                // This location message also shows when only the notification permission was
                // refused.
                ToastUtil.shortToast(R.string.local_permission_denied)
                permissionListener?.permissionRequestFail(grantedPermissions, deniedPermissions, forceDeniedPermissions)
            }

            override fun permissionRequestSuccess() {
                permissionListener?.permissionRequestSuccess()
            }
        })
            .createConfig()
            .setCancelButtonShow(true)
            .setNegativeText(R.string.imi_refuse)
            .setAskDialogTips(GlobalApp.getString(R.string.location_permission_tips))
            .buildConfig()
            .startCheckPermission()
    }
}
