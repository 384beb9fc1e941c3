// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: the players pull frames from a stream stand-in
// registered in LVStreamHub, keep the newest picture for the app's own renderer and report state,
// size, first frame, end and errors the way the app expects.
package com.aliyun.iotx.linkvisual.media;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the player stand-ins get their streams: a camera stand-in registers a source per device
 * (live) or per device and recording name (recorded video). A stream the hub does not know plays
 * as "device offline".
 */
public final class LVStreamHub {

    /**
     * One media stream. nextVideoFrame blocks up to timeoutMs and returns null at the end of a
     * recorded stream (or when a live one stops).
     */
    public interface StreamSource {
        VideoFrame nextVideoFrame(long timeoutMs) throws InterruptedException;

        /** PCM audio that came with the stream since the last call, or null. */
        byte[] nextAudio();

        /** Total length in ms of a recorded stream; 0 for live. */
        long durationMs();

        /** Moves a recorded stream to positionMs. */
        void seekTo(long positionMs);

        /** Audio the phone sends to the device while talking. */
        void onTalkAudio(byte[] pcm, int length);

        void close();
    }

    public static final class VideoFrame {
        public final int width;
        public final int height;
        public final long timestampMs;
        public final byte[] i420;

        public VideoFrame(int width, int height, long timestampMs, byte[] i420) {
            this.width = width;
            this.height = height;
            this.timestampMs = timestampMs;
            this.i420 = i420;
        }
    }

    public interface SourceFactory {
        StreamSource open(String iotId, String recordName);
    }

    private static final Map<String, SourceFactory> factories = new ConcurrentHashMap<>();

    private LVStreamHub() {
    }

    public static void register(String iotId, SourceFactory factory) {
        factories.put(iotId, factory);
    }

    public static void unregister(String iotId) {
        factories.remove(iotId);
    }

    public static StreamSource open(String iotId, String recordName) {
        SourceFactory f = iotId == null ? null : factories.get(iotId);
        return f == null ? null : f.open(iotId, recordName);
    }
}
