/*
 * Shared constants for the event screens: timeline-bar display modes and the string keys used to
 * pass device, event item and date data.
 */
package com.veldevan.event.constants

object EventConstants {
    /**
     * 事件主界面时间条类型
     */
    const val EVENTS_DEFAULT = 0       // 不显示时间条
    const val EVENTS_PLAYBACK = 1      // 显示回放时间条
    const val EVENTS_CLOUD = 2      // 显示事件条


    /**
     * 设备信息
     */
    const val EVENT_DEVICE = "event_device"

    /**
     * 事件项信息
     */
    const val EVENT_MAIN_ITEM = "event_item_info"

    /**
     * 数据日期
     */
    const val EVENT_MAIN_DATE = "event_date"
}
