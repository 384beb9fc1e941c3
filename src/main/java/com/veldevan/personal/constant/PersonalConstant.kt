/*
 * Shared string constants: message type tags, intent extra keys for passing a fragment page and
 * its red-dot flag, and broadcast action names for logout, red-dot refresh, message page refresh
 * and service binding results.
 */
package com.veldevan.personal.constant

object PersonalConstant{
    // 系统消息
    const val TYPE_SYSTEM = "system"

    //分享消息
    const val TYPE_SHARE = "share"

    //fragment传参
    const val INTENT_KEY_FRAGMENT_PAGE = "intent_fragment_page"

    // fragment传参红点显示
    const val INTENT_KEY_FRAGMENT_PAGE_RED_SHOW = "intent_fragment_page_red_isShow"

    //退出登录 广播
    const val ACTION_ACCOUNT_LOG_OUT = "action_account_log_out"

    //红点刷新广播
    const val ACTION_RED_POINT_REFURBISH = "action_red_point_REFURBISH"

    //运动消息页面刷新广播
    const val ACTION_MESSAGE_REFURBISH_MOTION = "action_message_REFURBISH_MOTION"

    //分享消息页面刷新广播
    const val ACTION_MESSAGE_REFURBISH_SHARE = "action_message_REFURBISH_SHARE"

    //服务绑定成功
    const val ACTION_BIND_SERVICE_SUCCEED = "con.mi.test.action.BIND_SERVICE_SUCCEED"

    /**
     * Counterpart of the bind-success action, used when binding fails.
     */
    const val ACTION_BIND_SERVICE_FAILED = "con.mi.test.action.BIND_SERVICE_FAILED"
    
}
