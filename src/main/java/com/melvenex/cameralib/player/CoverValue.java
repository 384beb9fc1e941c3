package com.melvenex.cameralib.player;

/**
 * BaseCover 的 key 和 value
 */
public interface CoverValue {
    /**
     * Event codes run 2001 to 2012, then jump to 20010 to 20012; new codes must not collide with
     * either range.
     */
    int LOADING_PROGRESS= 2001; //加载进度 eg: 10 / 100
    int CONTROLLER_SNAP = 2002; //快照
    int CONTROLLER_RECORD = 2003; //录像
    int CHANGE_QUALITY = 2004; //切换清晰度
    int CHANGE_VOICE = 2005; //语音切换
    int CHANGE_ERROR_PWD_GET = 2006; //错误码获取密码
    int FULL_SCREEN_CHANGE = 2007; //全屏切换
    int COMM_HOPE_VIEW_GONE = 2008; //通用“隐藏目标视图”
    int COMM_HOPE_VIEW_VISIBLE = 2009; //通用“显示目标视图”
    int COMM_FROZEN_VIEW_DISPLAY_STATUS = 2010; //通用“显示冻屏页标识”
    int COMM_UNFROZEN_VIEW_DISPLAY_STATUS = 2011; //通用“隐藏冻屏页标识”

    int CHANGE_DEVICE_ONLINE_STATUS = 2012;//切换设备上线状态 - 离线以及休眠

    /**
     * 20010 differs from 2010, so these must not be mistaken for the 2010 and 2011 codes above.
     */
    int CHANGE_ERROR_INFO = 20010; //显示错误信息
    int CHANGE_PANORAMA = 20011; //变为全景显示
    int CHANGE_SLEEP = 20012; //变为休眠显示

}
