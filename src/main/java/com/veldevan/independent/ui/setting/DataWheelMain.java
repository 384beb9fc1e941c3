/*
 * Drives a picker of year, month, day, hour and minute wheels inside a given root view, with a
 * start tab and an end tab. One string is kept per tab, either "yyyy/MM/dd" or "HH:mm" depending
 * on the pick type. Clicking a tab first saves the wheels into the active tab's string, then loads
 * the other tab's string back into the wheels. initDateTimePicker must run before anything else,
 * because it looks up every view the other methods use.
 */
package com.veldevan.independent.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.wheelview.MinutesAdapter;
import com.fentaria.view.wheelview.NumericWheelAdapter;
import com.fentaria.view.wheelview.OnWheelChangedListener;
import com.fentaria.view.wheelview.PickType;
import com.fentaria.view.wheelview.WheelView;
import com.xiaomi.smarthome.common.plug.utils.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataWheelMain implements View.OnClickListener {
    /**
     * Tab identifiers; mTabType starts on the start tab, which is the tab the wheels show after
     * setup.
     */
    public static final int START_DATA_TAB = 1;
    public static final int END_DATA_TAB = 2;
    private int mTabType = START_DATA_TAB;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private View mTabStartTime;
    private View mTabEndTime;
    private View mTvStartTimeIcon;
    private View mTvEndTimeIcon;
    private View mRootView;
    /**
     * Wheel index equals year minus START_YEAR, so 2024 sits at index 34; months use index = month
     * minus 1.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    private static int START_MONTH = 1, END_MONTH = 12;
    private OnWheelChangedListener onYearChangedListener;
    private OnWheelChangedListener onMonthChangedListener;

    private WheelView mYearView;
    private WheelView mMonthView;
    private WheelView mDayView;
    private WheelView mHoursView;
    private WheelView mMinuteView;
    private MinutesAdapter minutesAdapter;

    private boolean hasSelectTime;
    /**
     * Month numbers stored as strings: 31-day months in the first list and 30-day months in the
     * second. February is in neither list and falls through to the leap-year branch.
     */
    private final List<String> mListBig;
    private final List<String> mListLittle;
    private static int MIN_HOUR = 0;
    private static int MAX_HOUR = 23;
    private static int MIN_MINUTE = 0;
    /**
     * Passed to MinutesAdapter as its range. getTime reads the minute back from the adapter's item
     * text rather than from the wheel index.
     */
    private static int MAX_MINUTE = 60;
    private String mStartData;
    private String mEndData;
    private PickType mPickType;

    public void setOnMonthChangedListener(OnWheelChangedListener onMonthChangedListener) {
        this.onMonthChangedListener = onMonthChangedListener;
    }

    public void setOnYearChangedListener(OnWheelChangedListener onYearChangedListener) {
        this.onYearChangedListener = onYearChangedListener;
    }

    /**
     * Only stores the arguments and builds the month lists; no views are looked up until
     * initDateTimePicker.
     */
    public DataWheelMain(View view, boolean hasSelectTime, PickType pickType) {
        this.mPickType = pickType;
        this.mRootView = view;
        this.hasSelectTime = hasSelectTime;
        String[] monthArr = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] lessMonth = new String[]{"4", "6", "9", "11"};
        mListBig = Arrays.asList(monthArr);
        mListLittle = Arrays.asList(lessMonth);
    }

    /**
     * @param year
     * @param month
     * @param day
     * @param hours    创建时间
     * @param minutes  创建时间
     */

    public void initDateTimePicker(int year, int month, int day, int hours, int minutes) {
        // 初始化tab标签
        initTab();


        // Every wheel is cyclic, so scrolling past the last value wraps to the first.
        mYearView = mRootView.findViewById(R.id.data_picker_year);
        mYearView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        mYearView.setCyclic(true);
        mMonthView = mRootView.findViewById(R.id.data_picker_month);
        mMonthView.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH));
        mMonthView.setCyclic(true);
        mDayView = mRootView.findViewById(R.id.data_picker_day);
        mDayView.setCyclic(true);


        mHoursView = mRootView.findViewById(R.id.data_picker_hours);
        mHoursView.setAdapter(new NumericWheelAdapter(MIN_HOUR, MAX_HOUR));
        mHoursView.setCyclic(true);
        mMinuteView = mRootView.findViewById(R.id.data_picker_minute);
        mMinuteView.setCyclic(true);
        minutesAdapter = new MinutesAdapter(MIN_MINUTE, MAX_MINUTE);
        mMinuteView.setAdapter(minutesAdapter);

        mYearView.setLabel(mRootView.getResources().getString(R.string.year));
        mMonthView.setLabel(mRootView.getResources().getString(R.string.month));
        mHoursView.setLabel(mRootView.getResources().getString(R.string.picker_hour));
        mMinuteView.setLabel(mRootView.getResources().getString(R.string.picker_minute));


        // 初始化时间  month  day   index 从0 开始
        resetData(year, month, day);
        // Initial positions are set before the change listeners are attached further down, so
        // these placements never reach the caller's listeners.
        resetTime(hours, minutes);

        // 添加"年"监听
        OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
            // Leap test uses the year wheel's current index plus START_YEAR: index 10 gives 2000,
            // which is divisible by 400 and so leap.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month = newValue + 1;


                // 判断大小月及是否闰年,用来确定"日"的数据
                boolean isLeap = ((mYearView.getCurrentItem() + START_YEAR) % 4 == 0
                        && (mYearView.getCurrentItem() + START_YEAR) % 100 != 0)
                        || (mYearView.getCurrentItem() + START_YEAR)
                        % 400 == 0;
                judgeMonth(mListBig, mListLittle, month, isLeap);
                // Forwarded without a null check, so setOnYearChangedListener must be called
                // before the user can scroll the year wheel.
                onYearChangedListener.onChanged(wheel,oldValue,newValue);

            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
            // newValue is a 0-based month index, so index 1 becomes month 2, February.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month = newValue + 1;
                // 判断大小月
                boolean isLeap = ((mYearView.getCurrentItem() + START_YEAR) % 4 == 0
                        && (mYearView.getCurrentItem() + START_YEAR) % 100 != 0)
                        || (mYearView.getCurrentItem() + START_YEAR)
                        % 400 == 0;
                judgeMonth(mListBig, mListLittle, month, isLeap);
                // Same precondition as the year listener: setOnMonthChangedListener must be called
                // first.
                onMonthChangedListener.onChanged(wheel,oldValue,newValue);

            }
        };

        mYearView.addChangingListener(wheelListenerYear);
        mMonthView.addChangingListener(wheelListenerMonth);



        // Converts 16dp to pixels once and writes it directly into each wheel's TEXT_SIZE field.
        int textSize = DisplayUtils.dip2px(mRootView.getContext(), 16);
        mDayView.TEXT_SIZE = textSize;
        mMonthView.TEXT_SIZE=textSize;
        mYearView.TEXT_SIZE=textSize;
        mHoursView.TEXT_SIZE=textSize;
        mMinuteView.TEXT_SIZE=textSize;
        // 初始化时间
        mStartData = getDataTime();
        mEndData = getDataTime();


        // 日期还是时间
        selectDataType();


    }

    // 处理日期还是时间
    private void selectDataType() {
        // DATA hides the time wheels and TIME hides the date wheels. Any other type, SINGLE
        // included, hides the time wheels and the start/end title row that initTab looked up.
        if (mPickType == PickType.DATA) {
            // 只显示日期，隐藏时间
            UIUtils.goneViews(mHoursView, mMinuteView);
        } else if (mPickType == PickType.TIME) {
            // 只显示时间，隐藏日期
            UIUtils.goneViews(mYearView, mMonthView, mDayView);
        } else {
            UIUtils.goneViews(mHoursView, mMinuteView, mLlStartEndTitleContainer);
        }
    }

    public int getTabType() {
        return mTabType;
    }

    /**
     * Rebuilds the day wheel for the month's length. Thirty-day months clamp a day index above 29
     * to 29, so April 31 becomes April 30. The February branch is chosen by the month wheel's own
     * index being 1, not by the month argument. In a leap year the day is clamped to index 28
     * before the 1–29 adapter is set; otherwise it is clamped to 27 after the 1–28 adapter is set.
     */
    public void judgeMonth(List<String> mListBig,List<String> mListLittle,int month,boolean isLeap){
        if (mListBig.contains(String.valueOf(month))) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (mListLittle.contains(String.valueOf(month))) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 30));
            // 如果日期大于 30改为30号
            if (mDayView.getCurrentItem() > 29) {
                mDayView.setCurrentItem(29);
            }
        } else {
            if (mMonthView.getCurrentItem() == 1) {
                if (isLeap) {
                    if (isLeap) {
                        // 如果日期大于29改为29号
                        if (isLeap && mDayView.getCurrentItem() > 28) {
                            mDayView.setCurrentItem(28);
                        }
                    }
                    mDayView.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    mDayView.setAdapter(new NumericWheelAdapter(1, 28));
                    if (mDayView.getCurrentItem() > 27) {
                        mDayView.setCurrentItem(27);
                    }
                }
            }
        }
    }


    /**
     * 获取当前Tab 选中的时间
     *
     * @return
     */
    public String getDataTime() {
        // DATA and SINGLE produce a date string; every other type produces a time string.
        if (mPickType == PickType.DATA || mPickType == PickType.SINGLE) {
            return getTimeData();
        } else {
            return getTime();
        }
    }


    /**
     * Finds the tab views and the title container used later by selectDataType, and registers this
     * object as the click handler for both tab roots.
     */
    private void initTab() {
        mTabStartTime = mRootView.findViewById(R.id.fl_start_time_root);
        mTabEndTime = mRootView.findViewById(R.id.fl_end_time_root);
        mTvStartTime = mRootView.findViewById(R.id.tv_start_time);
        mTvStartTimeIcon = mRootView.findViewById(R.id.tv_start_time_icon);
        mTvStartTime = mRootView.findViewById(R.id.tv_start_time);
        mTvStartTimeIcon = mRootView.findViewById(R.id.tv_start_time_icon);
        mTvEndTime = mRootView.findViewById(R.id.tv_end_time);
        mTvEndTimeIcon = mRootView.findViewById(R.id.tv_end_time_icon);
        mLlStartEndTitleContainer = mRootView.findViewById(R.id.ll_start_end_title);


        mTabStartTime.setOnClickListener(this);
        mTabEndTime.setOnClickListener(this);
    }

    private void doClickStartTimeTab() {
        // Returning early when the tab is already active stops a stored value from overwriting
        // wheels the user has just moved.
        if (mTabType == START_DATA_TAB) {
            return;
        }
        mTabType = START_DATA_TAB;
        mTvStartTime.setTextColor(mRootView.getResources().getColor(R.color.main_color));
        mTvStartTimeIcon.setVisibility(View.VISIBLE);
        mTvEndTime.setTextColor(mRootView.getResources().getColor(R.color.black_50_transparent));
        mTvEndTimeIcon.setVisibility(View.INVISIBLE);
        // Loads the saved start string back into the wheels.
        doReset(mStartData);
    }


    private void doClickEndTimeTab() {
        if (mTabType == END_DATA_TAB) {
            return;
        }
        mTabType = END_DATA_TAB;
        // The wheels still show the start value at this point, so it is captured before the end
        // value replaces it.
        mStartData = getDataTime();
        mTvEndTime.setTextColor(mRootView.getResources().getColor(R.color.main_color));
        mTvEndTimeIcon.setVisibility(View.VISIBLE);
        mTvStartTime.setTextColor(mRootView.getResources().getColor(R.color.black_50_transparent));
        mTvStartTimeIcon.setVisibility(View.INVISIBLE);
        doReset(mEndData);
    }

    /**
     * Copies the wheels' current position into whichever tab is active, so unsaved scrolling is
     * not lost.
     */
    private void resetStartEndData() {
        if (mTabType == START_DATA_TAB) {
            mStartData = getDataTime();
        } else {
            mEndData = getDataTime();
        }
    }

    /**
     * Refreshes the active tab first, so the result includes any wheel movement since the last tab
     * switch.
     */
    public String getStartData() {
        resetStartEndData();
        return mStartData;
    }

    public String getEndData() {
        resetStartEndData();
        return mEndData;
    }

    /**
     * Expects "yyyy/MM/dd" in date modes and "HH:mm" otherwise; for example, "2024/02/29" becomes
     * resetData(2024, 2, 29).
     */
    public void doReset(String data) {
        if (mPickType == PickType.DATA || mPickType == PickType.SINGLE) {
            String[] times = str2Date(data);
            resetData(Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]));

        } else {
            String[] times = str2Time(data);
            resetTime(Integer.parseInt(times[0]), Integer.parseInt(times[1]));
        }
    }

    /**
     * Parses the string, then reformats each field separately to get padded digit strings that
     * Integer.parseInt reads; "2024/03/05" gives {"2024", "03", "05"}.
     */
    private static String[] str2Date(String time) {
        Date dateTime = null;
        try {
            SimpleDateFormat dtf = new SimpleDateFormat(
                    "yyyy/MM/dd", Locale.CHINESE);
            dateTime = dtf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dfYear = new SimpleDateFormat("yyyy", Locale.CHINESE);
        SimpleDateFormat dfTimer = new SimpleDateFormat("MM", Locale.CHINESE);
        SimpleDateFormat dfDay = new SimpleDateFormat("dd", Locale.CHINESE);
        String year = dfYear.format(dateTime);
        String month = dfTimer.format(dateTime);
        String day = dfDay.format(dateTime);
        return new String[]{year, month, day};
    }

    /**
     * Same approach for time strings: "07:30" gives {"07", "30"}.
     */
    private static String[] str2Time(String time) {
        Date dateTime = null;
        try {
            SimpleDateFormat dtf = new SimpleDateFormat(
                    "HH:mm", Locale.CHINESE);
            dateTime = dtf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dfHour = new SimpleDateFormat("HH", Locale.CHINESE);
        SimpleDateFormat dfTimer = new SimpleDateFormat("mm", Locale.CHINESE);
        String hours = dfHour.format(dateTime);
        String min = dfTimer.format(dateTime);
        return new String[]{hours, min};
    }


    /**
     * The day adapter is chosen from the given year and month, not from the wheels. For 2024/2/29,
     * 2024 is divisible by 4 but not by 100, so the range is 1–29 and the day index is 28.
     */
    public void resetData(int year, int month, int day) {
        mYearView.setCurrentItem(year - START_YEAR);  //setCurrentItem(year)默认是从0开始
        mMonthView.setCurrentItem(month - START_MONTH);
        // 判断大小月及是否闰年,用来确定"日"的数据
        boolean isBigMonth = mListBig.contains(String.valueOf(month));
        boolean isLittleMonth = mListLittle.contains(String.valueOf(month));
        if (isBigMonth) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (isLittleMonth) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0)
                    || year % 400 == 0)
                mDayView.setAdapter(new NumericWheelAdapter(1, 29));
            else
                mDayView.setAdapter(new NumericWheelAdapter(1, 28));
        }
        mDayView.setCurrentItem(day - 1);

    }

    /**
     * Applies and records the end time first, then the start time, so the wheels finish on the
     * start value, matching the default start tab.
     */
    public void setStartTimeEndTime(AutomationInfo mTimerInfo) {
        int startHour = mTimerInfo.getStartTime().getHourString();
        int startMin = mTimerInfo.getStartTime().getMinuteString();
        int endHour = mTimerInfo.getEndTime().getHourString();
        int endMin = mTimerInfo.getEndTime().getMinuteString();
        resetTime(endHour, endMin);
        mEndData = getDataTime();
        resetTime(startHour, startMin);
        mStartData = getDataTime();
    }

    /**
     * The hour index equals the hour because MIN_HOUR is 0; the minute index equals min because
     * MIN_MINUTE is 0.
     */
    private void resetTime(int hour, int min) {
        mHoursView.setCurrentItem(hour - MIN_HOUR);
        mMinuteView.setCurrentItem(min - MIN_MINUTE);
    }

    /**
     * Builds a zero-padded "yyyy/MM/dd" from the wheel indexes; indexes 34, 2 and 4 give
     * "2024/03/05".
     */
    private String getTimeData() {
        StringBuffer sb = new StringBuffer();
        int month = mMonthView.getCurrentItem() + START_MONTH;
        int day = mDayView.getCurrentItem() + 1;
        String monthString;
        String dayString;
        if (month <= 9) {
            monthString = "0" + month;
        } else {
            monthString = String.valueOf(month);
        }

        if (day <= 9) {
            dayString = "0" + day;
        } else {
            dayString = String.valueOf(day);
        }
        if (!hasSelectTime) {
            sb.append((mYearView.getCurrentItem() + START_YEAR)).
                    append("/").append(monthString)
                    .append("/").append(dayString);
        } else {
            sb.append(mYearView.getCurrentItem() + START_YEAR)
                    .append("/").append(monthString).append("/").append(dayString);
        }
        return sb.toString();
    }

    /**
     * The hour comes from the wheel index and the minute from the adapter's item text, then both
     * are padded; 7 and 5 give "07:05".
     */
    private String getTime() {
        StringBuffer sb = new StringBuffer();
        int hours = mHoursView.getCurrentItem() + MIN_HOUR;
        int min = Integer.valueOf(minutesAdapter.getItem(mMinuteView.getCurrentItem()));
        String hoursString;
        String minString;
        if (hours <= 9) {
            hoursString = "0" + hours;
        } else {
            hoursString = String.valueOf(hours);
        }
        if (min <= 9) {
            minString = "0" + min;
        } else {
            minString = String.valueOf(min);
        }
        if (!hasSelectTime) {
            sb.append(hoursString)
                    .append(":").append(minString);
        } else {
            sb.append(hoursString).append(":")
                    .append(minString);
        }

        return sb.toString();
    }


    /**
     * Assigned in initTab and read by selectDataType to hide the start/end title row.
     */
    private View mLlStartEndTitleContainer;

    /**
     * Saves the wheels into the currently active tab before switching, so neither tab loses its
     * value.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fl_start_time_root) {
            resetStartEndData();
            doClickStartTimeTab();
        } else if (id == R.id.fl_end_time_root) {
            resetStartEndData();
            doClickEndTimeTab();
        }
    }
}
