/*
 * Holds only constants; mode 5 is the one PhotoGLSurfaceView checks for its 16:9 landscape fit and
 * centring.
 */
package com.veldevan.decoder.videoview;

/**
 * Aspect ratio modes a video view takes from React Native's renderAspectRatio: 2 fills the height
 * (setFullHeight), 4 keeps the size the parent measured, 5 fits a 16:9 picture and 6 a 4:3 one.
 */
public final class WidgetAspectRatio {
    /** 16:9, the default. */
    public static final int FULL_WITCH_HEIGHT = 5;

    private WidgetAspectRatio() {
    }
}
