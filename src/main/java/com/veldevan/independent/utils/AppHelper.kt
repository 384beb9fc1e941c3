/*
 * Chooses the app key and secret from the native IMIJniRepository getters by the "bundleID"
 * application ID from OEMUtils. One fixed ID selects the getSecurityHome pair and another selects
 * the getSmartHome pair. Any other ID, null included, selects the getAli pair. Both methods use
 * the same null-safe TextUtils.equals test, so while the ID stays the same, key and secret come
 * from the same pair.
 */
package com.veldevan.independent.utils

import android.text.TextUtils
import com.veldevan.comm.util.OEMUtils
import com.veldevan.kt.jni.IMIJniRepository

object AppHelper {

    @JvmStatic
    fun getAppKey(): String {
        return if (TextUtils.equals(
                OEMUtils.getInstance().getApplicationId("bundleID"),
                "com.assaabloy.smarthome")
        ) {
            IMIJniRepository.getSecurityHomeAppKey()
        } else if (TextUtils.equals(
                OEMUtils.getInstance().getApplicationId("bundleID"),
                "com.veldevan.smarthome")
        ) {
            IMIJniRepository.getSmartHomeAppKey()
        } else {
            IMIJniRepository.getAliAppKey()
        }
    }

    @JvmStatic
    fun getAppSecret(): String {
        return if (TextUtils.equals(
                OEMUtils.getInstance().getApplicationId("bundleID"),
                "com.assaabloy.smarthome")
        ) {
            IMIJniRepository.getSecurityHomeAppSecret()
        } else if (TextUtils.equals(
                OEMUtils.getInstance().getApplicationId("bundleID"),
                "com.veldevan.smarthome")
        ) {
            IMIJniRepository.getSmartHomeAppSecret()
        } else {
            IMIJniRepository.getAliAppSecret()
        }
    }

}
