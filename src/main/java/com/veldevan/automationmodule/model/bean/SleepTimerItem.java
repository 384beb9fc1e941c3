/*
 * Keeps one selectable entry with public fields that callers read and flip directly. copy gives a
 * separate entry whose tick state can change without touching the original.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;

/**
 * A choice in the timer popups: key is the text shown, value what it stands for (a weekday index,
 * a repeat type, a device state) and isCheckout whether it is ticked. singleChoice marks the
 * lists where ticking one unticks the others.
 */
public class SleepTimerItem implements Serializable, Cloneable {
    public String key;
    public Object value;
    public boolean singleChoice;
    public boolean isCheckout;

    /**
     * Multiple-choice entry: singleChoice is false.
     */
    public SleepTimerItem(String key, Object value, boolean isCheckout) {
        this(key, value, false, isCheckout);
    }

    public SleepTimerItem(String key, Object value, boolean singleChoice, boolean isCheckout) {
        this.key = key;
        this.value = value;
        this.singleChoice = singleChoice;
        this.isCheckout = isCheckout;
    }

    public SleepTimerItem copy() {
        // value is shared with the original, not duplicated; toString omits singleChoice.
        return new SleepTimerItem(key, value, singleChoice, isCheckout);
    }

    @Override
    public String toString() {
        return "SleepTimerItem{" +
                "key='" + key + '\'' +
                ", value=" + value +
                ", isCheckout=" + isCheckout +
                '}';
    }
}
