/*
 * Checks whether MIUI's blur-location feature is switched on and reports the answer as a Boolean
 * through an optional RxJava Consumer. On a non-MIUI system the callback gets false at once and no
 * query is made. On MIUI the state comes back through MiuiBlurLocationManager's callback, and only
 * state 1 maps to true.
 */
package com.veldevan.independent.permission

import android.content.Context
import android.util.Log
import com.veldevan.common.utils.ILOSUtil
import com.miui.privacy.location.MiuiBlurLocationManager
import io.reactivex.functions.Consumer

/**
 * 小米系统模糊定位权限校验
 */
class MIUIPermissionUtils {


    companion object {
        val TAG: String = MIUIPermissionUtils::class.java.simpleName


        /**
         * 检测是否为小米系统然后进行权限校验
         */
        @JvmStatic
        fun checkMiuiBlurLocation(context: Context?, callback: Consumer<in Boolean>?) {
            // Non-MIUI devices have no blur-location service, so the query is skipped and false is
            // reported.
            if (!ILOSUtil.isMiui()) {
                try {
                    callback?.accept(false)
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
                return

            }
            /**
             * 获取此功能状态，对应状态统一Integer进行表示，对应关系如下
             * -4：当前rom版本不支持
             * -3：表示用户不允许权限服务联网
             * -2：表示当前没有网络连接
             * -1：表示无权限，查询状态被拒绝
             * 0：表示标识模糊定位功能关闭，对应权限状态为开启
             * 1：表示模糊定位功能开启，对应权限状态为关闭
             */
            MiuiBlurLocationManager.getBlurLocationState(context) { state: Int, latitude: Double, longitude: Double, accuracy: Int ->
                try {
                    // Only state 1 is true, so every error state from -1 to -4 reads the same as
                    // feature-off state 0.
                    callback?.accept(state == 1)
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
                // The log comes after the callback, so it is skipped if the callback throws, and a
                // state outside -4..1 logs nothing.
                when (state) {
                    -1 -> Log.d(TAG, "表示无权限，查询状态被拒绝")
                    0 -> Log.d(TAG, "标识模糊定位功能关闭，对应权限状态为开启")
                    1 -> Log.d(TAG, "表示模糊定位功能开启，对应权限状态为关闭")
                    -2 -> Log.d(TAG, "表示当前没有网络连接")
                    -3 -> Log.d(TAG, "表示用户不允许权限服务联网")
                    -4 -> Log.d(TAG, "当前rom版本不支持")
                }
            }
        }
    }
}
