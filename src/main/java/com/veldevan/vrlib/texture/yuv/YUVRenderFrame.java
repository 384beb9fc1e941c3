/*
 * Holds one YUV picture: its size and its three plane buffers, exposed as public final fields,
 * with getters for the size.
 */
package com.veldevan.vrlib.texture.yuv;

import java.nio.ByteBuffer;

/**
 * One I420 picture ready to draw: the Y, U and V planes over one buffer.
 */
public class YUVRenderFrame {
    public final int width;
    public final int height;
    public final ByteBuffer yPlane;
    public final ByteBuffer uPlane;
    public final ByteBuffer vPlane;

    /**
     * The planes are kept as given, and nothing checks their sizes against width and height.
     */
    public YUVRenderFrame(int width, int height, ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane) {
        this.width = width;
        this.height = height;
        this.yPlane = yPlane;
        this.uPlane = uPlane;
        this.vPlane = vPlane;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
