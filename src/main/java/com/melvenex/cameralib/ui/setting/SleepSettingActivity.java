/*
 * Shows a camera's sleep settings screen, where a switch reflects and sets the device's power
 * property through the cloud. initData gets a properties handle for the device. initView wires the
 * title bar, the switch and two rows that open other pages. refreshUI redraws the switch from the
 * power property on each resume and after every cloud write. The switch is disabled while a write
 * is pending and re-enabled on the UI thread whether the write succeeds or fails.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.sdk.ImiSDKManager;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

public class SleepSettingActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Key under which the device info is put into the bundle sent to the automation sleep page.
     */
    public static final String DEVICE_INFO_KEY = "DEVICE_INFO_KEY";
    private SettingsItemView mSleepItem, mSleepAutoTimer;
    /**
     * Must be set before refreshUI or the switch listener runs, since both call it without a null
     * check.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraProperties;

    public static Intent createIntent(Context context) {
        return new Intent(context, SleepSettingActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_sleep;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        mCameraProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
    }

    @Override
    public void initView() {
        TextView titleTv = findViewById(R.id.title_bar_title);
        titleTv.setText(R.string.settings_sleep);
        findViewById(R.id.title_bar_return).setOnClickListener(v -> finish());
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mSleepItem = findViewById(R.id.sleep_item);
        // Checked means sleeping, i.e. the power property is off
        mSleepItem.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // Disabling the switch blocks repeated toggles while the cloud request is still in
            // flight.
            mSleepItem.setSwitchEnable(false);
            // A checked switch writes the off value and an unchecked one writes the on value,
            // matching the rule that checked means asleep.
            mCameraProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER, isChecked ? mCameraProperties.offValue() : mCameraProperties.onValue(), new IPropertiesCallback<String>() {
                @Override
                public void onFailed(int code, String message) {
                    // The callback touches views, so the work is posted to the UI thread. On
                    // failure, refreshUI sets the switch back from the power property, so a toggle
                    // that did not take effect is shown again as the device's actual state.
                    activity().runOnUiThread(() -> {
                        refreshUI();
                        mSleepItem.setSwitchEnable(true);
                    });
                }

                @Override
                public void onSuccess(String s) {
                    activity().runOnUiThread(() -> {
                        refreshUI();
                        mSleepItem.setSwitchEnable(true);
                    });
                }
            });
            EventLogHelper.click("sleepOnOff_ClickNum", getDevOption());
        });

        SettingsItemView toSleepTime = findViewById(R.id.to_sleep);
        toSleepTime.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable(DEVICE_INFO_KEY, mDeviceInfo);
            // The receiving page gets the device info under DEVICE_INFO_KEY.
            Router.getInstance().toUrl(activity(), "link://automation/pages/SleepSetting", bundle);
        });
        mSleepAutoTimer = findViewById(R.id.sleep_auto_timer);
        // The timer row starts hidden, but its click handler is still attached.
        mSleepAutoTimer.setVisibility(View.GONE);
        mSleepAutoTimer.setOnClickListener(v -> {
            String property = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getSetMethod(CameraPropertiesMethod.ATTR_KEY_POWER);
            // The same power set-method is used for both timer actions: the off value is given
            // first and the on value second, with the sleep title passed twice.
            TimePageInfo timePageInfo = new TimePageInfo(property,
                    CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).offValue(),
                    property,
                    CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).onValue(),
                    getString(R.string.timer_sleep_title),
                    getString(R.string.timer_sleep_title));
            ImiSDKManager.getInstance().getHostApi().openDeviceTimerPage(activity(), mDeviceInfo.getDeviceId(), timePageInfo);

            EventLogHelper.click("AutoSleepSetting_ClickNum", getDevOption());
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    private void refreshUI() {
        // With no camera device the switch keeps whatever state it already had.
        if (mCameraDevice != null) {
            // Example: a power value equal to onValue gives false, so the switch is unchecked
            // (awake). Any other value, including null, gives true, so the switch is checked
            // (asleep).
            boolean isWorking = !TextUtils.equals(getStringProp(CameraPropertiesMethod.ATTR_KEY_POWER), mCameraProperties.onValue());
            mSleepItem.setChecked(isWorking);
        }
    }

    private String getStringProp(CameraPropertiesMethod name) {
        return mCameraProperties.getStringProperty(name);
    }

    @Override
    public void onClick(View v) {

    }
}
