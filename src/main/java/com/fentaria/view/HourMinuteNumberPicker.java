/*
 * Provides a number picker with a static formatter that turns each value into a minute label for a
 * configurable step. The step lives in the static INTERVAL, so setInterval on any instance changes
 * the labels of every picker using this formatter.
 */
package com.fentaria.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class HourMinuteNumberPicker extends NumberPicker {

    /**
     * Minutes per step; must be 1 to 60, because 60 / INTERVAL is used as a divisor and is zero
     * above 60.
     */
    public static int INTERVAL = 1;

    public static final Formatter HOUR_MINUTE_DIGIT_FORMATTER = new Formatter() {
        final StringBuilder mFirstBuilder = new StringBuilder();
        final StringBuilder mSecondBuilder = new StringBuilder();

        final java.util.Formatter mFormatterFirst = new java.util.Formatter(mFirstBuilder, Locale.US);
        final java.util.Formatter mFormatterSecond = new java.util.Formatter(mSecondBuilder, Locale.US);

        final Object[] mArgs = new Object[1];

        @Override
        public String format(int value) {
            int hour = value / (60 / INTERVAL);
            int minute = value % (60 / INTERVAL);
            minute *= INTERVAL;
            String stringMinute;
            if (INTERVAL == 1) {
                // with a one-minute step the raw value is shown as-is
                if (value < 10) {
                    // Pads single digits: 7 becomes "07".
                    stringMinute = "0" + value;
                } else {
                    stringMinute = String.valueOf(value);
                }
            } else {
                // With INTERVAL 5, value 14 gives 14 % 12 = 2, times 5 is 10, so the label is "10
                // " and the labels repeat every 12 steps.
                stringMinute = String.valueOf(minute) + " ";
            }
            return stringMinute;
        }
    };

    public HourMinuteNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getInterval() {
        return INTERVAL;
    }

    public void setInterval(int interval) {
        INTERVAL = interval;
    }

    public HourMinuteNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HourMinuteNumberPicker(Context context) {
        super(context);
    }
}
