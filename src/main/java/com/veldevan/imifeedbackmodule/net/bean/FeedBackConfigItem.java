/*
 * Plain holder for one category entry, filled by mapping with no logic of its own.
 */
package com.veldevan.imifeedbackmodule.net.bean;

/**
 * One feedback category the server offers (getFeedBackConfigItem): code is the key sent back as
 * the feedback position ("SBBD", "QT", "ZH", ...), name the string resource name of its label.
 */
public class FeedBackConfigItem {

    private String code;
    private String name;
    private String icon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // icon is left out, so logs show only code and name.
        return "FeedBackConfigItem{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
