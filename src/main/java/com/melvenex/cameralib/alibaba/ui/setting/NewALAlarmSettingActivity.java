package com.melvenex.cameralib.alibaba.ui.setting;

import android.content.Context;
import android.content.Intent;

import com.melvenex.cameralib.alibaba.apiimpl.IMIAlarmApiImpl;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;

/**
 * Alarm settings of the newer camera model (a1Ikkj5vsiK): the same page as
 * ALAlarmCloudSettingActivity, but the event push switches are kept by the IMI server
 * (IMIAlarmApiImpl) instead of the Aliyun notice list.
 */
public class NewALAlarmSettingActivity extends ALAlarmCloudSettingActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewALAlarmSettingActivity.class);
    }

    @Override
    protected IAlarmNetApi createAlarmApi() {
        return new IMIAlarmApiImpl(mDeviceInfo);
    }
}
