/*
 * Holds string constants for room-related actions and data keys. IMIChannelHelper.getRoomForImi
 * returns ROOM_FOR_IMIID when the room feature is open, so changing that value changes what every
 * caller of that helper receives.
 */
package com.aliyun.iot.commonapp.base.constants;

/**
 * 房间事件通知
 *
 */
public class RoomEvent {

    /**
     * Each action value is the constant name in lower case. Two constants sharing a value would be
     * treated as the same action by anything that compares them.
     */
    public final static String ACTION_SORT_ROOM = "action_sort_room";
    public final static String ACTION_UPDATE_ROOM = "action_update_room";
    public final static String ACTION_CREATE_ROOM = "action_create_room";
    public final static String ACTION_DELETE_ROOM = "action_delete_room";
    public final static String ACTION_DELETE_DEVICE = "action_delete_device";

    public final static String ACTION_REFRESH_USER_DEVICE = "action_refresh_user_device";
    public final static String ACTION_ROOM_CHANGE_WALLPAPER = "action_room_change_wallpaper"; 
    public final static String ACTION_SET_SCROLL_ENABLE = "action_set_scroll_enable";

    //房间首页数据刷新完成
    public final static String ACTION_PAGE_REFRESH_FINISH = "action_page_refresh_finish";

    /**
     * request refresh room list
     */
    public final static String ACTION_REFRESH_ROOM = "action_refresh_room";

    /**
     * 房间壁纸
     */
    public final static String KEY_ROOM_WALL_PAPER = "key_room_wall_paper";

    /**
     * 房间编辑类型，创建、编辑
     */
    public final static String KEY_ROOM_EDIT_TYPE = "key_room_edit_type";
    /**
     * 是否启用
     */
    public final static String KEY_ENABLE = "key_enable";

    /**
     * These key values also follow the lower-case constant name, so renaming a constant does not
     * change its value.
     */
    public final static String KEY_ROOM_ID = "key_room_id";
    public final static String KEY_ROOM_INFO = "key_room_info";

    /*默认情况下，未绑定房间 获取ImiId 时为当前值，APP统一使用 此值 处理相关业务*/
    public final static String ROOM_FOR_IMIID = "roomForImi";
    /*默认情况下，使用 此值 对未绑定房间的第三方分享设备进行归类*/
    public final static String ROOM_FOR_SHARE_DEVICEID = "roomForShareDevice";
}
