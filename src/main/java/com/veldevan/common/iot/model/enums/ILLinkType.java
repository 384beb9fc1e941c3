package com.veldevan.common.iot.model.enums;

/**
 * Device network-setup modes. Each info string equals the constant name, so info() gives the same
 * text as name().
 */
public enum ILLinkType {
    AP("AP"),   /// AP配网
    AP_MANUAL("AP_MANUAL"),   /// AP配网 手动配网
    QR("QR"),  ///  二维码配网
    WN("WN"),  ///  有线网
    BLE("BLE"),  ///  蓝牙BLE
    BLE_1("BLE_1"),  ///  蓝牙BLE 1.0
    BLE_2("BLE_2"),  ///  蓝牙BLE 2.0
    EZ("EZ"),  ///  TI配网
    BC("BC"),  ///  广播配网
    PA("PA"),  ///  配对
    WN_QR("WN_QR"),  ///  有线二维码配网
    AP_PAIR_BIND("AP_PAIR_BIND"),  ///  WiFi配网成功后，向设备发送配对绑定token
    LOCAL_TCP("LOCAL_TCP"),  ///  有线局域网配网
    ;

    private final String info;

    ILLinkType(String info) {
        this.info = info;
    }

    public String info() {
        return info;
    }
}
