/*
 * Provides a full-screen error cover for the video player: a layout, hidden at first, with a
 * message and a retry button. Player errors and event codes from other components queue text
 * messages on a main-looper Handler, which makes the view visible and sets the message and button.
 * Each queued text update also sends 2008 under key_all. The retry button either wakes a
 * powered-off device through a cloud power property and restarts the player, or hides the cover
 * and broadcasts ERROR_RETRY_ON_CLICK. A properties listener is registered in the constructor and
 * removed in onDestroy.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.component.VideoViewComponent;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * 错误界面
 */

public class ALErrorComponent extends VideoViewComponent {
    final String logTag = "ErrorComponent";
    /**
     * Other components put this value in arg1 of an event-20010 bundle to request a message with
     * the retry button hidden.
     */
    public static final int ERROR_RETRY = 3001;


    /**
     * Sent under key_all when the user taps retry on an ordinary error. ALLoadingComponent handles
     * the same value, 30002, by showing its loading text again.
     */
    public static final int ERROR_RETRY_ON_CLICK = 30002;

    public static final int MSG_UPDATE_PLAY_TEXT = 103;
    public static final int MSG_UPDATE_POWER_TEXT = 104;
    public static final int MSG_MAX_CLIENT_TEXT = 105;
    public static final int MSG_UPDATE_PLAY_TEXT_NO_RETRY = 106;
    private View mView;
    private TextView mErrorInfo;
    private TextView mRetryBtn;
    /**
     * Held in a field so that the same listener instance registered in the constructor can be
     * removed in onDestroy; a fresh method reference would not match it.
     */
    private final PropertiesChangedListener mStateChangedListener = this::onPropertyChange;

    protected Context appContext;

    /**
     * 展示更新文本之前展示播放器错误界面
     */
    private void showErrorView(boolean show) {
        showErrorViewUI(show);
    }

    /**
     * Returns early when the view already has the requested visibility, so repeated error messages
     * do not set it again.
     */
    private void showErrorViewUI(boolean show) {
        if (show) {
            if (mView.getVisibility() == View.VISIBLE) {
                return;
            }
            mView.setVisibility(View.VISIBLE);
        } else {
            if (mView.getVisibility() == View.GONE) {
                return;
            }
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Queues the text for the handler instead of touching views directly, then sends 2008.
     * ALLoadingComponent hides its view when it receives 2008, so the loading cover does not stay
     * over the error text.
     */
    private void showUpdateText(String text) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_TEXT;
        message.obj = text;
        message.sendToTarget();
        sendShareData("key_all", 2008);
    }


    /**
     * Same as showUpdateText, but uses MSG_UPDATE_PLAY_TEXT_NO_RETRY, whose handler case hides the
     * retry button.
     */
    private void showUpdateTextNoRetry(String text) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_TEXT_NO_RETRY;
        message.obj = text;
        message.sendToTarget();
        sendShareData("key_all", 2008);
    }

    private DeviceInfo mDeviceInfo;
    private final BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    public ALErrorComponent(DeviceInfo device) {
        this.mDeviceInfo = device;
        this.mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(device);
        if (mCameraDeviceProperties != null) {
            this.mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return mView;
    }

    protected void onPropertyChange(String key) {
        Log.d(logTag, "doPropertyChange: key " + key);
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        appContext = context.getApplicationContext();
        mView = LayoutInflater.from(context).inflate(R.layout.camera_error_retry, null);
        mView.setVisibility(View.GONE);
        mErrorInfo = (TextView) mView.findViewById(R.id.error_info);

        mRetryBtn = (TextView) mView.findViewById(R.id.retry_btn);
        mRetryBtn.setOnClickListener(view -> {
            if (mDeviceInfo != null && mDeviceInfo.isShare) {
                    /*
                      分享设备提示无权限
                    */
                ToastUtil.showMessage(context, R.string.imi_shared_device_no_permission);
            } else {
                // The button text decides the action. The text reads wake_up only after
                // MSG_UPDATE_POWER_TEXT; any other text is treated as an ordinary retry.
                if (mRetryBtn.getText().toString().equals(context.getResources().getString(R.string.wake_up))) {
                    // Writes the device's on value to ATTR_KEY_POWER through the cloud. The player
                    // is started only when that write succeeds, and a failure shows the returned
                    // message as a toast.
                    CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).onValue(), new IPropertiesCallback<String>() {
                        @Override
                        public void onFailed(int i, String s) {
                            ToastUtil.showMessage(appContext, s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            mPlayer.start();
                        }
                    });

                } else {
                    mView.setVisibility(View.GONE);
                    sendShareData("key_all", ERROR_RETRY_ON_CLICK);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCameraDeviceProperties != null) {
            mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
        }
    }

    @Override
    public void onErrorEvent(int errorCode, Bundle bundle) {
        Log.d(logTag,"onErrorEvent: ");
        // For -88000 the timeout text is shown with "(-88000)" appended. Any other code is
        // formatted into camera_play_error1 as its argument, for example an errorCode of 5 becomes
        // that string with 5 filled in.
        if(errorCode == -88000){
            showUpdateText(appContext.getResources().getString(R.string.alarm_picture_load_time_out) + "(-88000)");
        }else {
            showUpdateText(appContext.getResources().getString(R.string.camera_play_error1, errorCode));
        }

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Each of these four codes hides the cover by calling showErrorView directly, not through
        // mHandler.
        if (eventCode == 10011 || eventCode == 10012 || eventCode == 99005 || eventCode == 99010) {
            showErrorView(false);
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        // Handles event codes from other components. 2006 and a plain 20010 show the message with
        // the retry button. A 20010 whose arg1 equals ERROR_RETRY shows its arg2 text without
        // retry, falling back to loading_failed when arg2 is empty. -88000 shows the timeout text
        // and also sends 2008 under loading_cover.
        switch (eventCode) {
            case 2006:
                showUpdateText(appContext.getResources().getString(R.string.camera_play_error2));
                break;
            case 20010:
                if (bundle != null && bundle.getInt("arg1") == ERROR_RETRY) {
                    String errorTxt = bundle.getString("arg2");
                    String defaultTxt = appContext.getResources().getString(R.string.loading_failed);
                    showUpdateTextNoRetry(TextUtils.isEmpty(errorTxt) ? defaultTxt : errorTxt);
                } else {
                    showUpdateText(appContext.getResources().getString(R.string.loading_failed));
                }
                break;
            case -88000:
                showUpdateText(appContext.getResources().getString(R.string.alarm_picture_load_time_out) + "(-88000)");
                sendShareData("loading_cover", 2008);
                break;
        }
    }

    @Override
    public int getCoverType() {
        return 101;
    }


    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text;
            switch (msg.what) {
                case MSG_UPDATE_PLAY_TEXT:
                    showErrorView(true);
                    text = (String) msg.obj;
                    mErrorInfo.setText(text);
                    // Resetting the button to the retry label routes the next tap to the plain
                    // retry branch instead of wake-up.
                    mRetryBtn.setText(R.string.error_code_common_retry);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_POWER_TEXT:
                    showErrorViewUI(true);
                    text = appContext.getResources().getString(R.string.power_off);
                    mErrorInfo.setText(text);
                    mRetryBtn.setText(R.string.wake_up);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_PLAY_TEXT_NO_RETRY:
                    showErrorView(true);
                    text = (String) msg.obj;
                    mErrorInfo.setText(text);
                    mRetryBtn.setVisibility(View.GONE);
                    break;
                case MSG_MAX_CLIENT_TEXT:
                    showErrorViewUI(true);
                    text = appContext.getResources().getString(R.string.max_client_3);
                    mErrorInfo.setText(text);
                    mRetryBtn.setVisibility(View.GONE);
                    break;


            }
        }
    };


    @Override
    public String getName() {
        return "error_cover";
    }
}
