/*
 * Request values for sending one feedback; all five are set once in the constructor and only
 * getters follow, so each send needs a new object.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * A feedback the user sends: for which device model, how to contact the user, the text, when
 * (seconds) and from which app version.
 */
public class FeedbackParams {

    private String model;
    private String contactWay;
    private String content;
    /**
     * Seconds in an int; a millisecond value such as System.currentTimeMillis() overflows it, so
     * divide by 1000 first.
     */
    private int time;
    private String appVersion;

    public FeedbackParams(String model, String contactWay, String content, int time, String appVersion) {
        this.model = model;
        this.contactWay = contactWay;
        this.content = content;
        this.time = time;
        this.appVersion = appVersion;
    }

    public String getModel() {
        return model;
    }

    public String getContactWay() {
        return contactWay;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String toString() {
        // Quotes the string fields so an empty value shows as '' and stands apart from a missing
        // one.
        return "FeedbackParams{model='" + model + "', contactWay='" + contactWay + "', content='" + content
                + "', time=" + time + ", appVersion='" + appVersion + "'}";
    }
}
