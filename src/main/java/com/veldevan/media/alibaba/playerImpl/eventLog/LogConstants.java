/*
 * String keys that name the connect type, player error code and total connect time for each of the
 * live, HLS and video-on-demand stream kinds.
 */
package com.veldevan.media.alibaba.playerImpl.eventLog;

public final class LogConstants {

    public static final String Live_ConnectType = "Live_ConnectType";
    /**
     * The HLS values use the prefix "Hls_" although their names start with "HLS_".
     */
    public static final String HLS_ConnectType  = "Hls_ConnectType";
    public static final String Vod_ConnectType  = "Vod_ConnectType";

    public static final String HLS_PlayerErrorCode = "Hls_PlayerErrorCode";
    public static final String Live_PlayerErrorCode = "Live_PlayerErrorCode";
    public static final String Vod_PlayerErrorCode = "Vod_PlayerErrorCode";

    public static final String Live_ConnectTotalTime = "Live_ConnectTotalTime";
    public static final String HLS_ConnectTotalTime = "Hls_ConnectTotalTime";
    public static final String Vod_ConnectTotalTime = "Vod_ConnectTotalTime";
}
