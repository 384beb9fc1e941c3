/*
 * Shows a QR code built from the Wi-Fi info for a device to scan, then moves on to the bind result
 * screen. handleIntent reads the Wi-Fi and device info and starts a thread that asks the common
 * link layer for the QR code string. On success the string is rendered to a bitmap and passed
 * through mHandler to handleMessage, which puts it in the image view. The Next button follows a
 * confirmation checkbox and opens BindResultActivity with the QR link type.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseActivity;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.IndependentHelper;

import zalritec.ZalriTec;

public class QRCodeBindActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_WIFI_INFO = "key_wifi_info";
    public static final String KEY_BIND_KEY = "key_bind_key";
    public static final String KEY_QR_CODE = "key_qr_code";
    /**
     * Message what code that carries the rendered QR bitmap from the request callback to
     * handleMessage.
     */
    public static final int MSG_UPDATE_QR_CODE = 1;
    private WifiInfo mWifiInfo;
    private Button mBtnNext;
    private ImageView mIvQrCode;
    private CheckBox mCbWaitTips;
    private DeviceInfo mDeviceInfo;
    public static Intent createIntent(Context context, WifiInfo wifiInfo, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, QRCodeBindActivity.class);
        intent.putExtra(KEY_WIFI_INFO, wifiInfo);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    public void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // The Wi-Fi info is read as a Serializable and the device info as a Parcelable, so the two
        // extras use different getters.
        mWifiInfo = (WifiInfo) intent.getSerializableExtra(KEY_WIFI_INFO);
        Log.d(TAG, "handleIntent: " + mWifiInfo);
        if (null == mWifiInfo) {
            finish();
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The request is started on a separate thread, so handleIntent returns without
                // waiting for the QR code.
                IndependentHelper.getCommLink().getQrCodeStr(mWifiInfo, new ILCallback<QRCodeBean>() {
                    @Override
                    public void onSuccess(QRCodeBean data) {
                        // The QR bitmap is generated with no logo and sent as the message object.
                        // The image view is then updated in handleMessage on the handler's thread,
                        // not from the callback's thread.
                        Bitmap logoBitmap = ZalriTec.createQRCodeWithLogo(data.getQrCode(), null);
                        mHandler.obtainMessage(MSG_UPDATE_QR_CODE, logoBitmap).sendToTarget();
                    }

                    @Override
                    public void onFailed(ILException error) {
                        // On failure only a toast is shown; the image view is left unchanged and
                        // nothing retries.
                        ToastUtil.showMessage(activity(), R.string.loading_failed);
                    }
                });
            }
        };
        thread.start();
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_UPDATE_QR_CODE) {
            Bitmap qrCodeBitmap = (Bitmap) msg.obj;
            mIvQrCode.setImageBitmap(qrCodeBitmap);
        }
    }
    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListener() {
        super.initListener();
        findView(R.id.title_bar_return).setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        // Next is enabled only while the wait-tips box is ticked, and unticking disables it again.
        // This needs mBtnNext and mCbWaitTips, so initView must already have run.
        mCbWaitTips.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mBtnNext.setEnabled(isChecked);
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.imi_qr_bind);
        mCbWaitTips = findView(R.id.cb_wait_tips);
        mIvQrCode = findView(R.id.iv_qr_code);
        mBtnNext = findView(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.btn_next) {
            // Finishing after the start keeps this QR screen off the back stack.
            startActivity(BindResultActivity.createIntent(activity(),mWifiInfo, ILLinkType.QR, mDeviceInfo));
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_bind;
    }
}
