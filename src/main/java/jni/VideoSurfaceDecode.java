/*
 * Wraps a native video decoder reached through a handle created at construction. Configure it once
 * with a MIME type, size and output Surface. Then feed compressed frames with putInput and either
 * pull decoded data or render to the surface. closeDecoder frees the native object. A fair lock
 * serializes most native calls, so feeding, reading, rendering and closing from different threads
 * don't overlap.
 */
package jni;

import android.view.Surface;

import java.util.concurrent.locks.ReentrantLock;

public class VideoSurfaceDecode {
    static public final String TAG = "VideoSurfaceView";

    static public final String MIME_HEVC = "video/hevc";

    static public final String MIME_AVC = "video/avc";

    /**
     * Fair ordering lets waiting threads take the lock roughly in arrival order.
     */
    public ReentrantLock lock = new ReentrantLock(true);

    /**
     * Zero marks a released decoder; closeDecoder sets it, so a second close returns -1.
     */
    public long handle = 0;

    private native long createObject();

    private native int configure(long decode, String str, int w, int h, Surface surface);

    private native int put(long decode, byte[] data, int frameSize, int flags, int[] size, int[] planeSize);

    private native int get(long decode, byte[] data, int[] planeSize, int[] config);

    private native int get(long decode, byte[][] data, int[] planeSize, int[] config);

    private native int release(long decode);

    private native int display(long decode);

    public VideoSurfaceDecode() {
        handle = createObject();
    }

    public int render() {
        lock.lock();
        int res = display(handle);
        lock.unlock();
        return res;
    }

    public int configureDecoder(String mime, int w, int h, Surface surface){
        // Unlike the other native calls, this one takes no lock.
        return configure(handle, mime, w,h, surface);
    }

    public int putInput(byte[] data, int frameSize, int flags, int[] info, int[] planeSize) {
        lock.lock();
        int res = put(handle, data, frameSize, flags, info,  planeSize);
        lock.unlock();
        return res;
    }

    public int getOutput(byte[] data, int[] planeSize, int[] stride) {
        lock.lock();
        int res = get(handle,  data, planeSize, stride);
        lock.unlock();
        return res;
    }

    /**
     * Same as getOutput but with one array per plane, which selects the byte[][] native overload.
     */
    public int getOutputPlanes(byte[][] data, int[] planeSize, int[] stride) {
        lock.lock();
        int res = get(handle, data, planeSize, stride);
        lock.unlock();
        return res;
    }

    public int closeDecoder() {
        if(handle == 0) {
            return  -1;
        }
        lock.lock();
        int res = release(handle);
        // Cleared before unlocking, so the next caller to acquire the lock sees the released
        // state.
        handle = 0;
        lock.unlock();
        return res;
    }

}
