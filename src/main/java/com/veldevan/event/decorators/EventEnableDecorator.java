/*
 * Matches every calendar day and marks it disabled when applied, so any day this decorator covers
 * cannot be selected.
 */
package com.veldevan.event.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class EventEnableDecorator implements DayViewDecorator {


    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }

}
