// Stand-in for MaterialCalendarView's OnMonthChangedListener, written from its callers.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
