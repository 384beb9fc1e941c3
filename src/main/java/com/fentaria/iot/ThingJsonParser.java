/*
 * Parses a JSON payload with fastjson into ThingProperties or ThingStatus. It does so only when
 * the topic exactly equals the expected path; any other topic, including null, returns null
 * without parsing.
 */
package com.fentaria.iot;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veldevan.iot.model.ThingProperties;
import com.veldevan.iot.model.ThingStatus;

public class ThingJsonParser {

    public static ThingProperties parseThingProperties(String topic, String jsonPayload) {
        if (!TextUtils.equals(topic, "/thing/properties")) {
            return null;
        }
        return JSON.parseObject(jsonPayload, ThingProperties.class);
    }

    public static ThingStatus parseThingStatus(String topic, String jsonPayload) {
        if (!TextUtils.equals(topic, "/thing/status")) {
            return null;
        }
        return JSON.parseObject(jsonPayload, ThingStatus.class);
    }

}
