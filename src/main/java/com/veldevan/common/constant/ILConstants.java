/*
 * Groups shared string keys with one icon address template; every field in an interface is
 * implicitly public, static and final, so callers read them by name without an instance.
 */
package com.veldevan.common.constant;

public interface ILConstants {
    String USER_INFO = "userInfo";
    String DEVICE_INFO = "deviceInfo";

    String STATUS = "status";
    String MOBILE = "mobile";
    String PASSWORD = "password";
    String KEY = "key";
    String TYPE = "type";
    String STATE = "state";
    String CODE = "code";
    String MAC = "mac";
    String RESULT = "result";
    String MESSAGE = "message";
    String MSG = "msg";
    String BIND="bind";
    String BIND_SHOW="bindShown";
    String KEY_SWITCH_SECOND_VERIFY = "key_switch_second_verify";
    String KEY_SHOW_SECOND_VERIFY = "key_show_second_verify";
    String KEY_USER_UID = "user_uid_key";

    /**
     * The {0} slot is left in the text for the caller to fill in.
     */
    String DEVICE_ICON_URL = "https://assets.example/product/living/{0}/icon.png";
    String SP_USER_INFO_KEY = "sp_user_info_key";
}
