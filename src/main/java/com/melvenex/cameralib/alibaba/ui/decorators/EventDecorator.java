/*
 * Keeps a set of event days, and for each of them re-enables the day and adds a dot and a
 * normal-weight style span. Membership is a hash lookup on CalendarDay, so it costs the same for
 * any number of days.
 */
package com.melvenex.cameralib.alibaba.ui.decorators;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.veldevan.common.application.BaseApp;
import com.melvenex.cameralib.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the days that have events (the last collection given to updateCalendarDay): enables them
 * again and puts a dot under them. With no days given, nothing is decorated. Same as
 * event.decorators.EventPointDecorator with the dot always shown.
 */
public class EventDecorator implements DayViewDecorator {

    /**
     * Replaced whole by updateCalendarDay and never edited in place. It starts empty, so nothing
     * is decorated before the first update.
     */
    private HashSet<CalendarDay> dates = new HashSet<>();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    /** Copies the days, so later changes to the caller's list do not change the decoration. */
    public void updateCalendarDay(Collection<CalendarDay> dates) {
        // A null collection clears the marks instead of failing.
        this.dates = dates == null ? new HashSet<>() : new HashSet<>(dates);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(false);
        // A dot of radius 5 in the colour resource, resolved through the application context on
        // every decorate call.
        view.addSpan(new DotSpan(5, ContextCompat.getColor(BaseApp.getContext(), R.color.imi_common_bg_button_blue)));
        view.addSpan(new StyleSpan(Typeface.NORMAL));
    }
}
