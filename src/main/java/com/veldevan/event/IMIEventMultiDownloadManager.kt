/*
 * Starts downloads of event items once storage write access is settled. The single-item
 * prepareDownload wraps the item in a list and hands it to the list overload. Below Android 10
 * (API 29), that overload checks WRITE_EXTERNAL_STORAGE first and asks for it if missing;
 * performDownload runs only once the permission is held or granted. From Android 10 on, it calls
 * performDownload directly. performDownload resets fields on each item and passes the items to
 * ILEventMultiDownloadManager, either restarting or preparing a single item, or preparing the
 * whole batch.
 */
package com.veldevan.event

import android.Manifest
import android.app.Activity
import android.os.Build
import com.veldevan.download.ILEventMultiDownloadManager
import com.veldevan.download.model.EventItemInfo
import com.veldevan.event.R
import com.veldevan.independent.permission.FanPermissionListener
import com.veldevan.independent.permission.FanPermissionUtils
import com.veldevan.kt.utils.ToastUtil

const val TAG = "MultiDownloadManager"

object IMIEventMultiDownloadManager {

    /**
     * 执行下载
     */
    private fun performDownload(eventInfoList: MutableList<EventItemInfo>) {
        // A lone item with state 1 is set to 0 and passed to restart with its percent kept. Any
        // other single item starts over at percent 0 through prepareDownload.
        if (eventInfoList.size == 1) {
            val info = eventInfoList[0]
            if (info.state == 1) {
                info.state = 0
                ILEventMultiDownloadManager.restart(info)
            } else {
                info.apply {
                    state = 0
                    percent = 0
                    isVideo = IMIEventManager.getInstance().isVideo
                }
                ILEventMultiDownloadManager.prepareDownload(info)
            }
        } else {
            // For a batch, isCheck, isSelect, percent and isVideo are reset on every item, while
            // each item's state is left as it was.
            for (info in eventInfoList) {
                info.isVideo = IMIEventManager.getInstance().isVideo
                info.isCheck = false
                info.isSelect = false
                info.percent = 0
            }
            ILEventMultiDownloadManager.prepareDownload(eventInfoList)
        }
    }

    /**
     * 检查权限并准备下载
     */
    @JvmStatic
    fun prepareDownload(context: Activity?, eventItemInfo: EventItemInfo?): Unit? =
        eventItemInfo?.let {
            prepareDownload(context, mutableListOf(eventItemInfo))
        }

    /**
     * 检查权限并准备下载
     */
    @JvmStatic
    fun prepareDownload(context: Activity?, eventInfoList: MutableList<EventItemInfo>) {
        // An empty list returns at once. A null context also ends the call, with no download and
        // no permission request.
        if (eventInfoList.isEmpty()) return
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val hasPermission =
                    FanPermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (hasPermission) {
                    performDownload(eventInfoList)
                } else {
                    FanPermissionUtils.with(context).addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionsCheckListener(object : FanPermissionListener {
                            override fun permissionRequestSuccess() {
                                performDownload(eventInfoList)
                            }

                            override fun permissionRequestFail(
                                grantedPermissions: Array<String>,
                                deniedPermissions: Array<String>,
                                forceDeniedPermissions: Array<String>
                            ) {
                                // When the request is refused, nothing is downloaded and the user
                                // only sees the no-storage-permission toast.
                                ToastUtil.shortToast(R.string.imi_no_storage_permission)
                            }
                        }).createConfig().setForceAllPermissionsGranted(false).buildConfig().startCheckPermission()

                }
            } else {
                performDownload(eventInfoList)
            }
        }
    }
}
