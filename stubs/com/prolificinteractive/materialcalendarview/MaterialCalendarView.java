// Stand-in for the MaterialCalendarView 2.x widget, written from its callers: a month grid built
// from Android's own views, with a title, month arrows, decorators, a selected day and a minimum
// and maximum date.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Shows one month at a time (weeks start on Sunday). Tapping a day selects it and tells the
 * OnDateSelectedListener; the arrows move by a month and tell the OnMonthChangedListener.
 * Decorators are asked about every shown day; days they disable, or days outside the minimum and
 * maximum date, cannot be picked.
 */
public class MaterialCalendarView extends LinearLayout {

    private final TextView titleView;
    private final TextView previousView;
    private final TextView nextView;
    private final GridLayout grid;
    private final List<DayViewDecorator> decorators = new ArrayList<>();

    private TitleFormatter titleFormatter = new DateFormatTitleFormatter();
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangedListener onMonthChangedListener;
    private CalendarDay currentMonth = CalendarDay.from(LocalDate.now().withDayOfMonth(1));
    private CalendarDay selectedDate;
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previousView = arrow(context, "<");
        nextView = arrow(context, ">");
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        header.addView(previousView);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextView);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previousView.setOnClickListener(v -> goToMonth(currentMonth.getDate().minusMonths(1)));
        nextView.setOnClickListener(v -> goToMonth(currentMonth.getDate().plusMonths(1)));
        render();
    }

    private static TextView arrow(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void goToMonth(LocalDate anyDayOfMonth) {
        CalendarDay month = CalendarDay.from(anyDayOfMonth.withDayOfMonth(1));
        if (month.equals(currentMonth)) {
            return;
        }
        currentMonth = month;
        render();
        if (onMonthChangedListener != null) {
            onMonthChangedListener.onMonthChanged(this, currentMonth);
        }
    }

    // ---- API ----

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter == null ? new DateFormatTitleFormatter() : titleFormatter;
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.onMonthChangedListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            render();
        }
    }

    public void addDecorators(DayViewDecorator... decorators) {
        addDecorators(Arrays.asList(decorators));
    }

    public void addDecorators(Collection<? extends DayViewDecorator> decorators) {
        for (DayViewDecorator decorator : decorators) {
            if (decorator != null) {
                this.decorators.add(decorator);
            }
        }
        render();
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    /**
     * Asks every decorator again, e.g. after the data it reads has changed.
     */
    public void invalidateDecorators() {
        render();
    }

    /**
     * Selects the day (null clears the selection) without telling the listener.
     */
    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        render();
    }

    public void setSelectedDate(LocalDate date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /**
     * Shows the month holding the day.
     */
    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            // This only redraws and never calls the OnMonthChangedListener. In the library, moving
            // the pager to another month through this method does call it.
            currentMonth = CalendarDay.from(day.getDate().withDayOfMonth(1));
            render();
        }
    }

    public void setCurrentDate(LocalDate date) {
        setCurrentDate(CalendarDay.from(date));
    }

    public CalendarDay getCurrentDate() {
        return currentMonth;
    }

    public CalendarDay getMinimumDate() {
        return minimumDate;
    }

    public CalendarDay getMaximumDate() {
        return maximumDate;
    }

    public State state() {
        return new State(minimumDate, maximumDate);
    }

    // ---- drawing ----

    private void render() {
        titleView.setText(titleFormatter.format(currentMonth));
        grid.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < 7; i++) {
            // Columns here always start on Sunday, whatever the locale. The library takes the
            // first day of the week from the locale's week rules unless a first day is set.
            DayOfWeek dayOfWeek = DayOfWeek.SUNDAY.plus(i);
            TextView label = cell(context);
            label.setText(dayOfWeek.getDisplayName(TextStyle.NARROW, Locale.getDefault()));
            grid.addView(label, cellParams());
        }
        LocalDate first = currentMonth.getDate();
        int offset = first.getDayOfWeek().getValue() % 7;
        for (int i = 0; i < offset; i++) {
            grid.addView(cell(context), cellParams());
        }
        int length = first.lengthOfMonth();
        for (int dayOfMonth = 1; dayOfMonth <= length; dayOfMonth++) {
            final CalendarDay day = CalendarDay.from(first.withDayOfMonth(dayOfMonth));
            TextView view = cell(context);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(dayOfMonth));
            for (Object span : facade.getSpans()) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(text);
            if (facade.getBackgroundDrawable() != null) {
                view.setBackground(facade.getBackgroundDrawable());
            }
            boolean enabled = !facade.areDaysDisabled() && day.isInRange(minimumDate, maximumDate);
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.35f);
            boolean selected = day.equals(selectedDate);
            view.setSelected(selected);
            if (selected && facade.getBackgroundDrawable() == null) {
                view.setBackgroundColor(Color.argb(60, 0, 120, 255));
            }
            view.setOnClickListener(v -> {
                if (!v.isEnabled()) {
                    return;
                }
                selectedDate = day;
                render();
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(MaterialCalendarView.this, day, true);
                }
            });
            grid.addView(view, cellParams());
        }
        previousView.setVisibility(minimumDate != null && !minimumDate.getDate().withDayOfMonth(1).isBefore(first) ? View.INVISIBLE : View.VISIBLE);
        nextView.setVisibility(maximumDate != null && !maximumDate.getDate().withDayOfMonth(1).isAfter(first) ? View.INVISIBLE : View.VISIBLE);
    }

    private static TextView cell(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    private static GridLayout.LayoutParams cellParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        return params;
    }

    /**
     * The calendar's limits; change them with state().edit()...commit().
     */
    public class State {
        final CalendarDay minDate;
        final CalendarDay maxDate;

        State(CalendarDay minDate, CalendarDay maxDate) {
            this.minDate = minDate;
            this.maxDate = maxDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(minDate, maxDate);
        }
    }

    public class StateBuilder {
        private CalendarDay minDate;
        private CalendarDay maxDate;

        StateBuilder(CalendarDay minDate, CalendarDay maxDate) {
            this.minDate = minDate;
            this.maxDate = maxDate;
        }

        public StateBuilder setMinimumDate(CalendarDay date) {
            this.minDate = date;
            return this;
        }

        public StateBuilder setMinimumDate(LocalDate date) {
            return setMinimumDate(CalendarDay.from(date));
        }

        public StateBuilder setMaximumDate(CalendarDay date) {
            this.maxDate = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            return setMaximumDate(CalendarDay.from(date));
        }

        public void commit() {
            minimumDate = minDate;
            maximumDate = maxDate;
            render();
        }
    }
}
