/*
 * Turns a raw acknowledgement packet into a StartBindInfoAck by pulling out its JSON payload
 * through ILLocalAVAPIs and mapping it with fastjson.
 */
package com.veldevan.iot.link.bindmode.bean;

import com.alibaba.fastjson.JSON;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;

public class BindInfoAckUtils {

    /**
     * 获取BindInfoAck
     */
    public static StartBindInfoAck startBindInfoAck(byte[] packData, int len) {

        String jsonStr = ILLocalAVAPIs.parseAckPackDataJson(packData, len).getDataJson().toString();
        return JSON.parseObject(jsonStr, StartBindInfoAck.class);
    }
}
