/*
 * Holds one day and scales its text up 1.4 times. shouldDecorate is an equality test against that
 * day, so only that day matches.
 */
package com.melvenex.cameralib.alibaba.ui.decorators;

import android.text.style.RelativeSizeSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.LocalDate;

/**
 * Enlarges the text of one day: today at first, then the date last passed to setDate (the
 * selected day of the alarm / housekeeping calendar). Same as event.decorators.EventOneDayDecorator.
 */
public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;

    public OneDayDecorator() {
        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new RelativeSizeSpan(1.4f));
    }

    public void setDate(LocalDate date) {
        // Converts threeten's LocalDate into the calendar's own day type so that the equality test
        // in shouldDecorate can match.
        this.date = CalendarDay.from(date);
    }
}
