/*
 * Three picker modes; the constants carry no data beyond their names.
 */
package com.fentaria.view.wheelview;

/**
 * What a date-time picker shows: a date, a time, or a single date.
 */
public enum PickType {
    DATA,
    TIME,
    SINGLE
}
