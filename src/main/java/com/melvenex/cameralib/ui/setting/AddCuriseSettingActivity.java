/*
 * Edits one cruise schedule entry, held in a CuriseBean: a start hour and minute, a repeat pattern
 * and a duration in minutes. The finished bean goes back to the caller as the "data" result extra.
 * handleIntent reads the entry number and an optional existing bean, initView sets up the pickers,
 * and initData picks the bean to edit and fills the screen. Two dialogs set the repeat pattern and
 * a third sets the duration; each writes straight into mBean. Saving, deleting and back navigation
 * all end in onBackPressed, which returns mBean.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.fentaria.view.HourMinuteNumberPicker;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.alarm.bean.CuriseBean;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the title bar, rows and delete button, and as the selection
 * listener for the option rows inside both repeat dialogs.
 */
public class AddCuriseSettingActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener, SettingsItemView.OnSelectedListener {

    private static final String INT_NUMBER = "number";
    private static final String CURISE_BEAN = "curiseBean";

    private SettingsItemView mFreq;
    private SettingsItemView mContinuous;
    private HourMinuteNumberPicker mHourPicker;
    private HourMinuteNumberPicker mMinPicker;
    private TextView mDeleteBtn;
    private HourMinuteNumberPicker minPicker;
    private MLAlertDialog mFreqdialog;
    private String[] mWeek;
    /**
     * Repeat codes indexed by the preset rows' tags. Day numbers run 1 for Monday to 7 for Sunday,
     * matching the order of mWeek, so index 2 is weekdays and index 3 is the weekend.
     */
    private String[] mFreqList = {"0", "*", "1,2,3,4,5", "6,7",};
    private CuriseBean mCuriseBean;
    /**
     * True while the custom weekday dialog is open, so onCheckedChanged ignores that dialog's rows
     * and leaves them free to be selected together.
     */
    private boolean isCustom = false;
    private ArrayList<SettingsItemView> mSettingsItemViews1;
    private ArrayList<SettingsItemView> mSettingsItemViews;
    private MLAlertDialog mContinuousdialog;
    private int mNumber;
    /**
     * When true, the custom dialog preselects the days already stored in mBean's frequency. It is
     * set on a custom confirm or on a stored weekday or weekend preset, and cleared when any
     * preset other than index 3 is picked.
     */
    private boolean isCustomFre = true;
    private MLAlertDialog mCustomFreqdialog;
    /**
     * Collects the chosen day numbers in the custom dialog, each followed by a comma. For example,
     * Monday and Wednesday give "1,3,".
     */
    private String frqString = "";
    private long mExitTime;
    /**
     * The bean this screen edits and returns: either the caller's bean itself or a new one built
     * in initData.
     */
    private CuriseBean mBean;

    /**
     * Builds an intent for a new entry; with no bean extra, initData creates a fresh one.
     */
    public static Intent createIntent(Context context, int number) {
        Intent it = new Intent(context, AddCuriseSettingActivity.class);
        it.putExtra(INT_NUMBER, number);
        return it;
    }

    /**
     * Builds an intent for an entry that may already exist; initData edits the bean only if its
     * number is not "-1".
     */
    public static Intent createIntent(Context context, int number, CuriseBean curiseBean) {
        Intent it = new Intent(context, AddCuriseSettingActivity.class);
        it.putExtra(INT_NUMBER, number);
        it.putExtra(CURISE_BEAN, curiseBean);
        return it;
    }


    /**
     * Replaces the preset dialog with a seven-row dialog where several weekdays can be chosen.
     * Confirm turns the selected rows into a comma-separated list of day numbers.
     */
    private void customFreq() {
        isCustom = true;
        mFreqdialog.dismiss();
        frqString = "";
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_repeat_custom, null);
        builder.setView(view, 0, 0, 0, 0, true);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView dialog_cancle_button = (TextView) view.findViewById(R.id.dialog_cancel_button);
        TextView dialog_confirm_button = (TextView) view.findViewById(R.id.dialog_confirm_button);

        // Each row's tag is its day index from 0 to 6. handleCustomSelect adds one to it, so day
        // numbers match mFreqList and mWeek.
        mSettingsItemViews1 = new ArrayList<>();
        SettingsItemView settings_1 = (SettingsItemView) view.findViewById(R.id.settings_1);
        SettingsItemView setting_2 = (SettingsItemView) view.findViewById(R.id.settings_2);
        SettingsItemView setting_3 = (SettingsItemView) view.findViewById(R.id.settings_3);
        SettingsItemView setting_4 = (SettingsItemView) view.findViewById(R.id.settings_4);
        SettingsItemView setting_5 = (SettingsItemView) view.findViewById(R.id.settings_5);
        SettingsItemView setting_6 = (SettingsItemView) view.findViewById(R.id.settings_6);
        SettingsItemView setting_7 = (SettingsItemView) view.findViewById(R.id.settings_7);
        mSettingsItemViews1.add(settings_1);
        mSettingsItemViews1.add(setting_2);
        mSettingsItemViews1.add(setting_3);
        mSettingsItemViews1.add(setting_4);
        mSettingsItemViews1.add(setting_5);
        mSettingsItemViews1.add(setting_6);
        mSettingsItemViews1.add(setting_7);
        for (int i = 0; i < mSettingsItemViews1.size(); i++) {
            mSettingsItemViews1.get(i).setTag(i);
            mSettingsItemViews1.get(i).setOnSelectedListener(this);
        }

        tv_title.setText(getResources().getString(R.string.alarm_direction_custom));


        mCustomFreqdialog = builder.show();

        // The rows are preselected only after show(), once the dialog's views are live, and only
        // when the stored frequency came from this dialog or from a day-list preset.
        if (mBean.getFrenquence() != null && isCustomFre) {
            handleCustomValue(mSettingsItemViews1);
        }

        dialog_cancle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isCustom lets later preset selections act again; the old frequency
                // stays as it was.
                isCustom = false;
                mSettingsItemViews1 = null;
                mCustomFreqdialog.dismiss();
            }
        });

        dialog_confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds frqString in row order, so the result stays sorted by day whatever order
                // the user tapped in.
                if (mSettingsItemViews1 != null && mSettingsItemViews1.size() > 0) {
                    for (SettingsItemView itemView : mSettingsItemViews1) {
                        if (itemView.isSelected()) {
                            handleCustomSelect((Integer) itemView.getTag());
                        }
                    }
                }

                // With no day selected, frqString stays empty and the stored frequency is left
                // unchanged.
                if (frqString != null && !"".equals(frqString)) {
                    // Drops the trailing comma, so "1,3," becomes "1,3" before it is stored and
                    // shown.
                    frqString = frqString.substring(0, frqString.length() - 1);
                    String[] split = frqString.split(",");
                    if (split != null && split.length > 0) {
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
     * Marks the entry with on/off code "1" and returns it through onBackPressed. The caller
     * decides what that code means.
     */
    private void deleteCurrent() {
        mCuriseBean.setOnOff("1");
        onBackPressed();
    }

    private void handleCustomSelect(int tag) {
        // Tag 0 adds "1,", and tag 6 adds "7,".
        frqString += ((tag + 1) + ",");
    }

    /**
     * Reverses handleCustomSelect: each stored day number n selects row n-1, so "2,4" selects the
     * second and fourth rows.
     */
    private void handleCustomValue(ArrayList<SettingsItemView> list) {
        List<String> dateList = Arrays.asList(mBean.getFrenquence().split(","));
        for (int i = 0; i < dateList.size(); i++) {
            int index = Integer.parseInt(dateList.get(i));
            list.get(index - 1).setSelect(true);
        }
    }

    /**
     * Turns mBean's frequency into a display label and stores it both on the repeat row and in the
     * bean's frqStr.
     */
    private void handleFrqInfo() {
        String frenquence = mBean.getFrenquence();
        String s = "";
        // A frequency containing "-" is shown as the Monday-to-Friday label without splitting.
        if (frenquence.contains("-")) {
            mFreq.setInfo(getResources().getString(R.string.plug_timer_monday_friday));
            mBean.setFrqStr(getResources().getString(R.string.plug_timer_monday_friday));
        } else {
            List<String> sb = Arrays.asList(frenquence.split(","));
            if (sb != null && sb.size() > 0) {
                // Any list of five days is labelled Monday to Friday, and exactly "6" plus "7" is
                // labelled weekend.
                if (sb.size() == 5) {
                    s = getResources().getString(R.string.plug_timer_monday_friday);
                } else if (sb.size() == 2 && sb.contains("6") && sb.contains("7")) {
                    s = getResources().getString(R.string.plug_timer_weekend);
                } else {
                    for (String day : sb) {
                        // Otherwise each day number indexes mWeek. For "1,3", the labels are the
                        // Monday and Wednesday strings joined by a comma, and the trailing comma
                        // is trimmed below.
                        s += mWeek[(Integer.parseInt(day) - 1)] + ",";
                    }
                }
            }

            if (s.endsWith(",")) {
                s = s.substring(0, s.length() - 1);
            }
            mFreq.setInfo(s);
            mBean.setFrqStr(s);
        }
    }

    /**
     * Stores the preset code for the selected row and closes the preset dialog. The row title has
     * already been written as the label.
     */
    private void handleSelect(int tag) {
        mBean.setFrenquence(mFreqList[tag]);
        mFreqdialog.dismiss();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_add_curise;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // With no number extra, mNumber is -1, and a new bean then carries "-1" as its number.
        mNumber = intent.getIntExtra(INT_NUMBER, -1);
        mCuriseBean = intent.getParcelableExtra(CURISE_BEAN);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {


        mWeek = new String[]{getResources().getString(R.string.plug_timer_monday),
                getResources().getString(R.string.plug_timer_tuesday),
                getResources().getString(R.string.plug_timer_wednesday),
                getResources().getString(R.string.plug_timer_thursday),
                getResources().getString(R.string.plug_timer_friday),
                getResources().getString(R.string.plug_timer_saturday),
                getResources().getString(R.string.plug_timer_sunday)
        };


        // A bean whose number is "-1" is the placeholder that onBackPressed leaves behind, so it
        // is treated as a new entry and gets no delete button.
        if (mCuriseBean != null && !"-1".equals(mCuriseBean.getNumber())) {
            mBean = mCuriseBean;
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            // A new entry starts with on/off code "2". Its hour, minute, frequency and duration
            // stay unset until the user fills them.
            mBean = new CuriseBean(activity());
            mBean.setNumber(mNumber + "");
            mBean.setOnOff("2");
            mDeleteBtn.setVisibility(View.GONE);
        }
        setDefaultValue();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.add_cruise_time);
        ((TextView) findView(R.id.title_bar_ok)).setText(R.string.imi_save);
        // These views must be found here, before initData, because initData and setDefaultValue
        // use mDeleteBtn, the pickers and the rows.
        mFreq = (SettingsItemView) findView(R.id.settings_interval_repeat);
        mContinuous = (SettingsItemView) findView(R.id.settings_continuous);
        mHourPicker = (HourMinuteNumberPicker) findViewById(R.id.number_picker_hour);
        mMinPicker = (HourMinuteNumberPicker) findViewById(R.id.number_picker_min);
        mDeleteBtn = (TextView) findViewById(R.id.dialog_delete_button);

        mHourPicker.setLabel(getResources().getString(R.string.picker_hour));
        mMinPicker.setLabel(getResources().getString(R.string.picker_minute));
        // The pickers are limited to 0–23 hours and 0–59 minutes in steps of 1. saveData reads
        // them as ints and pads them to two digits.
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mMinPicker.setMinValue(0);
        mMinPicker.setMaxValue(59);
        mHourPicker.setInterval(1);
        mMinPicker.setInterval(1);
        mHourPicker.setFormatter(HourMinuteNumberPicker.HOUR_MINUTE_DIGIT_FORMATTER);
        mMinPicker.setFormatter(HourMinuteNumberPicker.HOUR_MINUTE_DIGIT_FORMATTER);
    }

    /**
     * 设置不设置显示默认值
     */
    private void setDefaultValue() {
        // Only a bean with a stored hour counts as already filled, so new entries keep the
        // pickers' own starting values and empty row labels.
        if (mBean != null && mBean.getCruiseHour() != null) {
            mHourPicker.setValue(Integer.parseInt(mBean.getCruiseHour()));
            mMinPicker.setValue(Integer.parseInt(mBean.getCruiseMin()));
            mFreq.setInfo(mBean.getFrqStr());
            mContinuous.setInfo(mBean.getTime() + getResources().getString(R.string.tip_time_minute));
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with mBean under "data", even when the user leaves
        // without saving.
        Intent intent = new Intent();
        intent.putExtra("data", mBean);
        setResult(RESULT_OK, intent);
        // If any required field is empty, the bean's fields are set to placeholders: number "-1"
        // and the rest "0". The caller can then tell an unfinished entry apart.
        if (TextUtils.isEmpty(mBean.getNumber()) || TextUtils.isEmpty(mBean.getFrenquence())
                || TextUtils.isEmpty(mBean.getCruiseHour()) || TextUtils.isEmpty(mBean.getCruiseMin())
                || TextUtils.isEmpty(mBean.getTime())) {
            mBean.setNumber("-1");
            mBean.setFrenquence("0");
            mBean.setCruiseHour("0");
            mBean.setCruiseMin("0");
            mBean.setOnOff("0");
            mBean.setTime("0");
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(View view, boolean isSelected) {
        // The custom dialog also uses this listener, so its rows are skipped here and can be
        // selected together.
        if (!isCustom) {

            // A row's tag is its index in mSettingsItemViews. When the changed row is now
            // selected, every other row is cleared, which keeps the preset rows single-choice.
            int pos = (int) view.getTag();
            if (mSettingsItemViews != null && mSettingsItemViews.size() > 0) {
                for (int i = 0; i < mSettingsItemViews.size(); i++) {
                    if (pos == i) {
                        if (mSettingsItemViews.get(i).isSelected()) {
                            for (int j = 0; j < mSettingsItemViews.size(); j++) {
                                if (i != j) {
                                    mSettingsItemViews.get(j).setSelect(false);
                                }
                            }
                        }
                    }
                }
                // Whichever row is left selected gives its title as the label and its tag as the
                // mFreqList code. handleSelect then closes the dialog.
                for (SettingsItemView itemView : mSettingsItemViews) {
                    if (itemView.isSelected()) {
                        mFreq.setInfo(itemView.getTitleTextView().getText().toString());
                        mBean.setFrqStr(itemView.getTitleTextView().getText().toString());
                        handleSelect((int) itemView.getTag());
                    }
                }
            }
            // Picking any preset except the weekend one stops the custom dialog from preselecting
            // days next time.
            if (pos != 3) {
                isCustomFre = false;
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.settings_interval_repeat) {
            showSelect();
        } else if (id == R.id.settings_5) {
            customFreq();
        } else if (id == R.id.title_bar_ok) {
            saveData();
        } else if (id == R.id.settings_continuous) {
            showContinuous();
        } else if (id == R.id.dialog_delete_button) {
            deleteCurrent();
        }

    }

    /**
     * Writes the picker values as two-digit strings, so 7 becomes "07". onBackPressed then returns
     * the bean, or resets it if the frequency or duration is still empty.
     */
    private void saveData() {
        mBean.setCruiseHour(handleTimeStr(mHourPicker.getValue()));
        mBean.setCruiseMin(handleTimeStr(mMinPicker.getValue()));
        onBackPressed();
    }

    private void showContinuous() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(AddCuriseSettingActivity.this);
        View view = LayoutInflater.from(AddCuriseSettingActivity.this).inflate(R.layout.dialog_continuous, null);
        builder.setView(view, 0, 0, 0, 0, true);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        HourMinuteNumberPicker numberPickerMin = (HourMinuteNumberPicker) view.findViewById(R.id.number_picker_min);
        TextView dialog_cancle_button = (TextView) view.findViewById(R.id.dialog_cancel_button);
        TextView dialog_confirm_button = (TextView) view.findViewById(R.id.dialog_confirm_button);
        numberPickerMin.setLabel(getResources().getString(R.string.picker_minute));
        // The duration runs from 1 to 10 minutes and is stored in the bean as a plain number
        // string.
        numberPickerMin.setMinValue(1);
        numberPickerMin.setMaxValue(10);
        numberPickerMin.setInterval(1);
        numberPickerMin.setFormatter(HourMinuteNumberPicker.HOUR_MINUTE_DIGIT_FORMATTER);

        tv_title.setText(getResources().getString(R.string.keep_cruise_time));
        // An existing duration is parsed back to preset the picker; otherwise the picker keeps its
        // own start value.
        if (mBean.getTime() != null) {
            numberPickerMin.setValue(Integer.parseInt(mBean.getTime()));
        }

        mContinuousdialog = builder.show();

        dialog_cancle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContinuousdialog.dismiss();
            }
        });

        dialog_confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirm writes the duration, and it updates both the bean and the row
                // label; cancel changes nothing.
                mBean.setTime(numberPickerMin.getValue() + "");
                mContinuous.setInfo(numberPickerMin.getValue() + getResources().getString(R.string.tip_time_minute));
                mContinuousdialog.dismiss();
            }
        });
    }

    private void showSelect() {
        // Resets isCustom so this dialog's rows go through the single-choice logic in
        // onCheckedChanged.
        isCustom = false;
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(AddCuriseSettingActivity.this);
        View view = LayoutInflater.from(AddCuriseSettingActivity.this).inflate(R.layout.dialog_repeat_select, null);
        builder.setView(view, 0, 0, 0, 0, true);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        mSettingsItemViews = new ArrayList<>();
        SettingsItemView settings_1 = (SettingsItemView) view.findViewById(R.id.settings_1);
        SettingsItemView setting_2 = (SettingsItemView) view.findViewById(R.id.settings_2);
        SettingsItemView setting_3 = (SettingsItemView) view.findViewById(R.id.settings_3);
        SettingsItemView setting_4 = (SettingsItemView) view.findViewById(R.id.settings_4);
        SettingsItemView setting_5 = (SettingsItemView) view.findViewById(R.id.settings_5);
        mSettingsItemViews.add(settings_1);
        mSettingsItemViews.add(setting_2);
        mSettingsItemViews.add(setting_3);
        mSettingsItemViews.add(setting_4);
        // the fifth item opens the custom repeat dialog instead of being a selectable option
        setting_5.setOnClickListener(this);
        for (int i = 0; i < mSettingsItemViews.size(); i++) {
            mSettingsItemViews.get(i).setTag(i);
            mSettingsItemViews.get(i).setOnSelectedListener(this);
        }

        // The stored frequency is looked up among the preset codes. A custom list such as "1,3"
        // matches none, so no row is preselected.
        if (mBean.getFrenquence() != null) {
            int index = Arrays.asList(mFreqList).indexOf(mBean.getFrenquence());
            if (index >= 0) {
                mSettingsItemViews.get(index).setSelect(true);
                // Only a stored weekday or weekend preset lets the custom dialog preselect its
                // days.
                isCustomFre = index == 3 ? true : index == 2 ? true : false;
            }
        }
        tv_title.setText(getResources().getString(R.string.plug_timer_repeat));


        mFreqdialog = builder.show();
    }


    /**
     * Pads to two digits: 5 gives "05" and 23 gives "23".
     */
    private String handleTimeStr(int pathology) {
        return pathology < 10 ? "0" + pathology : pathology + "";
    }


    @Override
    public void setListener() {
        findView(R.id.settings_interval_repeat).setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.title_bar_ok).setOnClickListener(this);
        findView(R.id.settings_continuous).setOnClickListener(this);
        // The delete button gets its listener whether it is visible or not; initData shows it only
        // when editing an existing entry.
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter and works directly on mBean.
        return null;
    }
}
