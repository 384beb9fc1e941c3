/*
 * Holds numeric server result codes; 20007 signals a wrong account or password.
 */
package com.veldevan.iot.constant;

public interface ILOACode {
    // 账号或者密码错误
    int USER_NOT_FOUND = 20007;
}
