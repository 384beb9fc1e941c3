package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.List;

/**
 * Picture settings of a camera: image flip, wide dynamic range, time watermark and lens
 * distortion correction, each where the model supports it.
 */
public class PictureSettingsActivity extends PropertySwitchSettingActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PictureSettingsActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.camera_picture_setting_title;
    }

    @Override
    protected void addItems(List<CameraPropertiesMethod> methods, List<Integer> labels) {
        methods.add(CameraPropertiesMethod.ATTR_KEY_FLIP);
        labels.add(R.string.camera_picture_setting_flip);
        methods.add(CameraPropertiesMethod.ATTR_KEY_WDR);
        labels.add(R.string.camera_picture_setting_wdr);
        methods.add(CameraPropertiesMethod.ATTR_KEY_WATERMARK);
        labels.add(R.string.camera_picture_setting_watermark);
        methods.add(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION);
        labels.add(R.string.camera_picture_setting_distortion);
    }
}
