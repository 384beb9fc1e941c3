/*
 * Shows a dialog anchored to the top of the screen where the user picks either a day on a calendar
 * or an alarm type from a radio list, and keeps the choice for the caller to read later through
 * getLocalDate and getCurSelectType. The constructor builds every view once, including one radio
 * button per AlarmSelectBean. Each show() call then recomputes the selectable day range from
 * mLifeCycle, re-checks the stored type and displays the dialog, creating the AlertDialog only the
 * first time. Two header tabs switch between the calendar and the type list, and mIsHideTimeList
 * decides which panel the next show() opens. Choosing a day or a type stores it and dismisses the
 * dialog.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.decorators.EnableDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.EventDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.OneDayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class HouseKeepingDataSelectDialog {
    private final String TAG = "HouseKeepDialog";

    /**
     * Maps each alarmType to its radio button; every button's view id is also set to that
     * alarmType.
     */
    private Map<Integer, RadioButton> mSelectMap;

    /**
     * The chosen day; show() replaces it with today when it is null or falls outside the
     * selectable range.
     */
    private LocalDate mLocalDate;

    private TextView mTimeTab, mTypeTab;

    //时间列表
    private RadioGroup mTimeList;

    //今天
    private RadioButton mToday;

    //昨天
    private RadioButton mYesterday;

    //前天
    private RadioButton mBeforeYesterday;

    //报警类型列表
    private RadioGroup mTypeList;

    /**
     * Read only by CheckListener, which copies one of these three fields into mLocalDate.
     */
    private LocalDate mTodayDate;

    private LocalDate mYesterdayDate;

    private LocalDate mBeforeYesterdayDate;

    //是否隐藏时间列表
    private boolean mIsHideTimeList;

    //当前选择的类型
    private int mCurSelectType = 100;

    /**
     * Both icons get explicit bounds in the constructor, because setCompoundDrawables draws a
     * drawable at its existing bounds.
     */
    private Drawable mUpIcon;
    private Drawable mDownIcon;

    private AlertDialog mDialog;
    private Context mContext;

    private View mSelectView;

    private MaterialCalendarView mCalendarView;
    private OneDayDecorator mOneDayDecorator = new OneDayDecorator();
    private EnableDecorator mEnableDecorator = new EnableDecorator();
    private EventDecorator mEventDecorator = new EventDecorator();

    /**
     * Number of selectable days counted back from today, with today included; updateDates raises
     * anything below 3 to 3.
     */
    private int mLifeCycle = 3;
    /**
     * Ordered newest first, so index 0 is today and the last index is the oldest selectable day.
     */
    protected List<CalendarDay> calendarDays = new ArrayList<>();
    /**
     * mMinDate and mMaxDate are set by updateDates; showCalendarView needs mMinDate, so it must
     * not run before show() has run once.
     */
    private LocalDate mMinDate;
    private LocalDate mMaxDate;

    public HouseKeepingDataSelectDialog(Context context, List<AlarmSelectBean> typeList) {
        mContext = context;
        mSelectView = LayoutInflater.from(mContext).inflate(R.layout.housekeeping_data_select_dialog, null);

        mTimeTab = mSelectView.findViewById(R.id.time_select);
        mTimeList = mSelectView.findViewById(R.id.time_select_list);
        mToday = mSelectView.findViewById(R.id.today);
        mYesterday = mSelectView.findViewById(R.id.yesterday);
        mBeforeYesterday = mSelectView.findViewById(R.id.before_yesterday);

        mUpIcon = context.getResources().getDrawable(R.drawable.icon_switch_up);
        mDownIcon = context.getResources().getDrawable(R.drawable.icon_switch_down);
        mUpIcon.setBounds(0, 0, mUpIcon.getMinimumWidth(), mUpIcon.getMinimumHeight());
        mDownIcon.setBounds(0, 0, mDownIcon.getMinimumWidth(), mDownIcon.getMinimumHeight());

        mCalendarView = mSelectView.findViewById(R.id.calendar_view);
        // The event decorator is handed calendarDays later, by updateDates, showCalendarView and
        // updateCalendarDay.
        mCalendarView.addDecorators(
                mOneDayDecorator,
                mEnableDecorator,
                mEventDecorator
        );

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(context.getString(R.string.date_format_yyyy_mm));
        mCalendarView.setTitleFormatter(new DateFormatTitleFormatter(formatter));

        // Tapping a day stores it and closes the dialog, so one tap completes the date choice.
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                mLocalDate = date.getDate();
                dismiss();
            }
        });

        // Both branches hide the type list, and showCalendarView runs again at the end, so the
        // calendar ends up visible whichever branch is taken; mIsHideTimeList is not changed here.
        mTimeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTimeList.getVisibility() == View.GONE) {
                    showCalendarView();
                    mTypeList.setVisibility(View.GONE);
                } else {
                    mTypeList.setVisibility(View.GONE);
                }

                mTypeTab.setCompoundDrawables(null, null, mDownIcon, null);
                mTimeTab.setCompoundDrawables(null, null, mUpIcon, null);
                showCalendarView();
            }
        });

        // Looked up after the time tab's listener is attached, which still works because that
        // listener only reads mTypeTab when clicked.
        mTypeTab = mSelectView.findViewById(R.id.type_select);
        mTypeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mTypeList.getVisibility() == View.GONE) {
                    mTypeList.setVisibility(View.VISIBLE); //显示类型列表
                    mCalendarView.setVisibility(View.GONE);
                } else {
                    mCalendarView.setVisibility(View.GONE);
                }

                mTypeTab.setCompoundDrawables(null, null, mUpIcon, null);
                mTimeTab.setCompoundDrawables(null, null, mDownIcon, null);
                // Makes the next show() open on the type list instead of the calendar.
                mIsHideTimeList = true;
            }
        });

        mTypeList = mSelectView.findViewById(R.id.type_select_list);
        mSelectMap = new HashMap<>();
        // Each row is 56dp tall; if two beans share an alarmType, the later button replaces the
        // earlier one in mSelectMap.
        for (AlarmSelectBean typeBean : typeList) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.housekeeping_select_item, null);
            mTypeList.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(mContext,56)));

            RadioButton radioButton = item.findViewById(R.id.select_item);
            // Because the id equals alarmType, the checkedId passed to the group listener is the
            // alarm type itself.
            radioButton.setId(typeBean.alarmType);
            radioButton.setText(typeBean.showText);
            mSelectMap.put(typeBean.alarmType, radioButton);
        }

        //选择时间监听器，选择后关闭弹窗
        mTimeList.setOnCheckedChangeListener(new CheckListener());

        //选择类型监听器，选择后关闭弹窗
        mTypeList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the map key whose button has the checked id, which equals checkedId given
                // the ids set above.
                for (Map.Entry<Integer, RadioButton> entry : mSelectMap.entrySet()) {
                    if (entry.getValue().getId() == checkedId) {
                        mCurSelectType = entry.getKey();
                        break;
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Does nothing before the first show(), because mDialog is still null then.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void initSelectData() {
        initTimeList();
        initTypeList();
    }

    private void initTimeList() {
        updateDates();
        // The range runs from calendarDays at index mLifeCycle - 1 to index 0; with mLifeCycle 7
        // that is today minus 6 days through today, and any date outside it falls back to today.
        if (mLocalDate == null || mLocalDate.isBefore(calendarDays.get(mLifeCycle - 1).getDate())
                || mLocalDate.isAfter(calendarDays.get(0).getDate())) {
            mLocalDate = LocalDate.now();
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(mContext.getResources().getString(R.string.simple_date_format_mm_dd));
        mTimeTab.setText(mLocalDate.format(formatter));
        mCalendarView.setSelectedDate(mLocalDate);
    }

    private void initTypeList() {
        // If no bean has this type, for example the default 100, nothing is checked and the tab
        // keeps its previous text.
        RadioButton radioButton = mSelectMap.get(mCurSelectType);
        if (radioButton == null) {
            Ilog.e(TAG, "radioButton == null  mCurSelectType " + mCurSelectType);
            return;
        }
        radioButton.setChecked(true);
        mTypeTab.setText(radioButton.getText().toString());
    }

    /**
     * Returns the helper rather than the AlertDialog, so the caller can read the selection after
     * dismissal.
     */
    public static HouseKeepingDataSelectDialog show(Context context, List<AlarmSelectBean> types) {
        HouseKeepingDataSelectDialog dataSelectDialog = new HouseKeepingDataSelectDialog(context, types);
        dataSelectDialog.show();
        return dataSelectDialog;
    }

    private void showCalendarView() {
        mEventDecorator.updateCalendarDay(this.calendarDays);
        mCalendarView.setSelectedDate(mLocalDate);
        mCalendarView.setVisibility(View.VISIBLE);

        // The minimum is moved back to the first day of mMinDate's month; if mMinDate is the 20th,
        // the whole month stays visible while the event decorator marks only the selectable days.
        mCalendarView.state().edit()
                .setMinimumDate(CalendarDay.from(mMinDate.getYear(), mMinDate.getMonthValue(), 1))
                .commit();
    }

    private void updateDates() {
        mMaxDate = LocalDate.now();
        calendarDays.clear();
        // Keeps at least three days selectable and keeps calendarDays.get(mLifeCycle - 1) in
        // initTimeList within the list.
        if (mLifeCycle < 3) {
            mLifeCycle = 3;
        }
        // 1 - mLifeCycle goes back mLifeCycle - 1 days; with 3 it gives the day before yesterday,
        // matching the last entry the loop adds.
        mMinDate = mMaxDate.plusDays(1 - mLifeCycle);
        for (int i = 0; i < mLifeCycle; i++) {
            CalendarDay calendarDay = CalendarDay.from(mMaxDate.plusDays(0 - i));
            calendarDays.add(calendarDay);
        }
        mEventDecorator.updateCalendarDay(this.calendarDays);
    }

    /**
     * An id other than the three day buttons leaves mLocalDate unchanged, but the dialog still
     * dismisses.
     */
    public class CheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.today) {
                mLocalDate = mTodayDate;
            } else if (checkedId == R.id.yesterday) {
                mLocalDate = mYesterdayDate;
            } else if (checkedId == R.id.before_yesterday) {
                mLocalDate = mBeforeYesterdayDate;
            }
            HouseKeepingDataSelectDialog.this.dismiss();
        }
    }

    public int getCurSelectType() {
        return mCurSelectType;
    }

    public LocalDate getLocalDate() {
        return mLocalDate;
    }

    public boolean ismIsHideTimeList() {
        return mIsHideTimeList;
    }

    /**
     * mDialog exists only after the first show(), so this must be called after it.
     */
    public void setCanceledOnTouchOutside(boolean b) {
        mDialog.setCanceledOnTouchOutside(b);
    }

    public void setCurSelectType(int curSelectType) {
        this.mCurSelectType = curSelectType;
    }

    public void setLifeCycle(int lifeCycle) {
        this.mLifeCycle = lifeCycle;
    }

    public void setLocalDate(LocalDate localDate) {
        this.mLocalDate =  localDate;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Before the first show() the listener is ignored without any warning.
        if (mDialog == null) {
            return;
        }
        mDialog.setOnCancelListener(listener);
    }

    public void setmIsHideTimeList(boolean mIsHideTimeList) {
        this.mIsHideTimeList = mIsHideTimeList;
    }

    public void updateCalendarDay(List<CalendarDay> calendarDays){
        // Posted to the main thread so that background threads can call this method.
        // showCalendarView later passes this.calendarDays to the decorator again, replacing the
        // list set here.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            mEventDecorator.updateCalendarDay(calendarDays);
            mCalendarView.invalidateDecorators();
        });
    }

    public static class AlarmSelectBean {

        //报警类型
        public int alarmType;

        //展示的报警文字
        public String showText;

        public AlarmSelectBean(int alarmType, String showText) {
            this.alarmType = alarmType;
            this.showText = showText;
        }
    }

    public AlertDialog show() {
        // Runs every time, so setter changes made between two shows take effect on the next show.
        initSelectData();
        // Reuses the existing dialog and its views, so the earlier selections stay checked.
        if (mDialog != null) {
            mDialog.show();
            updateSelectView();
            return mDialog;
        }

        // show() comes before setContentView so that the custom view replaces the content the
        // AlertDialog installs when it is shown.
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.TOP);
        mDialog.show();
        mDialog.setContentView(mSelectView);
        updateSelectView();

        // Stretches the window to full screen width while its height follows the content.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);

        return mDialog;
    }

    private void updateSelectView() {
        // Opens the panel last chosen by the user, and the tab icons follow it: up for the open
        // panel, down for the other.
        if (mIsHideTimeList) {
            mTypeList.setVisibility(View.VISIBLE); //显示类型列表
            mCalendarView.setVisibility(View.GONE);
            mTypeTab.setCompoundDrawables(null, null, mUpIcon, null);
            mTimeTab.setCompoundDrawables(null, null, mDownIcon, null);
        } else {
            mTypeList.setVisibility(View.GONE);
            showCalendarView();
            mTypeTab.setCompoundDrawables(null, null, mDownIcon, null);
            mTimeTab.setCompoundDrawables(null, null, mUpIcon, null);
        }
    }
}
