/*
 * Integer constants, 1 to 6, that select how the video is scaled inside its parent.
 */
package com.melvenex.cameralib.player.videoview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the annotation is dropped at compile time, so it only serves source-level
 * checks.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AspectRatio {

    /**
     * 充满父布局的高度
     */
    int ASPECT_FILL_HEIGHT_PARENT = 2;


    /**
     * 适应父布局
     */
    int ASPECT_FIT_PARENT = 1;

    /**
     * 保持原大小
     */
    int ASPECT_WRAP_CONTENT = 3;

    /**
     * 填满全部
     */
    int MATCH_PARENT = 4;

    int I_16_9_FIT_PARENT = 5;

    int I_4_3_FIT_PARENT = 6;
}
