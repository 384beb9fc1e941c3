/*
 * handleIntent reads the device, the device's timer page description and an optional existing
 * automation. initView sets the title, starts both wheels at the current time and ticks the
 * weekday boxes from getWeekDayArray. save reads the wheels and boxes back, turns each time into a
 * crontab parameter with the same weekdays, and builds the action JSON from the page's ON and OFF
 * calls. It updates the automation when one came in the intent and creates one otherwise. A
 * successful save returns RESULT_OK so the list page reloads.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fentaria.view.wheelview.PickType;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.veldevan.independent.iot.ICommAutoManager;
import com.veldevan.independent.utils.CorntabUtils;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.Calendar;

/**
 * Adds a timer to a device: the start and end time on the wheels, the weekdays it repeats on, and
 * what it does (the ON and OFF calls of the device's timer page). Saved through the platform's
 * automation manager.
 */
public class CommTimerAddActivity extends BaseImiActivity {

    /**
     * Index i of these toggles matches index i of the weekday arrays from getWeekDayArray and of
     * CorntabParam.setWeekday, so the three must keep the same order.
     */
    protected static final int[] WEEK_IDS = {R.id.timer_week_0, R.id.timer_week_1, R.id.timer_week_2,
            R.id.timer_week_3, R.id.timer_week_4, R.id.timer_week_5, R.id.timer_week_6};

    protected DeviceInfo deviceInfo;
    protected TimePageInfo timePageInfo;
    /**
     * Non-null means an existing timer is being edited; null means save creates a new one.
     */
    protected AutomationInfo automationInfo;
    protected DataWheelMain dataWheelMain;

    /**
     * The "intent_key_timer_info" extra is not set here, so a page opened through createIntent
     * always creates a new timer.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, TimePageInfo timePageInfo) {
        Intent intent = new Intent(context, CommTimerAddActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("intent_key_timer_page_info", timePageInfo);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        deviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        timePageInfo = intent.getParcelableExtra("intent_key_timer_page_info");
        // Optional; when present save changes this automation instead of adding one.
        automationInfo = intent.getParcelableExtra("intent_key_timer_info");
        if (deviceInfo == null) {
            finish();
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_timer_add;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            // The page's own timer title is used when it has one; otherwise the generic timer
            // title.
            title.setText(timePageInfo != null && timePageInfo.getmTimerTitle() != null
                    ? timePageInfo.getmTimerTitle() : getString(R.string.comm_timer_title));
        }
        Calendar now = Calendar.getInstance();
        // The wheels start at the current date and time; Calendar.MONTH counts from 0, so the +1
        // passes the month as 1 to 12.
        dataWheelMain = new DataWheelMain(findViewById(R.id.timer_wheel_root), true, PickType.TIME);
        dataWheelMain.initDateTimePicker(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // getWeekDayArray is the only source of the initial ticks; a view that is missing or not a
        // CompoundButton is skipped.
        boolean[] weeks = getWeekDayArray();
        for (int i = 0; i < WEEK_IDS.length; i++) {
            View v = findViewById(WEEK_IDS[i]);
            if (v instanceof CompoundButton) {
                ((CompoundButton) v).setChecked(weeks[i]);
            }
        }
    }

    /**
     * The weekdays the timer repeats on (Sunday first); a new timer repeats on none (runs once).
     */
    public boolean[] getWeekDayArray() {
        // All seven entries are false.
        return new boolean[7];
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        findViewById(R.id.timer_save).setOnClickListener(v -> save());
    }

    @Override
    public void initData() {

    }

    /**
     * Builds the timer from the wheels and weekdays and saves it.
     */
    public void save() {
        ICommAutoManager manager = IndependentHelper.getCommAutoManager();
        // Without an automation manager nothing is built or sent; a toast reports that timers are
        // not supported.
        if (manager == null) {
            Toast.makeText(this, R.string.comm_timer_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        // The weekdays are read back from the boxes at save time, so a box the user changed
        // counts; a missing box counts as unticked.
        boolean[] weeks = new boolean[7];
        for (int i = 0; i < WEEK_IDS.length; i++) {
            View v = findViewById(WEEK_IDS[i]);
            weeks[i] = v instanceof CompoundButton && ((CompoundButton) v).isChecked();
        }
        // When editing, the incoming object is changed in place, so fields not set below keep
        // their old values.
        AutomationInfo info = automationInfo != null ? automationInfo : new AutomationInfo();
        info.setIotId(deviceInfo.getDeviceId());
        // Without page info the name is set to null.
        info.setName(timePageInfo == null ? null : timePageInfo.getmDisPlayName());
        // Both times get the same weekday flags; for example "08:30" is split into 8 and 30 and
        // passed to CorntabUtils.setTimePicker.
        info.setStartTime(toCorntab(dataWheelMain.getStartData(), weeks));
        info.setEndTime(toCorntab(dataWheelMain.getEndData(), weeks));
        // Without page info no action is set, so the automation keeps whatever action it already
        // had.
        if (timePageInfo != null) {
            // For example an ON call "set" with params {"p":1} and an OFF call "set" with params
            // "0" give
            // {"on":{"method":"set","params":{"p":1}},"off":{"method":"set","params":"0"}}; params
            // pass through jsonOrString, method names are only quoted.
            info.setAction("{\"on\":{\"method\":\"" + timePageInfo.getmONMethod() + "\",\"params\":" + jsonOrString(timePageInfo.getmONParams())
                    + "},\"off\":{\"method\":\"" + timePageInfo.getmOFFMethod() + "\",\"params\":" + jsonOrString(timePageInfo.getmOFFParams()) + "}}");
        }
        // The same callback serves both create and update: success closes with RESULT_OK, failure
        // shows the error text and keeps the page open for another try.
        ImiCallback callback = new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(() -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                runOnUiThread(() -> Toast.makeText(CommTimerAddActivity.this, errorInfo, Toast.LENGTH_SHORT).show());
            }
        };
        if (automationInfo != null) {
            manager.updateAuto(info, callback);
        } else {
            manager.settingAuto(info, callback);
        }
    }

    /**
     * Turns a params string into a JSON value: null becomes the literal null, text starting with {
     * or [ after trimming is inserted as it is, and anything else is quoted with its double quotes
     * escaped, so a"b becomes "a\"b".
     */
    private static String jsonOrString(String value) {
        if (value == null) {
            return "null";
        }
        String t = value.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            return t;
        }
        return "\"" + t.replace("\"", "\\\"") + "\"";
    }

    /**
     * "HH:mm" with the weekdays as a crontab time.
     */
    private static CorntabUtils.CorntabParam toCorntab(String hhmm, boolean[] weeks) {
        CorntabUtils.CorntabParam param = new CorntabUtils.CorntabParam();
        // Text with a colon is split on it; if either part is not a number, the
        // NumberFormatException is swallowed and the time stays unset while the weekdays below are
        // still applied.
        if (hhmm != null && hhmm.contains(":")) {
            String[] parts = hhmm.split(":");
            try {
                CorntabUtils.setTimePicker(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), param);
            } catch (NumberFormatException ignored) {
            }
        }
        // weeks needs at least seven entries; each index is copied to the same weekday slot.
        for (int i = 0; i < 7; i++) {
            param.setWeekday(i, weeks[i]);
        }
        return param;
    }
}
