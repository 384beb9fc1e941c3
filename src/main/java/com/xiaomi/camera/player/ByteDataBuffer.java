/*
 * Queues byte arrays like the audio buffer, but keeps no byte count. put appends the arrays, and
 * take fills the caller's array exactly from the front or returns false and removes nothing. The
 * unused tail of a split chunk goes back to the head, and all access to chunks happens under its
 * monitor.
 */
package com.xiaomi.camera.player;

import java.util.ArrayList;

public class ByteDataBuffer {

    public ArrayList<byte[]> chunks = new ArrayList<>();

    public void clear() {
        synchronized (chunks) {
            chunks.clear();
        }
    }

    public void put(byte[] data) {
        synchronized (chunks) {
            chunks.add(data);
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
            // Stops at the first chunk where the running total reaches the buffer length; if every
            // chunk together falls short, the check below returns false.
            for (index = 0; index < chunks.size(); index++) {
                len += chunks.get(index).length;

                if (len >= bufLen) {
                    break;
                }
            }

            if (len < bufLen) {
                return false;
            }

            int offset = 0;

            for (int i = 0; i < index; i++) {
                byte[] remove = chunks.remove(0);
                System.arraycopy(remove, 0, buf, offset, remove.length);
                offset += remove.length;
            }


            // The whole chunks before index already filled offset bytes: for chunks of 4 and 6
            // bytes and an 8-byte buf, copyLen is 4 and a 2-byte remainder is reinserted.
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
            return true;
        }
    }


}
