/*
 * Point payload holding one event value as a string.
 */
package com.fentaria.loglib.statistics.strategy.bean;

/**
 * <p>
 * 性能指标
 */
public class PerformancePointValueParams extends BasePointParams {
    /**
     * 事件值
     */
    private String eventValue;

    public PerformancePointValueParams(String eventValue) {
        this.eventValue = eventValue;
    }

    /**
     * Stores the decimal text of the long, e.g. 1500 becomes "1500".
     */
    public PerformancePointValueParams(long eventValueAsLong) {
        this.eventValue = String.valueOf(eventValueAsLong);
    }

    public String getEventValue() {
        return eventValue == null ? "" : eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }


    /**
     * Prints only eventValue; the inherited key and type are left out.
     */
    @Override
    public String toString() {
        return "PerformancePointValueParams{" +
                "eventValue='" + eventValue + '\'' +
                '}';
    }
}
