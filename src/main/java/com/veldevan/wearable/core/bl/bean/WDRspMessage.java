package com.veldevan.wearable.core.bl.bean;

/**
 * 返回消息
 */
public class WDRspMessage {
}
