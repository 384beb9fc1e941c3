/*
 * Maps command name strings to integer command codes. Two annotation types serve only as holders
 * for those constants. The public COMMAND_CODES map pairs each name with its code, and it is
 * filled once when the class is first initialized.
 */
package com.fentaria.rn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class CommandCodes {

    /**
     * Source retention and no use as an annotation: the fields of an annotation type are
     * implicitly public static final, so this type only groups compile-time string constants,
     * which are inlined wherever they are used.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandNames {
        String PREPARE = "prepare";
        String START = "start";
        String STOP = "stop";
        String RESUME = "resume";
        String DESTROY = "destroy";
        String PAUSE = "pause";
        String START_RECORD = "startRecord";
        String STOP_RECORD = "stopRecord";
        String SNAP = "snap";
        String SEEK_TO = "seekTo";
        String SPEED = "speed";
        String ASPECT_RATIO = "aspectRatio";
        String SCREEN_SHOT_WITH_RESOLUTION = "screenShotWithResolution";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandCodeValues {
        /**
         * Playback lifecycle commands use 101 to 106; the other commands start at 126.
         */
        int PREPARE_CODE = 101;
        int START_CODE = 102;
        int STOP_CODE = 103;
        int RESUME_CODE = 104;
        int DESTROY_CODE = 105;
        int PAUSE_CODE = 106;

        int START_RECORD_CODE = 126;
        /**
         * The only negative code. It is the negation of START_RECORD_CODE, so the two recording
         * commands share magnitude 126 and differ only in sign.
         */
        int STOP_RECORD_CODE = -126;
        int SNAP_CODE = 127;
        int SEEK_TO_CODE = 128;
        int SPEED_CODE = 129;
        int ASPECT_RATIO_CODE = 130;
        int SCREEN_SHOT_WITH_RESOLUTION_CODE = 131;
    }

    /**
     * A name that has no entry makes get return null, and unboxing that null into an int throws
     * NullPointerException.
     */
    public static final Map<String, Integer> COMMAND_CODES = new HashMap<>();

    static {
        // Each name appears exactly once. A new command needs a constant in both annotation types
        // plus a put here, or it cannot be found by name.
        COMMAND_CODES.put(CommandNames.PREPARE, CommandCodeValues.PREPARE_CODE);
        COMMAND_CODES.put(CommandNames.PAUSE, CommandCodeValues.PAUSE_CODE);
        COMMAND_CODES.put(CommandNames.START, CommandCodeValues.START_CODE);
        COMMAND_CODES.put(CommandNames.STOP, CommandCodeValues.STOP_CODE);
        COMMAND_CODES.put(CommandNames.RESUME, CommandCodeValues.RESUME_CODE);
        COMMAND_CODES.put(CommandNames.DESTROY, CommandCodeValues.DESTROY_CODE);

        COMMAND_CODES.put(CommandNames.START_RECORD, CommandCodeValues.START_RECORD_CODE);
        COMMAND_CODES.put(CommandNames.STOP_RECORD, CommandCodeValues.STOP_RECORD_CODE);
        COMMAND_CODES.put(CommandNames.SNAP, CommandCodeValues.SNAP_CODE);
        COMMAND_CODES.put(CommandNames.SEEK_TO, CommandCodeValues.SEEK_TO_CODE);
        COMMAND_CODES.put(CommandNames.SPEED, CommandCodeValues.SPEED_CODE);
        COMMAND_CODES.put(CommandNames.ASPECT_RATIO, CommandCodeValues.ASPECT_RATIO_CODE);
        COMMAND_CODES.put(CommandNames.SCREEN_SHOT_WITH_RESOLUTION, CommandCodeValues.SCREEN_SHOT_WITH_RESOLUTION_CODE);
    }

}
