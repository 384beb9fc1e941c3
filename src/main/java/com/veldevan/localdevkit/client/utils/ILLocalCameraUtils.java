package com.veldevan.localdevkit.client.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * The JSON envelope of LAN camera commands and replies: {"id", "cmd", "data"}.
 */
public class ILLocalCameraUtils {

    private static int nextId = 1;

    private static synchronized int newId() {
        return nextId++;
    }

    public static JSONObject createPackCommandDataJson(int commandId, JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("id", newId());
        json.put("cmd", commandId);
        json.put("data", data == null ? new JSONObject() : data);
        return json;
    }

    public static JSONObject createPackRespDataJson(int id, int commandId, Object data) {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("cmd", commandId);
        json.put("data", data == null ? new JSONObject() : data);
        return json;
    }
}
