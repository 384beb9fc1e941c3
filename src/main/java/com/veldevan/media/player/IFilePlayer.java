package com.veldevan.media.player;

public interface IFilePlayer {
    /**
     * Positions and durations are in milliseconds, as the seekTo parameter shows.
     */
    int getCurrentPosition();

    int getDuration();

    void seekTo(int msec);
}
