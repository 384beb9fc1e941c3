/*
 * Maps the player command names that React Native sends to the numeric IDs the native side
 * handles. PlayerMethod holds each name as a string, and PlayerMethodID holds each ID as an int.
 * The static block pairs them one to one in commandsMap when the class loads. A name is turned
 * into an ID by looking it up in that map.
 */
package com.veldevan.rn.core.avkit.method;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * rn的说明方法都在这里
 */
public class PlayerMethods {

    /**
     * Filled only by the static block below, so it already holds all eleven entries before any
     * other code can read it. Looking up a name that was never put returns null from get.
     */
    public static final Map<String, Integer> commandsMap = new HashMap<String, Integer>();

    static {
        // Each put pairs a PlayerMethod name with the PlayerMethodID of the same meaning, so
        // "prepare" maps to 101. The order of the puts does not matter because every key is
        // different.
        commandsMap.put(PlayerMethod.REACT_METHOD_PREPARE, PlayerMethodID.PREPARE);
        commandsMap.put(PlayerMethod.REACT_METHOD_PAUSE, PlayerMethodID.PAUSE);
        commandsMap.put(PlayerMethod.REACT_METHOD_START, PlayerMethodID.START);
        commandsMap.put(PlayerMethod.REACT_METHOD_STOP, PlayerMethodID.STOP);
        commandsMap.put(PlayerMethod.REACT_METHOD_RESUME, PlayerMethodID.RESUME);
        commandsMap.put(PlayerMethod.REACT_METHOD_DESTROY, PlayerMethodID.DESTROY);
        commandsMap.put(PlayerMethod.REACT_METHOD_START_RECORD, PlayerMethodID.START_RECORD);
        commandsMap.put(PlayerMethod.REACT_METHOD_STOP_RECORD, PlayerMethodID.STOP_RECORD);
        commandsMap.put(PlayerMethod.REACT_METHOD_SNAP, PlayerMethodID.SNAP);
        commandsMap.put(PlayerMethod.REACT_METHOD_SEEKTO, PlayerMethodID.SEEKTO);
        commandsMap.put(PlayerMethod.REACT_METHOD_SPEED, PlayerMethodID.SPEED);
    }

    /**
     * Holds the string keys of commandsMap. A command string has to match one of these exactly
     * (case-sensitive) to be found.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerMethod {

        /**
         * 准备视频
         */
        String REACT_METHOD_PREPARE = "prepare";

        /**
         * 暂停视频
         */
        String REACT_METHOD_PAUSE = "pause";

        /**
         * 开始播放视频
         */
        String REACT_METHOD_START = "start";

        /**
         * 停止视频
         */
        String REACT_METHOD_STOP = "stop";

        /**
         * 恢复视频
         */
        String REACT_METHOD_RESUME = "resume";

        /**
         * 摧毁视频
         */
        String REACT_METHOD_DESTROY = "destroy";

        /**
         * 录制视频
         */
        String REACT_METHOD_START_RECORD = "startRecord";
        /**
         * 停止录制视频
         */
        String REACT_METHOD_STOP_RECORD = "stopRecord";
        /**
         * 拍摄截图
         */
        String REACT_METHOD_SNAP = "snap";
        /**
         * 设置播放进度
         */
        String REACT_METHOD_SEEKTO = "seekTo";
        /**
         * 设置播放速度
         */
        String REACT_METHOD_SPEED = "speed";


    }


    /**
     * The IDs do not follow declaration order: PAUSE is 106 while START is 102. The playback
     * commands take 101 to 106, and recording, snapshot, seek and speed take 126 to 129.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerMethodID {

        int PREPARE = 101;                   // 准备视频

        int PAUSE = 106;                     // 暂停视频

        int START = 102;                     // 开始播放

        int STOP = 103;                      // 停止

        int RESUME = 104;                    // 恢复

        int DESTROY = 105;                   // 销毁

        int START_RECORD = 126;              // 开始录制

        /**
         * This is the negative of START_RECORD. The two recording commands share the magnitude 126
         * and differ only in sign.
         */
        int STOP_RECORD = -126;              // 停止录制

        int SNAP = 127;                      // 拍摄截图

        int SEEKTO = 128;                      // 设置播放进度

        int SPEED = 129;                      // 播放速度

    }

}
