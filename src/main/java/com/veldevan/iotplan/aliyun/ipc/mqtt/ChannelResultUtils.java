/*
 * Turns a channel message into a typed model, parsing its JSON body only when the topic matches
 * exactly.
 */
package com.veldevan.iotplan.aliyun.ipc.mqtt;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldevan.iot.model.ThingProperties;
import com.veldevan.iot.model.ThingStatus;

public class ChannelResultUtils {

    public static ThingProperties parseThingProperties(String topic, String msg){
        // A null topic, or any other topic, returns null without parsing msg.
        if (!TextUtils.equals(topic, "/thing/properties")){
            return  null;
        }
        return JSON.parseObject(msg,ThingProperties.class);
    }

    public static ThingStatus parseThingStatus(String topic, String msg){
        // Same guard, so a properties message yields null here.
        if (!TextUtils.equals(topic, "/thing/status")){
            return  null;
        }
        return JSON.parseObject(msg,ThingStatus.class);
    }
}
