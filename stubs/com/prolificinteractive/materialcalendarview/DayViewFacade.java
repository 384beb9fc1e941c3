// Stand-in for MaterialCalendarView's DayViewFacade, written from its callers.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what decorators want for one day: spans on its text, a background and whether it
 * can be picked.
 */
public class DayViewFacade {

    private final List<Object> spans = new ArrayList<>();
    private Drawable backgroundDrawable;
    private boolean daysDisabled;
    private boolean isDecorated;

    public void addSpan(Object span) {
        spans.add(span);
        isDecorated = true;
    }

    /**
     * This stub stores a null drawable, which leaves the day without a background. The library
     * throws IllegalArgumentException for null.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
        isDecorated = true;
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
        isDecorated = true;
    }

    List<Object> getSpans() {
        return spans;
    }

    Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }

    boolean isDecorated() {
        return isDecorated;
    }
}
