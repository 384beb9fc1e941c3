/*
 * Converts timer schedules between a five-field text form and the CorntabParam object used on
 * screen; the fields are minute, hour, day, month and weekdays, separated by spaces. A repeating
 * timer keeps day and month at -1 and marks days in a seven-slot weeks array, where index 0 is
 * Sunday and 6 is Saturday. A one-time timer keeps every slot false and holds a real day and
 * month. getCorntabParam and getCrontabParamPlug parse the text and getTimerParam writes it back.
 * convertCrontabByTimeZone moves a schedule between time zones and rotates the weekday flags when
 * the shifted time crosses midnight, while the label methods turn the same flags into display
 * strings.
 */
package com.veldevan.independent.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.util.IMIDateUtils;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.DayOfWeek;
import com.veldevan.independent.bean.timer.Repeat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CorntabUtils {
    /**
     * 星期几全选
     */
    public static final int EVERYDAY = 0b1111111;
    /**
     * 工作日: b00111110
     */
    public static final int WORKDAY = 0b0111110;
    /**
     * 周末: b01000001
     */
    public static final int WEEKEND = 0b1000001;

    /**
     * 一次性的: 0b0000000 = 0
     */
    public static final int ONCE = 0b0000000;

    public static final int TIMER_TYPE_ONCE = 0; //一次性
    public static final int TIMER_TYPE_EVERYDAY = 1; // 每天
    public static final int TIMER_TYPE_WORKDAY = 2; //周一至周五
    public static final int TIMER_TYPE_WEEKEND = 3; //周末
    public static final int TIMER_TYPE_SELF_DEFINE = 4; //自定义

    /**
     * One day in milliseconds, 86,400,000, added to a Calendar's time to move a one-time timer to
     * tomorrow.
     */
    public static final long DAY = 24 * 3600 * 1000L;

    /**
     * The single space both joins and splits the five crontab fields.
     */
    public static final String SEPRATOR = " ";

    /**
     * Mutable schedule holder. Day and month of -1 mark a repeating timer, while an all-false
     * weeks array with a real day and month marks a one-time timer.
     */
    public static class CorntabParam implements Cloneable, Parcelable {

        public int        minute;
        public int        hour;
        public int        day;
        public int        month;
        /**
         * Slot 0 is Sunday and slots 1 to 6 are Monday to Saturday, matching DayOfWeek.value() in
         * createCorntabParam and the names in getWeekString.
         */
        public boolean[] weeks = new boolean[7];

        /**
         * Scratch list refilled by toString on each call; it takes no part in equals or the
         * parcel.
         */
        List<DayOfWeek> weekdays = new ArrayList<>();

        /**
         * Defaults to the current date and time with no weekdays, which is a one-time timer for
         * now. Month is stored 1-based, so Calendar's 0-based value gets +1.
         */
        public CorntabParam() {
            Calendar calendar = Calendar.getInstance();
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH) + 1;
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

            Arrays.fill(weeks, false);
        }

        /**
         * weekday must be 0 to 6, otherwise the array access throws.
         */
        public void setWeekday(int weekday, boolean enable) {
            weeks[weekday] = enable;
        }

        public String getRepeatString(Context context) {

            // Packs weeks into a bitmask so the set can be compared with the class constants. For
            // example, Monday, Wednesday and Friday give 0b0101010, which matches no constant and
            // falls to the list branch.
            int checkInNum = 0;
            for (int i = 0, length = weeks.length; i < length; i++) {
                if (weeks[i]) {
                    checkInNum |= 1 << i;
                }
            }

            //一次性的
            if (checkInNum == 0) {
                //一次性的:区分今天/明天
                Calendar calendar = Calendar.getInstance();

                // Builds the one-time date in the current year, keeping the present clock time,
                // and compares it with now to choose today, tomorrow, yesterday or an explicit
                // month and day.
                Calendar calendarForever = Calendar.getInstance();
                calendarForever.set(calendar.get(Calendar.YEAR), month - 1, day);

                if (IMIDateUtils.isSameDay(calendar, calendarForever)) {
                    //今天
                    return context.getString(R.string.plug_timer_onetime);
                } else if (IMIDateUtils.isWithinDaysFuture(calendarForever, 1)) {
                    //明天
                    return context.getString(R.string.plug_timer_tomorrow);
                } else if (IMIDateUtils.isWithinDaysPast(calendarForever, 1)) {
                    //昨天
                    return context.getString(R.string.plug_timer_yesterday);
                } else {
                    return context.getString(R.string.plug_timer_month_day, month, day);
                }
            } else if (checkInNum == 0b0111110) {

                //工作日:周一到周五
                return context.getString(R.string.plug_timer_workday);
            } else if (checkInNum == 0b1000001) {

                // 0b1000001周六,日
                return context.getString(R.string.plug_timer_weekend);
            } else if (checkInNum == 0b1111111) {

                //每天
                return context.getString(R.string.plug_timer_everyday);
            } else {
                // Short names are read in weeks order, so slot 0's name comes first; the loop
                // stops at the shorter of the two arrays.
                String[] dayList = context.getResources().getStringArray(R.array.weekday_short);
                StringBuilder sb = new StringBuilder();

                if (!(dayList.length == weeks.length)) {
                    Log.e("CorntabUtils", "dayList.length!=weeks.length");
                }
                for (int i = 0; i < dayList.length; i++) {
                    if (i >= weeks.length) {
                        break;
                    }
                    if (weeks[i]) {
                        sb.append(dayList[i]);
                        sb.append(", ");
                    }
                }
                // Drops the comma and space left after the last name; the mask is nonzero here, so
                // at least one flag is set.
                return sb.substring(0, sb.length() - 2);
            }
        }

        public Repeat getRepeatType() {
            /**
             * 一次性：根据月份，和日期判断
             * 每天/ 工作日/ 周末
             * 自定义：周一，周三，周五
             */
            int checkInNum = 0;
            for (int i = 0, length = weeks.length; i < length; i++) {
                if (weeks[i]) {
                    checkInNum |= 1 << i;
                }
            }

            // Only exact matches count: a set one day short of the workday week, such as
            // 0b0011110, is reported as DIY.
            switch (checkInNum) {
                case CorntabUtils.ONCE:
                    return Repeat.ONETIME;
                case EVERYDAY:
                    return Repeat.EVERYDAY;
                case WORKDAY:
                    return Repeat.WORKDAY;
                case WEEKEND:
                    return Repeat.WEEKEND;
                default:
                    return Repeat.DIY;
            }
        }

        /**
         * Only EVERYDAY, WORKDAY and WEEKEND set bits; any other Repeat leaves the mask at 0 and
         * takes the one-time path below.
         */
        public void setRepeat(Repeat repeat) {
            int checkInNum = 0;
            switch (repeat) {
                case EVERYDAY:
                    checkInNum = CorntabUtils.EVERYDAY;
                    break;
                case WORKDAY:
                    checkInNum = CorntabUtils.WORKDAY;
                    break;
                case WEEKEND:
                    checkInNum = CorntabUtils.WEEKEND;
                    break;
            }

            /**
             * 一次性是要把日期处理为当天
             */
            if (checkInNum == 0) {

                //默认是当天
                Calendar calendar = Calendar.getInstance();
                // A one-time timer gets today's date and no weekday flags, while hour and minute
                // are left as they were.
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH) + 1;
                Arrays.fill(weeks, false);
                return;
            }

            // 若不是一次性,禁用日期对象,启用星期的参数

            day = -1;
            month = -1;

            // Sets flag i from bit i of the mask, so WEEKEND gives true only at slots 0 and 6. Day
            // and month at -1 mark the timer as repeating for getTimerParam.
            for (int i = 0, length = weeks.length; i < length; i++) {
                weeks[i] = (((1 << i) & checkInNum) > 0);
            }
        }


        /**
         * Rotates the weekday flags by weekOffset days, so with offset 1 a Monday-only timer
         * becomes Tuesday-only and Saturday wraps to Sunday. A negative offset such as -1 is first
         * normalised to 6, and one-time timers are left unchanged.
         */
        public void shiftWeekday(int weekOffset) {
            if (day != -1 || month != -1) { // 单次定时不能偏移
                return;
            }

            /* 往 offset 日偏移的方法, 相当于向右 (逆时针) 旋转此数组 offset 个单位 */
            int offset = ((weekOffset % weeks.length) + weeks.length) % weeks.length;

            // 整体反转
            for (int i = 0, j = weeks.length - 1; i < j; i++, j--) {
                // The three reversals rotate right in place. For offset 1, reversing all seven
                // slots and then slots 1 to 6 moves each flag from i to i+1.
                boolean t = weeks[i];
                weeks[i] = weeks[j];
                weeks[j] = t;
            }

            // 反转前 offset
            for (int i = 0, j = offset - 1; i < j; i++, j--) {
                boolean t = weeks[i];
                weeks[i] = weeks[j];
                weeks[j] = t;
            }

            // 反转剩余部分
            for (int i = offset, j = weeks.length - 1; i < j; i++, j--) {
                boolean t = weeks[i];
                weeks[i] = weeks[j];
                weeks[j] = t;
            }
        }

        public int getHourString() {
            return hour;
        }

        public int getMinuteString() {
            return minute;
        }

        //创建corntabparam
        public static CorntabParam createCorntabParam(List<DayOfWeek> dayOfWeekList) {
            // A null list yields the constructor default, a one-time timer for now. Otherwise each
            // day's value() marks its slot, and day and month keep today's date rather than -1.
            CorntabParam param = null;
            if (dayOfWeekList != null) {
                param = new CorntabParam();

                for (int i = 0; i < dayOfWeekList.size(); i++) {
                    DayOfWeek dayOfWeek = dayOfWeekList.get(i);
                    param.setWeekday(dayOfWeek.value(), true);     //1~6:星期一~星期六，0:星期天
                }
            } else {
                param = new CorntabParam();
            }
            return param;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CorntabParam)) {
                return false;
            }

            // Compares the weekday sets as bitmasks together with the time and date fields;
            // weekdays is ignored.
            CorntabParam peerParam = (CorntabParam) obj;
            int selfWeekday = 0;
            int peerWeekday = 0;
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i]) {
                    selfWeekday |= (1 << i);
                }
                if (peerParam.weeks[i]) {
                    peerWeekday |= (1 << i);
                }
            }

            return this.minute == peerParam.minute
                    && this.hour == peerParam.hour
                    && this.day == peerParam.day
                    && this.month == peerParam.month
                    && selfWeekday == peerWeekday;
        }

        @Override
        public String toString() {
            // Rebuilds weekdays from the flags and renders their value() numbers as a comma list,
            // or * when none are set. Day and month print as plain numbers, so a repeating timer
            // shows -1 -1 in the middle.
            weekdays.clear();
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i]) {
                    weekdays.add(DayOfWeek.valueOf(i));
                }
            }

            String weekdayString = "*";
            int size = weekdays.size();
            int i = 0;
            for (DayOfWeek w : weekdays) {
                if (i == 0) {
                    weekdayString = Integer.toString(w.value());
                }
                else
                    weekdayString += w.value();

                if (i < size - 1) {
                    weekdayString += ",";
                }
                ++i;
            }

            return String.format("%d %d %s %s %s", minute, hour, day, month, weekdayString);
        }

        @Override
        public Object clone() {
            CorntabParam cp = null;
            try {
                // super.clone copies every field, including the shared weekdays reference. weeks
                // is replaced by a fresh copy, so edits to the clone's flags leave the source
                // alone. Cloneable is implemented, so the catch is not expected to run.
                cp = (CorntabParam)super.clone();
                cp.minute = this.minute;
                cp.hour = this.hour;
                cp.day = this.day;
                cp.month = this.month;
                cp.weeks = new boolean[7];
                System.arraycopy(this.weeks, 0, cp.weeks, 0, this.weeks.length);
            } catch (CloneNotSupportedException e) {
            }
            return cp;
        }

        /**
         * Rebuilds instances through the Parcel constructor, which reads fields in the order
         * writeToParcel writes them.
         */
        public static final Creator<CorntabParam> CREATOR = new Creator<CorntabParam>() {
            @Override
            public CorntabParam createFromParcel(Parcel source) {
                return new CorntabParam(source);
            }

            @Override
            public CorntabParam[] newArray(int size) {
                return new CorntabParam[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must stay minute, hour, day, month, weeks to match the Parcel constructor.
            dest.writeInt(this.minute);
            dest.writeInt(this.hour);
            dest.writeInt(this.day);
            dest.writeInt(this.month);
            dest.writeBooleanArray(this.weeks);
        }

        /**
         * Skips the current-time defaults of the no-arg constructor; every value comes from the
         * parcel.
         */
        protected CorntabParam(Parcel in) {
            this.minute = in.readInt();
            this.hour = in.readInt();
            this.day = in.readInt();
            this.month = in.readInt();
            this.weeks = in.createBooleanArray();
        }
    }

    //计算时区
    public static TimeZone getServerDefaultTimeZone() {
        // Always returns the fixed Asia/Shanghai zone, whatever the device setting.
        return TimeZone.getTimeZone("Asia/Shanghai");
    }

    /**
     * convert the crontabparam from zone2 to zone1
     */
    public static CorntabParam convertCrontabByTimeZone(TimeZone zone1, TimeZone zone2, CorntabParam corntabParam) {
        // offset is zone1's UTC offset minus zone2's, in minutes, taken at the current instant, so
        // daylight-saving state is that of now. For example, zone1 at UTC+8 and zone2 at UTC+0
        // give +480.
        long aCurrentTime = System.currentTimeMillis();
        long aTimeZoneOffset = zone1.getOffset(aCurrentTime);
        long bTimeZoneOffset = zone2.getOffset(aCurrentTime);
        int offset = (int) (TimeUnit.MINUTES.convert(aTimeZoneOffset, TimeUnit.MILLISECONDS) - TimeUnit.MINUTES.convert(bTimeZoneOffset, TimeUnit.MILLISECONDS));
        // Any set weekday marks the timer as repeating; only an all-false array is treated as
        // one-time.
        boolean singleTime = true;
        for (boolean week : corntabParam.weeks) {
            if (week) {
                singleTime = false;
                break;
            }
        }

        // Shifts the stored date and time by the offset in a Calendar of the current year, adding
        // hours and minutes separately. Integer division keeps both parts signed alike, so -330
        // becomes -5 hours and -30 minutes. For a repeating timer day and month are -1, but the
        // lenient Calendar accepts them and only hour and minute are read back.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, corntabParam.month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, corntabParam.day);
        calendar.set(Calendar.HOUR_OF_DAY, corntabParam.hour);
        calendar.set(Calendar.MINUTE, corntabParam.minute);
        calendar.add(Calendar.HOUR_OF_DAY, offset / 60);
        calendar.add(Calendar.MINUTE, offset % 60);

        CorntabParam convertParam = (CorntabParam) corntabParam.clone();
        if (!singleTime) {

            // 判断日期是否须要调整
            int newMinutes = corntabParam.hour * 60 + corntabParam.minute +offset;
            if (newMinutes < 0) {  // 比 00:00 小, 日期相当于前推一天
                boolean[] week = new boolean[7];
                for (int i = 0; i < corntabParam.weeks.length; i++) {
                    week[getWeekByOffset(i, false)] = corntabParam.weeks[i];
                }
                convertParam.weeks = week;

            } else if (newMinutes >= 24 * 60) { // 比 24:00 大, 日期相当于后进一天
                boolean[] week = new boolean[7];
                for (int i = 0; i < corntabParam.weeks.length; i++) {
                    week[getWeekByOffset(i, true)] = corntabParam.weeks[i];
                }
                convertParam.weeks = week;
            } else {
                convertParam = (CorntabParam) corntabParam.clone();
            }


        } else {
            // A one-time timer takes its new month and day from the shifted Calendar, which
            // handles crossing a month or year end.
            convertParam.month = calendar.get(Calendar.MONTH) + 1;
            convertParam.day = calendar.get(Calendar.DAY_OF_MONTH);
            convertParam.hour = calendar.get(Calendar.HOUR_OF_DAY);
            convertParam.minute = calendar.get(Calendar.MINUTE);
        }

        // Both kinds of timer end with the shifted hour and minute.
        convertParam.hour = calendar.get(Calendar.HOUR_OF_DAY);
        convertParam.minute = calendar.get(Calendar.MINUTE);
        return convertParam;
    }

    public static int tzDiffAccordingToBeijing() {
        final TimeZone aTimeZone = TimeZone.getDefault();
        final TimeZone bTimeZone = TimeZone.getDefault();
        String[] availableIDs = TimeZone.getAvailableIDs();
        return 0;
    }

    /**
     * Converts from the device's current default zone, as reported by a new GregorianCalendar, to
     * aTimeZone.
     */
    public static CorntabParam convertTimeZone(final TimeZone aTimeZone, final CorntabParam corntabParam) {
        final TimeZone bTimeZone = new GregorianCalendar().getTimeZone();
        return convertCrontabByTimeZone(aTimeZone, bTimeZone, corntabParam);
    }

    /**
     * Empty or null text returns null. Fields past the fifth are ignored, and missing trailing
     * fields keep the constructor's current-time defaults.
     */
    public static CorntabParam getCrontabParamPlug(String crontab) {
        if (TextUtils.isEmpty(crontab)) {
            return null;
        }
        String[] param = crontab.split(CorntabUtils.SEPRATOR);
        if (param == null) {
            return null;
        }

        CorntabParam corntabParam = new CorntabParam();
        for (int i = 0; i < param.length; ++i) {
            int value = -1;
            // A non-numeric field such as * becomes -1, so "30 8 * * 1,5" gives minute 30, hour 8,
            // day -1 and month -1.
            try {
                value = Integer.valueOf(param[i]);
            } catch (NumberFormatException ignore) {

            }

            switch (i) {
                case 0:
                    corntabParam.minute = value;
                    break;

                case 1:
                    corntabParam.hour = value;
                    break;

                case 2:
                    corntabParam.day = value;
                    break;

                case 3:
                    corntabParam.month = value;
                    break;

                case 4: {
                    boolean[] weeks = new boolean[7];
                    // 做一个数据适配和恢复的工作
                    if (param[i].equals("*") && corntabParam.day == -1 && corntabParam.month == -1) {
                        Arrays.fill(weeks, true);
                    } else {
                        Arrays.fill(weeks, false);
                        try {
                            String[] weekString = param[i].split(",");
                            if (weekString != null) {
                                for (String w : weekString) {
                                    // Each comma-separated entry is a slot index from 0 to 6. A
                                    // non-numeric entry stops parsing and keeps the flags set so
                                    // far, and an index outside 0 to 6 throws
                                    // ArrayIndexOutOfBoundsException, which is not caught here.
                                    weeks[Integer.valueOf(w.trim())] = true;
                                }
                            }
                        } catch (NumberFormatException ignore) {
                        }
                    }
                    corntabParam.weeks = weeks;
                    break;
                }
            }
        }

        return corntabParam;
    }

    //解析crontab转化成CorntabParam
    public static CorntabParam getCorntabParam(String crontab) {
        String[] param = crontab.split(CorntabUtils.SEPRATOR);
        if (param == null) {
            return null;
        }

        CorntabParam corntabParam = new CorntabParam();
        for (int i = 0; i < param.length; ++i) {
            int value = -1;
            try {
                value = Integer.valueOf(param[i]);
            } catch (NumberFormatException ignore) {

            }

            switch (i) {
                case 0:
                    corntabParam.minute = value;
                    break;

                case 1:
                    corntabParam.hour = value;
                    break;

                case 2:
                    corntabParam.day = value;
                    break;

                case 3:
                    corntabParam.month = value;
                    break;

                case 4: {
                    boolean[] weeks = new boolean[7];
                    Arrays.fill(weeks, false);

                    try {
                        String[] weekString = param[i].split(",");
                        if (weekString != null) {
                            for (String w : weekString) {
                                weeks[Integer.valueOf(w.trim())] = true;
                            }
                        }
                    } catch (NumberFormatException ignore) {
                    }
                    corntabParam.weeks = weeks;
                    break;
                }
            }
        }

        return corntabParam;
    }


    /**
     * Builds a log-style text from the raw fields, followed by the flag array as printed by
     * Arrays.toString.
     */
    public static String convertToReadableString(final CorntabParam corntabParam) {
        return corntabParam.month + 1 + "月" + corntabParam.day + "日" + corntabParam.hour + "点" + corntabParam.minute + "分,"+Arrays.toString(corntabParam.weeks);

    }


    /**
     * Gives a neighbouring weekday slot: true gives the next day, with 6 wrapping to 0, and false
     * gives the previous day, with 0 wrapping to 6.
     */
    private static int getWeekByOffset(int i, boolean offset) {
        if (offset) {
            return (i + 1) % 7;
        } else {
            if (i == 0) {
                return 6;
            } else {
                return i - 1;
            }
        }
    }

    /**
     * All seven flags give the everyday label and exactly Monday to Friday give the workday label.
     * Otherwise the names of the set days follow the prefix, joined by the dunhao separator in
     * slot order, so Sunday in slot 0 comes first. With no flags set only the prefix remains.
     */
    public static String getWeekString(CorntabParam corntabParam, Context context) {
        StringBuilder sb = new StringBuilder(context.getString(R.string.intelligent_plug_everytime));

        boolean everyday = true;
        for (boolean week : corntabParam.weeks) {
            if (!week) {
                everyday = false;
                break;
            }
        }
        if (everyday) {
            return context.getString(R.string.plug_timer_everyday);
        }

        boolean workday = true;
        for (int i = 0; i < corntabParam.weeks.length; i++) {
            // Fails as soon as Sunday or Saturday is set or any of slots 1 to 5 is clear.
            if (corntabParam.weeks[i] && ( i == 0 || i == 6)
                    || !corntabParam.weeks[i] && (i <= 5 && i >= 1)) {
                workday = false;
                break;
            }
        }
        if (workday) {
            return context.getString(R.string.plug_timer_workday);
        }

        boolean needSpilteTime = false;
        for (int i = 0; i < corntabParam.weeks.length; i++) {
            if (corntabParam.weeks[i]) {
                if (needSpilteTime) {
                    sb.append(context.getString(R.string.intelligent_plug_dunhao));
                }
                needSpilteTime = true;
                switch (i) {
                    case 1:
                        sb.append(context.getString(R.string.intelligent_plug_one));
                        break;
                    case 2:
                        sb.append(context.getString(R.string.intelligent_plug_two));
                        break;
                    case 3:
                        sb.append(context.getString(R.string.intelligent_plug_three));
                        break;
                    case 4:
                        sb.append(context.getString(R.string.intelligent_plug_four));
                        break;
                    case 5:
                        sb.append(context.getString(R.string.intelligent_plug_five));
                        break;
                    case 6:
                        sb.append(context.getString(R.string.intelligent_plug_six));
                        break;
                    case 0:
                        sb.append(context.getString(R.string.intelligent_plug_seven));
                        break;
                    default:
                        break;
                }
            }
        }
        return sb.toString();

    }

    /**
     * Writes a picked time into sourceCon. A repeating timer, marked by day -1, only takes hour
     * and minute; a one-time timer also gets today's date, or tomorrow's if the picked time is
     * already past.
     */
    public static void setTimePicker(int tiPHour, int tiPMin ,CorntabParam sourceCon) {
        //检索时间是否正确
        Calendar currentTime = Calendar.getInstance();
        int curHour = currentTime.get(Calendar.HOUR_OF_DAY);
        int curMinute = currentTime.get(Calendar.MINUTE);


        if (sourceCon.day == -1) {
            sourceCon.hour = tiPHour;
            sourceCon.minute = tiPMin; //刷新界面
            return;
        }

        // 选择的时间已过则顺延到明天
        if ((tiPHour < curHour) || (tiPHour == curHour && tiPMin < curMinute)) {
            // Adding DAY milliseconds moves the date on. A time equal to the current minute does
            // not count as past, while picking 09:00 at 10:15 gives tomorrow's day and month.
            currentTime.setTimeInMillis(currentTime.getTimeInMillis() + DAY);
        }

        int curMonth = currentTime.get(Calendar.MONTH) + 1;
        int currentSetDay = currentTime.get(Calendar.DAY_OF_MONTH);

        sourceCon.day = currentSetDay;
        sourceCon.month = curMonth;
        sourceCon.hour = tiPHour;
        sourceCon.minute = tiPMin;

    }


    /**
     * A null or short weekday array makes a one-time timer for today, or for tomorrow if the time
     * has passed. Its text ends with a separator and no weekday field; split drops that trailing
     * empty part, so getCorntabParam leaves all flags false. A full array writes * * and the
     * indices of set slots, and with no set slots the fifth field is empty.
     */
    public static String getTimerParam(int hour, int minute, boolean[] weekday) {
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);

        StringBuilder timerParam = new StringBuilder();

        // The first two fields hold the hour and minute passed in.
        timerParam.append(minute);
        timerParam.append(SEPRATOR);
        timerParam.append(hour);
        timerParam.append(SEPRATOR);

        if (weekday == null || weekday.length < 7) {

            // Same rule as setTimePicker: only a strictly earlier time moves the date to tomorrow.
            if (hour < curHour || hour == curHour && minute < curMin) {
                calendar.setTimeInMillis(calendar.getTimeInMillis() + DAY);
            }

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // This month is 1-based, like the month in CorntabParam and
            // getTimerParam(CorntabParam).
            int month = calendar.get(Calendar.MONTH) + 1;

            timerParam.append(day);
            timerParam.append(SEPRATOR);
            timerParam.append(month);

            timerParam.append(SEPRATOR);
        } else {
            timerParam.append("*");
            timerParam.append(SEPRATOR);
            timerParam.append("*");
            timerParam.append(SEPRATOR);
        }

        //0b01000001周六,日
        //周日 0    周一  1
        // [true,false,false,false,false,false,true]
        if (weekday != null && weekday.length >= 7) {
            boolean isPrev = false;
            // Set slots are written in ascending order without spaces, so slots 0 and 6 give 0,6.
            for (int i = 0; i < 7; i++) {
                if (weekday[i]) {
                    if (isPrev)
                        timerParam.append(",");

                    timerParam.append(i);
                    isPrev = true;
                }
            }
        }


        return timerParam.toString();
    }

    /**
     * Date fields of -1 mean repeating, and the output is * * followed by the set slot list: weeks
     * 1 to 5 at 08:30 give "30 8 * * 1,2,3,4,5". A real date is written with * in the weekday
     * field, which getCorntabParam reads back as no flags, a one-time timer.
     */
    public static String getTimerParam(CorntabParam corntabParam) {
        StringBuilder timerParam = new StringBuilder();

        timerParam.append(corntabParam.minute);
        timerParam.append(SEPRATOR);
        timerParam.append(corntabParam.hour);
        timerParam.append(SEPRATOR);



        if (corntabParam.day == -1 || corntabParam.month == -1) {
            // could not be single
            timerParam.append("*");
            timerParam.append(SEPRATOR);
            timerParam.append("*");
            timerParam.append(SEPRATOR);

        } else {            // 按固定有日子先写上

            timerParam.append(corntabParam.day);
            timerParam.append(SEPRATOR);
            timerParam.append(corntabParam.month);
            timerParam.append(SEPRATOR);

        }

        if (corntabParam.day == -1 || corntabParam.month == -1) {      // 未固定日子, 结尾是星期的

            boolean isPrev = false;
            for (int i = 0; i < 7; i++) {
                if (corntabParam.weeks[i]) {
                    if (isPrev) {
                        timerParam.append(",");
                    }

                    timerParam.append(i);
                    isPrev = true;
                }
            }
        } else {
            // 固定了日子, 写为*
            timerParam.append("*");

        }

        return timerParam.toString();
    }
}
