// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One app-to-device session of the stand-in with its AV client, talk server and RDT channels.
 */
final class IOTCSession implements IOTCDeviceHub.DeviceLink {
    final int sid;
    volatile String uid;
    volatile IOTCDeviceHub.Device device;
    volatile boolean connected;
    volatile boolean closedByRemote;
    private final AtomicInteger nextChannel = new AtomicInteger(1);

    final LinkedBlockingQueue<Object[]> ioctrl = new LinkedBlockingQueue<>(256);
    final LinkedBlockingQueue<byte[][]> video = new LinkedBlockingQueue<>(240);
    final LinkedBlockingQueue<byte[][]> audio = new LinkedBlockingQueue<>(240);
    private final ByteArrayOutputStream rdtPending = new ByteArrayOutputStream();
    private int rdtRead;

    IOTCSession(int sid) {
        this.sid = sid;
    }

    int freeChannel() {
        return nextChannel.getAndIncrement();
    }

    @Override
    public String uid() {
        return uid;
    }

    @Override
    public void sendIOCtrl(int type, byte[] data) {
        ioctrl.offer(new Object[]{type, data == null ? new byte[0] : data.clone()});
    }

    @Override
    public void sendVideoFrame(byte[] frameInfo, byte[] data) {
        if (!video.offer(new byte[][]{frameInfo.clone(), data.clone()})) {
            video.poll();
            video.offer(new byte[][]{frameInfo.clone(), data.clone()});
        }
    }

    @Override
    public void sendAudioFrame(byte[] frameInfo, byte[] data) {
        if (!audio.offer(new byte[][]{frameInfo.clone(), data.clone()})) {
            audio.poll();
            audio.offer(new byte[][]{frameInfo.clone(), data.clone()});
        }
    }

    @Override
    public void close() {
        closedByRemote = true;
        connected = false;
        synchronized (rdtPending) {
            rdtPending.notifyAll();
        }
    }

    void rdtReply(byte[] reply) {
        synchronized (rdtPending) {
            rdtPending.write(reply, 0, reply.length);
            rdtPending.notifyAll();
        }
    }

    int rdtAvailable() {
        synchronized (rdtPending) {
            return rdtPending.size() - rdtRead;
        }
    }

    void rdtClear() {
        synchronized (rdtPending) {
            rdtPending.reset();
            rdtRead = 0;
        }
    }

    /** Up to max pending reply bytes; RDT_ER_TIMEOUT when none came within timeoutMs. */
    int rdtRead(byte[] buf, int max, int timeoutMs) throws InterruptedException {
        synchronized (rdtPending) {
            long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
            while (rdtPending.size() - rdtRead <= 0) {
                if (closedByRemote) {
                    return RDTAPIs.RDT_ER_REMOTE_ABORT;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return RDTAPIs.RDT_ER_TIMEOUT;
                }
                rdtPending.wait(left);
            }
            byte[] all = rdtPending.toByteArray();
            int n = Math.min(Math.min(max, buf.length), all.length - rdtRead);
            System.arraycopy(all, rdtRead, buf, 0, n);
            rdtRead += n;
            if (rdtRead >= all.length) {
                rdtPending.reset();
                rdtRead = 0;
            }
            return n;
        }
    }

    static <T> T poll(LinkedBlockingQueue<T> q, int timeoutMs) throws InterruptedException {
        return timeoutMs <= 0 ? q.poll() : q.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
