/*
 * Static boolean checks on app permissions and settings: notifications enabled, allowed to request
 * package installs, and whether runtime permissions are granted. Nothing here requests a
 * permission. checkPermission uses BaseApp's context, while the other checks use the Context
 * passed in.
 */
package com.veldevan.comm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.veldevan.common.application.BaseApp;

public final class PermissionUtil {

    /**
     * Returns false when the user has turned off notifications for the app.
     */
    public static boolean checkNotificationPermission(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * canRequestPackageInstalls exists only from API 26, so callers must guard on the SDK version
     * before calling.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean checkOreoInstallPermission(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.canRequestPackageInstalls();
    }

    /**
     * 检测权限
     */
    public static boolean checkPermission(String permission) {
        // Any result other than PERMISSION_GRANTED, such as denied, yields false.
        int result = ContextCompat.checkSelfPermission(BaseApp.getContext(), permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkStoragePermission() {
        // True only when both storage permissions are granted; the read check is skipped if write
        // is not granted.
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

}
