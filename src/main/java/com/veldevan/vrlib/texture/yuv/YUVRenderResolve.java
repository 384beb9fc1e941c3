/*
 * createFrame cuts one packed buffer into Y, U and V views at offsets derived from width and
 * height, and wraps them in a YUVFrame.
 */
package com.veldevan.vrlib.texture.yuv;

import java.nio.ByteBuffer;

/**
 * Splits a packed I420 buffer (width x height of Y, then the quarter-size U and V) into the three
 * planes a frame is drawn from, without copying.
 */
public class YUVRenderResolve {

    /**
     * This nested class has the same simple name as the package's YUVRenderFrame. Inside this file
     * the bare name means the nested one, so the superclass is written out in full.
     */
    public static class YUVRenderFrame extends com.veldevan.vrlib.texture.yuv.YUVRenderFrame {
        public YUVRenderFrame(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
            super(width, height, y, u, v);
        }
    }

    public static class YUVFrame extends YUVRenderFrame {
        public YUVFrame(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
            super(width, height, y, u, v);
        }
    }

    public YUVFrame createFrame(int width, int height, ByteBuffer i420) {
        int ySize = width * height;
        // 640x480 gives ySize 307200 and cSize 76800, so U starts at 307200, V at 384000, and the
        // buffer needs 460800 bytes.
        int cSize = (width / 2) * (height / 2);
        ByteBuffer base = i420.duplicate();
        base.position(0);
        ByteBuffer y = slice(base, 0, ySize);
        ByteBuffer u = slice(base, ySize, cSize);
        ByteBuffer v = slice(base, ySize + cSize, cSize);
        return new YUVFrame(width, height, y, u, v);
    }

    private static ByteBuffer slice(ByteBuffer base, int offset, int length) {
        ByteBuffer d = base.duplicate();
        // Ends past the capacity are clamped, so a short buffer yields shorter or empty planes
        // rather than an exception.
        int end = Math.min(d.capacity(), offset + length);
        d.position(Math.min(offset, end));
        d.limit(end);
        return d.slice();
    }
}
