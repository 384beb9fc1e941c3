/*
 * Plain value object for a failed binding: a top-level code from the constants below, a subCode
 * from the failing step, and a message. The static factories choose the top-level code, while
 * ERROR_CLOUD passes any code through. Codes 1000 to 1009 cover parameters, BLE and cloud calls,
 * and codes 1100 to 1112 name binding stages.
 */
package com.veldevan.common.iot.exception;

public class ILBindError {

    public static final int ERROR_NULL = 1000;
    /**
     * Same value as ERROR_NULL, so a code of 1000 on its own cannot tell these two cases apart.
     */
    public static final int ERROR_PARAMS_ILLEGAL_ARGUMENT = 1000;
    public static final int ERROR_BLE = 1001;
    public static final int ERROR_CLOUD_GET_LMTK = 1002;
    public static final int ERROR_CLOUD_CONFIRM_LMTK = 1003;
    public static final int ERROR_CLOUD_DEVICE_LOGIN = 1004;
    public static final int ERROR_CLOUD_BLE_1_BIND = 1005;
    public static final int ERROR_CLOUD_BLE_2_QUERY_HOME_ID = 1006;
    public static final int ERROR_CLOUD_CHECK_PARAMS = 1008;
    public static final int ERROR_CLOUD_DEVICE_META = 1009;


    public static final int ERROR_BIND_PREPARE_INFO = 1100;   //获取绑定信息
    public static final int ERROR_BIND_CHECK_PREPARE = 1101;   // chck env
    public static final int ERROR_DEVICE_DISCOVERY = 1102;
    public static final int ERROR_CERTIFICATION_PROCEDURE = 1103;
    public static final int ERROR_DEVICE_CONNECT = 1104;
    public static final int ERROR_DEVICE_TRANSFER = 1105;
    public static final int ERROR_APP_CONFIG_NETWORK = 1106;
    public static final int ERROR_APP_WITH_DEVICE = 1107;
    public static final int ERROR_CLOUD_GET_HOME_ID = 1108;
    public static final int ERROR_CHECK_ONLINE = 1109;
    public static final int ERROR_CLOUD_SUBSET_NETWORK = 1110;
    public static final int ERROR_CLOUD_DEVICE_ACTIVATION = 1111; //云端激活
    public static final int ERROR_BIND_TIMEOUT = 1112;   //超时

    public static String BLE_ERROR_BIND_COMMON_FAIL = "BLE bind error";
    public static String BLE_ERROR_DEVICE_ACK_FAIL = "BLE device ack fail";


    public int code;
    public int subCode;
    public String errMsg;

    public static ILBindError ERROR_CLOUD(int code, int subCode, String errMsg) {
        return new ILBindError(code, subCode, errMsg);
    }

    /**
     * The method and the int constant may share the name ERROR_BLE in Java. Here the constant,
     * 1001, becomes the code.
     */
    public static ILBindError ERROR_BLE(int subCode, String errMsg) {
        return new ILBindError(ERROR_BLE, subCode, errMsg);
    }

    public static ILBindError ERROR_OTHER(int subCode, String errMsg) {
        return new ILBindError(ERROR_BLE, subCode, errMsg);
    }

    public static ILBindError ERROR_TIMEOUT() {
        // Goes through the two-argument constructor, so the code is 1112 and subCode is 0.
        return new ILBindError(ERROR_BIND_TIMEOUT, "TIMEOUT_ERROR");
    }

    public ILBindError(int code, int subCode, String errMsg) {
        this.code = code;
        this.subCode = subCode;
        this.errMsg = errMsg;
    }
    /**
     * Leaves subCode at 0, and toString prints it as subCode=0.
     */
    public ILBindError(int code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "ILBindError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
