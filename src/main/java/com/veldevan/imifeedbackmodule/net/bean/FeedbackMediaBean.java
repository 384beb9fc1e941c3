/*
 * Plain holder with no logic. Either list stays null unless it is set, so readers must check for
 * null before iterating.
 */
package com.veldevan.imifeedbackmodule.net.bean;

import java.util.List;

/**
 * The "media" JSON string of a feedback or a message: the server paths of its images and videos.
 */
public class FeedbackMediaBean {

    private List<String> images;
    private List<String> videos;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getVideos() {
        return videos;
    }

    public void setVideos(List<String> videos) {
        this.videos = videos;
    }
}
