/*
 * Holds string keys naming fields in player event logs, such as the player error reason and total
 * connect time.
 */
package com.melvenex.cameralib.alibaba.playerImpl.eventLog;

public final class LogConstants {
    /** 播放器错误原因字段 **/
    public static final String Live_PlayerErrorCode = "Live_PlayerErrorCode";
    /** 总直播时长字段 **/
    public static final String Live_ConnectTotalTime = "Live_ConnectTotalTime";
    public static final String Live_ConnectType = "Live_ConnectType";
}
