/*
 * Common fields of every point report: a fixed OS name, the report type and the event key.
 */
package com.fentaria.loglib.statistics.strategy.bean;

import com.fentaria.loglib.statistics.annotation.ReportType;

public class BasePointParams {

    private final String userOs = "android";

    /**
     * 上传事件类型
     */
    @ReportType
    private int reportType;

    /**
     * Type stays 0 (CLICK) and key stays null until IMIStatisticsEvent stamps them before
     * reporting.
     */
    public BasePointParams() {
    }

    public BasePointParams(int reportType, String eventKey) {
        this.reportType = reportType;
        this.eventKey = eventKey;
    }

    /**
     * 事件关键字
     */
    private String eventKey;

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    /**
     * A null key reads as an empty string.
     */
    public String getEventKey() {
        return eventKey == null ? "" : eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getUserOs() {
        return userOs;
    }

}
