/*
 * Bean for one wallpaper choice: its id and name, the full image url, a thumbnail address, and a
 * selected flag that the client sets. The getters and setters have no checks and no side effects,
 * and selected starts false until it is set.
 */
package com.veldevan.link.telvelia.model;

/**
 * A home wallpaper the server offers.
 */
public class WallPaper {
    private String id;
    private String name;
    private String url;
    private String thumbnail;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "WallPaper{" +
            "id='" + id + '\'' +
            ", name='" + name + '\'' +
            ", url='" + url + '\'' +
            ", thumbnail='" + thumbnail + '\'' +
            ", selected=" + selected +
            '}';
    }
}
