package com.veldevan.independent.bean.timer;

/**
 * How a timer repeats.
 */
public enum Repeat {
    /** once, on its date */
    ONETIME,
    /** every day */
    EVERYDAY,
    /** Monday to Friday */
    WORKDAY,
    /** Saturday and Sunday */
    WEEKEND,
    /** the weekdays the user picked */
    DIY
}
