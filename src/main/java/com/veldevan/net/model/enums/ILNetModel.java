/*
 * Picks which of two request channels a call goes through.
 */
package com.veldevan.net.model.enums;

/**
 * 请求通道: MODEL_1 走自有服务器(ILBaseApi), MODEL_2 走 IoT 网关(ILThirdBaseApi)
 */
public enum ILNetModel {
    MODEL_1,
    MODEL_2
}
