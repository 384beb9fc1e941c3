/*
 * Edits one NobodyDetect time-period rule, either one passed in through the intent or a new one
 * numbered from an intent extra, and returns it as the "data" extra with RESULT_OK when saved.
 * Four rows open dialogs: a name dialog, an hour/minute picker for the start and for the end, and
 * a repeat dialog whose four preset rows map to mFreqList by position and whose fifth row opens a
 * seven-day custom dialog. Each dialog writes straight into mBean and refreshes the matching row
 * label from the same value. Picked times are also kept as ints and as Dates so that compareData
 * can check start against end before a pick is accepted. doSave only returns the rule once a name,
 * a start and an end are set.
 */
package com.melvenex.cameralib.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.fentaria.view.HourMinuteNumberPicker;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.alarm.bean.NobodyDetect;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Listens both for clicks on its own rows and for selection changes on the item rows inside the
 * repeat dialogs.
 */
public class IntervalAddActivity extends BaseCameraPluginActivity<MZCameraDevice> implements  View.OnClickListener, SettingsItemView.OnSelectedListener{

    /**
     * Intent extra keys read by handleIntent and written by the createIntent overloads.
     */
    private static final String INTERVAL_BEAN = "intervalBean";
    private static final String INTERVAL_NUMBER = "intervalNumber";

    /**
     * Codes passed to showWarnInfo to choose which toast to show; the values only need to differ
     * from each other.
     */
    private static final int TIME_EQUAL = 1001;
    private static final int TIME_COMPARE = 1002;
    private static final int BEGIN_TIME_SELECT = 1003;
    private static final int END_TIME_SELECT = 1004;

    /**
     * Rule handed in for editing, or null when creating one; initDefault assigns this same
     * reference to mBean, so edits are made on this object.
     */
    private NobodyDetect mNobodyDetect;
    private SettingsItemView mTvRuleName;
    private SettingsItemView mBeginTime;
    private SettingsItemView mEndTime;
    private SettingsItemView mFreq;
    /**
     * Rule being built; every dialog writes into it and doSave returns it.
     */
    private NobodyDetect mBean;
    private MLAlertDialog mFreqdialog;
    /**
     * Preset rows of the repeat dialog shown last, tagged 0 to 3 so that a row's tag indexes
     * mFreqList.
     */
    private ArrayList<SettingsItemView> mSettingsItemViews;
    private boolean isCustom = false;
    /**
     * Day rows of the custom dialog, tagged 0 to 6 for Monday to Sunday; set to null on cancel, or
     * on a confirm with at least one day ticked.
     */
    private ArrayList<SettingsItemView> mSettingsItemViews1;
    /**
     * Localized day names with Monday first, so day number n in a frequency string maps to mWeek[n
     * - 1].
     */
    private String[] mWeek;
    private MLAlertDialog mCustomFreqdialog;
    //星期字符串列表
    private String[] mFreqList = {"0","*", "1,2,3,4,5", "6,7"};
    /**
     * Start and end as parsed by handleData, null until set; compareData compares only these.
     */
    private Date mBeginData;
    private Date mEndData;
    /**
     * Cleared by compareData on a rejected pick; while it is false, cancel in the time dialog
     * shows a toast instead of closing.
     */
    private boolean isUseData = true;
    /**
     * -1 means no time chosen yet; otherwise it holds the hour 0 to 23 or the minute 0 to 59
     * allowed by the pickers.
     */
    private int mBeginHourValue = -1;
    private int mEndHourValue = -1;
    private int mBeginMinValue = -1;
    private int mEndMinValue = -1;
    /**
     * Value of INTERVAL_NUMBER, or -1 when that extra is absent; used only to number a new rule.
     */
    private int mNumber;
    /**
     * Decides whether customFreq pre-ticks days from mBean.frenquence; showSelect sets it true for
     * the two day-list presets and false for the other two.
     */
    private boolean isCustomFre = true;
    /**
     * Collects entries such as "3," while custom days are read; the confirm handler then cuts the
     * trailing comma.
     */
    private String frqString = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_add_interval;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Both extras are optional: a missing bean leaves null, so initDefault builds a new rule,
        // and a missing number gives -1.
        mNobodyDetect = intent.getParcelableExtra(INTERVAL_BEAN);
        mNumber = intent.getIntExtra(INTERVAL_NUMBER, -1);
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public void initData() {
        // Order matters: index 0 is Monday so that handleFrqInfo can map day n to mWeek[n - 1],
        // with 7 as Sunday.
        mWeek = new String[]{getResources().getString(R.string.plug_timer_monday),
                getResources().getString(R.string.plug_timer_tuesday),
                getResources().getString(R.string.plug_timer_wednesday),
                getResources().getString(R.string.plug_timer_thursday),
                getResources().getString(R.string.plug_timer_friday),
                getResources().getString(R.string.plug_timer_saturday),
                getResources().getString(R.string.plug_timer_sunday)};

        initDefault();
    }
    @Override
    public void initView() {
        ((TextView)findView(R.id.title_bar_title)).setText(R.string.add_time_period);
        ((TextView)findView(R.id.title_bar_ok)).setText(R.string.imi_save);
        mTvRuleName = (SettingsItemView) findView(R.id.settings_interval_name);
        mBeginTime = (SettingsItemView) findView(R.id.settings_interval_begin_time);
        mEndTime = (SettingsItemView) findView(R.id.settings_interval_end_time);
        mFreq = (SettingsItemView) findView(R.id.settings_interval_repeat);
        initDefault();
    }

    /**
     * Fills mBean and the four row labels, using the item views found in initView, so it only
     * works once those exist. For an existing rule the stored hour and minute strings become ints
     * and Dates, so compareData already knows the other end when only one time changes. For
     * example, beginHour "7" and beginMin "5" become 7, 5 and the Date for "07:05". A new rule
     * gets onOff "2", the first preset frequency "0" and the "not set" labels.
     */
    private void initDefault() {
        if (mNobodyDetect != null){
            mBean = mNobodyDetect;
            mTvRuleName.setInfo(mNobodyDetect.ruleName);
            mBeginTime.setInfo(mNobodyDetect.getBeginTime());
            mEndTime.setInfo(mNobodyDetect.getEndTime());
            mFreq.setInfo(mNobodyDetect.getFrqStr());
            // beginMin is parsed without its own null check; the time dialog always sets hour and
            // minute together.
            if (mBean.beginHour != null){
                mBeginHourValue = Integer.parseInt(mBean.beginHour);
                mBeginMinValue = Integer.parseInt(mBean.beginMin);
                mBeginData = handleData(handleTimeStr(mBeginHourValue)+":"+handleTimeStr(mBeginMinValue));
            }
            if (mBean.endHour != null){
                mEndHourValue = Integer.parseInt(mBean.endHour);
                mEndMinValue = Integer.parseInt(mBean.endMin);
                mEndData = handleData(handleTimeStr(mEndHourValue)+":"+handleTimeStr(mEndMinValue));
            }
            ((TextView)findView(R.id.title_bar_title)).setText(R.string.edit_time_period);
        }else{
            mBean = new NobodyDetect();
            mBean.setNumber(mNumber +"");
            mBean.onOff = "2";
            mBean.frenquence = mFreqList[0];
            mTvRuleName.setInfo(getResources().getString(R.string.nobody_no_set));
            mFreq.setInfo(getResources().getString(R.string.plug_timer_onetime));
            mBeginTime.setInfo(getResources().getString(R.string.nobody_no_set));
            mEndTime.setInfo(getResources().getString(R.string.nobody_no_set));
        }

    }

    @Override
    public void setListener() {
        mBeginTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        // This is the same view as mFreq, so a click here opens the repeat dialog.
        findView(R.id.settings_interval_repeat).setOnClickListener(this);
        findView(R.id.title_bar_ok).setOnClickListener(this);
        mTvRuleName.setOnClickListener(this);
    }


    /**
     * The preset rows and the custom day rows both register this activity, so position can be 0 to
     * 6. When the row at position is now selected, every other preset row is cleared, which makes
     * the presets a single choice. Each preset that is still selected then sets the repeat label
     * to its own title and, through handleSelect, stores mFreqList[tag] and closes the repeat
     * dialog. Any position other than 3 clears isCustomFre.
     */
    @Override
    public void onCheckedChanged(View view, boolean isSeleted) {
        int position = (int) view.getTag();
        if (mSettingsItemViews != null && mSettingsItemViews.size() > 0){
            for (int i =0; i<mSettingsItemViews.size();i++){
                if (position == i && mSettingsItemViews.get(i).isSelected()){
                    for (int j =0;j<mSettingsItemViews.size();j++){
                        if (i != j){
                            mSettingsItemViews.get(j).setSelect(false);
                        }
                    }
                }
            }
            for (SettingsItemView settingsItemView: mSettingsItemViews) {
                if (settingsItemView.isSelected()){
                    mFreq.setInfo(settingsItemView.getTitleTextView().getText().toString());
                    handleSelect((Integer) settingsItemView.getTag());
                }
            }
        }
        if (position != 3){
            isCustomFre = false;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_ok) {
            doSave();
        }else if (id == R.id.settings_interval_begin_time){
            customChoice(1);
        }else if (id == R.id.settings_interval_end_time){
            customChoice(2);
        }else if (id == R.id.settings_interval_name){
            doSetName();
        }else if (id == R.id.settings_interval_repeat){
            showSelect();
        }else if (id == R.id.settings_5){
            customFreq();
        }else if (id == R.id.title_bar_return){
            finish();
        }
    }

    /**
     * Builds a new repeat dialog on each call and replaces mSettingsItemViews, so the list holds
     * the rows of the dialog shown last. The fifth row is not in the list and has no tag; a click
     * on it goes through onClick to customFreq.
     */
    private void showSelect() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_repeat_select, null);
        builder.setView(view, 0, 0, 0, 0, true);
        TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
        mSettingsItemViews = new ArrayList<>();
        SettingsItemView settings1 = (SettingsItemView) view.findViewById(R.id.settings_1);
        SettingsItemView settings2 = (SettingsItemView) view.findViewById(R.id.settings_2);
        SettingsItemView settings3 = (SettingsItemView) view.findViewById(R.id.settings_3);
        SettingsItemView settings4 = (SettingsItemView) view.findViewById(R.id.settings_4);
        SettingsItemView setting5 = (SettingsItemView) view.findViewById(R.id.settings_5);
        mSettingsItemViews.add(settings1);
        mSettingsItemViews.add(settings2);
        mSettingsItemViews.add(settings3);
        mSettingsItemViews.add(settings4);
        setting5.setOnClickListener(this);

        for (int i =0;i< mSettingsItemViews.size();i++){
            mSettingsItemViews.get(i).setTag(i);
            mSettingsItemViews.get(i).setOnSelectedListener(this);
        }

        // Marks the preset equal to the stored frequency. A custom list such as "1,3" matches no
        // preset, so nothing is marked and isCustomFre keeps its value. Only presets 2 and 3 allow
        // pre-ticking, because handleCustomValue parses each entry as a day from 1 to 7: "0" would
        // index row -1, and "*" is not a number.
        if (mBean.frenquence != null){
            List<String> objects = Arrays.asList(mFreqList);
            int index = objects.indexOf(mBean.frenquence);
            if (index >= 0){
                mSettingsItemViews.get(index).setSelect(true);
                if (index == 3 || index == 2){
                    isCustomFre = true;
                }else{
                    isCustomFre = false;
                }
            }
        }

        mTitle.setText(getResources().getString(R.string.plug_timer_repeat));
        mFreqdialog = builder.show();
    }



    /**
     * Closes the repeat dialog and opens the seven-day one. frqString is reset first so that days
     * from an earlier confirm are not carried over.
     */
    private void customFreq() {
        isCustom = true;
        mFreqdialog.dismiss();
        frqString = "";
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_repeat_custom, null);
        builder.setView(view, 0, 0, 0, 0, true);
        TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView mCustomCancel = (TextView) view.findViewById(R.id.dialog_cancel_button);
        TextView mConfirm = (TextView) view.findViewById(R.id.dialog_confirm_button);

        mSettingsItemViews1 = new ArrayList<>();
        SettingsItemView settings1 = (SettingsItemView) view.findViewById(R.id.settings_1);
        SettingsItemView settings2 = (SettingsItemView) view.findViewById(R.id.settings_2);
        SettingsItemView settings3 = (SettingsItemView) view.findViewById(R.id.settings_3);
        SettingsItemView settings4 = (SettingsItemView) view.findViewById(R.id.settings_4);
        SettingsItemView settings5 = (SettingsItemView) view.findViewById(R.id.settings_5);
        SettingsItemView settings6 = (SettingsItemView) view.findViewById(R.id.settings_6);
        SettingsItemView settings7 = (SettingsItemView) view.findViewById(R.id.settings_7);
        mSettingsItemViews1.add(settings1);
        mSettingsItemViews1.add(settings2);
        mSettingsItemViews1.add(settings3);
        mSettingsItemViews1.add(settings4);
        mSettingsItemViews1.add(settings5);
        mSettingsItemViews1.add(settings6);
        mSettingsItemViews1.add(settings7);

        for (int i =0;i< mSettingsItemViews1.size();i++){
            mSettingsItemViews1.get(i).setTag(i);
            mSettingsItemViews1.get(i).setOnSelectedListener(this);
        }

        mTitle.setText(getResources().getString(R.string.alarm_direction_custom));
        mCustomFreqdialog = builder.show();
        // Pre-ticks the stored days only for a plain comma list; a value containing "-" is not
        // split into days.
        if (mBean.frenquence != null && isCustomFre && !mBean.frenquence.contains("-")){
            handleCustomValue(mSettingsItemViews1);
        }

        mCustomCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    isCustom = false;
                    mSettingsItemViews1 = null;
                    mCustomFreqdialog.dismiss();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Reads the ticks in row order, so days come out ascending. For example, Monday
                // and Wednesday ticked give "1,3,", which becomes the frequency "1,3" after the
                // trailing comma is cut.
                if (mSettingsItemViews1 != null && mSettingsItemViews1.size() > 0){
                    for (SettingsItemView settingsItemView: mSettingsItemViews1) {
                        if (settingsItemView.isSelected()){
                            handleCustomSelect((int)settingsItemView.getTag());
                        }
                    }
                }
                // When no day is ticked, frqString stays empty, so the stored frequency and the
                // label are left unchanged and the dialog just closes.
                if (frqString != null && !"".equals(frqString)){
                    frqString = frqString.substring(0,frqString.length()-1);
                    String[] split = frqString.split(",");
                    if (split != null && split.length > 0){
                        mBean.setFrenquence(frqString);
                    }
                    handleFrqInfo();
                    mSettingsItemViews1 = null;
                    isCustomFre = true;

                }
                mCustomFreqdialog.dismiss();

            }
        });
    }

    /**
     * Ticks row n - 1 for each stored day n; for example "6,7" ticks the Saturday and Sunday rows
     * at indexes 5 and 6.
     */
    private void handleCustomValue(ArrayList<SettingsItemView> settingsItemViews) {
        List<String> splitList = Arrays.asList(mBean.frenquence.split(","));
        for (int i = 0;i<splitList.size();i++){
            int index = Integer.parseInt(splitList.get(i));
            settingsItemViews.get(index - 1).setSelect(true);
        }
    }


    private void handleCustomSelect(int index) {
        // Tag 0 to 6 becomes day 1 to 7.
        frqString += (index + 1)+",";
    }

    /**
     * Builds the repeat label and stores it as frqStr. Each day row adds at most once, so five
     * days without 6 or 7 can only be 1 to 5, and these get the weekday label. Exactly 6 and 7 get
     * the weekend label. Anything else lists the day names; for example "1,3" gives the Monday and
     * Wednesday names joined by a comma. A value containing "-" is always labelled as weekdays.
     */
    private void handleFrqInfo() {
        String frenquence = mBean.frenquence;
        if (!frenquence.contains("-")){
            List<String> splitList = Arrays.asList(frenquence.split(","));
            String str = "";
            if (splitList != null && splitList.size() > 0){
                    if (splitList.size() == 5 && !splitList.contains("6") && !splitList.contains("7")) {
                        str = getResources().getString(R.string.plug_timer_monday_friday);
                    }else if (splitList.size() == 2 && splitList.contains("6") && splitList.contains("7")){
                        str = getResources().getString(R.string.plug_timer_weekend);
                    }else{
                        for (String day:splitList) {
                            String res = mWeek[Integer.parseInt(day) - 1];
                            str += res + ",";
                        }
                        str = str.substring(0,str.length()-1);
                    }
            }
            mFreq.setInfo(str);
            mBean.setFrqStr(str);
        }else{
            mFreq.setInfo(getResources().getString(R.string.plug_timer_monday_friday));
            mBean.setFrqStr(getResources().getString(R.string.plug_timer_monday_friday));
        }
    }

    /**
     * Called with a preset row's tag. Only the frequency code changes here: the caller sets the
     * label, and frqStr is not updated.
     */
    private void handleSelect(int index) {
        mBean.frenquence = mFreqList[index];
        mFreqdialog.dismiss();
    }

    /**
     * A name may use at most 40 units as counted by chineseLength, so 20 characters that count 2
     * each fit while 21 do not. A name that is too long keeps the dialog open. An empty name is
     * accepted here and rejected later by doSave.
     */
    private void doSetName() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_confirm, null);
        builder.setView(view, 0, 0, 0, 0, true);
        TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView mCustomCancel = (TextView) view.findViewById(R.id.dialog_cancel_button);
        TextView mConfirm = (TextView) view.findViewById(R.id.dialog_confirm_button);
        EditText mInputText = (EditText) view.findViewById(R.id.input_text);
        mTitle.setText(getResources().getString(R.string.nobody_time_name));
        String str = mBean.ruleName;
        if (str != null){
            mInputText.setText(str);
        }

        MLAlertDialog dialog = builder.show();

        mCustomCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String mInfo = mInputText.getText().toString().trim();
                int length = chineseLength(mInfo);

                if (length > 40){
                    ToastUtil.showLongToast(activity(), getResources().getString(R.string.nobody_name_max));
                }else{
                    mBean.ruleName = mInfo;
                    mTvRuleName.setInfo(mBean.ruleName);
                    dialog.dismiss();
                }

            }
        });
    }


    /**
     * flag 1 edits the start time and any other value edits the end. The pickers open at the
     * stored time, or at the current local time when none is stored; for example 14:07 splits into
     * 14 and 7.
     */
    private void customChoice(final int flag) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date(System.currentTimeMillis());
        String time = simpleDateFormat.format(date);
        String[] times = time.split(":");

        View view = LayoutInflater.from(this).inflate(R.layout.alarm_single_time_choose, null);
        builder.setView(view, 0, 0, 0, 0, true);

        final TextView tvNumberPick = (TextView) view.findViewById(R.id.tv_number_pick);

        final HourMinuteNumberPicker numberPickerHour = (HourMinuteNumberPicker) view.findViewById(R.id.number_picker_hour);
        final HourMinuteNumberPicker numberPickerMin = (HourMinuteNumberPicker) view.findViewById(R.id.number_picker_min);

        TextView cancelButton = (TextView) view.findViewById(R.id.dialog_cancel_button);

        TextView confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
        numberPickerHour.setMinValue(0);
        numberPickerHour.setMaxValue(23);
        numberPickerMin.setMinValue(0);
        numberPickerMin.setMaxValue(59);

        numberPickerHour.setInterval(1);
        numberPickerMin.setInterval(1);
        numberPickerHour.setFormatter(HourMinuteNumberPicker.HOUR_MINUTE_DIGIT_FORMATTER);
        numberPickerMin.setFormatter(HourMinuteNumberPicker.HOUR_MINUTE_DIGIT_FORMATTER);

        if (flag == 1){
            tvNumberPick.setText(R.string.picker_start_time);
            if (mBean.beginHour != null){
                numberPickerHour.setValue(Integer.parseInt(mBean.beginHour));
                numberPickerMin.setValue(Integer.parseInt(mBean.beginMin));
            }else{
                if (times.length > 0){
                    numberPickerHour.setValue(Integer.parseInt(times[0]));
                    numberPickerMin.setValue(Integer.parseInt(times[1]));
                }
            }
        }else{
            tvNumberPick.setText(R.string.picker_end_time);
            if (mBean.endHour != null){
                numberPickerHour.setValue(Integer.parseInt(mBean.endHour));
                numberPickerMin.setValue(Integer.parseInt(mBean.endMin));
            }else{
                if (times.length > 0){
                    numberPickerHour.setValue(Integer.parseInt(times[0]));
                    numberPickerMin.setValue(Integer.parseInt(times[1]));
                }
            }
        }
        final MLAlertDialog dialog = builder.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isUseData){
                    dialog.dismiss();
                }else{
                    if (flag == 1){
                        showWarnInfo(BEGIN_TIME_SELECT);

                    }else{
                        showWarnInfo(END_TIME_SELECT);
                    }
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The int and Date fields are written before compareData runs, so after a rejected
                // pick they hold that pick while mBean and the label keep the last accepted time.
                // Returning early leaves the dialog open for another try.
                if (flag == 1){
                    mBeginHourValue = numberPickerHour.getValue();
                    mBeginMinValue = numberPickerMin.getValue();
                    mBeginData = handleData(handleTimeStr(mBeginHourValue)+":"+handleTimeStr(mBeginMinValue));
                    if (!compareData()){
                        return;
                    }
                    // Stored zero-padded: hour 7 and minute 5 become "07" and "05", and the label
                    // reads "07:05".
                    mBean.beginHour = handleTimeStr(mBeginHourValue);
                    mBean.beginMin = handleTimeStr(mBeginMinValue);
                    mBeginTime.setInfo(mBean.beginHour+":"+mBean.beginMin);
                }else{
                    mEndHourValue = numberPickerHour.getValue();
                    mEndMinValue = numberPickerMin.getValue();
                    mEndData = handleData(handleTimeStr(mEndHourValue)+":"+handleTimeStr(mEndMinValue));
                    if (!compareData()){
                        return;
                    }
                    mBean.endHour = handleTimeStr(mEndHourValue);
                    mBean.endMin = handleTimeStr(mEndMinValue);
                    mEndTime.setInfo(mBean.endHour+":"+mBean.endMin);
                }

                dialog.dismiss();

            }
        });
    }

    /**
     * Parses "HH:mm" with only time fields, so the Date falls on 1 January 1970 in the default
     * time zone and comparisons see only the time of day. Returns null when parsing fails, which
     * compareData treats as unset.
     */
    private Date handleData(String time) {
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Rejects a period whose start is after its end, but only when both hours are zero or both are
     * non-zero. A start of 23:00 with an end of 00:30 therefore passes, because the end hour is 0.
     * Equal times are always rejected. Nothing is checked until both times are set, either picked
     * or loaded from the rule being edited.
     */
    private boolean compareData() {
        if (mBeginData != null && mEndData != null){
            if ((mBeginHourValue != 0 && mEndHourValue != 0) || (mBeginHourValue == 0 && mEndHourValue == 0) ){
                boolean after = mBeginData.after(mEndData);
                if (after){
                    showWarnInfo(TIME_COMPARE);
                    isUseData = false;
                    return false;
                }
            }
            // Date.equals compares milliseconds, so this catches the same hour and minute.
            boolean equals = mBeginData.equals(mEndData);
            if (equals){
                showWarnInfo(TIME_EQUAL);
                isUseData = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Any other code shows nothing.
     */
    private void showWarnInfo(int flag) {
        if (flag == TIME_COMPARE){
            ToastUtil.showLongToast(activity(), getResources().getString(R.string.time_compare));
        }else if (flag == TIME_EQUAL){
            ToastUtil.showLongToast(activity(), getResources().getString(R.string.time_equal));
        }else if (flag == BEGIN_TIME_SELECT){
            ToastUtil.showLongToast(activity(), getResources().getString(R.string.select_start_time));
        }else if (flag == END_TIME_SELECT){
            ToastUtil.showLongToast(activity(), getResources().getString(R.string.select_end_time));
        }

    }

    /**
     * Checks the name, the start hour and the end hour in that order, and stops with a toast at
     * the first one missing. Frequency is not checked, because a new rule already carries the
     * first preset. On success the bean goes back to the caller under the "data" key.
     */
    public void doSave() {
        if (TextUtils.isEmpty(mBean.ruleName)){
            ToastUtil.showMessage(activity(), R.string.input_name);
            return;
        }
        if (TextUtils.isEmpty(mBean.beginHour)){
            ToastUtil.showMessage(activity(), R.string.select_start_time);
            return;
        }
        if (TextUtils.isEmpty(mBean.endHour)){
            ToastUtil.showMessage(activity(), R.string.select_end_time);
            return;
        }
        if (TextUtils.isEmpty(mBean.endHour)){
            ToastUtil.showMessage(activity(), R.string.select_end_time);
            return;
        }
        Intent data = new Intent();
        data.putExtra("data", mBean);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * With no extras the activity creates a new rule numbered "-1".
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, IntervalAddActivity.class);
    }

    /**
     * Opens the given rule for editing; initDefault then switches the title to the edit text.
     */
    public static Intent createIntent(Context context,NobodyDetect nobodyDetect) {
        Intent intent = new Intent(context,IntervalAddActivity.class);
        intent.putExtra(INTERVAL_BEAN, nobodyDetect);
        return intent;
    }
    /**
     * Opens a new rule whose number is this value as a string.
     */
    public static Intent createIntent(Context context,int number) {
        Intent intent = new Intent(context,IntervalAddActivity.class);
        intent.putExtra(INTERVAL_NUMBER, number);
        return intent;
    }

    private String handleTimeStr(int timeNum){
        // Pads 0 to 9 to two digits, so 5 gives "05" and 12 stays "12", as the "HH:mm" pattern in
        // handleData expects.
        return timeNum<10?"0"+timeNum:timeNum+"";
    }

    //获取字符串长度
    public static int chineseLength(String str) {
        int valueLength = 0;
        // The class runs from U+0391 to U+FFE5, so Greek, Cyrillic and full-width characters also
        // count 2, not just Chinese ones.
        String chinese = "[\u0391-\uFFE5]";
        // 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (int i = 0; i < str.length(); i++) {
            // 获取一个字符
            String temp = str.substring(i, i + 1);
            // 判断是否为中文字符
            if (temp.matches(chinese)) {
                // 中文字符长度为2
                valueLength += 2;
            } else {
                // 其他字符长度为1
                valueLength += 1;
            }
        }

        // For example, "ab" followed by two Han characters gives 1 + 1 + 2 + 2 = 6.
        return valueLength;
    }
}
