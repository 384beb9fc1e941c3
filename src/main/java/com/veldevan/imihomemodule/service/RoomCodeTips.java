/*
 * Turns the code and text of a failed room request into at most one toast. The causes are checked
 * in a fixed order: the network first, then the manager's own codes, then the server's text.
 */
package com.veldevan.imihomemodule.service;

import android.content.Context;
import android.text.TextUtils;

import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihomemodule.R;
import com.fentaria.loglib.Ilog;

/**
 * Tells the user why a room request (room list, add, rename, delete, move a device) failed: no
 * network, the local failures of IMIUserRoomManager, else the server's own message with its code.
 */
public class RoomCodeTips {

    private static final String TAG = "RoomCodeTips";
    /**
     * Code IMIUserRoomManager gives a request that failed on the phone (parsing, an exception).
     */
    private static final int LOCAL_ERROR = -10000;

    public static void showCodeTips(Context context, int errorCode, String errorInfo) {
        Ilog.i(TAG, " errorInfo  " + errorInfo + "  errorCode  : " + errorCode);
        // The call is logged even when there is no context, but nothing is shown then.
        if (context == null) {
            return;
        }
        // The network is tested before the code, so while offline every code gives the network
        // toast.
        if (!NetWorkUtils.isNetWorkAvailable()) {
            ToastUtil.showMessage(context, R.string.network_not_available);
        } else if (errorCode == LOCAL_ERROR || errorCode == IMIUserRoomManager.REQUEST_BACKGROUND_ERROR) {
            ToastUtil.showMessage(context, R.string.action_fail);
        } else if (errorCode == IMIUserRoomManager.NO_BACKGROUND_IMG_DATA) {
            // No background picture for the room is not worth a message.
            Ilog.i(TAG, "no room background");
        } else if (TextUtils.isEmpty(errorInfo)) {
            // Example: code 403 with empty text shows the action_fail string followed by (403).
            ToastUtil.showMessage(context, context.getResources().getString(R.string.action_fail) + "(" + errorCode + ")");
        } else {
            ToastUtil.showMessage(context, errorInfo + "(" + errorCode + ")");
        }
    }
}
