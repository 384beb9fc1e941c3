/*
 * Plain holder for one advert record. Field and accessor names keep their underscores as they
 * stand.
 */
package com.veldevan.independent.bean;

/**
 * One advert of a topic (launch_advert, home_banner, cloud_alarm, nobody_alarm) as the advert
 * service lists it: the picture, where a tap leads, and how many seconds a splash advert stays.
 */
public class AdvertiseInfo {

    private String img_src;
    private String jump_link;
    /**
     * Stays 0 until set.
     */
    private int show_time;

    public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public String getJump_link() {
        return jump_link;
    }

    public void setJump_link(String jump_link) {
        this.jump_link = jump_link;
    }

    public int getShow_time() {
        return show_time;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    @Override
    public String toString() {
        // Prints the strings in quotes, so a null value shows as 'null' and an empty one as ''.
        return "AdvertiseInfo{img_src='" + img_src + "', jump_link='" + jump_link + "', show_time=" + show_time + '}';
    }
}
