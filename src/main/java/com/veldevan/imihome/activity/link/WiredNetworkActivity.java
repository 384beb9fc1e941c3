/*
 * Shows the first wired-setup screen. It reuses the wait-connect layout and flow, then swaps in
 * the cable-connection texts and the model's Wi-Fi image, hides the confirmation box and enables
 * Next outright. Next opens WiredNetworkSetup2Activity with the same device and finishes this
 * screen.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

public class WiredNetworkActivity extends WaitConnectActivity {

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent aIntent = new Intent(context, WiredNetworkActivity.class);
        aIntent.putExtra("key_device_deviceinfo", deviceInfo);
        return aIntent;
    }

    @Override
    public void initView() {
        // The code below runs even when the parent returns early after showing the AP switch link.
        super.initView();

        TextView wiredTitle2View = findViewById(R.id.wait_connect_title_setup2_name);
        ImageView wiredIvQr = findViewById(R.id.ivQrCodeImage_setup2);

        ILModels.ModelInfosBean deviceModel = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel());

        titleNameView.setText(R.string.bind_connent_net_cable);
        subTitleView.setText(R.string.connect_hub_title);
        // INVISIBLE keeps the box's space in the layout; with the box hidden, Next no longer waits
        // for it.
        checkedOkBox.setVisibility(View.INVISIBLE);
        nextButton.setEnabled(true);

        ImageUtils.getInstance().display(qrCodeImage, deviceModel.getWifiImg());

    }

    @Override
    protected void bindDevice(ILModels.ModelInfosBean modelInfoBean, DeviceInfo deviceInfo) {
        // Uses the deviceInfo field; neither parameter is read.
        startActivity(WiredNetworkSetup2Activity.createIntent(activity(), this.deviceInfo));
        finish();
    }



}
