/*
 * Builds each failure message as a reason followed by the bracketed code from getBindErrorCode.
 * bleDevAckFail tests device-reported sub codes in an if chain, and bleDevCommonFail switches over
 * phone-side Bluetooth sub codes. Both fall back to the caller's defaultText, and when that is
 * null or empty they use the general binding failure string. The context is used only to read
 * string resources.
 */
package com.veldevan.imihome.iview.bindfail;

import android.content.Context;
import android.text.TextUtils;

import com.veldevan.imihome.R;
import com.veldevan.link.constant.BleErrorConst;

/**
 * What the bind result pages tell the user when binding a device failed: the error code line
 * ("code-subCode", the sub code only when there is one) and, for Bluetooth binding, a reason
 * picked from the sub code. An unknown sub code keeps the text the page had.
 */
public class BindFailUIHelper {

    /**
     * "(1001-1)" for code 1001 with sub code 1, "(1112)" without a sub code.
     */
    public static String getBindErrorCode(int code, int subCode) {
        // A sub code of 0 means none, so only the main code is printed.
        if (subCode == 0) {
            return "(" + code + ")";
        }
        return "(" + code + "-" + subCode + ")";
    }

    /**
     * The device answered the Bluetooth binding with a failure: an already bound device or a
     * device that is off get their own reason, else the page's text (or the general failure).
     */
    public static String bleDevAckFail(Context context, int code, int subCode, String defaultText) {
        String reason;
        // Two constants share the already-bound reason. The checks run top-down, so the first
        // match wins.
        if (subCode == BleErrorConst.DEV_ERROR_ALERT_BIND || subCode == BleErrorConst.ERROR_DEVICE_ALREADY_BIND) {
            reason = context.getString(R.string.bind_fail_device_already_bind);
        } else if (subCode == BleErrorConst.DEV_ERROR_POWER_OPEN) {
            reason = context.getString(R.string.bind_fail_device_power_off);
        } else if (subCode == BleErrorConst.DEV_ERROR_NOT_FOUND_DEV_INFO) {
            reason = context.getString(R.string.bind_fail_device_info_not_found);
        } else if (!TextUtils.isEmpty(defaultText)) {
            reason = defaultText;
        } else {
            reason = context.getString(R.string.binding_device_fail_tips_text);
        }
        // Example: with defaultText "Failed", code 1001 and a sub code of 7 that matches none of
        // the constants, the result is "Failed(1001-7)".
        return reason + getBindErrorCode(code, subCode);
    }

    /**
     * The Bluetooth binding failed on the phone's side: no permission, Bluetooth off, device not
     * found, connection lost or timed out, else the page's text (or the general failure).
     */
    public static String bleDevCommonFail(Context context, int code, int subCode, String defaultText) {
        String reason;
        // A switch needs the BleErrorConst values to be compile-time constants. Any sub code not
        // listed, including 0, goes to the default branch.
        switch (subCode) {
            case BleErrorConst.ERROR_BLE_NO_PERMISSION:
                reason = context.getString(R.string.bind_fail_ble_no_permission);
                break;
            case BleErrorConst.ERROR_BLE_CHECK_BLE_ENABLE_FAIL:
                reason = context.getString(R.string.bind_fail_ble_disabled);
                break;
            case BleErrorConst.ERROR_BLE_SCAN_DEVICE_FAIL:
                reason = context.getString(R.string.bind_fail_ble_device_not_found);
                break;
            // Connect failure, disconnect and timeout share one message, but the code suffix still
            // tells them apart.
            case BleErrorConst.ERROR_BLE_CONNECT_FAIL:
            case BleErrorConst.ERROR_BLE_DISCONNECT_FAIL:
            case BleErrorConst.ERROR_CONNECT_TIMEOUT:
                reason = context.getString(R.string.bind_fail_ble_connect_fail);
                break;
            default:
                reason = TextUtils.isEmpty(defaultText)
                        ? context.getString(R.string.binding_device_fail_tips_text) : defaultText;
                break;
        }
        return reason + getBindErrorCode(code, subCode);
    }
}
