/*
 * Collects the numeric error codes of the BLE link layer and prebuilt ILBleAuthException objects
 * that pair a message with one of those codes. Negative ints mark connection, scan, init and auth
 * failures, while positive ints and the byte values carry device- and login-level results. Being
 * interface fields, all of them are implicitly public static final. The exception objects are
 * therefore created once, when the interface is initialized, and are shared by every user.
 */
package com.veldevan.link.constant;

import com.veldevan.link.telvelia.exception.ILBleAuthException;

public interface BleErrorConst {

    String INFO_DEVICE_ACK_FAIL = "device ack fail";

    /*  ************* error start  *********** */
    int DEV_WAIT_COMMIT_TIMEOUT = 2;
    /**
     * Negative like the BLE connection codes that follow, so a sign check alone does not separate
     * binding from link errors.
     */
    int ERROR_DEVICE_ALREADY_BIND = -8;

    int ERROR_BLE_NO_PERMISSION = -99;
    int ERROR_BLE_CONNECT_FAIL = -100;
    int ERROR_BLE_DISCONNECT_FAIL = -101;
    int ERROR_BLE_NOT_LOGIN = -102;
    int ERROR_BLE_INIT_FAIL = -103;
    int ERROR_BLE_SCAN_DEVICE_FAIL = -104;
    int ERROR_BLE_CHECK_BLE_ENABLE_FAIL = -105;
    int ERROR_CONNECT_TIMEOUT = -106;

    /*  ************* DEV start  *********** */
    byte DEV_ERROR_ALERT_BIND = 0x0d;
    byte DEV_ERROR_NOT_FOUND_DEV_INFO = 0x0e;

    /**
     * Same value as ERROR_BLE_INIT_FAIL, -103, so a code alone cannot tell an init exception from
     * an init failure.
     */
    int ERROR_INIT_EXCEPTION = -103;
    int ERROR_DATA_NULL = 200;// 业务信息空
    byte DEV_ERROR_POWER_OPEN = 0x11;// 设备没有开电源

    /*  ************* BLE CLIENT STAR *********** */
    int ERROR_BLE_INFO_PK_DN_NULL = -201;
    int ERROR_START_LOGIN = 305;
    /*  ************* BLE CLIENT END *********** */

    /*  ************* ble auth start  *********** */
    int ERROR_AUTH_CRYPTO_CREATE = -203;// 秘钥协商错误
    int ERROR_AUTH_CRYPTO_NULL = -204;// crypto is null 秘钥协商错误

    /*  ************* error end  *********** */

    ILBleAuthException EXC_DEVICE_ERROR_ALERT_BIND = new ILBleAuthException("device not found", DEV_ERROR_ALERT_BIND);
    /**
     * Carries the positive code 2, unlike the negative BLE failures.
     */
    ILBleAuthException EXC_WAIT_DEV_COMMIT_TIMEOUT = new ILBleAuthException("wait device commit time out", DEV_WAIT_COMMIT_TIMEOUT);
    ILBleAuthException EXC_CODE_SCAN_DEVICE_NOT_FOUND = new ILBleAuthException("scan - >device not found", ERROR_BLE_SCAN_DEVICE_FAIL);
    ILBleAuthException EXC_CONNECT_FAIL = new ILBleAuthException("connect fail", ERROR_BLE_CONNECT_FAIL);
    ILBleAuthException EXC_DISCONNECT = new ILBleAuthException("disconnect", ERROR_BLE_DISCONNECT_FAIL);
    ILBleAuthException EXC_BLE_CHECK_BLE_ENABLE_FAIL = new ILBleAuthException(" onScanStarted fail please check ble enable", ERROR_BLE_CHECK_BLE_ENABLE_FAIL);
    ILBleAuthException EXC_NOT_INIT = new ILBleAuthException("not call init()#", ERROR_BLE_INIT_FAIL);
    ILBleAuthException EXC_PK_DN_NULL = new ILBleAuthException("iotid ||dn||pk nul ", ERROR_BLE_INFO_PK_DN_NULL);
    /**
     * This and EXC_ACK_DATA_NULL both carry ERROR_START_LOGIN (305), so only the message
     * distinguishes them.
     */
    ILBleAuthException EXC_ACK_LOGIN = new ILBleAuthException("exc_ack_login ", ERROR_START_LOGIN);
    ILBleAuthException EXC_ACK_DATA_NULL = new ILBleAuthException("exc_ack_data_null ", ERROR_START_LOGIN);
    ILBleAuthException EXC_AUTH_CRYPTO_CREATE = new ILBleAuthException("exc_ack_crypto_create", ERROR_AUTH_CRYPTO_CREATE);
    ILBleAuthException EXC_ERROR_BLE_NOT_LOGIN = new ILBleAuthException("not login", ERROR_BLE_NOT_LOGIN);
    ILBleAuthException EXC_ERROR_INIT = new ILBleAuthException("ble init exception", ERROR_INIT_EXCEPTION);
    ILBleAuthException EXC_ERROR_CONNECT_TIMEOUT = new ILBleAuthException("ble connect timeout", ERROR_CONNECT_TIMEOUT);
    /**
     * Code -36 is a literal with no named constant in this interface.
     */
    ILBleAuthException EXC_ERROR_INVALID_PARAM = new ILBleAuthException("ble result invalid param ", -36);
}
