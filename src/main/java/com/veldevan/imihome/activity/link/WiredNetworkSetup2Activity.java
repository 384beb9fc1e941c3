/*
 * Shows the second wired-setup screen. On top of the parent's setup, it sets the power-cable
 * title, the model's top and bottom binding texts and reset image, and always shows the FAQ tip.
 * The checkbox stays visible, so Next is gated by it as in the parent. Next opens the bind result
 * screen and finishes this one.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;

public class WiredNetworkSetup2Activity extends WaitConnectActivity  {

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent aIntent = new Intent(context, WiredNetworkSetup2Activity.class);
        aIntent.putExtra("key_device_deviceinfo", deviceInfo);
        return aIntent;
    }

    @Override
    public void initView() {
        super.initView();

        TextView wiredTitle2View = findViewById(R.id.wait_connect_title_setup2_name);
        ImageView wiredIvQr = findViewById(R.id.ivQrCodeImage_setup2);

        titleNameView.setText(R.string.bind_connent_power_cable);
        // This screen's intent carries no KEY_EXTRA, so the top binding text is shown as the model
        // gives it.
        subTitleView.setText(modelInfo.getTopBindingText());
        checkedOkBox.setText(modelInfo.getBottomBindingText());
        ImageUtils.getInstance().display(qrCodeImage, modelInfo.getQrResetImg());

        // Shown whatever the model's connect methods are, unlike the parent's tip, which appears
        // only for PA.
        TextView view = (TextView) findView(R.id.see_more_tips);
        view.setVisibility(View.VISIBLE);
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
        view.setOnClickListener(view3 -> {
            Bundle bundle = BundlePool.obtain();
            bundle.putString("key_device_model", deviceInfo.getModel());
            bundle.putString("key_device_name", deviceInfo.getName());
            bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", 1);
            Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq",bundle);
        });
    }



    @Override
    protected void bindDevice(ILModels.ModelInfosBean modelInfoBean, DeviceInfo deviceInfo) {
        // Passes the model's default link type, not its current one, with null as the first
        // argument, then closes this screen.
        startActivity(BindResultActivity.createIntent(activity(), null,modelInfoBean.getLinkType(), deviceInfo));
        finish();

    }

}
