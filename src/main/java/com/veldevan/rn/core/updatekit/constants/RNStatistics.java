/*
 * Defines string event keys for two failures: a firmware info query and a React Native start.
 */
package com.veldevan.rn.core.updatekit.constants;

public class RNStatistics {

    public static final String EVENT_QUERY_FIRMWARE_INFO_FAIL = "query_firmware_infoFail";

    /**
     * 启动异常
     */
    public static final String EVENT_STAR_RN_FAIL = "star_Rn_Fail";
}
