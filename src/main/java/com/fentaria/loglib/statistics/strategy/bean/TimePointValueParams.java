/*
 * Timing payload with an event value, start and end times and free-form data, all held as strings.
 * EventLogHelper buffers these with addNoneAuthTime and sends them together through commitTime.
 */
package com.fentaria.loglib.statistics.strategy.bean;

import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.annotation.ReportType;

/**
 * <p>
 * 业务拓展 上报时间
 */
public class TimePointValueParams extends BasePointParams {
    /**
     * 事件值  时间差
     */
    private String eventValue;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束
     */
    private String endTime;

    /**
     * Free-form text attached to the timing record; null reads as empty.
     */
    private String data;

    /**
     * Type is fixed to EVENT, and the caller supplies eventValue rather than it being computed
     * from the two times. Example: eventValue 250, startTime 1000 and endTime 1250 are stored as
     * "250", "1000" and "1250".
     */
    public TimePointValueParams(String eventKey, long eventValue, long startTime, long endTime, String data) {
        super(ReportType.EVENT, eventKey);
        try {
            this.eventValue = String.valueOf(eventValue);
            this.startTime = String.valueOf(startTime);
            this.endTime = String.valueOf(endTime);
        } catch (Exception e) {
            Ilog.e(getClass().getSimpleName(), " exception " + e.toString());
        }

        this.data = data;
    }

    public String getEventValue() {
        return eventValue == null ? "" : eventValue;
    }

    public String getData() {
        return data == null ? "" : data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getStartTime() {
        return startTime == null ? "" : startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime == null ? "" : endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * data is not included in the printed form.
     */
    @Override
    public String toString() {
        return "TimePointValueParams{" +
                "eventValue='" + eventValue + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
