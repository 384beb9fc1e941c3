/*
 * Holds the fixed set of plug model identifiers this SDK handles; isThere answers membership by
 * exact, case-sensitive string match.
 */
package com.veldevan.imihome.plugbasesdk;

import java.util.HashSet;

public class DeviceListFromBasePlug {
    public static final String HMI_201 = "veldevan.plug.v1";
    public static final String HMI_202 = "veldevan.plug.m1";
    public static final String HMI_202B01 = "veldevan.plug.hmi202b01";
    public static final String HMI_202B02 = "veldevan.plug.hmi202b02";
    public static final String HMI_202B03 = "veldevan.plug.hmi202b03";
    public static final String HMI_202C = "veldevan.plug.m3";
    public static final String HMI_203 = "veldevan.plug.v3";
    public static final String HMI_205 = "veldevan.plug.hmi205";


    /**
     * Public and mutable, and getPlugList and getList both return this same set, so any change
     * made through them affects isThere for every caller.
     */
    public static final HashSet<String> PLUG_LIST = new HashSet<>(8);
    static {
        PLUG_LIST.add(HMI_203);
        PLUG_LIST.add(HMI_205);
        PLUG_LIST.add(HMI_202C);
        PLUG_LIST.add(HMI_202);
        PLUG_LIST.add(HMI_201);
        PLUG_LIST.add(HMI_202B01);
        PLUG_LIST.add(HMI_202B02);
        PLUG_LIST.add(HMI_202B03);
    }

    public static HashSet<String> getPlugList() {
        return PLUG_LIST;
    }

    public static HashSet<String> getList() {
        return PLUG_LIST;
    }

    public static boolean isThere(String model) {
        return PLUG_LIST.contains(model);
    }

}
