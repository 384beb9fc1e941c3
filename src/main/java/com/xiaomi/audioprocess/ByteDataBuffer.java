/*
 * Queues byte arrays of any length and hands them back out in blocks of a size the caller chooses,
 * keeping a running byte count in totalLen. put appends the caller's array itself. Each take fills
 * its target completely, or returns false and leaves the queue as it was. When a chunk straddles
 * the end of a block, take splits it and puts its tail back at the head, so byte order is kept.
 * takeAll drains everything into one array, and every access to chunks happens inside that list's
 * monitor.
 */
package com.xiaomi.audioprocess;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class ByteDataBuffer {

    public final LinkedList<byte[]> chunks = new LinkedList<>();
    public volatile long totalLen = 0;

    public void clear() {
        synchronized (chunks) {
            chunks.clear();
            totalLen = 0;
        }
    }

    public void put(byte[] data) {
        synchronized (chunks) {
            chunks.add(data);
            totalLen += data.length;
        }
    }

    public boolean take(byte[] buf) {
        synchronized (chunks) {
            if (chunks.size() == 0) {
                return false;
            }
            int bufLen = buf.length;

            int len = 0;
            int index = 0;
            // Finds the first chunk at which the running sum reaches bufLen: for chunks of 300,
            // 300 and 300 bytes and a 500-byte buf, len becomes 600 at index 1.
            for (index = 0; index < chunks.size(); index++) {
                len += chunks.get(index).length;

                if (len >= bufLen) {
                    break;
                }
            }

            // Nothing has been removed yet, so a queue that is too short stays intact for a later
            // call.
            if (len < bufLen) {
                return false;
            }

            int offset = 0;

            for (int i = 0; i < index; i++) {
                byte[] remove = chunks.remove(0);
                System.arraycopy(remove, 0, buf, offset, remove.length);
                offset += remove.length;
            }


            // In that example 300 bytes came from chunk 0, so copyLen is 200 and the 100 bytes
            // left in chunk 1 go back to the head.
            int copyLen = bufLen - offset;
            byte[] remove = chunks.remove(0);
            if (remove.length > copyLen) {
                System.arraycopy(remove, 0, buf, offset, copyLen);
                byte[] rs = new byte[remove.length - copyLen];
                System.arraycopy(remove, copyLen, rs, 0, rs.length);
                chunks.add(0, rs);
            } else {
                System.arraycopy(remove, 0, buf, offset, copyLen);
            }

            // The whole of buf was filled, so exactly its length leaves the count.
            totalLen -= buf.length;
            return true;
        }
    }

    /**
     * Clears buf first so its whole capacity becomes the block size; this clear happens even when
     * false is returned, and the rewind at the end leaves position 0 for the caller to read from.
     */
    public boolean take(ByteBuffer buf) {
        ((Buffer) buf).clear();
        synchronized (chunks) {
            if (chunks.size() == 0) {
                return false;
            }
            int bufLen = buf.remaining();

            int len = 0;
            int index = 0;
            for (index = 0; index < chunks.size(); index++) {
                len += chunks.get(index).length;

                if (len >= bufLen) {
                    break;
                }
            }

            if (len < bufLen) {
                return false;
            }

            for (int i = 0; i < index; i++) {
                byte[] remove = chunks.remove(0);
                buf.put(remove);
                totalLen -= remove.length;
            }

            // After the whole chunks are copied, the space still left in buf is what the boundary
            // chunk must supply.
            int copyLen = buf.remaining();
            byte[] remove = chunks.remove(0);
            buf.put(remove, 0, copyLen);
            totalLen -= copyLen;
            if (remove.length > copyLen) {
                byte[] rs = new byte[remove.length - copyLen];
                System.arraycopy(remove, copyLen, rs, 0, rs.length);
                chunks.add(0, rs);
            }
        }
        ((Buffer) buf).rewind();
        return true;
    }

    /**
     * Returns null when empty; a single chunk is returned as the same array that was put, without
     * copying.
     */
    public byte[] takeAll() {
        synchronized (chunks) {
            if (chunks.size() == 0) {
                return null;
            } else if (chunks.size() == 1) {
                totalLen = 0;
                return chunks.remove(0);
            } else {
                // This local shadows the field, which is reset through this.totalLen below.
                int totalLen = 0;
                for (int i = 0; i < chunks.size(); i++) {
                    totalLen += chunks.get(i).length;
                }
                byte[] dst = new byte[totalLen];

                int offset = 0;
                for (int i = 0; i < chunks.size(); i++) {
                    System.arraycopy(chunks.get(i), 0, dst, offset, chunks.get(i).length);
                    offset += chunks.get(i).length;
                }
                chunks.clear();
                this.totalLen = 0;
                return dst;
            }
        }
    }

}
