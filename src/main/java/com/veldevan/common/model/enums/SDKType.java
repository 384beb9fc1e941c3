/*
 * Enumerates SDK types, each paired with a fixed string. value() gives that string, and the static
 * value(String) turns a string back into its constant, so every constant survives a round trip
 * through its string.
 */
package com.veldevan.common.model.enums;

public enum  SDKType {

    TYPE_MY("imi"),
    TYPE_MJ("xiaomi_mj"),
    TYPE_MI("xiaomi"),
    TYPE_AL_LIVING("ali_living"),//阿里家居
    TYPE_AL_LIVING_MJ("ali_living_mj"),
    TYPE_AL("alipay"),//支付宝
    TYPE_TB("taobao"),//淘宝
    TYPE_PLUG("mj_plugin"),
    TYPE_WECHAT("wechat"),//微信
    TYPE_GOOGLE("google");//谷歌

    /**
     * The string stored in place of the constant. All ten strings are distinct, so value(String)
     * can never match two constants.
     */
    private final String value;

    private SDKType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

    /**
     * Maps a stored string back to its constant by exact, case-sensitive match; null or any
     * unknown string yields TYPE_MY.
     */
    public static SDKType value(String Value) {
        SDKType type = TYPE_MY;
        // Each test calls equals on the constant's own string, so a null argument simply fails
        // every comparison and falls through to the TYPE_MY default instead of throwing.
        if (type.value().equals(Value)) {

            type = TYPE_MY;

        } else if (TYPE_MJ.value().equals(Value)) {

            type = TYPE_MJ;

        } else if (TYPE_MI.value().equals(Value)) {

            type = TYPE_MI;

        } else if (TYPE_AL_LIVING.value().equals(Value)) {

            type = TYPE_AL_LIVING;
        } else if (TYPE_AL_LIVING_MJ.value().equals(Value)) {

            type = TYPE_AL_LIVING_MJ;
        } else if (TYPE_AL.value().equals(Value)) {

            type = TYPE_AL;
        } else if (TYPE_TB.value().equals(Value)) {

            type = TYPE_TB;
        } else if (TYPE_PLUG.value().equals(Value)) {

            type = TYPE_PLUG;
        } else if (TYPE_WECHAT.value().equals(Value)) {


            type = TYPE_WECHAT;

        }else if (TYPE_GOOGLE.value().equals(Value)) {


            type = TYPE_GOOGLE;

        }
        return type;
    }

}
