/*
 * Holds app-wide constants: indexes for the home screen's fragment tabs and a storage key for the
 * last Google sign-in record.
 */
package com.veldevan.independent.constants

/**
 * app全局常量
 */
object AppConstant {
     @JvmField val MAIN_FRAGMENT = 0 // 首页
     @JvmField val EVENT_FRAGMENT = 1 // 消息事件页面
     @JvmField val CLOUD_FRAGMENT = 2
    @JvmField val MESSAGE_FRAGMENT = 3
    @JvmField val MY_FRAGMENT = 4 // 我的

    @JvmField val KEY_GOOGLE_LOGIN_RECORD = "google_login_record" // Google上一次登录记录
}
