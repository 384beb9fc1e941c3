/*
 * Lets the user set a time on hour and minute wheels, a repeat type with its days, and a device
 * sleep or close state, then turns these into a cron trigger. handleIntent parses the incoming
 * JSON and entrance tag. initView then builds the option lists and restores the saved time, days
 * and state from that data, so the JSON must be parsed before initView runs, and initData binds
 * the wheels. The popups edit the shared day, type and state item lists and the week list held in
 * cronToDate. On save, the entrance tag decides whether the trigger and action go to the presenter
 * as a scene create or change, or go to a registered listener before routing to another page.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.custom.Listener;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.custom.contract.OnWheelChangedListener;
import com.veldevan.automationmodule.custom.widget.DeviceSleepStatePopupWindow;
import com.veldevan.automationmodule.custom.widget.SleepTimerPopUpWindow;
import com.veldevan.automationmodule.custom.widget.WheelView;
import com.veldevan.automationmodule.model.bean.DateBean;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.model.mvp.AddTimingModel;
import com.veldevan.automationmodule.present.AddTimingPresenter;
import com.veldevan.automationmodule.utils.CronUtil;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.google.gson.Gson;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The activity is its own click listener and wheel listener; its presenter comes from getPresenter
 * and carries the network calls used on save.
 */
public class AddTimingActivity extends BaseMvpActivity<AddTimingPresenter, Object> implements View.OnClickListener, OnWheelChangedListener {

    public static final String DEVICE = "DEVICE";
    /**
     * Cron weekday numbers run 1 (Monday) to 7 (Sunday), one more than the list positions below,
     * which is why list values get +1 before they go into a week list.
     */
    public static final int CRON_MONDAY_INDEX = 1;   /*cron中星期对应的值*/
    public static final int CRON_TUESDAY_INDEX = 2;
    public static final int CRON_WEDNESDAY_INDEX = 3;
    public static final int CRON_THURSDAY_INDEX = 4;
    public static final int CRON_FRIDAY_INDEX = 5;
    public static final int CRON_SATURDAY_INDEX = 6;
    public static final int CRON_SUNDAY_INDEX = 7;
    public static final Integer MONDAY_INDEX = 0;       /*星期在列表中对应的index*/
    public static final Integer TUESDAY_INDEX = 1;
    public static final Integer WEDNESDAY_INDEX = 2;
    public static final Integer THURSDAY_INDEX = 3;
    public static final Integer FRIDAY_INDEX = 4;
    public static final Integer SATURDAY_INDEX = 5;
    public static final Integer SUNDAY_INDEX = 6;

    /**
     * The timing type positions reuse the weekday positions 0 to 4 only as numbers; they index
     * mSleepTypesList, not mSleepDaysList.
     */
    public static final Integer EXECUTE_ONLY_INDEX = MONDAY_INDEX; /*分别对应5种定时类型*/

    public static final Integer EXECUTE_EVERY_DAY_INDEX = TUESDAY_INDEX;

    public static final Integer EXECUTE_WEEK_INDEX = WEDNESDAY_INDEX;

    public static final Integer EXECUTE_WEEKEND_INDEX = THURSDAY_INDEX;

    public static final Integer EXECUTE_CUSTOM_INDEX = FRIDAY_INDEX;
    private static final String LINUX_TAG = "linux";//linux
    private static final String QUARTZ_TAG = "quartz_cron";//quartz
    private static final int HOUR_CONSTANT = 24;
    private static final int MINUTE_CONSTANT = 60;
    private static final int DEVICE_STATE_SLEEP_INDEX = 0;//device_sleep index
    private static final int DEVICE_STATE_CLOSE_INDEX = 1;//device_close index
    /**
     * Static, so the last value set by refreshSleepType stays across instances of this activity;
     * every path that builds a cron calls refreshSleepType first so the tag matches the chosen
     * type.
     */
    private static String TYPE_TAG = QUARTZ_TAG;//default quartz
    private ImageView titleBarReturn;
    private ImageView titleBarAdd;
    private TextView titleBarOk;
    private TextView titleBarTitle;
    private View settingSleepLayout;
    private TextView mSleepTimerDate;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private XQProgressDialog mXQProgressDialog;
    private final List<String> hourList = new ArrayList<>();
    private final List<String> minuteList = new ArrayList<>();
    private final List<SleepTimerItem> mSleepDaysList = new ArrayList<>();
    private final ArrayList<SleepTimerItem> mSleepTypesList = new ArrayList<>();//存储定时类型
    private final List<SleepTimerItem> mDeviceStatesList = new ArrayList<>();//设备状态集合
    private SleepTimerItem only;
    private SleepTimerItem everyDay;
    private SleepTimerItem week;
    private SleepTimerItem weekend;
    private SleepTimerItem custom;
    /**
     * Start as 0, the current time or the saved trigger time; the wheels are scrolled to them and
     * onWheelSelected keeps them in step, though saving reads the wheels' current items instead.
     */
    private int hour = 0;
    private int minute = 0;
    private int uerSelectDayFlag = 0;//用户选择天的标记
    /**
     * Entrance tag from the incoming JSON; 1001 and 10011 send scenes through the presenter, 1002
     * and 1003 hand a timer to a listener, and any other value makes saving do nothing.
     */
    private int mCarryParams = 0;//携带的参数
    /**
     * Parsed cron holding hour, minute and a week list of cron day numbers; the week list is what
     * every save path feeds to CronUtil.jointCron.
     */
    private DateBean cronToDate;
    private DeviceSleepStatePopupWindow deviceSleepStatePopupWindow;
    private View mActionLayout;

    private SleepTimingInfoBean sleepTimingInfo;
    private SleepTimerItem deviceSleep;
    private SleepTimerItem deviceClose;
    private TextView mDeviceStateTv;

    /**
     * Without the DEVICE extra, handleIntent falls back to the current time, sleepTimingInfo stays
     * null and initTypeAndState returns at once, so nothing is preselected and the tag stays 0.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AddTimingActivity.class);
    }

    /**
     * The JSON is later parsed with Gson into SleepTimingInfoBean by handleIntent.
     */
    public static Intent createIntent(Context context, String json) {
        Intent intent = new Intent(context, AddTimingActivity.class);
        intent.putExtra(DEVICE, json);
        return intent;
    }

    /**
     * 星期、定时类型与设备状态选择集合初始化
     */
    private void initStateAndTypeData() {
        SleepTimerItem mondayItem = new SleepTimerItem(getResourcesString(R.string.plug_timer_monday), MONDAY_INDEX, false);
        SleepTimerItem tuesdayItem = new SleepTimerItem(getResourcesString(R.string.plug_timer_tuesday), TUESDAY_INDEX, false);
        SleepTimerItem wednesdayItem = new SleepTimerItem(getResourcesString(R.string.plug_timer_wednesday), WEDNESDAY_INDEX, false);
        SleepTimerItem thursdayItem = new SleepTimerItem(getResourcesString(R.string.plug_timer_thursday), THURSDAY_INDEX, false);
        SleepTimerItem fridayItem = new SleepTimerItem(getResourcesString(R.string.plug_timer_friday), FRIDAY_INDEX, false);
        SleepTimerItem saturdayItem = new SleepTimerItem(getResourcesString(R.string.plug_timer_saturday), SATURDAY_INDEX, false);
        SleepTimerItem sundayItem = new SleepTimerItem(getResourcesString(R.string.plug_timer_sunday), SUNDAY_INDEX, false);

        only = new SleepTimerItem(getResourcesString(R.string.plug_timer_onetime), EXECUTE_ONLY_INDEX, false);
        everyDay = new SleepTimerItem(getResourcesString(R.string.plug_timer_everyday), EXECUTE_EVERY_DAY_INDEX, false);
        week = new SleepTimerItem(getResourcesString(R.string.plug_timer_monday_friday), EXECUTE_WEEK_INDEX, false);
        weekend = new SleepTimerItem(getResourcesString(R.string.plug_timer_weekend), EXECUTE_WEEKEND_INDEX, false);
        custom = new SleepTimerItem(getResourcesString(R.string.plug_timer_sef_define), EXECUTE_CUSTOM_INDEX, false);

        // Clearing first keeps the lists at seven days, five types and two states if this method
        // runs again.
        mSleepDaysList.clear();
        mSleepTypesList.clear();
        mDeviceStatesList.clear();

        mSleepDaysList.add(mondayItem);
        mSleepDaysList.add(tuesdayItem);
        mSleepDaysList.add(wednesdayItem);
        mSleepDaysList.add(thursdayItem);
        mSleepDaysList.add(fridayItem);
        mSleepDaysList.add(saturdayItem);
        mSleepDaysList.add(sundayItem);

        // Inserting by index works only in this ascending order, since ArrayList.add(index, item)
        // throws when the index is past the current size; the order makes each type's position
        // equal its constant.
        mSleepTypesList.add(EXECUTE_ONLY_INDEX, only);
        mSleepTypesList.add(EXECUTE_EVERY_DAY_INDEX, everyDay);
        mSleepTypesList.add(EXECUTE_WEEK_INDEX, week);
        mSleepTypesList.add(EXECUTE_WEEKEND_INDEX, weekend);
        mSleepTypesList.add(EXECUTE_CUSTOM_INDEX, custom);

        deviceSleep = new SleepTimerItem(getResourcesString(R.string.settings_sleep), DEVICE_STATE_SLEEP_INDEX, true, false);
        deviceClose = new SleepTimerItem(getResourcesString(R.string.imi_device_sleep_state_close), DEVICE_STATE_SLEEP_INDEX, true, false);
        mDeviceStatesList.add(deviceSleep);
        mDeviceStatesList.add(deviceClose);
    }


    @Override
    public AddTimingPresenter getPresenter() {
        return new AddTimingPresenter();
    }

    @Override
    public AddTimingModel getContract() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_timing;
    }

    /**
     * The ids differ, so at most one branch runs per click; other view ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
        if (id == R.id.title_bar_ok) {
            saveTimer();
        }
        if (id == R.id.setting_sleep_layout) {
            showSelectSelectTypePop();
        }
        if (id == R.id.action_layout) {
            showSleepStatePop();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String timingJson = intent.getStringExtra(DEVICE);
        if (!TextUtils.isEmpty(timingJson)) {
            sleepTimingInfo = new Gson().fromJson(timingJson, SleepTimingInfoBean.class);
            // The tag gates both the preset time here and the branch taken in saveTimer, initTime
            // and initView.
            mCarryParams = sleepTimingInfo.isEntranceTag();
            //创建场景或定时
            if (mCarryParams == 1002 || mCarryParams == 1001) {
                hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                minute = Calendar.getInstance().get(Calendar.MINUTE);
            }
        } else { //缺省状态的默认
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            minute = Calendar.getInstance().get(Calendar.MINUTE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Needs initView to have found the wheels and filled hourList and minuteList beforehand,
        // otherwise these calls fail on null or show empty wheels.
        hourWheel.setData(hourList);
        minuteWheel.setData(minuteList);
    }

    @Override
    public void initListener() {
        super.initListener();
        mActionLayout.setOnClickListener(this);
        titleBarOk.setOnClickListener(this);
        titleBarReturn.setOnClickListener(this);
        settingSleepLayout.setOnClickListener(this);
        hourWheel.setOnWheelChangedListener(this);
        minuteWheel.setOnWheelChangedListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        titleBarReturn = findViewById(R.id.title_bar_return);
        titleBarAdd = findViewById(R.id.title_bar_add);
        titleBarOk = findViewById(R.id.title_bar_ok);
        titleBarTitle = findViewById(R.id.title_bar_title);
        settingSleepLayout = findViewById(R.id.setting_sleep_layout);
        hourWheel = findViewById(R.id.hour_selector);
        minuteWheel = findViewById(R.id.minute_selector);
        mSleepTimerDate = findViewById(R.id.sleep_timer_date);
        mActionLayout = findViewById(R.id.action_layout);
        mDeviceStateTv = findViewById(R.id.imi_device_state);

        titleBarTitle.setText(getResources().getString(R.string.imi_device_sleep_timing_title));
        titleBarAdd.setVisibility(View.GONE);

        // Order matters: the wheel lists must exist before scrolling, the item lists must exist
        // before initTypeAndState flags them, and initTime must set cronToDate before
        // initTypeAndState reads its week.
        initWheelData();

        initStateAndTypeData();

        initTime();

        initTypeAndState();

        // Scrolling by value works because each wheel position equals the number it shows, 0 to 23
        // and 0 to 59.
        hourWheel.scrollTo(hour);
        minuteWheel.scrollTo(minute);

        // The label defaults to the custom type's text; when custom is checked the method stops
        // here, otherwise the last checked type in list order replaces the text and the action row
        // may be hidden below.
        SleepTimerItem customType = mSleepTypesList.get(EXECUTE_CUSTOM_INDEX);
        mSleepTimerDate.setText(customType.key);
        if (customType.isCheckout) {
            return;
        }
        for (int i = 0; i < mSleepTypesList.size(); i++) {
            if (mSleepTypesList.get(i).isCheckout) {
                mSleepTimerDate.setText(mSleepTypesList.get(i).key);
            }
        }
        //创建和修改定时时隐藏设备动作
        if (mCarryParams == 1002 || mCarryParams == 1003) {
            mActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化时间
     */
    private void initTime() {
        // Starts from the result of getCronToDate(null) so cronToDate is set even when no trigger
        // data exists.
        cronToDate = CronUtil.getCronToDate(null);
        if (sleepTimingInfo != null) {
            SleepTimingInfoBean.TriggersBean trigger = sleepTimingInfo.getTriggers();
            if (trigger != null) {
                List<SleepTimingInfoBean.TriggersBean.ItemsBean> items = trigger.getItems();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        // With several trigger items the last one wins; a non-numeric hour or
                        // minute makes Integer.parseInt throw NumberFormatException.
                        cronToDate = CronUtil.getCronToDate(items.get(i).getParams());
                        hour = Integer.parseInt(cronToDate.getHour());
                        minute = Integer.parseInt(cronToDate.getMinute());
                    }
                }
            } else {
                // With no triggers in the JSON, tag 1003 instead reads the cron string and its
                // type from the CRON_TAG and CRON_TYPE_TAG intent extras.
                if (mCarryParams == 1003) {
                    String cronTypeTag = getIntent().getStringExtra("CRON_TYPE_TAG");
                    cronToDate = CronUtil.getDate(getIntent().getStringExtra("CRON_TAG"), cronTypeTag);
                    hour = Integer.parseInt(cronToDate.getHour());
                    minute = Integer.parseInt(cronToDate.getMinute());
                }
            }
        }
    }

    /**
     * 获取天日期与状态（获取从后台返回的值与当前现实进行关联）
     */
    private void initTypeAndState() {
        // Without incoming JSON no type, day or device state is preselected.
        if (sleepTimingInfo == null) {
            return;
        }
        List<Integer> cronWeek = cronToDate.getWeek();
        // The contains checks plus the size check demand an exact set: [1..7] gives every day,
        // [1..5] gives weekdays, [6, 7] gives weekend; [1, 2, 3, 4, 5, 6] matches none and falls
        // to the per-day branch.
        if (cronWeek.contains(1) && cronWeek.contains(2) && cronWeek.contains(3) && cronWeek.contains(4)
                && cronWeek.contains(5) && cronWeek.contains(6) && cronWeek.contains(7) && cronWeek.size() == 7) {
            initTypeAndDays(EXECUTE_EVERY_DAY_INDEX, MONDAY_INDEX, SUNDAY_INDEX);
        } else if (cronWeek.contains(1) && cronWeek.contains(2) && cronWeek.contains(3) && cronWeek.contains(4)
                && cronWeek.contains(5) && cronWeek.size() == 5) {
            initTypeAndDays(EXECUTE_WEEK_INDEX, MONDAY_INDEX, FRIDAY_INDEX);
        } else if (cronWeek.contains(6) && cronWeek.contains(7) && cronWeek.size() == 2) {
            initTypeAndDays(EXECUTE_WEEKEND_INDEX, SATURDAY_INDEX, SUNDAY_INDEX);
        } else {
            // An empty week means a one-time trigger; any other set checks only the matching day
            // items and leaves the type items unchecked.
            if (cronWeek.size() < 1) {
                mSleepTypesList.get(EXECUTE_ONLY_INDEX).isCheckout = true;
            } else {
                for (int j = 0; j < cronWeek.size(); j++) {
                    Log.i(TAG, "initTypeAndState: " + cronWeek.get(j));
                    // Cron day d maps to list position d - 1, e.g. 3 checks Wednesday at position
                    // 2; a value outside 1 to 7 throws IndexOutOfBoundsException.
                    mSleepDaysList.get(cronWeek.get(j) - 1).isCheckout = true;
                }
            }
        }
        // With no saved actions the label shows whichever state item is already checked, if any.
        List<SleepTimingInfoBean.ActionsBean> actions = sleepTimingInfo.getActions();
        if (actions == null || actions.isEmpty()) {
            for (SleepTimerItem data : mDeviceStatesList) {
                if (data.isCheckout) {
                    mDeviceStateTv.setText(data.key);
                }
            }
            return;
        }
        // With several actions the last one decides; status 0 selects sleep and 1 selects close,
        // matching the values setActionParam writes, and any other status leaves the flags but
        // still sets the label from the localized name.
        for (int i = 0; i < actions.size(); i++) {
            SleepTimingInfoBean.ActionsBean.Params params = actions.get(i).getParams();
            int sleepStatus = params.getPropertyItems().getSleepStatus();
            Log.i(TAG, "initTypeAndState: " + params.toString());
            String localizedCompareValueName = params.getLocalizedCompareValueName();
            if (sleepStatus == 0) {
                mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout = true;
                mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout = false;
            } else if (sleepStatus == 1) {
                mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout = false;
                mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout = true;
            }
            mDeviceStateTv.setText(localizedCompareValueName);
        }
    }

    /**
     * 初始化所选天日期类型
     *
     * @param index 哪一个为真
     * @param start 选中区间起点
     * @param end   选中区间终点
     */
    private void initTypeAndDays(int index, int start, int end) {
        // Also rewrites cronToDate's week so it matches the checked days; other type items keep
        // their flags.
        mSleepTypesList.get(index).isCheckout = true;
        ArrayList<Integer> days = new ArrayList<>();
        for (int i = 0; i < mSleepDaysList.size(); i++) {
            SleepTimerItem sleepTimerItem = mSleepDaysList.get(i);
            // Example: start 0 and end 4 checks Monday to Friday and yields days [1, 2, 3, 4, 5];
            // positions 5 and 6 are unchecked.
            if (i >= start && i <= end) {
                sleepTimerItem.isCheckout = true;
                // An item's value is its 0-based position stored as an Integer, so +1 turns it
                // into a cron day number.
                days.add(Integer.parseInt(sleepTimerItem.value.toString()) + 1);
            } else {
                sleepTimerItem.isCheckout = false;
            }
        }
        cronToDate.setWeek(days);
    }

    /**
     * 初始化滚轮数据
     */
    private void initWheelData() {
        // Values below 10 get a leading zero, giving "00" to "23" and "00" to "59"; the list
        // position equals the numeric value, which scrollTo and onWheelSelected rely on. The lists
        // only grow, so a second call would duplicate entries.
        for (int j = 0; j < HOUR_CONSTANT; j++) {
            if (j < 10) {
                hourList.add("0" + j);
            } else {
                hourList.add(j + "");
            }
        }
        for (int i = 0; i < MINUTE_CONSTANT; i++) {
            if (i < 10) {
                minuteList.add("0" + i);
            } else {
                minuteList.add(i + "");
            }
        }
    }

    private String getResourcesString(int resId) {
        return getResources().getString(resId);
    }

    private void saveTimer() {
        // 1001 and 10011 require a device state and call the presenter; 1002 and 1003 build the
        // timer for the listener and then route to the save page, 1003 reaching the same code
        // through updateSceneTimer.
        if (mCarryParams == 1001) {
            // deviceStateIsSelect returns true when no state is checked, after showing a toast,
            // which aborts the save.
            if (deviceStateIsSelect()) return;
            createNewScene();
        } else if (mCarryParams == 10011) {
            if (deviceStateIsSelect()) return;
            changeSceneData();
        } else if (mCarryParams == 1002) {
            createTimer();
            toCreateSceneActivity("link://automation/pages/SaveAutomation");
        } else if (mCarryParams == 1003) {
            updateSceneTimer();
            toCreateSceneActivity("link://automation/pages/SaveAutomation");
        }
    }

    /**
     * Returns true, and toasts, only when neither the sleep nor the close item is checked.
     */
    private boolean deviceStateIsSelect() {
        if (isSelectDeviceState()) {
            ToastUtil.showMessage(activity(), getResourcesString(R.string.imi_please_select_device_action));
            return true;
        }
        return false;
    }

    private void changeSceneData() {
        // The dialog is shown on the UI thread and dismissed in both callbacks; the activity
        // finishes only on success.
        showXqProgressDialog();
        refreshSleepType();//刷新cron类型
        // The wheels hold zero-padded strings, so the cron gets e.g. "07" and "05" for 07:05,
        // taken from the wheels rather than the hour and minute fields.
        String currentItemHour = (String) hourWheel.getCurrentItem();//获取当前的小时
        Log.i(TAG, "changeSceneData: " + currentItemHour);
        String currentItemMinute = (String) minuteWheel.getCurrentItem();//获取当前的分钟
        //拼接cron表达式
        StringBuilder cronObject = CronUtil.jointCron(cronToDate.getWeek(), TYPE_TAG, currentItemHour, currentItemMinute);
        //设置触发条件参数
        Object triggersParam = setTriggersParam(cronObject.toString(), TYPE_TAG);
        //设置行为
        Object actionsBeans = setActionParam();
        Log.i(TAG, "triggersParam: " + triggersParam);
        Log.i(TAG, "actionsBeans: " + actionsBeans);
        // Same payload as createNewScene plus sceneId, which names the scene to change; both take
        // the device ID from the incoming JSON, so sleepTimingInfo must be non-null here.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("triggers", triggersParam);
        params.put("associatedId", sleepTimingInfo.getDeviceID());//当前设备ID
        params.put("actions", actionsBeans);
        params.put("idType", "DEVICE");//idType：DEVICE
        params.put("enable", true);
        params.put("name", "coludTime");
        params.put("sceneId", sleepTimingInfo.getSceneId());//场景ID
        params.put("icon", "https:\\/\\/g.aliplus.com\\/scene_icons\\/default.png");//图标
        presenter.changeDeviceSleepInfo(params, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mXQProgressDialog.dismiss();
                Intent intent = new Intent();
                // Result code 2002 here and 2001 in createNewScene differ by path, so the result
                // shows whether a scene was changed or created.
                setResult(2002, intent);
                finish();
            }

            @Override
            public void onFailed(ILException error) {
                // On failure the screen stays open with the user's choices so the save can be
                // tried again.
                mXQProgressDialog.dismiss();
            }
        });
    }

    /**
     * Builds one setProperty action on SleepStatus with comparison "==": sleep writes 0, close
     * writes 1, and if neither is checked the values are left unset; fastjson turns the list into
     * JSON objects for the request map.
     */
    private Object setActionParam() {
        List<SleepTimingInfoBean.ActionsBean> actionsBeans = new ArrayList<>();
        SleepTimingInfoBean.ActionsBean actionsBean = new SleepTimingInfoBean.ActionsBean();
        actionsBean.setUri("action/device/setProperty");
        SleepTimingInfoBean.ActionsBean.Params actionsBeanParams = new SleepTimingInfoBean.ActionsBean.Params();
        actionsBeanParams.setPropertyName("SleepStatus");
        actionsBeanParams.setCompareType("==");
        // 这里没考虑多选的情况
        boolean sleep = mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout;
        boolean close = mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout;
        // Sleep is tested first, so if both flags were set the action would carry 0.
        if (sleep) {
            actionsBeanParams.setCompareValue(0);
            actionsBeanParams.setPropertyValue(0);
        } else if (close) {
            actionsBeanParams.setCompareValue(1);
            actionsBeanParams.setPropertyValue(1);
        }
        actionsBeanParams.setIotId(sleepTimingInfo.getDeviceID());//设备ID
        actionsBean.setParams(actionsBeanParams);
        actionsBeans.add(actionsBean);
        return JSON.toJSON(actionsBeans);
    }

    /**
     * 设置定时触发条件
     */
    private Object setTriggersParam(String cron, String cronType) {
        SleepTimingInfoBean.TriggersBean triggersBean = new SleepTimingInfoBean.TriggersBean();
        // A null cron or cron type yields an empty triggers bean with no items.
        if (cron != null && cronType != null) {
            SleepTimingInfoBean.TriggersBean.ItemsBean itemsBean = new SleepTimingInfoBean.TriggersBean.ItemsBean();
            ArrayList<SleepTimingInfoBean.TriggersBean.ItemsBean> items = new ArrayList<>();
            SleepTimingInfoBean.TriggersBean.ItemsBean.Params itemParams = new SleepTimingInfoBean.TriggersBean.ItemsBean.Params();
            itemParams.setCron(cron);
            itemParams.setCronType(cronType);
            // Sends the device's default time zone ID alongside the cron string and its type.
            itemParams.setTimezoneID(TimeZone.getDefault().getID());
            itemsBean.setUri("trigger/timer");
            itemsBean.setStatus(1);
            itemsBean.setParams(itemParams);
            items.add(itemsBean);
            triggersBean.setItems(items);
            // The single timer item sits under a "logical/or" trigger with empty params.
            triggersBean.setUri("logical/or");
            triggersBean.setParams(new SleepTimingInfoBean.TriggersBean.Params());
        }
        return JSON.toJSON(triggersBean);
    }


    /**
     * Used by tag 1001: no sceneId is sent, and success returns result 2001.
     */
    private void createNewScene() {
        showXqProgressDialog();
        refreshSleepType();//刷新cron类型
        String currentItemHour = (String) hourWheel.getCurrentItem();//获取当前的小时
        String currentItemMinute = (String) minuteWheel.getCurrentItem();//获取当前的分钟
        //拼接cron表达式
        StringBuilder cron = CronUtil.jointCron(cronToDate.getWeek(), TYPE_TAG, currentItemHour, currentItemMinute);
        Log.i(TAG, "cron:----" + cron);
        //设置触发条件参数
        Object triggersParam = setTriggersParam(cron.toString(), TYPE_TAG);
        //设置行为
        Object actionsBeans = setActionParam();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("triggers", triggersParam);
        params.put("associatedId", sleepTimingInfo.getDeviceID());//当前设备ID
        params.put("actions", actionsBeans);
        params.put("idType", "DEVICE");//idType：DEVICE
        params.put("enable", true);
        params.put("name", "coludTime");
        params.put("icon", "https:\\/\\/g.aliplus.com\\/scene_icons\\/default.png");//图标
        presenter.createNewScene(params, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mXQProgressDialog.dismiss();
                Intent intent = new Intent();
                setResult(2001, intent);
                finish();
            }

            @Override
            public void onFailed(ILException error) {
                mXQProgressDialog.dismiss();
            }
        });
    }

    /**
     * Updating takes the same path as creating, since both only hand the trigger to the listener.
     */
    private void updateSceneTimer() {
        createTimer();
    }

    /**
     * No network call: builds the cron from the wheels and week list and passes a trigger item to
     * the listener held by ListenerCallBackManager; when no listener is registered nothing is
     * delivered, yet saveTimer still routes onward.
     */
    private void createTimer() {
        refreshSleepType();
        String currentItemHour = (String) hourWheel.getCurrentItem();//获取当前的小时
        String currentItemMinute = (String) minuteWheel.getCurrentItem();//获取当前的分钟
        //拼接cron表达式
        StringBuilder cron = CronUtil.jointCron(cronToDate.getWeek(), TYPE_TAG, currentItemHour, currentItemMinute);
        Listener callBack = ListenerCallBackManager.getInstance().getListener();
        if (callBack != null) {
            TriggerBean.ItemsBean.ParamsBeanX paramsBean = new TriggerBean.ItemsBean.ParamsBeanX();
            paramsBean.setCron(cron.toString());
            paramsBean.setCronType(TYPE_TAG);
            paramsBean.setTimezoneID(TimeZone.getDefault().getID());
            TriggerBean.ItemsBean itemsBean = new TriggerBean.ItemsBean();
            itemsBean.setParams(paramsBean);
            Bundle bundle = new Bundle();
            String param = JSON.toJSONString(itemsBean);
            bundle.putString("json", param);
            callBack.onCommonTimerListener(itemsBean);
        }
    }

    @Override
    public void onWheelScrolled(WheelView wheel, int offset) {
        Object currentItem = wheel.getCurrentItem();
        Log.i(TAG, "onWheelScrolled: " + currentItem);
    }

    @Override
    public void onWheelSelected(WheelView wheel, int position) {
        // Position maps straight to the value because the wheel lists are indexed from 0, e.g.
        // position 9 on the hour wheel means 09.
        int id = wheel.getId();
        if (id == R.id.hour_selector) {
            hour = position;
        } else if (id == R.id.minute_selector) {
            minute = position;
        }
    }

    @Override
    public void onWheelScrollStateChanged(WheelView wheel, int state) {

    }

    @Override
    public void onWheelLoopFinished(WheelView wheel) {

    }

    /**
     * 根据定时类型刷新cron类型（仅执行一次用quartz，其余用linux）
     */
    private void refreshSleepType() {
        // Only the execute-once type uses the quartz form; every other type, including custom,
        // uses the linux form.
        boolean checkout = mSleepTypesList.get(EXECUTE_ONLY_INDEX).isCheckout;
        if (checkout) {
            TYPE_TAG = QUARTZ_TAG;
            return;
        }
        TYPE_TAG = LINUX_TAG;
    }

    /**
     * 用户手动选择自己的类型
     */
    private void userSelectSleepType(List<SleepTimerItem> types, List<SleepTimerItem> selectedTypes, List<SleepTimerItem> days, List<SleepTimerItem> selectedDays, CustomPopWindow pop) {
        // Replaces the contents of the lists the popup passes in with its selections, then
        // refreshes the cron type from them.
        types.clear();
        types.addAll(selectedTypes);

        days.clear();
        days.addAll(selectedDays);

        refreshSleepType();

        // The last checked type in list order sets the label.
        for (SleepTimerItem data : types) {
            if (data.isCheckout) {
                mSleepTimerDate.setText(data.key);
            }
        }
        SleepTimerItem everyDay = types.get(EXECUTE_EVERY_DAY_INDEX);//每天
        SleepTimerItem week = types.get(EXECUTE_WEEK_INDEX);//周一至周五
        SleepTimerItem weekend = types.get(EXECUTE_WEEKEND_INDEX);//周末
        SleepTimerItem custom = types.get(EXECUTE_CUSTOM_INDEX);//自定义
        ArrayList<Integer> weekDays = new ArrayList<>();
        // Example: weekend gives [6, 7]; custom gives each checked selected day's value + 1, so
        // positions 0 and 2 give [1, 3]; execute-once gives an empty week, which later builds a
        // one-time cron.
        if (everyDay.isCheckout) {
            weekDays.add(1);
            weekDays.add(2);
            weekDays.add(3);
            weekDays.add(4);
            weekDays.add(5);
            weekDays.add(6);
            weekDays.add(7);
            initTypeAndDays(EXECUTE_EVERY_DAY_INDEX, MONDAY_INDEX, SUNDAY_INDEX);
        } else if (week.isCheckout) {
            weekDays.add(1);
            weekDays.add(2);
            weekDays.add(3);
            weekDays.add(4);
            weekDays.add(5);
            initTypeAndDays(EXECUTE_WEEK_INDEX, MONDAY_INDEX, FRIDAY_INDEX);
        } else if (weekend.isCheckout) {
            weekDays.add(6);
            weekDays.add(7);
            initTypeAndDays(EXECUTE_WEEKEND_INDEX, SATURDAY_INDEX, SUNDAY_INDEX);
        } else if (custom.isCheckout) {
            for (int i = 0; i < selectedDays.size(); i++) {
                if (selectedDays.get(i).isCheckout) {
                    weekDays.add(((Integer) selectedDays.get(i).value) + 1);
                }
            }
        }
        // Overwrites the week that initTypeAndDays set with the same numbers, and also covers the
        // custom and one-time choices.
        cronToDate.setWeek(weekDays);
        pop.dissmiss();
    }

    /**
     * True when no device state is checked.
     */
    private boolean isSelectDeviceState() {
        boolean sleep = mDeviceStatesList.get(DEVICE_STATE_SLEEP_INDEX).isCheckout;
        boolean close = mDeviceStatesList.get(DEVICE_STATE_CLOSE_INDEX).isCheckout;
        return !sleep && !close;
    }


    /**
     * 跳转至创建场景界面
     */
    private void toCreateSceneActivity(String path) {
        // The save page is opened with an empty scene ID.
        Bundle bundle = new Bundle();
        bundle.putString("SCENE_ID_TAG", "");
        Router.getInstance().toUrl(activity(), path, bundle);
    }

    protected void showXqProgressDialog() {
        // Posted to the UI thread, and any earlier dialog is cancelled first so at most one
        // exists; setCancelable(false) keeps the user from dismissing it.
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            String loading = getResources().getString(R.string.wait_text);
            mXQProgressDialog.setMessage(loading);
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }

    private void showSleepStatePop() {
        // Built once and reused, so later openings keep the same item list and listener.
        if (deviceSleepStatePopupWindow == null) {
            deviceSleepStatePopupWindow = new DeviceSleepStatePopupWindow(activity());
            deviceSleepStatePopupWindow.setOKButtonVisibility(View.VISIBLE)
                    .setList(mDeviceStatesList)
                    .setOnPopUpWindowClickListener(new DeviceSleepStatePopupWindow.OnPopUpWindowClickListener() {
                        @Override
                        public void onOk(SleepTimerItem dataBean, CustomPopWindow popWindow) {
                            // OK updates only the label; the checked flags read on save come from
                            // the mDeviceStatesList items given to the popup.
                            if (dataBean == null) {
                                return;
                            }
                            String key = dataBean.key;
                            mDeviceStateTv.setText(key);
                            popWindow.dissmiss();
                        }

                        @Override
                        public void onCancel(CustomPopWindow popWindow) {
                            mDeviceStateTv.setText(getResourcesString(R.string.nobody_no_set));
                            popWindow.dissmiss();
                        }

                        @Override
                        public void onItemClick(SleepTimerItem dataBean, CustomPopWindow popWindow) {

                        }
                    })
                    .build()
                    .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            deviceSleepStatePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void showSelectSelectTypePop() {
        // A new popup each time, built on the shared type and day lists; onOkListener applies a
        // type choice through userSelectSleepType and onConfirmationListener applies a day set
        // through selectSleepDay.
        new SleepTimerPopUpWindow(activity()).setTypeList(mSleepTypesList)
                .setDaySelectList(mSleepDaysList)
                .setOnPopUpWindowClickListener(new SleepTimerPopUpWindow.OnPopUpWindowClickListener() {
                    @Override
                    public void onCancelListener(CustomPopWindow popWindow) {
                        popWindow.dissmiss();
                    }

                    @Override
                    public void onOkListener(List<SleepTimerItem> types, List<SleepTimerItem> selectedTypes, List<SleepTimerItem> days, List<SleepTimerItem> selectedDays, CustomPopWindow popWindow) {
                        userSelectSleepType(types, selectedTypes, days, selectedDays, popWindow);
                    }

                    @Override
                    public void onConfirmationListener(List<SleepTimerItem> types, List<SleepTimerItem> selectedTypes, List<SleepTimerItem> days, List<SleepTimerItem> selectedDays, CustomPopWindow popWindow) {
                        selectSleepDay(types, selectedTypes, days, selectedDays, popWindow);
                    }
                }).build()
                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    /**
     * 选择睡眠日
     */
    private void selectSleepDay(List<SleepTimerItem> types, List<SleepTimerItem> selectedTypes, List<SleepTimerItem> days, List<SleepTimerItem> selectedDays, CustomPopWindow popWindow) {
        // Counts checked days in the popup's selection; with none checked a toast is shown and the
        // popup stays open, leaving the lists untouched.
        uerSelectDayFlag = 0;
        for (int j = 0; j < selectedDays.size(); j++) {
            if (selectedDays.get(j).isCheckout) {
                uerSelectDayFlag += 1;
            }
        }
        Log.i(TAG, "selectSleepDay: " + uerSelectDayFlag);
        if (uerSelectDayFlag == 0) {
            Toast.makeText(activity(), getResourcesString(R.string.select_title_1), Toast.LENGTH_SHORT).show();
            return;
        }
        types.clear();
        days.clear();
        types.addAll(selectedTypes);
        days.addAll(selectedDays);
        ArrayList<Integer> weekDays = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // Builds the label by putting a space before each checked day's text, and the week list
        // from each value + 1, e.g. positions 1 and 4 give [2, 5].
        for (SleepTimerItem timerData : days) {
            if (timerData.isCheckout) {
                builder.append(" ");
                builder.append(timerData.key);
                //为了跟外面的weekList顺应，集合第一个为0所以进行+1的操作
                weekDays.add(((Integer) timerData.value) + 1);
            }
        }
        // Unlike userSelectSleepType, this does not call refreshSleepType; the cron type is
        // refreshed when saving.
        cronToDate.setWeek(weekDays);
        mSleepTimerDate.setText(builder.toString());//内容显示
        popWindow.dissmiss();
    }

}
