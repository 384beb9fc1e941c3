// Stand-in for MaterialCalendarView's DayViewDecorator, written from its callers.
package com.prolificinteractive.materialcalendarview;

/**
 * Changes how some days look: decorate() is applied to every day for which shouldDecorate() is
 * true.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
