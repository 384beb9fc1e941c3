/*
 * Exposes a set of string values supplied by native code, one external getter each, all bound to
 * the library "native-repository". The library is loaded in the object's initializer, so it is
 * loaded once, before any getter on this object can run.
 */
package com.veldevan.kt.jni

import kotlin.jvm.JvmStatic

object IMIJniRepository {
    init {
        // Runs on first access to the object; if the library cannot be found, UnsatisfiedLinkError
        // is thrown and the object fails to initialize.
        System.loadLibrary("native-repository")
    }

    external fun getSmartHomeAppKey(): String

    external fun getSmartHomeAppSecret(): String

    external fun getSecurityHomeAppKey(): String

    external fun getSecurityHomeAppSecret(): String

    external fun getAliAppKey(): String

    external fun getAliAppSecret(): String


    /**
     * From here on, JvmStatic lets Java call the getters as static methods; the six getters above
     * are reached from Java only through INSTANCE.
     */
    @JvmStatic
    external fun getMiAppId(): String

    @JvmStatic
    external fun getMiAppKey(): String

    @JvmStatic
    external fun getUnionAppKey(): String

    @JvmStatic
    external fun getUnionAppSecret(): String

    @JvmStatic
    external fun getUnionAdId(): String

    @JvmStatic
    external fun getPangleAppKey(): String

    @JvmStatic
    external fun getPangleAppSecret(): String

    @JvmStatic
    external fun getPangleAdId(): String

    @JvmStatic
    external fun getOppoAppKey(): String

    @JvmStatic
    external fun getOppoAppSecret(): String

    @JvmStatic
    external fun getStatisticsAccessKey(): String

    @JvmStatic
    external fun getStatisticsAccessKeySecret(): String

    @JvmStatic
    external fun getFcmProjectId(): String

    @JvmStatic
    external fun getFcmAppId(): String

    @JvmStatic
    external fun getFcmWebClientId(): String

    @JvmStatic
    external fun getFcmSendId(): String

    @JvmStatic
    external fun getFcmCurrentKey(): String
}
