package com.aliyun.iot.commonapp.base.constants;

/**
 * feedback
 */
public final class FeedbackConstant {

    /**
     * 反馈类型：设备
     */
    public static final int FEEDBACK_TYPE_DEVICE = 1;

    /**
     * 反馈类型：APP
     */
    public static final int FEEDBACK_TYPE_APP = 2;


    /**
     * 反馈类型 App：QT
     */
    public static final String FEEDBACK_TYPE_APP_QT = "QT";

    /**
     * 反馈类型 App：SBBD
     */
    public static final String FEEDBACK_TYPE_APP_SBBD = "SBBD";

    /**
     * 反馈类型 App：XBTY
     */
    public static final String FEEDBACK_TYPE_APP_XBTY = "XBTY";


    /**
     * 反馈类型 App：ZH
     */
    public static final String FEEDBACK_TYPE_APP_ZH = "ZH";
    /**
     * 反馈类型 App：QT（com.assaabloy.smarthome）
     */
    public static final String FEEDBACK_TYPE_PANPAN_QT = "QT_com.assaabloy.smarthome";

    /**
     * 次反馈请求类型
     */
    public static final String INTENT_KEY_FEEDBACK_TYPE = "INTENT_KEY_FEEDBACK_TYPE";

    /**
     * 反馈数据
     */
    public static final String INTENT_KEY_FEEDBACK_DATA = "INTENT_KEY_FEEDBACK_DATA";

    /**
     * 反馈之后跳转的位置
     */
    public static final String INTENT_KEY_FEEDBACK_LOCATION = "INTENT_KEY_FEEDBACK_LOCATION";

    /**
     * 反馈标志
     */
    public static final String INTENT_KEY_FEEDBACK_FLAG = "INTENT_KEY_FEEDBACK_FLAG";

    /**
     * 反馈时IOTID(从其他页面跳转到反馈页面时使用)
     */
    public static final String INTENT_KEY_FEEDBACK_IOT_ID = "INTENT_KEY_FEEDBACK_IOT_ID";

    /**
     * 反馈页面跳转到反馈列表页面时使用此key
     */
    public static final String INTENT_KEY_FEEDBACK_ID = "INTENT_KEY_FEEDBACK_ID";

    /**
     * 设备名称(从其他页面跳转到反馈页面时使用)
     */
    public static final String INTENT_KEY_FEEDBACK_DEVICE_NAME = "INTENT_KEY_FEEDBACK_DEVICE_NAME";

    /**
     * FAQ域名
     */
    public static final String KEY_FAQ_URL_HOST = "KEY_FAQ_URL_HOST";
}
