/*
 * Each direction stores its own code, which getCode returns. The codes equal the declaration
 * order, but because they are stored explicitly, reordering the constants would not change what is
 * sent.
 */
package com.melvenex.cameralib.alibaba.device;

/**
 * The ActionType of the Aliyun IPC "PTZActionControl" service: the direction the pan-tilt
 * motor moves (0 left, 1 right, 2 up, 3 down, then the diagonals and zoom).
 */
public enum ActionTypeEnum {
    LEFT(0),
    RIGHT(1),
    UP(2),
    DOWN(3),
    UP_LEFT(4),
    DOWN_LEFT(5),
    UP_RIGHT(6),
    DOWN_RIGHT(7),
    ZOOM_IN(8),
    ZOOM_OUT(9);

    private final int code;

    ActionTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
