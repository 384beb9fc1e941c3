/*
 * Shows a month calendar inside a centered AlertDialog and passes its date and month events on to
 * the caller. The constructor inflates the calendar view, hands the given day list to the event
 * decorator and selects today. show() builds the dialog on its first call and reuses it on later
 * calls. Date selections first move the one-day highlight and then reach the listener set by the
 * caller. updateCalendarDay swaps the day list by posting the work to the main thread, so it can
 * be called from any thread.
 */
package com.melvenex.cameralib.alibaba.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.decorators.EnableDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.EventDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.OneDayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class CalendarViewDialog implements OnDateSelectedListener, OnMonthChangedListener {

    private AlertDialog mDialog;
    private Context mContext;
    private MaterialCalendarView mCalendarView;
    private View menuView;

    /**
     * The three decorators are created once and added to the calendar in the constructor, so later
     * changes to them only need invalidateDecorators() to be redrawn.
     */
    private final OneDayDecorator mOneDayDecorator = new OneDayDecorator();
    private final EnableDecorator mEnableDecorator = new EnableDecorator();
    private final EventDecorator mEventDecorator = new EventDecorator();

    public CalendarViewDialog(Context context, List<CalendarDay> calendarDayList) {
        mContext = context;
        menuView = LayoutInflater.from(context).inflate(R.layout.view_calendar_layout, null);
        mCalendarView = menuView.findViewById(R.id.calendar_view);
        // Month titles follow the pattern taken from the date_format_yyyy_mm string resource.
        DateTimeFormatter format = DateTimeFormatter.ofPattern(context.getString(R.string.date_format_yyyy_mm));
        mCalendarView.setTitleFormatter(new DateFormatTitleFormatter(format));
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);

        // set calendar data and view
        mEventDecorator.updateCalendarDay(calendarDayList);
        // The dialog opens with today's date selected.
        mCalendarView.setSelectedDate(LocalDate.now());
        mCalendarView.addDecorators(mOneDayDecorator, mEnableDecorator, mEventDecorator);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        //show one day when date is selected
        mOneDayDecorator.setDate(date.getDate());
        // The calendar only redraws decorators when asked, so without this call the highlight
        // stays on the previously chosen day.
        widget.invalidateDecorators();
        // No listener may have been set yet, so the forward is skipped in that case.
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(widget, date, selected);
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (mOnMonthChangedListener != null) {
            mOnMonthChangedListener.onMonthChanged(widget, date);
        }
    }

    private OnDateSelectedListener mOnDateSelectedListener;
    private OnMonthChangedListener mOnMonthChangedListener;

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mOnMonthChangedListener = listener;
    }

    /**
     * If the dialog already exists, it is shown again with the same view and settings.
     */
    public AlertDialog show() {
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // it is first shown, which would replace a view set earlier.
        mDialog.setContentView(menuView);
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        // The width is 270 dp converted to pixels, and the height wraps the calendar.
        p.width = DisplayUtils.dip2px(mContext, 270.0F);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(p);
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    public void updateCalendarDay(List<CalendarDay> calendarDayList) {
        // Both steps run on the main thread, because the view can only be redrawn there.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            mEventDecorator.updateCalendarDay(calendarDayList);
            mCalendarView.invalidateDecorators();
        });
    }
}
