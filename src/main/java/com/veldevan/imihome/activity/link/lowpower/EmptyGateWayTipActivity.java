package com.veldevan.imihome.activity.link.lowpower;

import android.content.Context;
import android.content.Intent;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.imihome.activity.link.EmptyCommonGateWayTipActivity;

/**
 * 没有网关添加子设备页面 for the low-power cameras that pair with a Wi-Fi gateway: same tip, for
 * the camera gateway.
 */
public class EmptyGateWayTipActivity extends EmptyCommonGateWayTipActivity {

    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean) {
        Intent intent = new Intent(context, EmptyGateWayTipActivity.class);
        intent.putExtra(KEY_MODEL_INFO, modelInfosBean);
        return intent;
    }
}
