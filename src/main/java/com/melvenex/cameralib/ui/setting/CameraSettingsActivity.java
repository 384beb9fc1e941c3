/*
 * Shows the camera settings screen, which reads camera properties through CameraManagerSDK and
 * writes changes back with setPropertyCloud. initData pulls the cloud copy, and the UI is redrawn
 * from it by refreshUI on that success and on every onResume. Switch rows write their new value as
 * soon as they are toggled, and each handles the result in its own way: the track switch is
 * reverted on failure, light and flip are redrawn from stored values, and full colour is re-read.
 * Plain rows open other settings screens. PTZ calibration is confirmed in a dialog, and its
 * asynchronous result comes back to handleMessage as message code -1 or 1.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.fentaria.utils.CustomToast;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.IClientMessageCallback;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.factory.CameraClientMessageFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

public class CameraSettingsActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Log tag shared by every Log call in this class.
     */
    public static String TAG = "CameraSettingsActivity";
    /**
     * Property store from CameraManagerSDK, assigned in initData; refreshUI, updateGlimmerColor
     * and the listeners dereference it, so they assume initData has already run.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mDeviceProperties;

    private SettingsItemView mPictureSetting;
    private SettingsItemView mTrackSwitch;
    private SettingsItemView mCruise;
    private SettingsItemView mGlimme;
    private SettingsItemView mLightItem;
    /**
     * The one tracked progress dialog; showXqProgressDialog replaces it, cancelXqProgressDialog
     * clears it, and changeGlimmerColor reuses it when present.
     */
    private XQProgressDialog mXQProgressDialog;
    private SettingsItemView mFlipItem;
    /**
     * Raised only while updateProperty's failure path resets a switch, so the track listener can
     * tell a programmatic revert from a user toggle.
     */
    private boolean mRevertingSwitch;

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraSettingsActivity.class);
    }

    /**
     * Builds a two-button dialog from a custom layout: the left button only closes it, while the
     * right one opens the cruise settings screen and then closes it.
     */
    private void showWarning() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_warning_info, null);
        // The view is set with zero padding on all four sides and the final true flag.
        builder.setView(view, 0, 0, 0, 0, true);
        final TextView leftButton = (TextView) view.findViewById(R.id.dialog_cancel_button);
        final TextView rightButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
        final TextView tvMsg = view.findViewById(R.id.warning_text);
        rightButton.setText(R.string.settings_switch_on);
        // show() returns the dialog instance, which the button listeners below capture so they can
        // dismiss it.
        final MLAlertDialog dialog = builder.show();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CruiseSettingsActivity.createIntent(activity());
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initActivityNeed() {
    }

    /**
     * 校正
     */
    private void correctPTZ() {
        // Asks for confirmation first; calibration is only sent from the positive button.
        MLAlertDialog.Builder builder1 = new MLAlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.calibration_to_continue));
        builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder1.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Power is checked again here because it may have changed while the dialog was
                // open; isPowerOn treats a missing value as on.
                if (!isPowerOn()) {
                    ToastUtil.showMessage(activity(), R.string.power_off);
                    return;
                }
                // The dialog is not cancelable and stays up until handleMessage closes it on code
                // -1 or 1.
                showXqProgressDialog(getResources().getString(R.string.is_the_calibration));
                // The SDK callback does not touch views directly; it posts -1 for failure or 1 for
                // success to mHandler, and handleMessage closes the dialog and shows the toast.
                CameraManagerSDK.getClientMessage(mDeviceInfo).controlPTZ(CameraClientMessageFactory.PTZ_CHECK, new IClientMessageCallback<Integer>() {
                    @Override
                    public void onFailure(int code, String message) {
                        Log.d(TAG, "onFailure: ");
                        // Removing any pending message of the same code first leaves at most one
                        // queued, so repeated callbacks produce one toast.
                        mHandler.removeMessages(-1);
                        mHandler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onSuccess(Integer result) {
                        Log.d(TAG, "controlPTZ onSuccess: " + result);
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(1);
                    }
                });
            }
        });

        builder1.show();
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Posted by correctPTZ's onFailure.
            case -1:
                cancelXqProgressDialog();
                CustomToast.showToast(activity(), getResources().getString(R.string.the_camera_calibration_failure), Toast.LENGTH_SHORT);
                break;
            // Posted by correctPTZ's onSuccess; the toast text reports calibration in progress.
            case 1:
                cancelXqProgressDialog();
                CustomToast.showToast(activity(), getResources().getString(R.string.the_camera_calibration_ing), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    /**
     * 显示 Xq 进度对话框
     */
    private void showXqProgressDialog(String tips) {
        // Any earlier dialog is cancelled before the field is overwritten, so it cannot be left on
        // screen with no reference to close it.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(tips);
        mXQProgressDialog.show();
    }

    /**
     * 取消 Xq progress dialog
     */
    private void cancelXqProgressDialog() {
        // Safe to call repeatedly: the null check makes the second call do nothing.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings2;
    }

    @Override
    public void initData() {
        // The property store is fetched once and kept, and the UI is redrawn only when the cloud
        // fetch succeeds; on failure the screen keeps showing whatever refreshUI last read.
        mDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        mDeviceProperties.updatePropertyCloud(new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                refreshUI();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void initView() {
        // Base view setup runs before the views below are looked up.
        super.initView();
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.popo_setting_camera_text);
        findViewById(R.id.layout1).setVisibility(View.VISIBLE);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mPictureSetting = (SettingsItemView) findViewById(R.id.picture_setting);
        mLightItem = (SettingsItemView) findViewById(R.id.settings_light);
        mFlipItem = (SettingsItemView) findViewById(R.id.settings_flip);
        mTrackSwitch = (SettingsItemView) findViewById(R.id.settings_alarm_move_track);
        mCruise = (SettingsItemView) findViewById(R.id.settings_cruise);
        mGlimme = (SettingsItemView) findViewById(R.id.settings_glimmer);
        // Must run after the item fields are assigned, because it changes their visibility and
        // titles.
        updateSwitch();
    }

    /**
     * Resolves the launcher activity of a package and starts it in a new task.
     */
    private void runApp(String packageName) {
        try {
            PackageManager manager = getPackageManager();
            // getPackageInfo throws if the package is not installed, and the catch below absorbs
            // it, so nothing is launched.
            PackageInfo info = manager.getPackageInfo(packageName, 0);

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.setPackage(info.packageName);
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);

            // Takes the first ACTION_MAIN activity found in the package; an empty result throws
            // from next(), which also falls into the catch.
            ResolveInfo ri = list.iterator().next();
            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName1, className);

                launchIntent.setComponent(cn);
                activity().startActivity(launchIntent);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void setListener() {
        mPictureSetting.setOnClickListener(this);
        mLightItem.setOnClickListener(this);
        findViewById(R.id.settings_power).setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.settings_infrared).setOnClickListener(this);
        // Flip writes without a revert guard; doClickFlip restores the shown state from stored
        // values afterwards.
        mFlipItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doClickFlip(isChecked);

            }
        });
        mTrackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns when updateProperty is resetting the switch after a failed write, so the
                // reset is not sent to the cloud as a new change.
                if (mRevertingSwitch) {
                    return;
                }
                updateProperty(CameraPropertiesMethod.ATTR_TRACK_SWITCH, isChecked, mTrackSwitch);
            }
        });
        mCruise.setOnClickListener(this);
        mGlimme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "isChecked" + isChecked);
                changeGlimmerColor(isChecked);
            }
        });
        // Sets the full-colour switch from the current stored value, defaulting to off when
        // absent.
        updateGlimmerColor();
        mLightItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is disabled until the write finishes, so the user cannot send a
                // second toggle while one is pending.
                mLightItem.setSwitchEnable(false);
                mDeviceProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_LIGHT, isChecked ? mDeviceProperties.onValue() : mDeviceProperties.offValue(), new IPropertiesCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Both outcomes redraw from the stored values and re-enable the switch, so
                        // after a failure the switch shows the stored value rather than the
                        // attempted one.
                        refreshUI();
                        mLightItem.setSwitchEnable(true);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        refreshUI();
                        mLightItem.setSwitchEnable(true);
                    }
                });
                // Logged right after sending, whatever the result of the write.
                EventLogHelper.click("StatusLight_ClickNum", getDevOption());
            }
        });
        findViewById(R.id.correct_ptz).setOnClickListener(this);
    }

    private void changeGlimmerColor(boolean open) {
        // Does nothing until both the device and the property store exist.
        if (mCameraDevice != null && mDeviceProperties != null) {
            if (mXQProgressDialog == null) {
                mXQProgressDialog = new XQProgressDialog(activity());
            }
            mXQProgressDialog.show();
            // The callback keeps this local reference so it dismisses the dialog shown for this
            // request, even if showXqProgressDialog or cancelXqProgressDialog later replaces or
            // clears the field.
            final XQProgressDialog progressDialog = mXQProgressDialog;
            mDeviceProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_FULL_COLOR, open ? mDeviceProperties.onValue() : mDeviceProperties.offValue(), new IPropertiesCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The callback may arrive after the screen is closing; views and dialogs are
                    // left alone then.
                    if (isFinishing()) {
                        return;
                    }
                    updateGlimmerColor();
                    progressDialog.dismiss();
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (isFinishing()) {
                        return;
                    }
                    // On failure the switch is re-read from the stored value, so it shows the last
                    // known state rather than the attempted one.
                    updateGlimmerColor();
                    Toast.makeText(activity(), R.string.action_fail, Toast.LENGTH_SHORT).show();

                    progressDialog.dismiss();

                }
            });
        }
    }

    private void updateGlimmerColor() {
        // A missing value counts as off.
        boolean isFullColor = mDeviceProperties.getBooleanProperty(CameraPropertiesMethod.ATTR_FULL_COLOR, false);
        mGlimme.setChecked(isFullColor);
    }

    public boolean isPowerOn() {
        // Defaults to true, so a device that has not reported power is treated as on.
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        } else if (v.getId() == R.id.settings_power) {
            startActivity(SleepSettingActivity.createIntent(activity()));
            EventLogHelper.click("setting_sleepNumber", getDevOption());
        } else if (v.getId() == R.id.picture_setting) {
            startActivity(PictureSettingsActivity.createIntent(activity()));
            EventLogHelper.click("ImageSettingNumber", getDevOption());
        } else if (v.getId() == R.id.settings_infrared) {
            // Opens the infrared screen by class name rather than through a createIntent helper.
            startActivity(new Intent(), InfraredSettingActivity.class.getName());
            EventLogHelper.click("NightVisionNumber", getDevOption());
        } else if (v.getId() == R.id.correct_ptz) {
            // Stricter than isPowerOn: a missing power value does not equal onValue, so it shows
            // the power-off toast instead of calibrating.
            if (TextUtils.equals(getStringProp(CameraPropertiesMethod.ATTR_KEY_POWER), mDeviceProperties.onValue())) {
                correctPTZ();
            } else {
                ToastUtil.showMessage(activity(), R.string.power_off);
            }

        } else if (v.getId() == R.id.settings_cruise) {
            startActivity(CruiseSettingsActivity.createIntent(activity()));
        }
    }

    private void refreshUI() {

        // A switch is on only when its stored string equals onValue; null or any other value shows
        // off.
        boolean isLightOpen = TextUtils.equals(getStringProp(CameraPropertiesMethod.ATTR_KEY_LIGHT), mDeviceProperties.onValue());
        mLightItem.setChecked(isLightOpen);
        boolean flipOpen = TextUtils.equals(getStringProp(CameraPropertiesMethod.ATTR_KEY_FLIP), mDeviceProperties.onValue());
        mFlipItem.setChecked(flipOpen);

        boolean trackOpen = TextUtils.equals(getStringProp(CameraPropertiesMethod.ATTR_TRACK_SWITCH), mDeviceProperties.onValue());
        mTrackSwitch.setChecked(trackOpen);
        String allAvid = getStringProp(CameraPropertiesMethod.CRUISE_SWITCH);
        // Cruise text comes from three cases: "0" shows the off label, "1" shows param_cruise, and
        // anything else, including null, shows collect_cruise; for example a stored "2" shows
        // collect_cruise.
        mCruise.setInfo("0".equals(allAvid) ? getResources().getString(R.string.settings_switch_off) : "1".equals(allAvid) ? getResources().getString(R.string.param_cruise) : getResources().getString(R.string.collect_cruise));

    }

    /**
     * Optimistic write: the switch already shows newValue when this runs. On success only the
     * dialog closes. On failure the item is set back to !newValue without writing that value
     * again.
     */
    private void updateProperty(final CameraPropertiesMethod k, final boolean newValue, final SettingsItemView item) {
        // The dialog stays up until either callback closes it, which blocks further input
        // meanwhile.
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        mDeviceProperties.setPropertyCloud(k, newValue ? mDeviceProperties.onValue() : mDeviceProperties.offValue(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (isFinishing()) {
                    return;
                }
                cancelXqProgressDialog();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (isFinishing()) {
                    return;
                }
                // The flag must be set before setChecked and cleared after it, so the track
                // listener, which checks it, returns instead of writing the reverted value.
                mRevertingSwitch = true;
                item.setChecked(!newValue);
                mRevertingSwitch = false;
                Toast.makeText(activity(), R.string.action_fail, Toast.LENGTH_SHORT).show();
                cancelXqProgressDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the stored values each time the screen returns, for example after the
        // cruise screen may have changed the cruise mode.
        refreshUI();
    }


    private void doClickFlip(boolean isChecked) {
        // Both outcomes redraw from the stored values, so the flip switch ends up showing the
        // stored value, not necessarily what the user picked.
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_FLIP, isChecked ? mDeviceProperties.onValue() : mDeviceProperties.offValue(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                refreshUI();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                refreshUI();
            }
        });
    }

    private void updateSwitch() {
        // When tracking is not supported, one device model has the row hidden, and every other
        // model keeps the row but gets the human-tracking title and subtitle.
        if (!CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).isSupport(CameraPropertiesMethod.ATTR_TRACK_SWITCH)) {
            if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
                mTrackSwitch.setVisibility(View.GONE);
            } else {
                String title = getResources().getString(R.string.settings_alarm_human_track_title);
                String subTitle = getResources().getString(R.string.settings_alarm_human_track_sub);
                mTrackSwitch.setTitle(title);
                mTrackSwitch.setSubTitle(subTitle);
            }

        }
        boolean isSupporCruiseSwitch = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).isSupport(CameraPropertiesMethod.CRUISE_SWITCH);
        // Cruise is shown only when the device supports it and the device is not shared.
        mCruise.setVisibility(isSupporCruiseSwitch && !mDeviceInfo.isShare ? View.VISIBLE : View.GONE);
        boolean isSupporFullColor = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).isSupport(CameraPropertiesMethod.ATTR_FULL_COLOR);
        mGlimme.setVisibility(isSupporFullColor ? View.VISIBLE : View.GONE);
    }

    private String getStringProp(CameraPropertiesMethod prop) {
        // Reads the stored value from a fresh lookup of the SDK's property store rather than the
        // mDeviceProperties field.
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getStringProperty(prop);
    }
}
