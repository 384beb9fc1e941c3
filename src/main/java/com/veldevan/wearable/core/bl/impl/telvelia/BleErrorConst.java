/*
 * Defines the numeric error codes and prebuilt BleAuthException instances that report failures in
 * binding, connecting and setting up the encrypted channel. Codes are grouped by stage: binding
 * uses small negatives, connection failures run from -100 to -105, and encrypted-channel setup
 * runs from -201 to -204. Codes the device itself reports back are small positive values that fit
 * in its status byte.
 */
package com.veldevan.wearable.core.bl.impl.telvelia;

import com.veldevan.wearable.core.bl.auth.BleAuthException;

public final class BleErrorConst {

    //设备绑定过程中的错误信息
    public static final int CODE_DEVICE_FOUND_ERROR = -1;

    public static final int CODE_DEVICE_NOT_FOUND = -2;

    public static final int CODE_DEVICE_LMTK_NOT_FOUND = -3;

    public static final int CODE_SECRET_CONFIRM_ERROR = -4;

    public static final int ERROR_DEVICE_ALREADY_BIND = -8;

    /**
     * Each EXC_ constant is one shared instance created when the class loads, so every use of it
     * hands out the same object, message and code.
     */
    public static final BleAuthException EXC_CODE_DEVICE_FOUND = new BleAuthException("device found error", CODE_DEVICE_FOUND_ERROR);
    public static final BleAuthException EXC_CODE_DEVICE_LMTK_NOT_FOUND = new BleAuthException("device lmtk not found for user", CODE_DEVICE_LMTK_NOT_FOUND);
    public static final BleAuthException EXC_CODE_SECRET_CONFIRM_ERROR = new BleAuthException("confirm error", CODE_SECRET_CONFIRM_ERROR);

    public static final BleAuthException EXC_CODE_DEVICE_NOT_FOUND = new BleAuthException("device not found", CODE_DEVICE_NOT_FOUND);

    ///设备提示已经绑定过了
    public static final byte DEV_ERROR_ALERT_BIND = 13;
    ///设备提示没有找到设备信息
    public static final byte DEV_ERROR_NOT_FOUND_DEV_INFO = 14;
    ///设备端等待时间过久
    public static final int DEV_WAIT_COMMIT_TIMEOUT = 2;
    ///设备提示已经绑定过了
    public static final BleAuthException EXC_DEVICE_ERROR_ALERT_BIND = new BleAuthException("device not found", DEV_ERROR_ALERT_BIND);

    /**
     * Carries the device-side wait-timeout code 2.
     */
    public static final BleAuthException EXC_WAIT_DEV_COMMIT_TIMEOUT = new BleAuthException("wait device commit time out", DEV_WAIT_COMMIT_TIMEOUT);


    // message info
    public static final String INFO_DEVICE_ACK_FAIL = "device ack fail";

    //连接过种中的错误
    public static final int ERROR_BLE_CONNECT_FAIL = -100;
    public static final int ERROR_BLE_DISCONNECT_FAIL = -101;
    public static final int ERROR_BLE_NOT_LOGIN = -102;
    public static final int ERROR_BLE_INIT_FAIL = -103;
    public static final int ERROR_BLE_SCAN_DEVICE_FAIL = -104;
    public static final int ERROR_BLE_CHECK_BLE_ENABLE_FAIL = -105;

    /**
     * The scan, connect, disconnect, BLE-enable and init exceptions each reuse one code from the
     * -100 range defined just above.
     */
    public static final BleAuthException EXC_CODE_SCAN_DEVICE_NOT_FOUND = new BleAuthException("scan - >device not found", ERROR_BLE_SCAN_DEVICE_FAIL);
    public static final BleAuthException EXC_CONNECT_FAIL = new BleAuthException("connect fail", ERROR_BLE_CONNECT_FAIL);
    public static final BleAuthException EXC_DISCONNECT = new BleAuthException("disconnect", ERROR_BLE_DISCONNECT_FAIL);

    public static final BleAuthException EXC_BLE_CHECK_BLE_ENABLE_FAIL = new BleAuthException(" onScanStarted fail please check ble enable", ERROR_BLE_CHECK_BLE_ENABLE_FAIL);

    public static final BleAuthException EXC_NOT_INIT = new BleAuthException("not call init()#", ERROR_BLE_INIT_FAIL);


    //连接加密通道过程中的错误码
    //注册设备时候的错误
    public static final int ERROR_START_REGISTER = -201;
    //开始登录的错误
    public static final int ERROR_START_LOGIN = -202;
    public static final int ERROR_AUTH_CRYPTO_CREATE = -203;
    public static final int ERROR_AUTH_CRYPTO_NULL = -204;
    //连接加密通道过程中的错误
    public static final BleAuthException EXC_PK_DN_NULL = new BleAuthException("iotid ||dn||pk nul ", ERROR_START_REGISTER);
    public static final BleAuthException EXC_ACK_LOGIN = new BleAuthException("exc_ack_login ", ERROR_START_LOGIN);
    public static final BleAuthException EXC_AUTH_CRYPTO_CREATE = new BleAuthException("exc_ack_crypto_create", ERROR_AUTH_CRYPTO_CREATE);
    public static final BleAuthException EXC_ERROR_BLE_NOT_LOGIN = new BleAuthException("not login ", ERROR_BLE_NOT_LOGIN);


    //invoke 过程中的错误
    //结果包中的错误信息 无效的参数
    public static final BleAuthException EXC_ERROR_INVALID_PARAM = new BleAuthException("ble result invalid param ", 3);
}
