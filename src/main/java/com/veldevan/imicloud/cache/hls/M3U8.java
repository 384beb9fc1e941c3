/*
 * Segments are added in playlist order through addSegment, which also raises targetDuration to the
 * longest segment seen; the other header values are plain fields with setters.
 */
package com.veldevan.imicloud.cache.hls;

import java.util.ArrayList;
import java.util.List;

/**
 * An HLS playlist: its segments with their durations, and the playlist header values.
 */
public class M3U8 {
    public static class Segment {
        public String url;
        public float duration;

        public Segment(String url, float duration) {
            this.url = url;
            this.duration = duration;
        }
    }

    /**
     * getSegments returns this list itself, so segments added through it skip the targetDuration
     * update.
     */
    private final List<Segment> segments = new ArrayList<>();
    private float targetDuration;
    /**
     * The version is 3 until setVersion is called.
     */
    private int version = 3;
    private int sequence;
    private boolean live;

    public List<Segment> getSegments() {
        return segments;
    }

    public void addSegment(Segment segment) {
        segments.add(segment);
        // For example, segments of 4.0, 6.0 and 5.0 seconds leave targetDuration at 6.0; it stays
        // 0 while the list is empty.
        if (segment.duration > targetDuration) targetDuration = segment.duration;
    }

    public float getTargetDuration() {
        return targetDuration;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public long getDurationMs() {
        float total = 0;
        for (Segment s : segments) total += s.duration;
        // Sums in seconds, then the cast to long drops the fraction: 1.2345 s gives 1234 ms, and
        // an empty playlist gives 0.
        return (long) (total * 1000);
    }
}
