package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.List;

/**
 * Night vision settings of a camera: full-colour night vision (instead of infrared black and
 * white), where the model supports it.
 */
public class InfraredSettingActivity extends PropertySwitchSettingActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, InfraredSettingActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.camera_infrared_setting_title;
    }

    @Override
    protected void addItems(List<CameraPropertiesMethod> methods, List<Integer> labels) {
        methods.add(CameraPropertiesMethod.ATTR_FULL_COLOR);
        labels.add(R.string.camera_infrared_setting_full_color);
    }
}
