package com.veldevan.comm.sdk;

/**
 * Each constant carries the string key used when the type is stored or passed around as text.
 * value(String) maps a key back to its constant.
 */
public enum SDKType {

    TYPE_MY("imi"),

    TYPE_MJ("xiaomi_mj"),

    TYPE_MI("xiaomi"),

    TYPE_AL_LIVING("ali_living"),

    TYPE_AL_LIVING_MJ("ali_living_mj"),

    TYPE_AL("alipay"),

    TYPE_TB("taobao"),

    TYPE_PLUG("mj_plugin"),

    TYPE_WECHAT("wechat");

    private String value;

    private SDKType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Any key not matched below, including null, resolves to TYPE_MY. Callers never get null back.
     * equals is called on the constant's key, so a null argument does not throw.
     */
    public static SDKType value(String value) {
        if(TYPE_MY.value().equals(value)) {
            return TYPE_MY;
        } else if(TYPE_MJ.value().equals(value)) {
            return TYPE_MJ;
        } else if(TYPE_MI.value().equals(value)) {
            return TYPE_MI;
        } else if(TYPE_AL_LIVING.value().equals(value)) {
            return TYPE_AL_LIVING;
        } else if(TYPE_AL_LIVING_MJ.value().equals(value)) {
            return TYPE_AL_LIVING_MJ;
        } else if(TYPE_AL.value().equals(value)) {
            return TYPE_AL;
        } else if(TYPE_TB.value().equals(value)) {
            return TYPE_TB;
        } else if(TYPE_PLUG.value().equals(value)){
            return TYPE_PLUG;
        } else if (TYPE_WECHAT.value().equals(value)) {
            return TYPE_WECHAT;
        } else {
            return TYPE_MY;
        }
    }

}
