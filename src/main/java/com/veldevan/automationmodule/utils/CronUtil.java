/*
 * Converts between schedule times and two cron string forms: a five-field linux form (minute hour
 * day month weekdays) and a quartz_cron form with seconds and a year. jointCron and
 * formatTriggersCron build strings from a time and a weekday list, while getCronToDate and getDate
 * split a stored string back into a DateBean. typeJudge maps a weekday list to the timing screen's
 * repeat index. When building a quartz string, jointCron uses dateToStamp and TimeStamp2Date to
 * move a time that is not later than now forward by one day.
 */
package com.veldevan.automationmodule.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.bean.DateBean;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CronUtil {
    /**
     * jointCron uses this pattern both to parse the built date string and to format the current
     * time, so the two stamps compare at minute precision.
     */
    private static final String TIME_TRANSITION_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * These are the only two recognised cron types. For any other type, jointCron returns an empty
     * builder, the getCronToDate overloads leave the time fields empty, and getDate leaves minute
     * and hour null.
     */
    private static final String LINUX_FLAG = "linux";
    private static final String QUARTZ_FLAG = "quartz_cron";
    private static final String TAG = CronUtil.class.getSimpleName();

    /**
     * This is 86,400,000 ms; jointCron adds it to push a quartz time that is not later than now
     * onto the next day.
     */
    private static final long ONE_DAY_MSEL = 24 * 60 * 60 * 1000;//一天的毫秒



    //转换时间戳为时间
    public static String TimeStamp2Date(Long timestampString) {
        // The pattern gives unpadded, space-separated year, month, day, hour and minute, so
        // jointCron can split on spaces and read them by index 0 to 4; an hour of 09 and a minute
        // of 05 come out as 9 and 5. A null argument becomes the text "null", which parseLong
        // rejects with a NumberFormatException.
        String date =
                new SimpleDateFormat("yyyy M d H m").format(new Date(Long.parseLong(String.valueOf(timestampString))));
        Log.i(TAG, "TimeStamp2Date: " + date);
        return date;
    }

    //转换时间为时间戳
    @SuppressLint("SimpleDateFormat")
    public static String dateToStamp(String s) {
        // The text is parsed in the device's default time zone into epoch milliseconds; if it does
        // not match yyyy-MM-dd HH:mm, the empty string is returned.
        String res = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_TRANSITION_FORMAT);
            Date date = simpleDateFormat.parse(s);
            long ts = date.getTime();
            res = String.valueOf(ts);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 规范时间格式
     *
     * @param hor
     * @param min
     * @return
     */
    public static String formatTime(int hor, int min) {
        String strHor = "";
        String strMin = "";
        // A single-digit value is padded with a leading zero and the two parts are joined with " :
        // ", so (7, 5) gives "07 : 05".
        if (hor < 10) {
            strHor = "0" + hor;
        } else {
            strHor = "" + hor;
        }
        if (min < 10) {
            strMin = "0" + min;
        } else {
            strMin = "" + min;
        }
        return strHor + " : " + strMin;
    }

    /**
     * 将时间转换格式
     *
     * @return
     */
    public static String formatTime(String hor, String min) {
        // Integer.parseInt throws NumberFormatException if either string is not a plain integer,
        // including a value padded with spaces.
        return formatTime(Integer.parseInt(hor), Integer.parseInt(min));
    }

    /**
     * 根据DateBean拼接触发器的cron表达式（分 时 日 月 周）
     *
     * @param cronValue
     * @param bean
     * @return
     */
    public static String formatTriggersCron(String cronValue, DateBean bean) {
        // Always produces the linux layout "minute hour * * weekdays", whatever the type; for
        // example minute 30, hour 7 and weeks [1, 2] give "30 7 * * 1,2".
        String hour = bean.getHour();
        String minute = bean.getMinute();
        bean.getMonth();
        bean.getDay();
        List<Integer> weekList = bean.getWeek();
        String cronType = bean.getCronType();
        StringBuilder cron = new StringBuilder();
        cron.append(minute);
        cron.append(" ");
        cron.append(hour);
        cron.append(" *");
        cron.append(" * ");
        // For the linux type an empty week list gives a "*" weekday field; otherwise the weekdays
        // are joined with commas, and for other types an empty list leaves the string ending in
        // a space.
        if (TextUtils.equals(cronType, LINUX_FLAG) && weekList.isEmpty()) {
            cron.append("*");
        } else {
            for (int i = 0; i < weekList.size(); i++) {
                if (i != weekList.size() - 1) {
                    cron.append(weekList.get(i));
                    cron.append(",");
                } else {
                    cron.append(weekList.get(i));
                }
            }
        }
        return cron.toString();
    }

    /**
     * 封装触发器获取Date对象
     * @param timeBean
     * @return
     */
    public static  DateBean getCronToDate(SleepTimingInfoBean.TriggersBean.ItemsBean.Params timeBean) {
        // With a null timeBean the result has empty time fields, an empty week list and no cron
        // type.
        DateBean dateBean = new DateBean();
        String year = "", month = "", day = "", hour = "", minute = "";
        List<Integer> weekList = new ArrayList<>();
        if (timeBean != null) {
            String cronType = timeBean.getCronType();                        // 不同的表达式返回不同的时间形式
            String time = timeBean.getCron();                                // 获取时间
            dateBean.setCronType(cronType);
            if (TextUtils.equals(cronType, LINUX_FLAG)) {                       // 方式一：linux
                // Splitting on "*" expects the layout "m h * * w": "03 12 * * 1,5" splits into "03
                // 12 ", " " and " 1,5", so index 0 holds minute and hour and index 2 the weekdays.
                // A "*" weekday field splits to a blank third part, so the week list stays empty.
                String[] parts1 = time.split("[*]");             //按*分割
                String part10 = parts1[0];
                String part12 = parts1[2];

                String[] parts2 = part10.split(" ");             //按空格分割
                hour = parts2[1];                                //12（时）
                minute = parts2[0];                              //03（分）

                if (part12.contains(",")) {
                    String[] parts3 = part12.split(",");
                    for (int i = 0; i < parts3.length; i++) {
                        weekList.add(Integer.parseInt(parts3[i].trim()));
                        Log.i(TAG, "day: " + parts3[i].trim());
                    }
                } else {
                    // An empty weekday part leaves the week list empty.
                    if (!TextUtils.isEmpty(part12.trim())) {
                        weekList.add(Integer.parseInt(part12.trim()));
                    }
                }

            } else if (TextUtils.equals(cronType, QUARTZ_FLAG)) {         // 方式二：quartz_cron
                if ((time).contains("?")) {
                    // For "s m h d M ? y" the first part splits on spaces with seconds at index 0
                    // and minute, hour, day and month at 1 to 4, while the second part holds the
                    // year with a leading space until it is trimmed below.
                    String[] parts1 = time.split("[?]");
                    String[] parts2 = parts1[0].split(" ");
                    minute = parts2[1];
                    hour = parts2[2];
                    day = parts2[3];
                    month = parts2[4];
                    year = parts1[1];
                } else {
                    // A string without "?" is read minute first, then hour, and no day, month or
                    // year is kept.
                    String[] parts1 = time.split(" ");
                    minute = parts1[0];
                    hour = parts1[1];
                }
            }
        }
        // Trimming here keeps stray spaces left by the splits out of the bean.
        dateBean.setMinute(minute.trim());
        dateBean.setHour(hour.trim());
        dateBean.setWeek(weekList);
        dateBean.setDay(day.trim());
        dateBean.setMonth(month.trim());
        dateBean.setYear(year.trim());

        return dateBean;
    }

    /**
     * 解析时间  为了获取Date表达式
     *
     * @param cronValue
     * @param cronType
     */
    public static DateBean getDate(String cronValue, String cronType) {
        // Builds a new bean on each call, so fields this call does not set keep their defaults.
        DateBean dateBean = new DateBean();
        String year, month, day, hour = null, minute = null;
        List<Integer> weekList = new ArrayList<>();
        String[] parts;
        // Splitting on single spaces puts quartz fields at seconds 0, minute 1, hour 2, day 3,
        // month 4, "?" 5 and year 6, and linux fields at minute 0, hour 1 and weekdays 4.
        parts = cronValue.split(" ");
        try {
            if (TextUtils.equals(cronType, QUARTZ_FLAG)) {            // quartz_cron
                minute = parts[1];
                hour   = parts[2];
                day    = parts[3];
                month  = parts[4];
                year   = parts[6];
                dateBean.setDay(day);
                dateBean.setMonth(month);
                dateBean.setYear(year);
            } else if (TextUtils.equals(cronType, LINUX_FLAG)) {           // linux
                minute    = String.valueOf(parts[0]);
                hour      = String.valueOf(parts[1]);
                String we = parts[4];
                if (!TextUtils.equals(we, "*")) {
                    String[] substring_reststring_we = we.split(",");
                    for (String s : substring_reststring_we) {
                        String item_week = String.valueOf(s);
                        // An empty piece, such as the one from "1,,3", makes parseInt throw, and
                        // the catch below handles it.
                        if (!TextUtils.equals(item_week, ",")) {
                            weekList.add(Integer.parseInt(item_week));
                        }
                    }
                }
                dateBean.setWeek(weekList);
            }
        } catch (Exception e) {
            // Any failure, such as too few fields or a non-numeric weekday, returns the bean with
            // no minute or hour set.
            e.printStackTrace();
            return dateBean;
        }
        dateBean.setMinute(minute);
        dateBean.setHour(hour);
        return dateBean;
    }

    /**
     * 获取Date对象
     *
     * @param cronValue
     * @param cronType
     * @return
     */
    public static  DateBean getCronToDate(String cronValue, String cronType) {
        // Parses the same layouts as the bean-based overload, but the cron type stored in the
        // result ends up as linux for both recognised input types.
        DateBean dateBean = new DateBean();
        String year = "", month = "", day = "", hour = "", minute = "";
        List<Integer> weekList = new ArrayList<>();
        String time;
        dateBean.setCronType(cronType);
        time = cronValue;
        if (TextUtils.equals(cronType, LINUX_FLAG)) {                   // 方式一：linux
            dateBean.setCronType(LINUX_FLAG);
            String[] partsSplitSymbol = time.split("[*]");
            String[] partsSplitSpace = partsSplitSymbol[0].split(" ");
            hour   = partsSplitSpace[1];                                //12（时）
            minute = partsSplitSpace[0];                                //03（分）

            String day1 = partsSplitSymbol[2];
            if (day1.contains(",")) {
                String[] days = day1.split(",");
                for (int i = 0; i < days.length; i++) {
                    weekList.add(Integer.parseInt(days[i].trim()));
                    Log.i(TAG, "day: " + days[i].trim());
                }
            } else {
                if(!TextUtils.isEmpty(day1.trim())){
                    weekList.add(Integer.parseInt(day1.trim()));
                }
            }
        } else if (TextUtils.equals(cronType, QUARTZ_FLAG)) {           // 方式二：quartz_cron
            dateBean.setCronType(LINUX_FLAG);
            // Splitting on "?" leaves the year, with a leading space, in the second part; it is
            // trimmed below.
            String[] parts1 = time.split("[?]");
            String[] parts2 = parts1[0].split(" ");
            minute = parts2[1];
            hour   = parts2[2];
            day    = parts2[3];
            month  = parts2[4];
            year   = parts1[1];

            Log.i(TAG, "getCronToDate: " + minute);
            Log.i(TAG, "getCronToDate: " + hour);
            Log.i(TAG, "getCronToDate: " + day);
            Log.i(TAG, "getCronToDate: " + month);
            Log.i(TAG, "getCronToDate: " + year.trim());
        }
        dateBean.setMinute(minute.trim());
        dateBean.setHour(hour.trim());
        dateBean.setWeek(weekList);
        dateBean.setDay(day.trim());
        dateBean.setMonth(month.trim());
        dateBean.setYear(year.trim());
        return dateBean;
    }


    /**
     * 拼接 cron表达式
     *
     * @param weekList
     * @param cronType
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static StringBuilder jointCron(List<Integer> weekList, String cronType, String hour, String mit) {
        StringBuilder cron = new StringBuilder();

        // Today's date comes from the default Calendar; Calendar.MONTH is zero-based, so one is
        // added.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get((Calendar.MONTH)) + 1;
        int day = calendar.get(Calendar.DATE);

        if (TextUtils.equals(cronType, LINUX_FLAG)) {
            cron.append(mit);
            cron.append(" ");
            cron.append(hour);
            cron.append(" *");
            cron.append(" * ");                               // 分 时 日 月 周
            // Weekdays are joined with commas in list order. An empty list leaves "m h * * " with
            // a trailing space, unlike formatTriggersCron, which writes "*".
            for (int i = 0; i < weekList.size(); i++) {
                Integer week = weekList.get(i);
                if (i == (weekList.size() - 1)) {
                    cron.append(week);
                } else {
                    cron.append(week);
                    cron.append(",");
                }
            }
        } else if (TextUtils.equals(cronType, QUARTZ_FLAG)) {
            // 秒 分 时 日 月 ? 年
            String datetime = String.format("%1$s-%2$s-%3$s %4$s:%5$s", year, month, day, hour, mit);
            String dateTime = dateToStamp(datetime);                                                                //时间到时间戳

            long currentTime = System.currentTimeMillis();
            // Formatting and reparsing the current time drops the seconds, so a chosen minute
            // equal to the current minute counts as not later and moves to the next day.
            String format = new SimpleDateFormat(TIME_TRANSITION_FORMAT).format(currentTime);
            String currentTimedeToStamp = dateToStamp(format);                                                      //当前时间到时间戳

            long dateTimeLong = Long.parseLong(dateTime);
            long currentTimedeToStampLong = Long.parseLong(currentTimedeToStamp);
            if (dateTimeLong <= currentTimedeToStampLong) {//时间如果不晚于当前时间，那么日期换成+1 天的时间
                dateTimeLong = dateTimeLong + ONE_DAY_MSEL;
            }
            String timeStamp2Date = TimeStamp2Date(dateTimeLong);
            // The fields come back as year, month, day, hour and minute, and are written out as "s
            // m h d M ? y"; for example hour 9, minute 5, day 1 of month 3 gives "0 5 9 1 3 ? "
            // followed by the year.
            String[] split = timeStamp2Date.split(" ");
            cron.append("0 ");                                                                    //秒
            cron.append(split[4]);                                                                  //分
            cron.append(" ");
            cron.append(split[3]);                                                                  //小时
            cron.append(" ");
            cron.append(split[2]);                                                                  //日
            cron.append(" ");
            cron.append(split[1]);                                                                  //月
            cron.append(" ? ");
            cron.append(split[0]);
        }
        return cron;
    }

    /**
     * 是否为重复执行
     *
     * @param first_cronType
     * @param second_cronType
     * @return
     */
    public static boolean isRepeat(String first_cronType, String second_cronType) {
        // Returns true when both types are equal, including when both are null, because
        // TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(first_cronType, second_cronType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断执行任务类型；每天、工作日等
     * @param weeks
     * @return
     */
    public static int typeJudge(List<Integer> weeks) {
        // The checks run from seven days to five to two, then the empty list, with each also
        // checking the size. For example [1,2,3,4,5] gives the weekday index, [6,7] the weekend
        // index, and [1,1,2,3,4,5,6] has size 7 but lacks 7, so it falls through to custom.
        if (weeks.contains(1) && weeks.contains(2) && weeks.contains(3) && weeks.contains(4) && weeks.contains(5) && weeks.contains(6) && weeks.contains(7) && weeks.size() == 7) {
            return AddTimingActivity.EXECUTE_EVERY_DAY_INDEX;
        } else if (weeks.contains(1) && weeks.contains(2) && weeks.contains(3) && weeks.contains(4) && weeks.contains(5) && weeks.size() == 5) {
            return AddTimingActivity.EXECUTE_WEEK_INDEX;

        } else if (weeks.contains(6) && weeks.contains(7) && weeks.size() == 2) {
            return AddTimingActivity.EXECUTE_WEEKEND_INDEX;

        } else if(weeks.isEmpty()){
            return AddTimingActivity.EXECUTE_ONLY_INDEX;
        }else{
            return AddTimingActivity.EXECUTE_CUSTOM_INDEX;
        }
    }
}
