/*
 * Marks a set of calendar days as enabled and in normal text style, and can also draw a dot of
 * radius 5 under each. updateCalendarDay replaces the day set and the dot flag together.
 * shouldDecorate only reads the stored set, so the calendar view has to invalidate its decorators
 * after an update before the change shows.
 */
package com.veldevan.event.decorators;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILCheckUtils;
import com.melvenex.cameralib.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class EventPointDecorator implements DayViewDecorator {

    private HashSet<CalendarDay> dates;

    private boolean isShowPoint;

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Returns false when no dates are held, which covers the time before updateCalendarDay has
        // first run.
        if (ILCheckUtils.isEmpty(dates)) {
            return false;
        }
        return dates.contains(day);
    }

    public void updateCalendarDay(Collection<CalendarDay> dates, boolean isShowPoint) {
        // Copying into a HashSet makes each contains check a hash lookup and keeps later edits to
        // the caller's list, such as the dialog clearing calendarDays, from changing the set.
        this.dates = new HashSet<>(dates);
        this.isShowPoint = isShowPoint;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Matched days are explicitly enabled so they stay selectable.
        view.setDaysDisabled(false);
        if (isShowPoint) {
            view.addSpan(new DotSpan(5, ContextCompat.getColor(BaseApp.getContext(), R.color.imi_common_bg_button_blue)));
        }
        view.addSpan(new StyleSpan(Typeface.NORMAL));
    }
}
