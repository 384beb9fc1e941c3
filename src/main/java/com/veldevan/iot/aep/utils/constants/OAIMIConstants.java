/*
 * Constants shared by implementers: two negative error codes, string keys, and one positive
 * timestamp-expired error code.
 */
package com.veldevan.iot.aep.utils.constants;

public interface OAIMIConstants {
    int ERROR_CODE_NOT_LOGIN = - 501;


    int ERROR_CODE_IOTCREDENTIALMANAGE_NULl = -502;

    /**
     * 需要二次验证
     **/
    String KEY_IS_SECOND_VERIFY = "is_second_verify";

    String KEY_SWITCHED = "switched";

    /**
     * 账号
     **/
    String KEY_ACCOUNT = "account";

    int ERROR_AL_CODE_TIMESTAMP_EXPIRED = 40399;
}
