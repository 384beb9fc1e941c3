/*
 * Zoom limits and starting zooms for the video views: zoom runs from MIN_SCALE 1 to MAX_SCALE 6,
 * and both starting values are 1.
 */
package com.veldevan.vrlib.utils;

/**
 * Zoom a video view starts at: whole picture in landscape, and in portrait the factor that makes
 * a 16:9 picture fill the width.
 */
public class ScaleConstants {
    public static final float DEFAULT_INIT_SCALE_L = 1.0f;
    public static final float DEFAULT_INIT_SCALE_P = 1.0f;
    public static final float MAX_SCALE = 6.0f;
    public static final float MIN_SCALE = 1.0f;
}
