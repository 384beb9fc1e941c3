/*
 * Translates permission names sent from the JavaScript side into Android manifest permission
 * strings. It also collects those names into a permission request bound to an activity. The list
 * method runs each incoming name through the single-name mapping and adds the result to a
 * FanPermissionUtils builder, which the caller then uses.
 */
package com.veldevan.rn.core.localkit;

import android.Manifest;
import android.app.Activity;

import com.veldevan.independent.permission.FanPermissionUtils;

public class PermisssionConstans {

    /**
     * The bridge-side name for each permission matches the suffix of its Manifest.permission
     * constant; for example, "CAMERA" maps to Manifest.permission.CAMERA.
     */
    public static final String WRITE_EXTERNAL_STORAGE = "WRITE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE = "READ_EXTERNAL_STORAGE";
    public static final String CAMERA = "CAMERA";
    public static final String CALL_PHONE = "CALL_PHONE";
    public static final String ACCESS_COARSE_LOCATION = "ACCESS_COARSE_LOCATION";
    public static final String ACCESS_FINE_LOCATION = "ACCESS_FINE_LOCATION";
    public static final String RECORD_AUDIO = "RECORD_AUDIO";


    /**
     * Each check is a separate if, but the names are distinct, so at most one matches. A null or
     * unrecognized name, such as "camera" in lower case, returns the empty string.
     */
    public static String getExchangePermission(String per) {
        String permission = "";
        if (per != null) {
            if (WRITE_EXTERNAL_STORAGE.equals(per)) {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if (READ_EXTERNAL_STORAGE.equals(per)) {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if (CAMERA.equals(per)) {
                permission = Manifest.permission.CAMERA;
            }
            if (CALL_PHONE.equals(per)) {
                permission = Manifest.permission.CALL_PHONE;
            }
            if (ACCESS_COARSE_LOCATION.equals(per)) {
                permission = Manifest.permission.ACCESS_COARSE_LOCATION;
            }
            if (ACCESS_FINE_LOCATION.equals(per)) {
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
            }
            if (RECORD_AUDIO.equals(per)) {
                permission = Manifest.permission.RECORD_AUDIO;
            }
        }
        return permission;
    }
    /**
     * FanPermissionUtils.with runs before the null check, so it is called even when the array is
     * null and the method returns null. Every name is added, including unmatched ones, which are
     * added as the empty string.
     */
    public static FanPermissionUtils getExchangePermissionList(Activity activity,
                                                               String[] periList ) {
        FanPermissionUtils permission = FanPermissionUtils.with(activity);
        if (periList == null) return null;
        for (int i = 0; i < periList.length; i++) {
            String per = getExchangePermission(periList[i]);
            permission.addPermissions(per);
        }

        return permission;
    }


}
