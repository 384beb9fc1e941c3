/*
 * Stands in for a camera's media stream as the LinkVisual player stand-in receives it
 * (com.aliyun.iotx.linkvisual.media.LVStreamHub): registered under a device's iotId, it hands the
 * players I420 pictures (here plain grey pictures whose luma carries the frame number) at the frame
 * rate it was given, with 20 ms of PCM audio per frame. Live streams run until closed; a recording
 * (any record name the device holds) ends after its length and can be sought. Talk audio the app
 * sends is kept in talkAudio.
 */
package standin.camera;

import com.aliyun.iotx.linkvisual.media.LVStreamHub;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraStream implements LVStreamHub.SourceFactory {

    private final int width;
    private final int height;
    private final int fps;
    private final long recordLengthMs;
    private final Set<String> recordNames;
    public final List<byte[]> talkAudio = new CopyOnWriteArrayList<>();
    public volatile int opened;

    /** A camera of width x height at fps; recordNames are the recordings it holds, each recordLengthMs long. */
    public CameraStream(int width, int height, int fps, long recordLengthMs, Set<String> recordNames) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.recordLengthMs = recordLengthMs;
        this.recordNames = recordNames;
    }

    public CameraStream register(String iotId) {
        LVStreamHub.register(iotId, this);
        return this;
    }

    @Override
    public LVStreamHub.StreamSource open(String iotId, String recordName) {
        if (recordName != null && !recordNames.contains(recordName)) {
            return null;
        }
        opened++;
        return new Source(recordName != null);
    }

    private final class Source implements LVStreamHub.StreamSource {
        private final boolean recorded;
        private volatile long position;
        private volatile boolean closed;
        private long lastSent;

        Source(boolean recorded) {
            this.recorded = recorded;
        }

        @Override
        public LVStreamHub.VideoFrame nextVideoFrame(long timeoutMs) throws InterruptedException {
            if (closed || recorded && position >= recordLengthMs) {
                return null;
            }
            long wait = lastSent == 0 ? 0 : lastSent + 1000 / fps - System.currentTimeMillis();
            if (!recorded && wait > 0) {
                Thread.sleep(Math.min(wait, timeoutMs));
            }
            lastSent = System.currentTimeMillis();
            long ts = position;
            position += 1000 / fps;
            byte[] i420 = new byte[width * height * 3 / 2];
            java.util.Arrays.fill(i420, 0, width * height, (byte) (ts / (1000 / fps)));
            java.util.Arrays.fill(i420, width * height, i420.length, (byte) 128);
            return new LVStreamHub.VideoFrame(width, height, ts, i420);
        }

        @Override
        public byte[] nextAudio() {
            return new byte[16000 / 50 * 2];
        }

        @Override
        public long durationMs() {
            return recorded ? recordLengthMs : 0;
        }

        @Override
        public void seekTo(long positionMs) {
            position = Math.max(0, Math.min(positionMs, recordLengthMs));
        }

        @Override
        public void onTalkAudio(byte[] pcm, int length) {
            talkAudio.add(java.util.Arrays.copyOf(pcm, length));
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
