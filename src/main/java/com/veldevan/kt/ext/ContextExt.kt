/*
 * Reads an installed app's icon, APK size, version code and version name through PackageManager,
 * and forwards log and toast calls. Each lookup defaults to the caller's own package, skips blank
 * names and turns NameNotFoundException into a fallback: null, -1 or UNKNOWN. Debug logs go to
 * android.util.Log, error and info logs to Ilog, and toasts to ToastUtil. The top-level forms take
 * a Context first, for callers without a receiver.
 */
package com.veldevan.kt.ext

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.veldevan.kt.utils.ToastUtil
import com.fentaria.loglib.Ilog

import java.io.File

/**
 * Default tag for every log helper below when the caller passes none.
 */
private const val TAG = "IMI_Log"
private const val UNKNOWN = "unKnown"
private const val DEFAULT_VALUE = -1

/**
 * 获取应用图标
 *
 * @param packageName 目标包名
 */
fun Context.getAppIcon(packageName: String = this.packageName): Drawable? {
    try {
        // Blank names skip the lookup and reach the null at the end. A package that is not
        // installed throws NameNotFoundException, which is caught, so the result is also null.
        if (packageName.isNotBlank()) {
            return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager)
        }
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return null
}

/**
 * 获取应用尺寸
 *
 * @param packageName 目标包名
 */
fun Context.getAppSize(packageName: String = this.packageName): Long {
    return try {
        if (packageName.isNotBlank()) {
            // Size is the byte length of the file at sourceDir, the base APK path; File.length
            // gives 0 if that file cannot be read.
            File(packageManager.getApplicationInfo(packageName, 0).sourceDir).length()
        } else {
            -1
        }
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }
}

/**
 * 获取应用程序版本号
 *
 * @param packageName 目标包名
 */
fun Context.getAppVersionCode(packageName: String = this.packageName): Int {
    return try {
        if (packageName.isNotBlank()) {
            // A null PackageInfo falls back to -1, the same value as a blank or unknown package.
            packageManager.getPackageInfo(packageName, 0)?.versionCode ?: -1
        } else {
            -1
        }
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }
}

/**
 * 获取应用程序版本名称信息
 *
 * @param packageName 目标包名
 */
fun Context.getAppVersionName(packageName: String = this.packageName): String {
    try {
        if (packageName.isNotBlank()) {
            return packageManager.getPackageInfo(packageName, 0)?.versionName ?: UNKNOWN
        } else {
            return UNKNOWN
        }
    } catch (e: PackageManager.NameNotFoundException) {
        return UNKNOWN
    }
}

fun Context.log(tag: String = TAG, message: String) = Log.d(tag, message)

fun Fragment.log(tag: String = TAG, message: String) = Log.d(tag, message)

fun Context.logE(tag: String = TAG, message: String) = Ilog.e(tag, message)

fun Fragment.logE(tag: String = TAG, message: String) = Ilog.e(tag, message)


fun Context.logI(tag: String = TAG, message: String) = Ilog.i(tag, message)

fun Fragment.logI(tag: String = TAG, message: String) = Ilog.i(tag, message)

// Forms that take the context as first argument, as some screens call them.
@JvmName("logWithContext")
fun log(context: Context?, tag: String, message: String) = Log.d(tag, message)

@JvmName("logEWithContext")
fun logE(context: Context?, tag: String, message: String) = Ilog.e(tag, message)

@JvmName("logIWithContext")
fun logI(context: Context?, tag: String, message: String) = Ilog.i(tag, message)

fun Context.toast(message: String) = ToastUtil.shortToast(message)

fun Context.toast(@StringRes messageId: Int) = ToastUtil.shortToast(messageId)

fun Fragment.toast(message: String) = ToastUtil.shortToast(message)

fun Fragment.toast(resId: Int) = ToastUtil.shortToast(resId)

/**
 * Both toast overloads share the JVM name toastWithContext; their parameter types, String or Int,
 * keep the signatures distinct.
 */
@JvmName("toastWithContext")
fun toast(context: Context?, message: String) = ToastUtil.shortToast(message)

@JvmName("toastWithContext")
fun toast(context: Context?, @StringRes messageId: Int) = ToastUtil.shortToast(messageId)

fun Context.toastLong(message: String) = ToastUtil.longToast(message)

fun Context.toastLong(@StringRes messageId: Int) = ToastUtil.longToast(messageId)
