/*
 * Enumerates progress and prompt states reported during device binding, each with a numeric code
 * and an English message. The int constants below hold the raw stage codes of the BLE flow.
 * Several enum codes reuse those values: BIND_VERIFY_ACK and IMIBindVerifyMode_Ack are both 2402,
 * BLE_ENABLED and IMIBindConnectMode_Ble_ENABLE are both 2205, and BIND_CONFIG_GET matches
 * IMIBindCfgMode_Get at 2601. Constants are not declared in code order, so ordinal() and code()
 * differ.
 */
package com.veldevan.common.iot.exception;

public enum ILBindState {

    QR_PROVISION_READY(116, "qr code content"),
    PAP_PROVISION_FOUND_CONN_DEV(117, "phone ap found to provision device"),//找到手机上的要配置的设备
    PAP_PROVISION_SWITCH_AP_SUCCESS(118, "phone ap switch ap success"),//切换设备热点成功
    PAP_PROVISION_RECOVER_WIFI_FAILED(119, "phone ap close ap failed, recover wifi by yourself."),

    DEVICE_SUPPORT_SERVICE(201, "device support service."),

    SAP_NEED_USER_TO_CONNECT_DEVICE_AP(202, "need user to connect device ap"),//需要用户手动切换wifi
    SAP_NEED_USER_TO_RECOVER_WIFI(203, "need user to recover wifi"),//转指纹、二维码配网结束后期望用户回到家庭常用wifi网络
    SAP_SKIP_CONFIG_WIFI(204, "skip config wifi"),
    SAP_NEED_GET_WIFI_STATE(205, "need get wifi state"),

    PROVISION_APP_TOKEN(100, "notify app bind token"),//ap配网模式通知app绑定验证
    SAP_NEED_USER_TO_ENABLE_WIFI(101, "need user to open wifi"),//ap配网模式通知开启手机wifi但是用户未操作
    SAP_NEED_USER_TO_CANCEL(102, "user cancel connect wifi"),//配网过程超时避免配网失败用户取消后台还在遍历wifi配网

    BLE_ENABLED(2205, "ble enabled"),//控制绑定流程回退到蓝牙未打开状态
    /**
     * 状态：蓝牙未开启
     */
    BLE_NEED_ENABLED(301, "need ble to be enabled"),
    /**
     * 对设备回复的绑定确认命令包的发送
     */
    BIND_VERIFY_ACK(2402, "send device confirm bind ."),

    /**
     * 对设备回复
     */
    BIND_VERIFY_FIN(2406, "send device bind finish ."),
    /**
     * 对设备询问的绑定获取
     */
    BIND_CONFIG_GET(2601, "bind confirm config wifi ."),

    /**
     * 对设备发送的绑定WiFi信息的包的发送
     */
    BIND_CONFIG_WIFI(2602, "bind config wifi ."),

    /**
     * 对设备发送的绑定FamilyID的包的发送
     */
    BIND_GET_HOME_ID(2603, "bind config wifi ."),


    /**
     * The BIND_STEP_ constants number six consecutive steps from 0 to 5, apart from the
     * 100-to-2603 codes above. Code 1 here does not mean the same thing as any other code in this
     * enum.
     */
    BIND_STEP_DEVICE_CONNECT(0, "device connecting"),
    BIND_STEP_GET_SECRET(1, "get ssid IPC031"),
    BIND_STEP_TRANSMIT_NET_MESSAGE(2, "transmit ssid"),
    BIND_STEP_CONNECT_NET(3, "device connecting net"),
    BIND_STEP_DEVICE_BINDING(4, "device binding"),
    BIND_STEP_SECURITY_CHANNEL(5, " security channel");


    //************************************** 更新状态 **********************************************

    private final int code;
    /**
     * Not final, because setMessage replaces it on the single shared constant.
     */
    private String message;

    ILBindState(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    /**
     * Changes the enum constant itself, so every later message() or toString() call anywhere in
     * the process sees the new text until it is set again. Returns the same constant so it can be
     * passed on directly.
     */
    public ILBindState setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "ILBindState{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * 绑定通道：BLE
     */
    public static final int IMIBindMode_Null = 2000;//空闲
    /**
     * Within each group below, the last digits number the stages in order. Mode codes start at
     * 2000, connect at 2201, verify at 2401, login at 2501, config at 2601, and the step codes at
     * 3000 in steps of 100.
     */
    public static final int IMIBindMode_Discovering = 2100;//扫描


    /**
     * 连接阶段：连接、服务、特征、通知
     */
    public static final int IMIBindConnectMode_Ble_Connect = 2201;//连接
    public static final int IMIBindConnectMode_Ble_Services = 2202;//服务
    public static final int IMIBindConnectMode_Ble_Characteristics = 2203;//特征
    public static final int IMIBindConnectMode_Ble_Notify = 2204;//通知
    public static final int IMIBindConnectMode_Ble_ENABLE = 2205;//蓝牙开启

    /**
     * 登录阶段：secret、密令、私钥、
     */
    public static final int IMIBindLoginMode_Secret = 2501;//主要是设备的登录参数生成
    public static final int IMIBindLoginMode_PA = 2502;//设备的登录令牌生成，不同厂家不同算法


    /**
     * 验证阶段
     */
    public static final int IMIBindVerifyMode_DN = 2401;
    public static final int IMIBindVerifyMode_Ack = 2402;
    public static final int IMIBindVerifyMode_PA = 2403;
    public static final int IMIBindVerifyMode_Secret = 2404;//关键realm部分，真实绑定key
    public static final int IMIBindVerifyMode_Bind = 2405;
    public static final int IMIBindVerifyMode_Fin = 2406;

    /**
     * 配置
     */
    public static final int IMIBindCfgMode_Get = 2601;
    public static final int IMIBindCfgMode_Wifi = 2602;
    public static final int IMIBindCfgMode_HomeId = 2603;
    public static final int IMIBindCfgMode_Bind = 2604;
    public static final int IMIBindCfgMode_Fin = 2605;

    /**
     * 绑定流程：
     */
    private static final int IMIBindStep_Begin = 3000; //初始化
    /**
     * The IMIBindStep_ codes are private, so only code inside this enum can use them.
     */
    private static final int IMIBindStep_Init_Info = 3100; //绑定对象初始化
    private static final int IMIBindStep_Check = 3200;  //绑定前检测
    private static final int IMIBindStep_Guide = 3300; //引导阶段
    private static final int IMIBindStep_discovering = 3400; //扫描
    private static final int IMIBindStep_Connecting = 3500;   //连接
    private static final int IMIBindStep_Switch_Hot = 3600; //切换热点
    private static final int IMIBindStep_Verifing = 3700; //验证
    private static final int IMIBindStep_Send_Data = 3800; //验证成功  发送数据
    private static final int IMIBindStep_Config_Device = 3900;//device 需要配置wifi和家庭

}
