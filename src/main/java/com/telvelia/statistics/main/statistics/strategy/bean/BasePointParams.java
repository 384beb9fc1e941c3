/*
 * Plain mutable holder that pairs an event key and report type with its EventOption. Every field
 * starts unset (null key and option, type 0) until its setter runs, and toString prints all three
 * for logging.
 */
package com.telvelia.statistics.main.statistics.strategy.bean;

import com.telvelia.statistics.main.statistics.EventOption;

/**
 * An event kept until it can be sent: its key, type and options.
 */
public class BasePointParams {

    private String keyName;
    private int reportType;
    /**
     * The setter stores the reference it is given, so the holder shares the caller's EventOption
     * instance.
     */
    private EventOption eventOption;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public EventOption getEventOption() {
        return eventOption;
    }

    public void setEventOption(EventOption eventOption) {
        this.eventOption = eventOption;
    }

    @Override
    public String toString() {
        return "BasePointParams{keyName='" + keyName + "', reportType=" + reportType + ", eventOption=" + eventOption + '}';
    }
}
