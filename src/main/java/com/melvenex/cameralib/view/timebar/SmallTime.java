/*
 * Plain mutable holder of one span's bounds in milliseconds and its drawable resource id. The
 * no-argument constructor leaves all three at zero, and an id of 0 makes the time bar fill the
 * span with a plain color.
 */
package com.melvenex.cameralib.view.timebar;

import androidx.annotation.DrawableRes;

/**
 * One recorded span drawn on ScaleTimeBar: from startValue to endValue (ms), filled with the
 * drawable drawableID (its color says the kind of recording).
 */
public class SmallTime {

    private long startValue;
    private long endValue;
    @DrawableRes
    private int drawableID;

    public SmallTime() {
    }

    public SmallTime(long startValue, long endValue, @DrawableRes int drawableID) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.drawableID = drawableID;
    }

    public long getStartValue() {
        return startValue;
    }

    public void setStartValue(long startValue) {
        this.startValue = startValue;
    }

    public long getEndValue() {
        return endValue;
    }

    public void setEndValue(long endValue) {
        this.endValue = endValue;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(@DrawableRes int drawableID) {
        this.drawableID = drawableID;
    }

    /**
     * Both ends are inclusive, so a time equal to endValue still counts as covered; a span whose
     * end is before its start contains nothing.
     */
    public boolean contains(long time) {
        return time >= startValue && time <= endValue;
    }
}
