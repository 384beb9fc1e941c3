/*
 * Lets React Native request Android runtime permissions by name and learn the outcome through a
 * callback. A single name goes through exchangePermission, which maps it to a native permission
 * via PermisssionConstans, and checkPermission then builds a FanPermissionUtils check for it. A
 * list goes through exchangePermissionList, where PermisssionConstans itself builds the check
 * object for the current activity, and checkPermissionList runs it. Both checks run on the current
 * activity's UI thread and report CALLBACK_SUCCESS (0) when granted or CALLBACK_FAIL (-1)
 * otherwise.
 */
package com.veldevan.rn.core.localkit.module;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.rn.core.localkit.PermisssionConstans;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class IMIPermissionManagerModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIPermissionManagerModule";

    /**
     * The single argument passed to the JS callback: 0 when the check passes, -1 when it fails or
     * cannot start.
     */
    public static final int CALLBACK_SUCCESS = 0;
    public static final int CALLBACK_FAIL = -1;


    public IMIPermissionManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void startCheckPermission(String permissionName, final Callback callback) {
        // Any exception while mapping or scheduling is swallowed, and in that case the callback is
        // never invoked.
        try {
            exchangePermission(permissionName, callback);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void startCheckPermissionList(ReadableArray permissionNameList, final Callback callback) {
        try {
            // A toast is shown on every call before the array is converted.
            ToastUtil.showLongToast(getCurrentActivity(), "startCheckPermission");
            // Each element is cast to String in order, so ["a", "b"] becomes a two-element
            // String[]; a non-string entry throws ClassCastException, which the catch swallows,
            // and the callback is then never called.
            ArrayList<Object> objectArrayList = permissionNameList.toArrayList();
            String[] permissions = new String[objectArrayList.size()];
            for (int i = 0; i < objectArrayList.size(); i++) {
                permissions[i] = (String) objectArrayList.get(i);
            }
            exchangePermissionList(permissions, callback);
        } catch (Exception e) {
        }
    }

    /**
     * rn 权限常量映射
     *
     * @param rnName rn 传过来的名称
     */
    public void exchangePermission(String rnName, final Callback callback) {
        // A null name returns without touching the callback, so JS gets no reply.
        if (rnName == null) return;
        String nativePermissionName = PermisssionConstans.getExchangePermission(rnName);
        checkPermission(nativePermissionName, callback);
    }

    /**
     * rn 权限常量映射
     *
     * @param rnList
     */
    public void exchangePermissionList(String[] rnList, final Callback callback) {
        if (rnList == null) return;
        // PermisssionConstans both maps the names and builds the check object for the current
        // activity; checkPermissionList handles a null result.
        FanPermissionUtils checkPermissionInfo = PermisssionConstans.getExchangePermissionList(getCurrentActivity(), rnList);
        checkPermissionList(checkPermissionInfo, callback);
    }



    private void checkPermission(final String permission, final Callback callback) {
        // The request has to start on the UI thread, so it is wrapped in a Runnable;
        // getCurrentActivity() is read once to schedule it and again inside it.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setForceAllPermissionsGranted(false) is set on the config; each listener branch
                // calls back with 0 or -1, and a null callback is skipped.
                FanPermissionUtils.with(getCurrentActivity())
                        .addPermissions(permission)
                        .setPermissionsCheckListener(new FanPermissionListener() {
                            @Override
                            public void permissionRequestSuccess() {
                                if (callback != null) {
                                    callback.invoke(CALLBACK_SUCCESS);
                                }
                            }

                            @Override
                            public void permissionRequestFail(String[] permissions, String[] failedLost, String[] neverAskAgains) {
                                if (callback != null) {
                                    callback.invoke(CALLBACK_FAIL);
                                }
                            }
                        }).createConfig()
                        .setForceAllPermissionsGranted(false).buildConfig()
                        .startCheckPermission();
            }
        });
    }

    private void checkPermissionList(final FanPermissionUtils permissionUtils, final Callback callback) {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The name mapping can return null. The check then fails at once, and like the
                // listener it guards against a null callback.
                if (permissionUtils == null) {
                    if (callback != null) {
                        callback.invoke(CALLBACK_FAIL);
                    }
                    return;
                }
                // The listener has the same shape as in checkPermission: a grant gives 0 and any
                // failure gives -1.
                permissionUtils.setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestSuccess() {
                        if (callback != null) {
                            callback.invoke(CALLBACK_SUCCESS);
                        }
                    }

                    @Override
                    public void permissionRequestFail(String[] permissions, String[] failedLost, String[] neverAskAgains) {
                        if (callback != null) {
                            callback.invoke(CALLBACK_FAIL);
                        }
                    }
                }).createConfig()
                        .setForceAllPermissionsGranted(false).buildConfig()
                        .startCheckPermission();
            }
        });
    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
