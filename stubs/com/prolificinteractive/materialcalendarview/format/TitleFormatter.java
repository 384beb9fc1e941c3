// Stand-in for MaterialCalendarView's TitleFormatter, written from its callers.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Text of the calendar's title for the month shown.
 */
public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
