/*
 * Static helpers around the camera's SD-card file manager for save and delete. Both reject a null
 * or empty selection with code -1 before anything else. They then show the dialog with a waiting
 * message and forward the manager's result to the caller's callback, without the JSON payload.
 * Neither method dismisses the dialog.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.app.Activity;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.TimeItem;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import org.json.JSONObject;

import java.util.List;

/**
 * Save / delete of SD-card recordings picked on the SD-card pages, with a progress dialog while
 * the camera works: save asks the camera to keep the recordings (CameraSdcardFileManager
 * saveSdCardFile), delete removes them from the card (and their downloads). The dialog is
 * dismissed by the caller in its callback; the callback may come on any thread.
 */
public final class CameraOperationUtils {

    /**
     * No instances; only static calls.
     */
    private CameraOperationUtils() {
    }

    public static void saveSDCardFile(Activity activity, DeviceInfo deviceInfo, List<TimeItem> timeItems,
                                      XQProgressDialog dialog, final ImiCallback<Void> callback) {
        // A null or empty list never reaches the manager. The callback gets -1 at once on the
        // calling thread, and no dialog is shown.
        if (timeItems == null || timeItems.isEmpty()) {
            if (callback != null) {
                callback.onFailed(-1, "nothing selected");
            }
            return;
        }
        // Shown before the request. showDialog skips it for a null dialog or a finishing activity,
        // and the request still goes out in that case.
        showDialog(activity, dialog, R.string.smb_waiting);
        CameraManagerSDK.getSdcardFileManager(deviceInfo).saveSdCardFile(timeItems, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    // The camera's reply data is not passed on; callers learn only that the call
                    // succeeded.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onFailed(errorCode, errorInfo);
                }
            }
        });
    }

    public static void deleteSDCardFile(Activity activity, DeviceInfo deviceInfo, List<TimeItem> timeItems,
                                        XQProgressDialog dialog, final ImiCallback<Void> callback) {
        // Same empty check and -1 code as saveSDCardFile.
        if (timeItems == null || timeItems.isEmpty()) {
            if (callback != null) {
                callback.onFailed(-1, "nothing selected");
            }
            return;
        }
        showDialog(activity, dialog, R.string.smb_waiting);
        CameraManagerSDK.getSdcardFileManager(deviceInfo).deleteSdCardFile(timeItems, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                if (callback != null) {
                    callback.onFailed(errorCode, errorInfo);
                }
            }
        });
    }

    private static void showDialog(Activity activity, XQProgressDialog dialog, int messageRes) {
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        // The message is read from resources through the activity, which is why a null activity
        // skips the dialog.
        dialog.setMessage(activity.getString(messageRes));
        dialog.show();
    }
}
