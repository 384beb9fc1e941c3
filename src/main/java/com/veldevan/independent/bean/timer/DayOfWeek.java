/*
 * Maps each weekday to its crontab number from 0 to 6, and maps a number back to its weekday.
 */
package com.veldevan.independent.bean.timer;

/**
 * A weekday as crontab numbers it: Sunday 0 to Saturday 6.
 */
public enum DayOfWeek {
    SUNDAY(0),
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6);

    private final int value;

    DayOfWeek(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * @param value 0 (Sunday) to 6 (Saturday)
     */
    public static DayOfWeek valueOf(int value) {
        // Searches the seven constants one by one. Any value outside 0 to 6, such as 7 or -1,
        // throws IllegalArgumentException instead of returning null.
        for (DayOfWeek day : values()) {
            if (day.value == value) {
                return day;
            }
        }
        throw new IllegalArgumentException("no weekday " + value);
    }
}
