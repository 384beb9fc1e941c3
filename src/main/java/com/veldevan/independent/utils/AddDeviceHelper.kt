/*
 * Gates entry to the add-device flow on location permission. toAddDeviceActivity asks
 * FanPermissionUtils for fine and coarse location, plus the three Bluetooth permissions on Android
 * 12 and later. Once both location permissions are granted, control passes to the Activity
 * overload of checkMIUICoarseLocation, whether or not the Bluetooth permissions were granted. When
 * OSUtil.isMIUI() is true, that overload gets a Boolean from
 * MIUIPermissionUtils.checkMiuiBlurLocation: true shows a dialog leading to the app's settings
 * page, and false or null routes to the add-device screen. On other systems it routes there
 * directly.
 */
package com.veldevan.independent.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import com.aliyun.iot.commonapp.base.router.app.AppRouterKey
import com.veldevan.independent.R
import com.veldevan.independent.permission.FanPermissionListener
import com.veldevan.independent.permission.FanPermissionUtils
import com.veldevan.independent.permission.MIUIPermissionUtils
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.utils.ToastUtil
import com.veldevan.sdk.utils.OSUtil
import com.fentaria.view.ImiDialog
import com.xiaomi.smarthome.common.ui.dialog.DialogUtils
import io.reactivex.functions.Consumer

object AddDeviceHelper {

    /**
     * 此方法必须 and 必然在 不需要请求权限和权限申请成功的回调里
     */
    private fun checkMIUICoarseLocation(activity: Activity) {
        if (OSUtil.isMIUI()) {
            // This resolves to the Consumer overload below, not a recursive call, because the
            // argument is a Consumer.
            checkMIUICoarseLocation(Consumer { aBoolean ->
                activity.runOnUiThread {
                    // A null result counts as false, so the flow continues to the add-device
                    // screen.
                    if (aBoolean != null && aBoolean) {
                        showLocationDialog(activity)
                    } else {
                        AppRouterKey.toAlAddDevice(activity)
                    }
                }
            })
        } else {
            AppRouterKey.toAlAddDevice(activity)
        }
    }

    @JvmStatic
    fun showLocationDialog(activity: Activity?) {
        activity?.apply {
            // A finishing activity can't host a new dialog, so nothing is shown then.
            if (!isFinishing) {
                DialogUtils.showPrivateLocationDialog(activity,
                    object : ImiDialog.OnClickDecisionListener {
                        // OK only opens the settings page and doesn't continue to the add-device
                        // screen. Cancel leaves the user where they are.
                        override fun onClickOk(view: View) {
                            openSettingPage(activity)
                        }

                        override fun onClickCancel(view: View) {
                            // cancel not handle
                        }
                    })
            }
        }
    }

    @JvmStatic
    fun toAddDeviceActivity(activity: Activity?) {
        activity?.apply {
            if (!isFinishing) {
                FanPermissionUtils.with(this)
                    .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION, true)
                    .addPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        true
                    )
                    .also {
                        // The Bluetooth connect, scan and advertise permissions exist as runtime
                        // permissions only from API 31 (S), so older devices skip them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            it
                                .addPermissions(Manifest.permission.BLUETOOTH_CONNECT, false)
                                .addPermissions(Manifest.permission.BLUETOOTH_SCAN, false)
                                .addPermissions(
                                    Manifest.permission.BLUETOOTH_ADVERTISE,
                                    false
                                )
                        }
                    }
                    .setPermissionsCheckListener(object : FanPermissionListener {
                        // This is called on partial grants too, so denied Bluetooth permissions
                        // don't block the flow as long as both location permissions are in
                        // grantedPermissions.
                        override fun permissionRequestFail(
                            grantedPermissions: Array<out String>,
                            deniedPermissions: Array<out String>,
                            forceDeniedPermissions: Array<out String>
                        ) {
                            // 若精确和模糊定位都同意授权
                            if (grantedPermissions.toList().contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                                grantedPermissions.toList()
                                    .contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                            ) {
                                checkMIUICoarseLocation(activity)
                            } else {
                                // If either location permission is missing, the flow ends here
                                // with a toast and nothing is routed.
                                ToastUtil.shortToast(R.string.local_permission_denied)
                            }
                        }

                        override fun permissionRequestSuccess() {
                            checkMIUICoarseLocation(activity)
                        }

                    })
                    .createConfig()
                    .setAskDialogTips(GlobalApp.getString(R.string.imi_accuracy_location_tip))
                    .setForceAllPermissionsGranted(false)
                    .buildConfig()
                    .startCheckPermission()

            }
        }
    }

    /**
     * Opens the system app-details settings screen for this app, using a URI such as
     * package:com.example.app.
     */
    fun openSettingPage(activity: Activity) {
        Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
            data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(this)
        }
    }


    /**
     * Passes the application context rather than the activity.
     */
    private fun checkMIUICoarseLocation(callback: Consumer<Boolean?>) {
        MIUIPermissionUtils.checkMiuiBlurLocation(GlobalApp.getAppContext(), callback)
    }

}
