/*
 * Covers the camera player with a full-screen panel that reports power-off, a one-client limit, an
 * offline device or playback errors, and offers a retry or wake-up button. The constructor
 * registers two listeners: one for device property state changes (power and max-client keys) and
 * one for device info changes (the online flag). UI updates are posted as messages to a
 * main-looper handler whose cases set the panel text and button, and the power-off and one-client
 * paths also stop the player. onPause sets isPause and onResume clears it, so power changes are
 * ignored while paused. onDestroy removes both listeners and drops pending messages.
 */
package com.melvenex.cameralib.player.component.function;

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
import android.widget.Toast;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.component.CameraViewComponent;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ErrorComponent extends CameraViewComponent {
    /**
     * 设备连接状态显示
     */
    public final static int MSG_DEVICE_LINK_STATUS_TEXT = 106;
    final String TAG = "ErrorComponent";
    public TextView mErrorInfo;
    public TextView mRetryBtn;
    public final static int MSG_UPDATE_PLAY_TEXT = 103;
    /**
     * power关闭UI
     */
    public final static int MSG_UPDATE_POWER_TEXT = 104;
    /**
     * 只有一个客户端在线
     */
    public final static int MSG_MAX_CLIENT_TEXT = 105;
    /**
     * Cached by setMaxClientUI. A value of 1 turns playback errors into log lines only and makes
     * showErrorView show the max-client panel instead.
     */
    private int mMaxClient;
    private View mView;
    /**
     * While true, a power key change is dropped entirely, so neither the player restart nor
     * setPowerUI runs until onResume clears it.
     */
    private boolean isPause = false;
    private PropertiesChangedListener mStateChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String key) {
            doPropertyChange(key);
        }
    };
    private PropertyChangeListener mPropertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The event is parsed into mDeviceInfo first so that getOnline below reads the updated
            // value. Only the "isOnline" property is acted on, and an online result changes
            // nothing.
            DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).parseDevicePropertyChangeEvent(evt, mDeviceInfo);
            Log.d(TAG, "propertyChange: " + evt.toString());
            String propertyName = evt.getPropertyName();
            if (TextUtils.equals(propertyName, "isOnline")) {
                final boolean isOnline = mDeviceInfo.getOnline();
                showUpdateTextDeviceOffline(isOnline);
            }
        }
    };
    private final BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    /**
     * Both listeners are registered here, before initComponent, and stay registered until
     * onDestroy removes them.
     */
    public ErrorComponent(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
        DeviceInfoChangeManager.getInstance(deviceInfo.getDeviceId()).addPropertyChangeListener(mPropertyChangeListener);
    }

    private void setMaxClientUI() {
        mMaxClient = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getIntProperty(CameraPropertiesMethod.ATTR_MAX_CLIENT);
        Log.d(TAG, "setMaxClientUI:  mMaxClient" + mMaxClient);
        // Only a limit of exactly 1 acts. Any other value leaves the panel as it is and does not
        // hide an existing max-client message.
        if (mMaxClient == 1) {
            mHandler.obtainMessage(MSG_MAX_CLIENT_TEXT).sendToTarget();
            mICameraPlayer.stop();
        }
    }

    /**
     * With power on, this calls showErrorView(false), which still checks the cached client limit,
     * so a max-client panel survives a power-on.
     */
    private void setPowerUI() {
        boolean isPowerOn = isPowerOn();
        if (!isPowerOn) {
            mHandler.obtainMessage(MSG_UPDATE_POWER_TEXT).sendToTarget();
            mICameraPlayer.stop();
        } else {
            showErrorView(false);
        }
    }

    private void showErrorViewUI(boolean show) {
        if (show) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Error text is posted only for an online device. For an offline one, the offline message is
     * shown instead, and that path also stops the player.
     */
    private void showUpdateText(String text) {
        boolean isOnline = mDeviceInfo.getOnline();

        if (isOnline) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UPDATE_PLAY_TEXT;
            msg.obj = text;
            msg.sendToTarget();
        } else {
            showUpdateTextDeviceOffline(false);
        }
    }

    /**
     * Sends receiver event 907 with arg1 true and the device id. It then calls start when the
     * player state is 5 or 0, and resume for any other state.
     */
    private void startPlayer() {
        if (mICameraPlayer == null) return;
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", true);
        bundle.putString("arg2", mDeviceInfo.mDeviceId);

        // 重试按钮事件
        doReceiverEvent(907, bundle);

        if (mICameraPlayer.getState() == 5 || mICameraPlayer.getState() == 0) {
            mICameraPlayer.start();
        } else {
            mICameraPlayer.resume();
        }
    }

    private void stopPlayer() {
        if (mICameraPlayer == null) {
            return;
        }
        mICameraPlayer.stop();
    }

    /**
     * Keys arrive in the property helper's transformed form, so both attribute constants are
     * transformed before comparing. Any other key is ignored.
     */
    protected void doPropertyChange(String key) {
        Log.d(TAG, "doPropertyChange: key " + key);
        String attrPower = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_POWER);
        String attrMaxClient = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_MAX_CLIENT);
        if (TextUtils.equals(key, attrPower)) { // power
            if (isPause) return;
            boolean powerOn = isPowerOn();
            // When power is on and nothing is playing, playback starts or resumes under the same
            // state rule as startPlayer. setPowerUI then hides the panel; with power off, it posts
            // the power message and stops the player.
            if (powerOn) {
                if (!mICameraPlayer.isPlaying()) {
                    if (mICameraPlayer.getState() == 5 || mICameraPlayer.getState() == 0) {
                        mICameraPlayer.start();
                    } else {
                        mICameraPlayer.resume();
                    }
                }
            }
            setPowerUI();
        } else if (TextUtils.equals(key, attrMaxClient)) { // maxClient
            setMaxClientUI();
        }

    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public String getName() {
        return "loading_cover";
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return mView;
    }

    public int getLayout() {
        return R.layout.camera_error_retry;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        mView = LayoutInflater.from(context).inflate(getLayout(), null);

        mErrorInfo = mView.findViewById(R.id.error_info);

        mRetryBtn = mView.findViewById(R.id.retry_btn);
        // Shared devices only get a toast. Otherwise the button text picks the action: the wake-up
        // text, set by the power-off message, first writes power on to the cloud and starts the
        // player only on success; any other text starts the player at once.
        mRetryBtn.setOnClickListener(view -> { // retry
            if (mDeviceInfo != null && mDeviceInfo.isShare) {
                ToastUtil.showMessage(context, R.string.imi_shared_device_no_permission);
            } else {
                if (mRetryBtn.getText().toString().equals(context.getResources().getString(R.string.wake_up))) {
                    BaseDeviceProperties<CameraPropertiesMethod> cameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
                    cameraDeviceProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER, cameraDeviceProperties.onValue(), new IPropertiesCallback<String>() {
                        @Override
                        public void onSuccess(String obj) {
                            startPlayer();
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            ToastUtil.showMessage(mContext, msg);
                        }
                    });
                } else {
                    startPlayer();
                }
            }

        });
    }

    public boolean isPowerOn() {
        // true is passed as the fallback, so the device counts as powered on unless the property
        // says otherwise.
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).removePropertyChangeListener(mPropertyChangeListener);
        mPropertyChangeListener = null;
        mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
        mStateChangedListener = null;
        // Dropping all pending messages keeps queued panel updates from running after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // While the one-client limit is active, error events are only logged, so the max-client
        // panel is not replaced by error text.
        if (mMaxClient == 1) {
            Log.e(TAG, "mMaxClient doOnErrorEvent: eventCode  " + eventCode);
        } else {
            switch (eventCode) {
                case -4:
                    showUpdateText(mContext.getResources().getString(R.string.camera_play_error5));
                    break;
                case -300:
                    showUpdateText(mContext.getResources().getString(R.string.camera_play_error2));
                    break;
                case -2:
                    showUpdateText(mContext.getResources().getString(R.string.camera_play_error4));
                    break;
                // For -88002, only an arg2 of 105 produces a long toast, and the panel is left
                // untouched. Codes not listed fall to default, which formats the code into the
                // generic error string.
                case -88002:
                    int errorCode = bundle.getInt("arg2", 0);
                    if (errorCode == 105) {
                        ToastUtil.showMessage(mContext, R.string.call_connect_error, Toast.LENGTH_LONG);
                    }

                    break;
                default:
                    showUpdateText(mContext.getResources().getString(R.string.camera_play_error1, eventCode));
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onStop: ");
        isPause = true;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        Log.d(TAG, "onPlayerEvent eventCode : " + eventCode);
        // These player events hide the panel through showErrorView(false), so power-off or the
        // client limit can still keep it shown.
        switch (eventCode) {
            case 10011:
            case 10012:
            case 99004:
            case 99006:
            case 99010:
                showErrorView(false);
                break;
        }

    }

    @Override
    public void onReceiverData(int code, Bundle extra) {
        super.onReceiverData(code, extra);
        switch (code) {
            // Code 2006 shows the same text as error -300. Code 2012 re-reads the online flag and
            // shows the offline panel only when it is false.
            case 2006:
                showUpdateText(mContext.getResources().getString(R.string.camera_play_error2));
                break;
            case 2012:
                // 更新设备在线状态
                final boolean isOnline = mDeviceInfo.getOnline();
                showUpdateTextDeviceOffline(isOnline);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    /**
     * Applies the cached power and client-limit state first, then fetches the limit from the cloud
     * and re-applies it on success. A failed fetch keeps the cached value.
     */
    @Override
    public void onStart() {
        super.onStart();
        setPowerUI();
        setMaxClientUI();
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertyCloud(CameraPropertiesMethod.ATTR_MAX_CLIENT, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                setMaxClientUI();
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    /**
     * Power-off wins over the client limit, and the limit wins over the requested visibility.
     * Those first two cases post a message and stop the player instead of setting visibility here.
     */
    public void showErrorView(boolean isHasErrorView) {
        boolean isPowerOn = isPowerOn();
        if (!isPowerOn) {
            mHandler.obtainMessage(MSG_UPDATE_POWER_TEXT).sendToTarget();
            mICameraPlayer.stop();
        } else if (mMaxClient == 1) {
            mHandler.obtainMessage(MSG_MAX_CLIENT_TEXT).sendToTarget();
            mICameraPlayer.stop();
        } else {
            showErrorViewUI(isHasErrorView);
        }
    }

    /**
     * Does nothing while mContext is null or when isOnline is true. An online device never hides
     * the panel through this method.
     */
    public void showUpdateTextDeviceOffline(final boolean isOnline) {
        if (mContext != null) {
            if (!isOnline) {
                stopPlayer();
                String text = mContext.getResources().getString(R.string.device_offline);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_DEVICE_LINK_STATUS_TEXT;
                msg.obj = text;
                msg.sendToTarget();
            }
        }
    }

    /**
     * All panel changes run here on the main looper. The play-error and offline cases go through
     * showErrorView(true), so a power-off or limit message they post is handled later and
     * overwrites their text. The power and max-client cases call showErrorViewUI directly, since
     * showErrorView would post the same message again without end.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PLAY_TEXT: {
                    showErrorView(true);
                    String text = (String) msg.obj;
                    mErrorInfo.setText(text);
                    mRetryBtn.setText(R.string.error_code_common_retry);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_UPDATE_POWER_TEXT: {
                    showErrorViewUI(true);
                    String text = BaseApp.getContext().getResources().getString(R.string.power_off);
                    mErrorInfo.setText(text);
                    // The retry click handler compares the button against this string to choose
                    // the power-on path.
                    mRetryBtn.setText(R.string.wake_up);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_MAX_CLIENT_TEXT: {
                    showErrorViewUI(true);
                    String text = BaseApp.getContext().getResources().getString(R.string.max_client_3);
                    mErrorInfo.setText(text);
                    mRetryBtn.setVisibility(View.GONE);
                    break;
                }
                case MSG_DEVICE_LINK_STATUS_TEXT: {
                    showErrorView(true);
                    String text = (String) msg.obj;
                    mErrorInfo.setText(text);
                    mRetryBtn.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;

            }
        }
    };


}
