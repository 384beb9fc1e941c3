/*
 * Passes runtime permission requests from React Native JavaScript to the XXPermissions library and
 * reports the outcome through a JavaScript callback. Short names from JavaScript, such as
 * "CAMERA", are prefixed with "android.permission." before the request. On Android 13 (TIRAMISU)
 * and newer, READ_EXTERNAL_STORAGE is replaced by READ_MEDIA_IMAGES and READ_MEDIA_VIDEO. Both
 * bridge methods funnel into the same request helper, which uses the current activity and answers
 * with CALLBACK_SUCCESS (0) or CALLBACK_FAIL (-1).
 */
package com.veldevan.rn.core.localkit.module;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class ILPermissionManagerModule extends ReactContextBaseJavaModule {
    /**
     * These are passed as the only argument to the JavaScript callback.
     */
    public static final int CALLBACK_SUCCESS = 0;
    public static final int CALLBACK_FAIL = -1;

    public static final String MODULE_NAME = "IMIPermissionManagerModule";
    private static final String PERMISSION_PREF = "android.permission.";

    public ILPermissionManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private void checkPermission(Callback callback, Activity activity, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The callback fires here only when every requested permission was granted; a
                // partial grant does not invoke it from this branch.
                if (all) {
                    Log.e(getName(), "onGranted: 获取权限成功！" + permissions);
                    callback.invoke(CALLBACK_SUCCESS);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // Both denial branches report the same CALLBACK_FAIL; the permanent case differs
                // only in its log line.
                if (never) {
                    Log.e(getName(), "onDenied：被永久拒绝授权，请手动授予权限 ");
                    // 如果是被拒绝,请手动授予权限
                    callback.invoke(CALLBACK_FAIL);
                } else {
                    callback.invoke(CALLBACK_FAIL);
                    Log.e(getName(), "onDenied: 权限获取失败" + permissions);
                }
            }
        });
    }


    @ReactMethod
    public void startCheckPermission(String permission, Callback callback) {
        try {
            Log.d(getName(), "startCheckPermission permission: " + permission);
            // Example on API 33: "READ_EXTERNAL_STORAGE" becomes
            // {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
            // below API 33 it is requested as "android.permission.READ_EXTERNAL_STORAGE".
            if (TextUtils.equals(permission, "READ_EXTERNAL_STORAGE")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add("READ_MEDIA_IMAGES");
                permissions.add("READ_MEDIA_VIDEO");
                String[] strings = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    strings[i] = PERMISSION_PREF + permissions.get(i);
                }

                checkPermission(callback, strings);
            } else {
                checkPermission(callback, PERMISSION_PREF + permission);
            }

        } catch (Exception exception) {
            Log.e(getName(), "startCheckPermission: " + exception);
            // Any exception while building or starting the request is reported as CALLBACK_FAIL,
            // provided a callback was given.
            if (callback != null) {
                callback.invoke(CALLBACK_FAIL);
            }
        }
    }


    @ReactMethod
    public void startCheckPermissionList(ReadableArray permissionList, Callback callback) {

        try {
            ArrayList<Object> objects = permissionList.toArrayList();
            Log.d(getName(), "startCheckPermissionList permission: " + objects);
            // remove drops only the first matching entry; for example ["CAMERA",
            // "READ_EXTERNAL_STORAGE"] becomes ["CAMERA", "READ_MEDIA_IMAGES", "READ_MEDIA_VIDEO"]
            // before prefixing.
            if (objects.contains("READ_EXTERNAL_STORAGE")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                objects.remove("READ_EXTERNAL_STORAGE");
                objects.add("READ_MEDIA_IMAGES");
                objects.add("READ_MEDIA_VIDEO");
            }

            String[] strings = new String[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                // Each entry is turned into text by string concatenation, so a non-string array
                // item is prefixed in its string form.
                strings[i] = PERMISSION_PREF + objects.get(i);
            }

            checkPermission(callback, strings);

        } catch (Exception exception) {
            Log.e(getName(), "startCheckPermissionList: " + exception);

            if (callback != null) {
                callback.invoke(CALLBACK_FAIL);
            }
        }
    }


    /**
     * Binds the request to whatever activity is current at call time.
     */
    private void checkPermission(Callback callback, String... permissions) {
        checkPermission(callback, getCurrentActivity(), permissions);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
