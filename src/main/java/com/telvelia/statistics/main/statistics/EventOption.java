/*
 * Carries per-event metadata that EventLogHelper serializes into a map. New options come from
 * Builder, which only `newBuilder` can create. The builder sets `sdkVersion` to "1.6.9" and
 * `printToLogcat` to true by default. The static factories preset device, uid, timing or error
 * fields, and they put error text or call stacks into the `extra` map through `putExtra`. Most
 * String getters turn null into "", and so does `getData`, so empty fields serialize as "" and
 * `postCommon` strips them. Every field stays mutable after `build`.
 */
package com.telvelia.statistics.main.statistics;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件日志参数
 */
public class EventOption {

    String did;
    String model;
    String uid;
    String sdkVersion;          //sdk 版本号
    String rnSdkVersion;
    String rnPluginVersion;
    String code;
    long takeTime;              //耗时
    /**
     * Set by the builder or written later by `EventLogHelper.postCommon` when a caller passes
     * data.
     */
    Object data;                //自定义数据
    /**
     * Each instance starts with its own empty map. The builder has no extra field, so only
     * `putExtra` and `setExtra` fill it.
     */
    Map<String, String> extra = new HashMap<>();//其他传递的自定义 map参数值

    @JSONField(serialize = false)
    boolean printToLogcat;      //是否输出到logcat


    /**
     * @param did   如果是app级别的信息，本参数可缺省，其余必传
     * @param model 如果是app级别的信息，本参数可缺省，其余必传
     */
    public static EventOption getDevOption(String model, String did) {
        // Takes model before did; uid, code and takeTime keep their defaults.
        return EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .build();
    }


    /**
     * 只带 uid 的参数
     *
     * @return
     */
    public static EventOption getAppOption(String uid) {
        return EventOption.newBuilder().setUid(uid)
                .build();
    }

    /**
     * 计时器，传入开始和停止的时间差
     *
     * @param model 如果是app级别的信息，本参数可缺省，其余必传
     * @param did   如果是app级别的信息，本参数可缺省，其余必传
     */
    public static EventOption getDevTimeOption(String model, String did, long timeString) {
        return EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .setTakeTime(timeString)
                .build();
    }

    /**
     * 计时器，传入开始和停止的时间差，model 与 did 为空
     *
     * @param timeString 多长时间
     */
    public static EventOption getTimeOption(long timeString) {
        // Passing "" has the same effect after serialization as leaving the fields unset, since
        // the getters yield "" for null and `postCommon` removes empty strings.
        return getDevTimeOption("", "", timeString);
    }

    /**
     * 带错误码与错误信息的参数
     *
     * @param model  如果是app级别的信息，本参数可缺省，其余必传
     * @param did        如果是app级别的信息，本参数可缺省，其余必传
     * @param errorCode  错误码
     * @param errorStack 错误信息
     */
    public static EventOption getDevErrorOption(String model, String did, String errorCode,
            String errorStack) {
        EventOption eventOption = EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .setCode(errorCode)
                .build();
        // The error text is stored in `extra` under "errorMessage", not in a top-level field.
        eventOption.putExtra("errorMessage", errorStack);
        return eventOption;
    }
    /**
     * 省略model，did，主要记录错误类型
     *
     * @return
     */
    public static EventOption getErrorOption(String errorCode,
                                                        String errorStack) {
        // Leaves model and did empty, so only code, sdkVersion, takeTime and the extra message
        // survive the cleanup in `postCommon`.
        return getDevErrorOption("", "", errorCode, errorStack);
    }

    public static EventOption getCrashOption(String uid,  String did,
            String model, String rnSdkVersion, String rnPluginVersion, String callStack) {
        EventOption eventOption = EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .setRnSdkVersion(rnSdkVersion)
                .setRnPluginVersion(rnPluginVersion)
                .setUid(uid)
                .build();
        // The call stack is stored in `extra` under "callStack".
        eventOption.putExtra("callStack", callStack);
        return eventOption;
    }

    static public class Builder {

        String did = null;
        String model = null;
        String uid = null;
        /**
         * Every built option carries this value unless `setSdkVersion` overrides it.
         */
        String sdkVersion = "1.6.9"; //sdk 版本号
        String rnSdkVersion;
        String rnPluginVersion;
        String code;
        Object data;                 //传递String或者是复杂类型bean
        long takeTime;               //耗时
        boolean printToLogcat = true; //是否输出到logcat

        /**
         * Private, so outside this class `newBuilder` is the only source of builders, and through
         * them of options.
         */
        private Builder() {

        }

        public Builder setDid(String mParams2) {
            did = mParams2;
            return this;
        }

        public Builder setModel(String mParams2) {
            model = mParams2;
            return this;
        }


        public Builder setUid(String mParams2) {
            uid = mParams2;
            return this;
        }

        public Builder setTakeTime(long takeTime) {
            this.takeTime = takeTime;
            return this;
        }

        public Builder setSdkVersion(String mParams2) {
            sdkVersion = mParams2;
            return this;
        }

        public Builder setRnSdkVersion(String mParams2) {
            rnSdkVersion = mParams2;
            return this;
        }

        public Builder setRnPluginVersion(String mParams2) {
            rnPluginVersion = mParams2;
            return this;
        }

        public Builder setCode(String mParams2) {
            code = mParams2;
            return this;
        }

        public Builder setData(Object mParams2) {
            data = mParams2;
            return this;
        }

        /**
         * Each call makes a new option from the builder's current values, so one builder can
         * produce several options.
         */
        public EventOption build() {
            return new EventOption(this);
        }
    }

    static public Builder newBuilder() {
        return new EventOption.Builder();
    }
    /**
     * `extra` is not copied from the builder and starts empty.
     */
    public EventOption(Builder builder) {
        this.did = builder.did;
        this.model = builder.model;
        this.printToLogcat = builder.printToLogcat;
        this.uid = builder.uid;
        this.takeTime = builder.takeTime;
        this.code = builder.code;
        this.data = builder.data;
        this.sdkVersion = builder.sdkVersion;
        this.rnSdkVersion = builder.rnSdkVersion;
        this.rnPluginVersion = builder.rnPluginVersion;
    }

    /**
     * 添加自定义附加参数
     *
     * @param key
     * @param params2
     */
    public void putExtra(String key, String params2) {
        // Putting the same key twice keeps only the last value.
        extra.put(key, params2);
    }

    public String getDid() {
        return did == null ? "" : did;
    }

    public void setDid(String didParams) {
        did = didParams;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public void setModel(String model) {
        this.model = model;
    }


    public String getUid() {
        return uid == null ? "" : uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSdkVersion() {
        return sdkVersion == null ? "" : sdkVersion;
    }

    public void setSdkVersion(String mParams2) {
        sdkVersion = mParams2;
    }

    public String getRnSdkVersion() {
        return rnSdkVersion == null ? "" : rnSdkVersion;
    }

    public void setRnSdkVersion(String mParams2) {
        rnSdkVersion = mParams2;
    }

    public String getRnPluginVersion() {
        // Unlike the other String getters, this returns null as stored, and a null value is left
        // out of the serialized map rather than becoming "".
        return rnPluginVersion;
    }

    public void setRnPluginVersion(String mParams2) {
        rnPluginVersion = mParams2;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    public void setCode(String mParams2) {
        code = mParams2;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }

    public Object getData() {
        // Returns "" when no data is set, so that key is stripped in `postCommon`.
        return data == null ? "" : data;
    }

    public void setData(Object mParams2) {
        data = mParams2;
    }

    public boolean isPrint() {
        return printToLogcat;
    }

    public void setPrint(boolean print) {
        this.printToLogcat = print;
    }

    public Map<String, String> getExtra() {
        // Returns the live map, so changes made by the caller change this option.
        return extra;
    }

    public void setExtra(Map<String, String> mParams) {
        // Keeps the given map itself, so later `putExtra` calls write into the caller's map.
        extra = mParams;
    }
}
