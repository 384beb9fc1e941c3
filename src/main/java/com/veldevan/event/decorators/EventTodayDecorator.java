/*
 * Draws a background drawable behind today's date. The day and the drawable are fixed when the
 * object is built. shouldDecorate stores its match result in isShowTodayBg and decorate reads that
 * flag, so the two methods share state and decorate acts on whatever the last shouldDecorate call
 * left.
 */
package com.veldevan.event.decorators;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.veldevan.common.application.BaseApp;
import com.veldevan.event.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class EventTodayDecorator implements DayViewDecorator {

    private final CalendarDay today;
    private final Drawable backgroundDrawable;

    private boolean isShowTodayBg;

    public EventTodayDecorator() {
        today = CalendarDay.today();
        backgroundDrawable = ContextCompat.getDrawable(BaseApp.getContext(), R.drawable.imi_comm_bg_calendar_day);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // today.equals(null) is false, so calling with null clears the flag.
        isShowTodayBg = today.equals(day);
        return isShowTodayBg;
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (isShowTodayBg) {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }
}
