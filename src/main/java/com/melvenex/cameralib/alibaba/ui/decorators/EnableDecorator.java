/*
 * Applies to every day without any test and only sets the disabled flag, leaving text and spans
 * alone. On its own it makes the whole calendar unselectable.
 */
package com.melvenex.cameralib.alibaba.ui.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Disables every day; EventDecorator, added after it, enables again the days that have events,
 * so only those can be picked. Same as event.decorators.EventEnableDecorator.
 */
public class EnableDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
    }
}
