package com.aliyun.iot.commonapp.base.router.app;

/**
 * @description app 组件路由
 */
public interface AppRouter {

    /**
     * 扫码
     */
    String TO_SCAN = "link://app/pages/scan";

    /**
     * 推送
     */
    String TO_PUSH = "link://test";

    /**
     * 消息中心
     */
    String TO_MESSAGE = "link://app/pages/toMessageActivity";

    /**
     * 云购
     */
    String TO_CLOUD_BUY = "link://app/pages/toCloudBuyActivity";

    /**
     * 事件下载
     */
    String TO_EVENT_DOWNLOAD = "link://app/pages/toEventDownload";

    /**
     * 引导配置Wifi
     */
    String TO_CONFIG_WIFI = "link://app/pages/toConfigWifiActivity";

    /**
     * 绑定并使用
     */
    String TO_BIND_AND_USE = "link://app/pages/toBindAndUseActivity";

    /**
     *  绑定结果页
     */
    String TO_BIND_RESULT = "link://app/pages/toBindResultPage";

    /**
     * 码选择页面
     */
    String TO_CODE_CHOOSE = "link://app/pages/toCodeChoose";

    /**
     * 服务码选择页面
     */
    String TO_SERVECODE_CHOOSE = "link://app/pages/toServeCodeChoose";

    /**
     * 等待配网页面
     */
    String TO_WAIT_CONNECT = "link://app/pages/toWaitConnectPage";

    /**
     * 空列表引导-网关
     */
    String TO_EMPTY_GATEWAYTIP_PAGE = "link://app/pages/toEmptyGateWayTipActivity";

    /**
     * 空列表引导-网关&SOC
     */
    String TO_EMPTY_COMMON_GATEWAYTIP_PAGE = "link://app/pages/toEmptyCommonGateWayTipActivity";

    /**
     * 共享设备
     */
    String TO_DEVICESHARE_PAGE = "link://app/pages/toDeviceSharePage";

    /**
     * 版本升级
     */
    String TO_DEVICE_UPGRADE = "link://app/pages/toDeviceUpgradePage";

    /**
     * 引导选择下关联的网关&SOC
     */
    String TO_GATEWAY_COMMO_NCHOOSE = "link://app/pages/toGateWayCommonChooseActivity";

    /**
     * 到主页
     */
    String TO_HOME_PAGE = "link://app/pages/toHomePage";

    /**
     * 升级弹窗
     */
    String TO_UPGRADEDIALOG_PAGE = "link://app/pages/toUpgradeDialogPage";

    /**
     * 闪屏页
     */
    String TO_SPLASH_PAGE = "link://app/pages/toSplashPage";


    /**
     * 添加AL设备
     */
    String TO_AL_ADD_DEVICE = "link://app/pages/toAlAddDevice";

}
