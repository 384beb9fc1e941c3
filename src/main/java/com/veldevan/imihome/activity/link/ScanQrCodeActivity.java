/*
 * Shows a QR code for a device to scan while it is being added, with links to help pages and to
 * the bind result. handleIntent reads the launch extras and submits a task to the shared
 * ILThreadPool that requests the QR code string from the common link layer. The result is rendered
 * to a bitmap and passed through mHandler to handleMessage, which sets it on the image view.
 * onClick sends the Next, heard-nothing and tutorial views to their screens.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.IndependentHelper;

import zalritec.ZalriTec;

/**
 * 二维码扫码
 */
public class ScanQrCodeActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    public static final String KEY_WIFI_INFO = "key_wifi_info";
    public static final String KEY_BIND_KEY = "key_bind_key";
    public static final String KEY_QR_CODE = "key_qr_code";

    private static final String TAG = "ScanQrCodeUI";
    private String mModel;
    private String mBindKey;

    private ImageView mQrCodeImage;
    private TextView mHeardNothing;
    private TextView mLinkCourse;
    private DeviceInfo mDeviceInfo;

    public static final int MSG_UPDATE_QR_CODE = 1;
    private WifiInfo mWifiInfo;

    @Override
    protected void initActivityNeed() {
    }

    /**
     * Stores a bind key, a QR code string and the device info. The Wi-Fi info that handleIntent
     * passes to the QR request is only added by the other createIntent overload.
     */
    public static Intent createIntent(Context context, String bindKey, String qrCode, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ScanQrCodeActivity.class);
        intent.putExtra(KEY_BIND_KEY, bindKey);
        intent.putExtra("key_qr_code", qrCode);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mBindKey = intent.getStringExtra(KEY_BIND_KEY);
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        // The extras read here cover both factories; any extra the launching factory did not add
        // comes back null.
        mWifiInfo = (WifiInfo) intent.getSerializableExtra(KEY_WIFI_INFO);
        Log.d(TAG, "handleIntent: " + mWifiInfo);
        // The QR request runs on the shared default pool instead of a dedicated thread, so
        // handleIntent returns at once.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> IndependentHelper.getCommLink().getQrCodeStr(mWifiInfo, new ILCallback<QRCodeBean>() {
            @Override
            public void onSuccess(QRCodeBean data) {
                // The bitmap is built without a logo and posted as the message object, so the
                // image view is set in handleMessage on the handler's thread.
                Bitmap logoBitmap = ZalriTec.createQRCodeWithLogo(data.getQrCode(), null);

                mHandler.obtainMessage(MSG_UPDATE_QR_CODE, logoBitmap).sendToTarget();
            }

            @Override
            public void onFailed(ILException error) {
                // A failed request only shows a toast; the image view keeps whatever it already
                // showed.
                ToastUtil.showMessage(activity(), R.string.loading_failed);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_UPDATE_QR_CODE) {
            Bitmap qrCodeBitmap = (Bitmap) msg.obj;
            mQrCodeImage.setImageBitmap(qrCodeBitmap);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.add_device_text);
        View titleBarMore = findView(R.id.title_bar_more);
        titleBarMore.setVisibility(View.GONE);
        mQrCodeImage = findView(R.id.ivQrCodeImage);
        mHeardNothing = findView(R.id.link_heard_nothing);
        mLinkCourse = findView(R.id.link_course);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.scan_qr_code_next) {
            // Unlike QRCodeBindActivity, this screen does not finish after opening the bind
            // result, so Back returns here.
            startActivity(BindResultActivity.createIntent(activity(), mWifiInfo, ILLinkType.QR, mDeviceInfo));
        } else if (id == R.id.link_heard_nothing) {
            startActivity(AddDeviceHeardNothingActivity.createIntent(activity()));
        } else if (id == R.id.link_course) {
            startActivity(AddDeviceHelpCourseActivity.createIntent(activity(), mModel));
        }
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        // The Next view is looked up only to attach the listener, since no field keeps it.
        findView(R.id.scan_qr_code_next).setOnClickListener(this);
        mHeardNothing.setOnClickListener(this);
        mLinkCourse.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * This overload supplies the Wi-Fi info used for the QR request. It uses the same device info
     * key as QRCodeBindActivity.
     */
    public static Intent createIntent(Context context, WifiInfo wifiInfo, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ScanQrCodeActivity.class);
        intent.putExtra(KEY_WIFI_INFO, wifiInfo);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

}
