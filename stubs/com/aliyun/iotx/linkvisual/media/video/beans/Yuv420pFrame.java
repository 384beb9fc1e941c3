// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: the players pull frames from a stream stand-in
// registered in LVStreamHub, keep the newest picture for the app's own renderer and report state,
// size, first frame, end and errors the way the app expects.
package com.aliyun.iotx.linkvisual.media.video.beans;

import java.nio.ByteBuffer;

/**
 * One decoded picture as packed I420 in a direct buffer.
 */
public class Yuv420pFrame {
    public int width;
    public int height;
    public long timestamp;
    private ByteBuffer buffer;

    public synchronized void set(int width, int height, long timestamp, byte[] i420) {
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        if (buffer == null || buffer.capacity() != i420.length) {
            buffer = ByteBuffer.allocateDirect(i420.length);
        }
        buffer.clear();
        buffer.put(i420);
        buffer.flip();
    }

    public synchronized ByteBuffer getDirectBuffer() {
        if (buffer == null) return ByteBuffer.allocateDirect(0);
        ByteBuffer d = buffer.duplicate();
        d.position(0);
        return d;
    }

    public synchronized byte[] toBytes() {
        ByteBuffer d = getDirectBuffer();
        byte[] out = new byte[d.remaining()];
        d.get(out);
        return out;
    }
}
