/*
 * Declares a Java front end to a native video decoder. Each method passes the caller's int[]
 * handle array, which the constructor first hands to nativeInit, together with encoded bytes,
 * plane buffers or sizes. TYPE_H264 and TYPE_H265 are the values meant for decode's type argument.
 */
package com.veldevan.decoder;

import java.nio.ByteBuffer;

public class ImiVideoDecoder {

    public static final int TYPE_H264 = 101;
    public static final int TYPE_H265 = 102;

    public ImiVideoDecoder(int[] pointer) {
        nativeInit(pointer);
    }

    private native static int nativeInit(int[] pointer);
    public native boolean decode(int[] pointer, byte[] buffer, int type, long lenth);
    public native int getWidth(int[] pointer);
    public native int getHeight(int[] pointer);
    public native int getYuvData(int[] pointer, ByteBuffer y, ByteBuffer u, ByteBuffer v);
    public native void release(int[] pointer);
    public native void selectDecoder(int[] pointer, int isSw, int decoderType);
    @Deprecated
    public native int getJpegBuffer(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ByteBuffer jpegBuffer, int w, int h, int quality);
    @Deprecated
    public native int toTexture(int[] pointer, int texture, int handleW, int handleH);
    @Deprecated
    public native int yuv420p2yuv420sp(byte[] cur_pRGBBuffer,byte[] cur_pNV21Buffer, int width, int height);

    /**
     * Only defers to Object.finalize and does not call release, so native resources must be freed
     * by an explicit release call.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
