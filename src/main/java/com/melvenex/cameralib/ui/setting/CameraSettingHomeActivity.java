/*
 * Builds its rows in code into the shared settings layout, each row opening another page, and
 * keeps the value text of the SD-card row. Each time the page resumes it asks the device
 * properties to refresh from the cloud and, on success, reads the SD-card status number and shows
 * the matching text for the device model. A failed refresh leaves the text as it was.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;
import com.melvenex.cameralib.utils.Util;

/**
 * Settings home of the camera's live page ("more" in the title bar): the device name, then the
 * camera settings (picture, sleep, cruise...: CameraSettingsActivity), "no person" sense, the SD
 * card with its status, the local album and file management. The SD-card status is read from the device's
 * properties when the page shows.
 */
public class CameraSettingHomeActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * The value view of the SD-card row, filled in onResume; it is null until initView has built
     * the rows.
     */
    private TextView mSdCardValue;

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraSettingHomeActivity.class);
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_setting_home;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        super.initView();
        // Stops if the base class has already finished the page.
        if (isFinishing()) {
            return;
        }
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setText(R.string.camera_setting_home_title);
        }
        LinearLayout container = findViewById(R.id.setting_container);
        // Falls back to the device name when the nickname is null or empty.
        String name = mDeviceInfo.getNickName();
        if (TextUtils.isEmpty(name)) {
            name = mDeviceInfo.getDeviceName();
        }
        // Unlike the rows below, this row is given no click action and only shows the name.
        CameraSettingRows.addRow(container, getString(R.string.camera_setting_device_name), name, null);
        CameraSettingRows.addRow(container, getString(R.string.camera_setting_home_camera), null,
                v -> startActivity(CameraSettingsActivity.createIntent(activity())));
        CameraSettingRows.addRow(container, getString(R.string.nobody_detect), null,
                v -> startActivity(NoPersonSenseActivity.createIntent(activity())));
        // The returned view is kept so that onResume can fill in the status.
        mSdCardValue = CameraSettingRows.addRow(container, getString(R.string.settings_sdcard_title), null,
                v -> startActivity(new Intent(activity(), ALSDCardStatusActivity.class)));
        CameraSettingRows.addRow(container, getString(R.string.camera_setting_album), null,
                v -> startActivity(AlbumActivityCamera.createIntent(activity())));
        CameraSettingRows.addRow(container, getString(R.string.camera_setting_file_manager), null,
                v -> startActivity(FileManagerSettingActivity.createIntent(activity())));
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the rows exist or without a device; then there is nothing to
        // update.
        if (mDeviceInfo == null || mSdCardValue == null) {
            return;
        }
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).updatePropertyCloud(new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The callback can arrive after the page has started closing.
                if (isFinishing()) {
                    return;
                }
                // The status is read from the properties object after the refresh, not parsed from
                // the result string.
                int status = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo)
                        .getIntProperty(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);
                mSdCardValue.setText(Util.getSdCardStatus(getResources(), status, mDeviceInfo.getModel()));
            }

            // A failed refresh changes nothing, and the row keeps its last text.
            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }
}
