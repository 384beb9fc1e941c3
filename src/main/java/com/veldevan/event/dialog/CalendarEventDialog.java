/*
 * Wraps a MaterialCalendarView in a centred dialog, 270dp wide, for picking an event date. The
 * constructor inflates the layout, sets a year-month title format, registers this object as the
 * date and month listener, and attaches the today and point decorators. Selections and month
 * changes are passed on to listeners that the caller sets. The update methods build lists of
 * recent days and hand them to the decorators on the main thread before invalidating the view.
 * show builds the dialog once and reuses it on later calls.
 */
package com.veldevan.event.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.decorators.EventEnableDecorator;
import com.veldevan.event.decorators.EventOneDayDecorator;
import com.veldevan.event.decorators.EventPointDecorator;
import com.veldevan.event.decorators.EventTodayDecorator;
import com.veldevan.event.model.EventDevice;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.kt.app.GlobalApp;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class CalendarEventDialog implements OnDateSelectedListener, OnMonthChangedListener {
    private final Context mContext;

    private final View menuView;

    private OnDateSelectedListener mOnDateSelectedListener;

    private OnMonthChangedListener mOnMonthChangedListener;

    private LocalDate mMaxDate;

    private AlertDialog mDialog;

    private final MaterialCalendarView mCalendarView;

    private final EventOneDayDecorator mOneDayDecorator = new EventOneDayDecorator();
    private final EventEnableDecorator mEnableDecorator = new EventEnableDecorator();
    private final EventPointDecorator mEventDecorator = new EventPointDecorator();
    private final EventTodayDecorator mTodayDecorator = new EventTodayDecorator();
    /**
     * Shared buffer of recent days; updateEnableDates, updatePicCalendarDay and
     * updateVideoCalendarDay each clear and refill it.
     */
    protected List<CalendarDay> calendarDays = new ArrayList<>();


    public CalendarEventDialog(Context context) {
        mContext = context;
        menuView = LayoutInflater.from(mContext).inflate(R.layout.module_event_calendar_view, null);
        mCalendarView = menuView.findViewById(R.id.calendar_view);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(mContext.getString(R.string.date_format_yyyy_mm));
        mCalendarView.setTitleFormatter(new DateFormatTitleFormatter(formatter));
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);
        // Decorators are re-run for the visible days on invalidateDecorators; the point decorator
        // matches nothing until an update method supplies days.
        mCalendarView.addDecorators(mTodayDecorator, mEventDecorator);
    }

    private void updateCalendarDay(List<CalendarDay> days, boolean isShowPoint) {

        // Posted to the main handler because decorator state and invalidateDecorators touch the
        // view. The list is read when the task runs, not when it is posted, so clearing or
        // refilling calendarDays in between changes what gets copied.
        GlobalApp.getMHandler().post(() -> {
            // shouldDecorate is called here only to set the today decorator's flag: false when the
            // manager's current date is today, true otherwise.
            if (LocalDate.now().equals(IMIEventManager.getInstance().getCurrentDate())) {
                mTodayDecorator.shouldDecorate(null);
            } else {
                mTodayDecorator.shouldDecorate(CalendarDay.today());
            }
            mEventDecorator.updateCalendarDay(days, isShowPoint);
            mCalendarView.invalidateDecorators();
        });
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Moves the enlarged-day marker to the picked date and re-runs the decorators before
        // notifying the caller's listener.
        mOneDayDecorator.setDate(date.getDate());
        widget.invalidateDecorators();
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

    public void setOnDateChangedListener(OnDateSelectedListener onDateSelectedListener) {
        mOnDateSelectedListener = onDateSelectedListener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener onMonthChangedListener) {
        mOnMonthChangedListener = onMonthChangedListener;
    }

    public AlertDialog show() {
        // Later calls reuse the dialog that was already built, along with its window settings.
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }

        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        // setContentView comes after show so that it replaces the layout the AlertDialog installs
        // when it is first shown; the window size is applied after it.
        mDialog.show();
        mDialog.setContentView(menuView);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // The width is fixed at 270dp converted to pixels, and the height follows the content.
        params.width = DisplayUtils.dip2px(mContext, 270);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(params);
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    public void updateCurrentDate(LocalDate date) {
        if (mCalendarView != null) {
            // Selects the date and pages the calendar to the month that contains it.
            mCalendarView.setSelectedDate(date);
            mCalendarView.setCurrentDate(date);
            mCalendarView.invalidate();
        }
    }

    public void updateEnableDates(EventDevice eventDevice) {
        // Looks up cloud state by device id; when there is no entry, nothing changes.
        CloudStateInfos cloudStateInfos = (CloudStateInfos) IMIEventManager.getInstance().getDevCloudStateMap().get(eventDevice.getDeviceId());
        if (cloudStateInfos != null){
            int recordCount = cloudStateInfos.getLifecycle();
            mMaxDate = LocalDate.now();
            calendarDays.clear();
            // Days to enable: 30 when no lifecycle is known, otherwise at least 7
            int moveRange = 30;
            // For example, a lifecycle of 3 gives 7 days, 15 gives 15, and 0 or a negative value
            // gives 30.
            if (recordCount <= 0){
                moveRange = 30;
            }else if (recordCount < 7){
                moveRange = 7;
            }else {
                moveRange = recordCount;
            }
            for (int i = 0; i < moveRange; i++) {
                // i = 0 is today, so the list runs from today back moveRange - 1 days.
                final CalendarDay calendarDay = CalendarDay.from(mMaxDate.plusDays(-i));
                calendarDays.add(calendarDay);
            }
            ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                for (CalendarDay day : calendarDays) {
                    // The returned value is not used; only the invalidate below redraws the view.
                    mEnableDecorator.shouldDecorate(day);
                }
                mCalendarView.invalidateDecorators();
            });
        }
    }
    public void updatePicCalendarDay() {
        mMaxDate = LocalDate.now();
        calendarDays.clear();
        // Lists each day from today back to the first of the month: on the 12th this gives 12
        // days, the 12th down to the 1st.
        for (int i = 0; i < mMaxDate.getDayOfMonth(); i++) {
            CalendarDay calendarDay = CalendarDay.from(mMaxDate.plusDays(-i));
            calendarDays.add(calendarDay);
        }
        // No dots are drawn, so these days are only enabled and shown in plain style.
        updateCalendarDay(calendarDays, false);
    }


    public void updateVideoCalendarDay(List<CalendarDay> datas) {
        // In playback mode the given days are shown with dots, even when the list is empty.
        if (IMIEventManager.getInstance().isPlayback()) {
            updateCalendarDay(datas, true);
            return;
        }
        if (ILCheckUtils.isEmpty(datas)) {
            mMaxDate = LocalDate.now();
            calendarDays.clear();
            // The break at i == 7 caps the list at 8 days, so on the 20th it holds the 20th back
            // to the 13th. Early in the month the day number limits it first: on the 3rd it holds
            // 3 days.
            for (int i = 0; i < mMaxDate.getDayOfMonth(); i++) {
                CalendarDay calendarDay = CalendarDay.from(mMaxDate.plusDays(-i));
                calendarDays.add(calendarDay);
                if (i == 7) {
                    break;
                }
            }
            updateCalendarDay(calendarDays, false);
        } else {
            // Days supplied by the caller are shown with dots.
            updateCalendarDay(datas, true);
        }
    }
}
