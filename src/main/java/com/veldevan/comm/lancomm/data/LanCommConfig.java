/*
 * Shared settings; RECEIVE_TIME_OUT is a socket receive timeout in milliseconds.
 */
package com.veldevan.comm.lancomm.data;

public class LanCommConfig {
    public static final int RECEIVE_TIME_OUT = 1000;//响应超时
}
