/*
 * Pairs the url a player is asked to play with a flag saying whether it goes through the local
 * cache; both can be changed after construction.
 */
package com.veldevan.media.player.imicloud.cache;

/**
 * What a proxy-cache player is asked to play, and whether it goes through the cache.
 */
public class PlayerAttributes {
    private boolean videoCacheSwitch;
    private String videoUrl;

    public PlayerAttributes(String videoUrl, boolean videoCacheSwitch) {
        this.videoUrl = videoUrl;
        this.videoCacheSwitch = videoCacheSwitch;
    }

    public boolean videoCacheSwitch() {
        return videoCacheSwitch;
    }

    public void setVideoCacheSwitch(boolean videoCacheSwitch) {
        this.videoCacheSwitch = videoCacheSwitch;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
