/*
 * Supplies a picker formatter that reads each value as a count of 10-minute steps and renders it
 * as a zero-padded hours:minutes label.
 */
package com.fentaria.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class HourNumberPicker extends com.xiaomi.smarthome.common.ui.widget.NumberPicker {

    public static final com.xiaomi.smarthome.common.ui.widget.NumberPicker.Formatter HOUR_MINUTE_DIGIT_FORMATTER = new com.xiaomi.smarthome.common.ui.widget.NumberPicker.Formatter() {
        final StringBuilder mFirstBuilder = new StringBuilder();
        final StringBuilder mSecondBuilder = new StringBuilder();

        final java.util.Formatter mFormatterFirst = new java.util.Formatter(mFirstBuilder,
                Locale.US);
        final java.util.Formatter mFormatterSecond = new java.util.Formatter(mSecondBuilder,
                Locale.US);

        final Object[] mArgs = new Object[1];

        @Override
        public String format(int value) {
            // Six steps make an hour: value 15 gives hour 15 / 6 = 2 and minute (15 % 6) * 10 =
            // 30, so "02:30". Hours do not wrap, so 144 gives "24:00".
            int hour = value / (60 / INTERVAL);
            int minute = value % (60 / INTERVAL);
            minute *= INTERVAL;
            // java.util.Formatter appends to its builder, so both builders are emptied first;
            // otherwise each label would carry all earlier ones.
            mFirstBuilder.delete(0, mFirstBuilder.length()); // Clear the builder
            mSecondBuilder.delete(0, mSecondBuilder.length()); // Clear the builder
            mFormatterFirst.format("%02d", hour);
            mFormatterSecond.format("%02d", minute);

            return mFormatterFirst.toString() + ":" + mFormatterSecond.toString();
        }
    };

    /**
     * A compile-time constant, so the formatter above already sees 10 although it is declared
     * later.
     */
    public static final int INTERVAL = 10;

    public HourNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HourNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HourNumberPicker(Context context) {
        super(context);
    }
}
