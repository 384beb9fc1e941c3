/*
 * Opens the timer add screen in edit mode for an existing automation entry. The entry is passed in
 * the intent alongside the device and the page info, and the screen closes if no entry is
 * available after the parent has read the intent. Otherwise the wheels and weekday flags are
 * preloaded from the entry's stored start and end times.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;

import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.bean.timer.AutomationInfo;

import java.util.Arrays;

public class CommTimerEditActivity extends CommTimerAddActivity {

    /**
     * Builds the launch intent, storing the device, the timer entry and the page info under the
     * extra keys the parent screen reads back.
     */
    public static Intent createIntent(Context context,
                                      DeviceInfo deviceInfo,
                                      TimePageInfo timePageInfo,
                                      AutomationInfo automationInfo) {
        Intent intent = new Intent(context, CommTimerEditActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("intent_key_timer_info", automationInfo);
        intent.putExtra("intent_key_timer_page_info", timePageInfo);
        return intent;
    }


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Without an existing entry there is nothing to edit, so the screen finishes instead of
        // showing an empty editor.
        if (automationInfo == null) {
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Runs after the parent has built the picker, so the wheels exist before the entry's times
        // are written into them.
        dataWheelMain.setStartTimeEndTime(automationInfo);
    }

    @Override
    public boolean[] getWeekDayArray() {
        boolean[] isActive = new boolean[7];
        Arrays.fill(isActive, false);
        // Takes the weekday flags from the stored start time, so the edit screen opens with the
        // days already saved for this timer.
        return automationInfo.getStartTime().weeks;
    }

}
