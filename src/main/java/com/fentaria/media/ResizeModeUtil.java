package com.fentaria.media;

/**
 * How the picture fits its view: 0 fit, 1 fixed width, 2 fixed height, 3 fill (stretch),
 * 4 zoom (crop). Unknown values fit.
 */
public class ResizeModeUtil {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    public static int getResizeMode(int ordinal) {
        switch (ordinal) {
            case RESIZE_MODE_FIXED_WIDTH:
            case RESIZE_MODE_FIXED_HEIGHT:
            case RESIZE_MODE_FILL:
            case RESIZE_MODE_ZOOM:
                return ordinal;
            default:
                return RESIZE_MODE_FIT;
        }
    }
}
