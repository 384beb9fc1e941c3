/*
 * Enlarges the text of one chosen calendar day to 1.4 times its size. The day starts as today and
 * setDate replaces it; the calendar must re-run its decorators for the change to show.
 */
package com.veldevan.event.decorators;

import android.text.style.RelativeSizeSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.LocalDate;

public class EventOneDayDecorator implements DayViewDecorator {

    private CalendarDay date;

    public EventOneDayDecorator() {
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

    /**
     * Converts a LocalDate to the calendar's day type; CalendarEventDialog.onDateSelected calls
     * this and then invalidates decorators.
     */
    public void setDate(LocalDate date) {
        this.date = CalendarDay.from(date);
    }
}
