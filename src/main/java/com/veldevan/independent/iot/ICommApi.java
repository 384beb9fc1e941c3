/*
 * Declares the contract the app uses to open its own home screens and device plugin pages, route
 * push-message clicks, and get or set the current device. A home screen is picked with a HomePage
 * value, and a device page with an iotId plus one of the PlugPage keys. Screens opened for a
 * result report back through onActivityResult, using the REQUEST_* codes as request codes and the
 * RESULT_* codes as result codes. The PUSH_MSG_* constants hold fully qualified activity class
 * names that serve as message page routes.
 */
package com.veldevan.independent.iot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;

public interface ICommApi {

    //PlugPage app中所有页面的搜索结果都写到这里
    interface PlugPage {
        /**
         * Each key is a plain string passed as the plugPage argument of startDevicePage; matching
         * is by exact text, and LAUNCHER is the only all upper-case key.
         */
        String ALARM = "alarm";

        /**
         * 告警设置页面
         */
        String ALARMSETTING = "alarmSetting";

        String BIND = "bind";

        String BELLCALL = "bellcall";

        String PLAYBACK = "playback";

        String SETTING = "setting";

        String PAIRING = "pairing";

        String SCENE = "scene";

        String CLOUD = "cloud";

        String CLOUDVIDEO = "cloudVideo";

        String LAUNCHER = "LAUNCHER";

        String LOCKEVENT = "lockEvent";
    }

    /**
     * Values are passed as the page argument of the startHomePage overloads.
     */
    enum HomePage {
        Login,
        Register,
        Home,
        FastLink,
        Share,
        CommSetting,
        Scan,
        Feedback,
        BindResult
    }

    //onActivityResult requestCode
    int REQUEST_LOGIN = 1001;

    int REQUEST_LINK = 1002;

    int REQUEST_SCAN = 1003;

    int REQUEST_REGIST = 1004;

    //onActivityResult resultCode
    int RESULT_LOGIN_SUCCESS = 101;

    int RESULT_LOGIN_CANCEL = 102;

    int RESULT_REGIST_CANCEL = 103;

    /**
     * The failure results are negative, while the login success and cancel results are positive.
     */
    int RESULT_LOGIN_ERROR = -101;

    int RESULT_INVALID = -13;

    //IOT消息页路由地址
    String PUSH_MSG_ALARM = "com.aliyun.iot.ilop.page.message.AlPushMsgAlarmActivity";

    String PUSH_MSG_ALARM_SETTING = "com.aliyun.iot.ilop.page.message.AlPushMsgAlarmSettingActivity";

    String PUSH_MSG_BELL_CALL = "com.aliyun.iot.ilop.page.message.AlPushMsgBellCallActivity";

    String PUSH_MSG_CLOUD = "com.aliyun.iot.ilop.page.message.AlPushMsgCloudActivity";

    String PUSH_MSG_LAUNCHER = "com.aliyun.iot.ilop.page.message.AlPushMsgLauncherActivity";

    String PUSH_MSG_SETTING = "com.aliyun.iot.ilop.page.message.AlPushMsgSettingActivity";

    /**
     * 启动主页面
     *
     * @param page 页面类型 参见{@link HomePage}
     */
    void startHomePage(HomePage page, Context context);

    /**
     * Same as the two-argument form, but carries extra arguments for the started page in the
     * Bundle.
     */
    void startHomePage(HomePage page, Context context, Bundle bundle);

    /**
     * 启动主页面
     *
     * @param page 页面类型 参见{@link HomePage}
     * @param extraDev 需要立即跳转到某一具体页面时(如绑定第一个设备),需传入该值
     */
    void startHomePage(HomePage page, Context context, DeviceInfo extraDev);

    /**
     * Returns the login state directly rather than through a callback.
     */
    boolean isLogin();

    //启动设备插件页
    void startDevicePage(Context context, String iotId, String plugPage);

    /**
     * Adds a Bundle of extras that is handed to the plugin page.
     */
    void startDevicePage(Context context, String iotId, String plugPage, Bundle extras);

    /**
     * Same as the Bundle overload, with an added View argument.
     */
    void startDevicePage(Context context, String iotId, String plugPage, Bundle extras, View v);

    /**
     * IOT 消息跳转
     *
     * @param msg msg对象转为json string
     */
    void dispenseDevicePush(Context context, String iotId, String msg);

    /**
     * 判断消息跳转
     *
     * @param key 消息key
     */
    void dispatchPushClickMsg(Context context, String key);

    /**
     * 获取当前用户下绑定的设备,例子
     */
    DeviceInfo getCurrentDeviceInfo();

    /**
     * Pairs with getCurrentDeviceInfo as the setter for the current device.
     */
    void setCurrentDeviceInfo(DeviceInfo dev);
}
