/*
 * Drives the device-binding progress screen. It either starts a cloud activation through the bind
 * center or, when the intent carries a bind key, polls the server for the bind result, and it
 * shows each reported stage as a step row with a spinning or finished icon. Bind-center callbacks
 * move the steps forward, ask the user to pick a device hotspot or to turn on Bluetooth or Wi-Fi,
 * and report errors. A successful add is followed by polling until the device is online, a
 * parent-device message for PA links, setup views from BindDeviceCompat, and an optional room
 * choice. Failures end in setDefaultFailMsg or setQueryFailMsg, which fill the failure text from
 * built-in strings or from a server layout and switch to the failure UI. handleIntent must run
 * before initView, because the step rows and texts depend on the link type and device it reads.
 */
package com.veldevan.imihome.activity.link;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.commonapp.base.channel.IMIChannelHelper;
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeService;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.camera.func.ALSettingBusiness;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.bean.ILBindErrorShowUI;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.CheckBindBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.adapter.ApDeviceAdapter;
import com.veldevan.imihome.iview.bindfail.BindFailUIHelper;
import com.veldevan.imihome.iview.bindsetup.BindSetupBusiness;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.listener.MultiClickListener;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.iot.manager.ILBindCenter;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.model.ILBindDeviceModel;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.ReactNativeBaseActivity;
import com.veldevan.sdk.ImiSDKManager;
import com.clj.fastble.BleManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.CircleProgressView;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BindResultActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    private static final String TAG = "BindResultActivity";
    /**
     * Step indices double as keys into loadingIcons and bindViews, so setBindStep can treat every
     * index below the current one as finished.
     */
    public static final int BIND_STEP_DEVICE_CONNECT = 0;
    public static final int BIND_STEP_GET_SECRET = 1;
    public static final int BIND_STEP_SECURITY_CHANNEL = 2;
    public static final int BIND_STEP_TRANSMIT_NET_MESSAGE = 3;
    public static final int BIND_STEP_CONNECT_NET = 4;
    /**
     * Shares slot 0 with BIND_STEP_DEVICE_CONNECT; initView fills slot 0 with the
     * network-distribute row for PA links and with the device-connect row for every other link
     * type.
     */
    public static final int BIND_STEP_DEVICE_NET_DISTRIBUTE = 0;
    public static final int BIND_STEP_DEVICE_BINDING = 5;
    /**
     * Request codes for the room-selection page; onActivityResult uses them to tell a finished
     * bind apart from a Bluetooth bind that failed after the room was chosen.
     */
    public static final int REQUEST_CODE_SELECT_ROOM = 1010;
    public static final int REQUEST_CODE_SELECT_ROOM_BLE_FAILED = 1011;
    private TextView mStateText;
    private TextView mStateText2;
    /**
     * Device being bound, read from the intent. The success, failure, rename and local-connect
     * paths all read or change it, so it must not be null once handleIntent has run.
     */
    private DeviceInfo mBindTagetDeviceInfo;
    private DeviceInfo bindDevice;
    private BottomSheetDialog mApSheetDialog;
    private ImageView mStateIcon;
    private IMIInputBoxWithClear mDeviceNameInput;
    private CircleProgressView mCircleProgressView;
    private CardView mBindWithWifiCode;
    private TextView mBindStateText;
    private TextView mBindFailTips;
    private TextView mBindLoadText;
    private TextView mBindLoadBindText;
    private ViewGroup mRootBinding;
    private ImageView mLoadingView;
    /**
     * Error text kept across the room-selection round trip, so onActivityResult can build the
     * Bluetooth failure message after that page returns.
     */
    private String mErrorInfoText;
    private Button mCanUseBtn;
    private ImageView mDeviceIcon;
    private View mRootNetWork;
    private View mRootDeviceBinding;
    private View mFeedBack;
    private ImageView mLoadingBindView;
    private View mRootBindState;

    private View mBindGetSecret;
    private ImageView mGetSecretIcon;

    private View mBindDeviceConnect;
    private ImageView mBindDeviceIcon;

    private View mSecurityChannel;
    private ImageView mSecurityChannelICON;

    private View mBindTransmitNetMessage;
    private ImageView mTransmitNetMessageIcon;

    private View mBindDeviceConnectNet;
    private ImageView mDeviceConnectNetIcon;

    /**
     * Status icon for each bind step, keyed by step index. The keys run from 0 to 5 without gaps,
     * so size() doubles as the upper bound for get(i) in the loops below.
     */
    private SparseArray<ImageView> loadingIcons = new SparseArray<>();
    /**
     * Row for each bind step, keyed by step index; setBindStep makes the row for the current step
     * visible, and rows stay visible once shown.
     */
    private SparseArray<View> bindViews = new SparseArray<>();
    /**
     * Device id used for renaming and for opening the device page. The polling result sets it, and
     * so does the setup success in doAddDeviceSuccess.
     */
    private String mBindDid;

    private WifiInfo mWifiInfo;
    private BindDeviceCompat mBindDeviceCompat;

    private void bindDevice() {
        // Marks the final "binding" step as current. The same call moves the UI back to that step
        // when the user retries from the failure screen.
        setBindStep(BIND_STEP_DEVICE_BINDING);
    }

    /**
     * A non-null key sends initData down the server polling path instead of a local activation.
     */
    private String mBindKey;
    private boolean isFromRN;
    private ILModels.ModelInfosBean mModelInfosBean;
    /**
     * Defaults to AP until handleIntent replaces it with the model's link type or an explicit
     * intent extra.
     */
    private ILLinkType mLinkType = ILLinkType.AP;
    /**
     * Static so a caller can register it before this activity exists. notifyConnectSystemAp fires
     * it once and clears it, and onDestroy clears it too.
     */
    private static IConnectSystemApListener mConnectSystemApListener;

    private void bindDeviceCloud(){
        // bindInit must come first: it starts the timeout and progress bar and sets isConnecting
        // before activation can report any state.
        bindInit();

        dealBindDevice();
    }

    private void bindInit(){
        Log.i(TAG, "bindInit:  mDeviceInfo.getIconUrl()" + mModelInfosBean.getModelIcon());
        ImageUtils.getInstance().display(mDeviceIcon, mModelInfosBean.getModelIcon());
        findViewById(R.id.title_bar_return).setVisibility(View.VISIBLE);
        // The animator runs the ring from 0 to 75 over the same 480 seconds as the countdown, so
        // the bar stops short of full while the bind is still in progress.
        objectAnimator = ValueAnimator.ofFloat(0f, 75f);
        objectAnimator.setDuration(480 * 1000);
        objectAnimator.start();
        objectAnimator.addListener(animatorListenerAdapter);
        objectAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mCircleProgressView.setCurrentProgress((int) value);
        });
        // Starts the overall timeout. When it expires the bind is shown as failed through
        // bindFail().
        bindTotalTimeoutInterval(480);
        // isConnecting switches the back button to the cancel-confirmation dialog until the
        // success or failure UI clears it.
        isConnecting = true;
        mCircleProgressView.setCurrentProgress(0);
        mCircleProgressView.setVisibility(View.VISIBLE);
        // The action button stays hidden during binding; successUIShow or failUIShow shows it
        // again with a new label and tag.
        mCanUseBtn.setVisibility(View.GONE);
    }
    private Disposable countdownDisposable;
    private ValueAnimator objectAnimator;
    /**
     * Number of add-device retries. After 3 failures with code 1107, onAddDeviceFailed stops
     * retrying and shows the failure.
     */
    private int count = 0;
    /**
     * Number of 2-second online checks done so far. deviceOnline gives up at 20, which is roughly
     * 40 seconds plus query time.
     */
    private int onlineCount = 0;
    private void bindTotalTimeoutInterval(int second){
        // Emits 480 ticks one second apart, starting at once, for a 480-second argument.
        // doOnComplete runs after the last tick, so the timeout fires unless success or failure
        // disposes the subscription first.
        countdownDisposable = Flowable.intervalRange(0L, second, 0, 1, TimeUnit.SECONDS)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> Log.d(TAG, "accept: " + aLong))
                .doOnComplete(() -> {
                    Ilog.e(TAG, "bind timeout ms: " +  second);
                    bindFail();
                    dismissApSelectDialog();
                })
                .subscribe();
    }
    /**
     * Listener only logs the end of the animation. It is removed before every cancel so a cancel
     * does not go through it.
     */
    private final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Ilog.i(TAG, " onAnimationEnd callback. ");
        }
    };

    private void bindSuccess(){
        mFeedBack.setVisibility(View.GONE);
        findViewById(R.id.title_bar_return).setVisibility(View.GONE);
        mBindFailTips.setVisibility(View.GONE);
        mDeviceNameInput.setVisibility(View.VISIBLE);
        // Pre-fills the rename box with the current nickname; handleBindSuccess renames the device
        // only if the user changes it.
        mDeviceNameInput.getEditText().setText(mBindTagetDeviceInfo.getNickName());
        mStateText.setText(R.string.binding_device_success);
        // The second status line is hidden when the SDK reports all-region mode.
        mStateText2.setVisibility(ImiSDKManager.getInstance().isAllRegion() ? View.GONE : View.VISIBLE);

        successUIShow();
    }
    private void bindFail(){
        // Generic failure used by the timeout and by a failed poll, with code 1112 and an empty
        // message; it takes the server-layout path in getBindErrorText.
        bindFail(new ILBindError(1112, ""));
    }
    /**
     * Step index where the last failure was marked, or -1. handleBindSuccess checks it to offer a
     * retry of only the binding step.
     */
    private int failedStep = -1;
    private void bindFail(@NonNull ILBindError e){
        getBindErrorText(e);
    }
    private void deviceConnecting(){
        setBindStep(BIND_STEP_DEVICE_CONNECT);
    }
    private void dealBindDevice(){
        // Builds the activation request: link type, Wi-Fi credentials when the previous screen
        // supplied them, the target device as extra data, and the model's category id as a string.
        ILBindDeviceModel model = new ILBindDeviceModel();
        model.setType(mLinkType);
        if (mWifiInfo != null){
            model.setSsid(mWifiInfo.ssid);
            model.setPwd(mWifiInfo.passWord);
        }
        model.setExtData(mBindTagetDeviceInfo);
        model.setCategoryKey(String.valueOf(mModelInfosBean.getCategoryId()));
        // Activation attaches the device to a home only when the OEM enables rooms; otherwise it
        // uses the no-home configuration.
        ILIotKit.getBindCenter().startActivateDevice(model, OEMUtils.getInstance().isOpenRoom() ? ILDeviceBindHomeConfig.ILDeviceBindHomeConfigDefault : ILDeviceBindHomeConfig.ILDeviceBindHomeConfigWithoutHome);
    }

    private ILBindCallback mBindCallback = new ILBindCallback() {

        @Override
        public void onAddDeviceFailed(ILBindError e, DeviceInfo deviceInfo) {
            // Every add failure goes first through doAddDeviceFail without removing the device,
            // which shows the failure UI and notifies a PA parent. The code 1107 branch below then
            // adds more handling.
            doAddDeviceFail(deviceInfo, new ILBindErrorShowUI(e.code, e.subCode), false);

            // Code 1107 with subCode 3 leaves for the already-bound tips page. Other 1107 cases
            // are retried only for PA links, up to three times.
            if (1107 == e.code) {
                if (e.subCode == 3) {
                    Intent intent = AlreadyBindTipsActivity.createIntent(activity());
                    startActivity(intent);
                    finish();
                    return;
                }
                // After three tries, or at once for WN_QR links, the failure is shown again with
                // its message cleared, so the text comes from the server layout or built-in
                // strings.
                if(count >= 3 || mLinkType == ILLinkType.WN_QR){
                    e.errMsg = "";
                    doAddDeviceFail(deviceInfo, e, false);
                }else {
                    if(mLinkType == ILLinkType.PA){
                        // A PA retry waits 2 seconds and raises count inside the delayed task, so
                        // the third retry makes count reach 3 and the next 1107 stops retrying.
                        mHandler.postDelayed(() -> {
                            count++;
                            ILBindCenter.getDefault().addDevice(deviceInfo);
                        }, 2000);
                    }else {
                        // For other link types the binding step is marked failed and the progress
                        // animator is paused, which lets the retry button resume from that step.
                        setBindFailedStep(BIND_STEP_DEVICE_BINDING);
                    }
                }
            }
        }

        @Override
        public void onAddDeviceSuccess(String deviceId, DeviceInfo deviceInfo) {
            Ilog.d(TAG, "iotId: " + deviceId + ", deviceInfo: " + deviceInfo.toString());

            // A successful add does not yet mean success; the device must show online in the
            // device list first.
            checkDeviceIsOnLine(deviceId, deviceInfo);
        }

        @Override
        public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback iApDeviceInfoCallback) {
            // With no candidate hotspots or no callback to report the choice, no dialog is shown
            // and the bind center gets no answer from here.
            if (ILCheckUtils.isEmpty(list)) {
                return;
            }

            if (iApDeviceInfoCallback == null) {
                return;
            }

            // The dialog is created on the calling thread, but its content view, adapter and
            // show() are posted to the main thread.
            mApSheetDialog = new BottomSheetDialog(BindResultActivity.this);

            ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                View view = LayoutInflater.from(BindResultActivity.this).inflate(R.layout.dialog_ap_device, null);
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(BindResultActivity.this));

                // The cancel button reports onCancel itself, because dismiss() does not fire the
                // dialog's cancel listener; so onCancel is sent once.
                view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                    iApDeviceInfoCallback.onCancel();
                    mApSheetDialog.dismiss();
                });

                ComRecyclerAdapter<ApDeviceInfo> adapter = new ApDeviceAdapter(BindResultActivity.this, list);

                recyclerView.setAdapter(adapter);

                mApSheetDialog.setContentView(view);

                adapter.setOnItemClickListener((viewHolder, view1, position) -> {
                    // Guards against a position beyond the list passed in, so only an existing,
                    // non-null entry is reported. The dialog closes either way.
                    if (position < list.size()) {
                        ApDeviceInfo apDeviceInfo = list.get(position);
                        if (apDeviceInfo != null) {
                            iApDeviceInfoCallback.onApDeviceSelect(apDeviceInfo);
                        }
                    }

                    mApSheetDialog.dismiss();
                });

                // Covers cancelling by back press or an outside touch, which the cancel button
                // does not cover.
                mApSheetDialog.setOnCancelListener(dialog -> {
                    iApDeviceInfoCallback.onCancel();
                    mApSheetDialog.dismiss();
                });

                mApSheetDialog.show();
            });
        }

        @Override
        public void onBindError(ILBindError error) {
            Ilog.e(TAG, "onFailed  onBindError : " + error);
            // Sends a monitoring event with model and device id, using empty strings when no
            // target device is set.
            EventLogHelper.monitor("BindDev_BindDeviceError", EventOption.getDevErrorOption(mBindTagetDeviceInfo == null ? "" : mBindTagetDeviceInfo.getModel(), mBindTagetDeviceInfo == null ? "" : mBindTagetDeviceInfo.getDeviceId(), String.valueOf(error.code), error.errMsg));
            mBindCallback = null;

            // The UI work is posted to the main thread because this callback may arrive on another
            // thread.
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dismissApSelectDialog();
                    String errorInfoText = "";
                    // Picks the error text: the two known Bluetooth error messages get text from
                    // BindFailUIHelper, other Bluetooth links get a generic tip, and non-Bluetooth
                    // links leave the text empty and mark the connect-net step failed.
                    if (ILBindError.BLE_ERROR_DEVICE_ACK_FAIL.equals(error.errMsg)) {
                        errorInfoText  = BindFailUIHelper.bleDevAckFail(activity(), error.code, error.subCode, errorInfoText);
                    } else if (ILBindError.BLE_ERROR_BIND_COMMON_FAIL.equals(error.errMsg)) {
                        errorInfoText  = BindFailUIHelper.bleDevCommonFail(activity(), error.code, error.subCode, errorInfoText);
                    } else if (mLinkType == ILLinkType.BLE_1 || mLinkType == ILLinkType.BLE_2) {
                        errorInfoText  = getResources().getString(R.string.binding_device_fail_tips_text);
                    } else {
                        setBindFailedStep(BIND_STEP_CONNECT_NET);
                    }

                    Ilog.d(TAG, "onBindError: isFromRN " + isFromRN + " errorInfoText " + errorInfoText);
                    // Bluetooth links leave for the Bluetooth result page. If rooms are enabled
                    // and the bind did not come from RN, a room choice comes first and
                    // onActivityResult opens that page.
                    if(mLinkType == ILLinkType.BLE_1 || mLinkType == ILLinkType.BLE_2){

                        // 门锁处理
                        if (isFromRN) {
                            // The RN flow adds a door-system activation hint to the helper text
                            // and passes the original code and subCode through.
                            String errorText = errorInfoText.concat("\n" + getResources().getString(R.string.door_system_activate_tips_fail));
                            Intent intent = BleDeviceBindResultActivity.createIntent(activity(), error.code, error.subCode, errorText, mBindTagetDeviceInfo,errorText, isFromRN);
                            startActivity(intent);
                            finish();
                        } else {
                            if (OEMUtils.getInstance().isOpenRoom()) {
                                mErrorInfoText = errorInfoText;
                                sortRoom(false,REQUEST_CODE_SELECT_ROOM_BLE_FAILED);
                            }else {
                                String errorText = errorInfoText.concat("\n" + getResources().getString(R.string.door_system_not_bind_tips));
                                // Outside RN and without rooms, the result page gets subCode 0 and
                                // a "not bound" hint appended.
                                Intent intent = BleDeviceBindResultActivity.createIntent(activity(), error.code, 0x00, errorText, mBindTagetDeviceInfo,errorText, isFromRN);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }else {
                        // Non-Bluetooth errors keep their code and subCode but carry
                        // errorInfoText, which is empty on this path, so the failure text comes
                        // from the server layout or built-in strings.
                        ILBindError bindError = new ILBindError(error.code, error.subCode, errorInfoText);
                        bindFail(bindError);
                    }
                }
            });
        }

        @Override
        public void onBindState(int i) {

            Ilog.i(TAG, "onBindState :" + i );

            // State 2000 starts the first step: network distribution for PA links, device
            // connection otherwise.
            if (i == 2000) {
                if(mLinkType == ILLinkType.PA){
                    deviceNetConnecting();
                }else {
                    deviceConnecting();
                }
            }

            // State 2605 moves to the final binding step: deviceBinding switches the PA rows, and
            // setBindStep is used for the others.
            if (i == 2605) {
                if(mLinkType == ILLinkType.PA){
                    deviceBinding();
                }else {
                    bindDevice();
                }
            }
            // The remaining states are compared with ILBindState codes one by one; each match
            // opens a settings prompt, shows a hint, closes the screen, or moves a step row.
            if(i == ILBindState.SAP_NEED_USER_TO_CONNECT_DEVICE_AP.code()) {
                doSettingAP();
            }
            if(i == ILBindState.SAP_NEED_USER_TO_RECOVER_WIFI.code()) {
                ToastUtil.showLongToast(activity(), "请恢复Wi-Fi连接,一般当设备Wi-Fi未自动连接或者连接到无效Wi-Fi");
            }
            if(i == ILBindState.SAP_NEED_USER_TO_ENABLE_WIFI.code()) {
                doSettingOpenWifi();
            }
            // When the bind center asks the user to cancel, the screen closes without showing a
            // failure.
            if(i == ILBindState.SAP_NEED_USER_TO_CANCEL.code()) {
                finish();
            }
            if(i == ILBindState.BLE_NEED_ENABLED.code()) {
                doSettingOpenBle();
            }
            if(i == ILBindState.BLE_ENABLED.code()) {
                cancelOpenBleDialog();
            }
            if(i == ILBindState.BIND_STEP_SECURITY_CHANNEL.code()) {
                getSecurityChannel();
            }
            if(i == ILBindState.BIND_STEP_GET_SECRET.code()) {
                getSecret();
            }
            if(i == ILBindState.BIND_STEP_TRANSMIT_NET_MESSAGE.code()) {
                getTransmitNetMessage();
            }
            // The connect-net step first fires the one-shot system-AP listener so its owner can
            // react before the row moves on.
            if(i == ILBindState.BIND_STEP_CONNECT_NET.code()) {
                notifyConnectSystemAp();
                connectNet();
            }
        }

        @Override
        public void onConnectLocalDevice(DeviceInfo deviceInfo) {
            super.onConnectLocalDevice(deviceInfo);
            // A null local device is logged and ignored, so the bind continues to wait for another
            // callback or the timeout.
            if (deviceInfo == null) {
                Ilog.e(TAG, "onConnectLocalDevice deviceInfo is null!");
                return;
            }
            Log.i(TAG, "onConnectLocalDevice: " + deviceInfo);
            mBindTagetDeviceInfo.setIsLocalConnect(true);
            // The local device id is the device name with "000000" appended, for example "cam1"
            // becomes "cam1000000".
            mBindTagetDeviceInfo.setDeviceId(deviceInfo.getDeviceName() + "000000");
            mBindTagetDeviceInfo.isOnline = false;
            mBindTagetDeviceInfo.isActive = false;
            mBindTagetDeviceInfo.isShare = false;
            // Marks the device as local, offline, inactive, not shared, not Ali, RN-driven, in the
            // "all" room with category "camera", then stores it in the local pool before showing
            // success.
            mBindTagetDeviceInfo.setRoomName(BaseApp.getApplication().getResources().getString(R.string.imi_app_all));
            mBindTagetDeviceInfo.setAli(false);
            mBindTagetDeviceInfo.setUseRn(true);
            mBindTagetDeviceInfo.setCategoryKey("camera");
            mBindTagetDeviceInfo.mac = deviceInfo.mac;
            ILLocalDevicePool.getInstance().updateDeviceToLocal(mBindTagetDeviceInfo);
            bindSuccess();
        }
    };

    private void getSecret(){
        setBindStep(BIND_STEP_GET_SECRET);
    }

    private void getSecurityChannel(){
        setBindStep(BIND_STEP_SECURITY_CHANNEL);
    }

    private void getTransmitNetMessage(){
        setBindStep(BIND_STEP_TRANSMIT_NET_MESSAGE);
    }
    /**
     * 连接网络
     */
    private void connectNet(){
        setBindStep(BIND_STEP_CONNECT_NET);
    }

    /**
     * Icons before step show finished, the icon at step spins, and later icons show the pending
     * ellipse. For example step 2 gives icons 0 and 1 finished, 2 spinning, and 3 to 5 pending.
     * The row for step is then made visible.
     */
    private void setBindStep(int step) {
        for (int i = 0; i < loadingIcons.size(); i++) {
            loadingIcons.get(i).setImageResource(i < step ? R.drawable.finish_icon_blue : R.drawable.ellipse_progress);
            if (step == i) {
                startLoadRotateAnimation(loadingIcons.get(i));
            } else {
                stopLoadRotateAnimation(loadingIcons.get(i));
            }
        }
        // bindViews must contain step; each of 0 to 5 is filled in initView.
        bindViews.get(step).setVisibility(View.VISIBLE);
    }

    /**
     * Marks the icons before failedStep finished, the one at failedStep as an error, and the rest
     * pending, then stops every spin. For example failedStep 4 gives 0 to 3 finished, 4 error and
     * 5 pending.
     */
    private void setBindFailedStep(int failedStep) {
        for (int i = 0; i < loadingIcons.size(); i++) {
            if (i < failedStep) {
                loadingIcons.get(i).setImageResource(R.drawable.finish_icon_blue);
            } else if (i == failedStep) {
                loadingIcons.get(i).setImageResource(R.drawable.imi_app_bind_error);
            } else {
                loadingIcons.get(i).setImageResource(R.drawable.ellipse_progress);
            }
            stopLoadRotateAnimation(loadingIcons.get(i));
        }
        // Pausing, not cancelling, keeps the progress position, and the retry path calls start()
        // on the animator again.
        objectAnimator.pause();
        this.failedStep = failedStep;
    }

    private void checkDeviceIsOnLine(final String deviceId, final DeviceInfo deviceInfo) {
        // The query only refreshes the device list. Both outcomes go on to deviceOnline, which
        // reads the device from the manager's cache.
        IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> devices) {
                Ilog.d(TAG, "checkDeviceIsOnLine: " + devices.toString());
                // On success the error is a placeholder; deviceOnline uses it only if the retry
                // limit is reached.
                deviceOnline(deviceId, new ILBindError(ILBindError.ERROR_CHECK_ONLINE, ""), deviceInfo);
            }

            @Override
            public void onFailed(ILException exception) {
                // On failure the query's code and info are wrapped under ERROR_CHECK_ONLINE so a
                // final failure can show them.
                ILBindError bindError = new ILBindError(ILBindError.ERROR_CHECK_ONLINE, exception.getCode(), exception.getInfo());
                deviceOnline(deviceId, bindError, deviceInfo);
            }
        });
    }
    private void deviceBinding(){
        // PA step change: marks the network row finished and stops its spin, then shows and spins
        // the separate binding row.
        mLoadingView.setImageResource(R.drawable.finish_icon_blue);
        stopLoadRotateAnimation(mLoadingView);
        mRootDeviceBinding.setVisibility(View.VISIBLE);
        startLoadRotateAnimation(mLoadingBindView);
        mLoadingBindView.setImageResource(R.drawable.ellipse_progress);
        mBindLoadBindText.setText(R.string.comm_bind_device);
    }

    private void deviceNetConnecting(){
        setBindStep(BIND_STEP_DEVICE_NET_DISTRIBUTE);
        // WN links say "connecting network" and other PA-path links say "connecting Wi-Fi" under
        // the first step.
        if(mLinkType == ILLinkType.WN){
            mBindLoadText.setText(R.string.comm_conn_network);
        }else {
            mBindLoadText.setText(R.string.comm_conn_wifi);
        }
    }

    private void checkBindResult(){
        // Asks the server about the bind identified by mBindKey, and keeps polling while it
        // reports that the bind is still pending.
        IndependentHelper.getCommLink().checkBindState(mBindKey, new ILCallback<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bean) {
                // ret 0 means poll again after getCheckAfter seconds. For example checkAfter 3
                // polls again 3000 ms later.
                if(bean.getRet() == 0){
                    mHandler.postDelayed(() -> checkBindResult(), bean.getCheckAfter() * 1000L);
                }

                // The bound device id is stored on every response, so it is in place before
                // success is handled.
                mBindDid = bean.getBindDid();
                // ret 1 finishes the bind on the UI thread, through room selection when rooms are
                // enabled. A ret other than 0 or 1 ends polling with the UI unchanged.
                if(bean.getRet() == 1){
                    runOnUiThread(() -> {
                        if (OEMUtils.getInstance().isOpenRoom()) {
                            sortRoom(true, REQUEST_CODE_SELECT_ROOM);
                        }else {
                            bindSuccess();
                        }

                    });

                }

            }

            @Override
            public void onFailed(ILException exception) {
                // A failed request ends polling and shows the generic failure on the UI thread.
                runOnUiThread(() -> bindFail());
            }
        });
    }

    private void deviceOnline(final String deviceId, ILBindError bindException, final DeviceInfo deviceInfo) {
        // Reads the device from the manager's cache, which checkDeviceIsOnLine has just refreshed.
        final DeviceInfo device = IndependentHelper.getCommDeviceManager().getDev(deviceId);
        // After 20 offline checks the bind fails and the device is removed from the account, since
        // it never came online.
        if (onlineCount >= 20) {
            doAddDeviceFail(device, bindException, true);
            return;
        }
        if (device != null && device.isOnline) {
            // Once online, PA links notify through the parent device id, WN links go straight to
            // setup, and other links notify with the device's own id.
            if (mLinkType == ILLinkType.PA) {
                sendMsgBindSuccess(mBindTagetDeviceInfo.getPrentDevID(), deviceInfo);
            } else if (mLinkType == ILLinkType.WN) {
                doAddDeviceSuccess(deviceId);
            }else {
                sendMsgBindSuccess(deviceId, deviceInfo);
            }
        } else {
            // An offline or missing device is checked again after 2 seconds, and onlineCount goes
            // up inside the delayed task.
            mHandler.postDelayed(() -> {
                onlineCount ++;
                checkDeviceIsOnLine(deviceId, deviceInfo);
            }, 2000);
        }
    }

    /**
     * True from bindInit until the success or failure UI. While true, back opens the
     * cancel-confirmation dialog.
     */
    private boolean isConnecting;

    private void stopLoadRotateAnimation(View view){
        view.clearAnimation();
    }
    private void startLoadRotateAnimation(View view){
        // A new rotation is loaded for each call, and the linear interpolator keeps the spin at a
        // constant speed.
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.anim_circle_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        view.startAnimation(anim);
    }
    private void cancelXqProgressDialog(){
        // isValid is checked before and again inside the posted task, because the activity may
        // finish between posting and running.
        if (!isValid()){
            return;
        }
        runOnUiThread(() -> {
            if (!isValid()) {
                return;
            }
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }

    private void doSettingOpenBle() {
        // The Bluetooth prompt can't be dismissed; cancelling it closes the screen and OK opens
        // the system Bluetooth settings, while the bind waits for a BLE_ENABLED state.
        mBleEnableShow = ImiDialog.show(activity());
        mBleEnableShow.setTitleText(R.string.imi_check_ble_is_open);
        mBleEnableShow.setPositiveButton(R.string.open_setting);
        mBleEnableShow.setCancelable(false);
        mBleEnableShow.setCancelButtonColor(Color.rgb(73,110,224));
        mBleEnableShow.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {
                mBleEnableShow  = null;
                finish();
            }

            @Override
            public void onClickOk(View v) {
                BleManager.getInstance().startBleSettingPage(activity());
            }
        });
    }

    private void doSettingOpenWifi() {
        ToastUtil.showLongToast(activity(), R.string.comm_config_wifi_ssid_hint1);
    }

    private ImiDialog mBleEnableShow;
    private XQProgressDialog mXQProgressDialog;

    private void cancelOpenBleDialog() {
        // Dismisses the Bluetooth prompt when the bind center reports Bluetooth enabled; the field
        // is kept, so a later call dismisses the same dialog again.
        if (mBleEnableShow != null) {
            mBleEnableShow.dismiss();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void doSettingAP(){
        Ilog.i(TAG, " doSettingAP ");
        // Sends the user to the system Wi-Fi page to join the device's hotspot; the bind center
        // continues to run in the background.
        Intent configSystemWifiIntent = ConfigSystemWifiActivity.createIntent(this, mBindTagetDeviceInfo);
        startActivity(configSystemWifiIntent);
    }

    /**
     * Builds the hotspot-name hint. A missing model or address becomes "xxxx", and a 12-character
     * address keeps only its last six characters. For example model "m1" and address
     * "AABBCCDDEEFF" give "imi_m1_DDEEFF". PA links use the full device address and no model.
     */
    private String getImiApTips() {
        String model = mBindTagetDeviceInfo.getModel();
        String address = mBindTagetDeviceInfo.getAddress();
        if (TextUtils.isEmpty(model)) {
            model = "xxxx";
        }
        if (TextUtils.isEmpty(address)) {
            address = "xxxx";
        }
        if (address.length() == 12) {
            address = address.substring(6);
        }
        if (mLinkType == ILLinkType.PA) {
            return  getResources().getString(R.string.choose_wifi_tip, "imi_" + mBindTagetDeviceInfo.getAddress());
        } else {
            return getResources().getString(R.string.choose_wifi_tip, "imi_" + model + "_" + address);
        }
    }

    /**
     * Asks before abandoning an ongoing bind. Only the positive button stops the bind link and
     * closes the screen.
     */
    private void doCancelConnect() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.bind_result_cancel));
        builder.setMessage(R.string.bind_result_cancel_message);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            Ilog.i(TAG, " doCancelConnect onClick stopBindDevice()#");
            IndependentHelper.getCommLink().stopBindDevice();

            dialog.dismiss();
            finish();
        });
        builder.show();
    }
    /**
     * Failure layout: hides the rename box, swaps the progress area for the state area, shows the
     * feedback entry, and turns the action button into a retry.
     */
    private void failUIShow(){
        mDeviceNameInput.setVisibility(View.GONE);
        isConnecting = false;
        mRootBinding.setVisibility(View.GONE);
        mRootBindState.setVisibility(View.VISIBLE);
        mFeedBack.setVisibility(View.VISIBLE);
        stopLoadRotateAnimation(mLoadingView);
        stopLoadRotateAnimation(mLoadingBindView);
        // Offers binding by Wi-Fi QR code only when the model supports it (flag 1) and the current
        // link isn't already QR or local TCP.
        if (1 == mModelInfosBean.getIsSupportQrCode() && (mLinkType != ILLinkType.QR && mLinkType != ILLinkType.LOCAL_TCP)) {
            mBindWithWifiCode.setVisibility(View.VISIBLE);
        } else {
            mBindWithWifiCode.setVisibility(View.GONE);
        }
        mCanUseBtn.setVisibility(View.VISIBLE);
        mCanUseBtn.setText(R.string.binding_device_retry);
        // The tag holds the button's label text; handleBindSuccess compares it to tell success
        // mode from retry mode.
        mCanUseBtn.setTag(getString(R.string.binding_device_retry));
        // Animator, countdown and bind link are all stopped, so a late timeout can't fire over the
        // failure screen.
        if (null != objectAnimator) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        if (null != countdownDisposable) {
            countdownDisposable.dispose();
        }
        IndependentHelper.getCommLink().stopBindDevice();
        Ilog.i(TAG, "   bindFail stopBindDevice()#");
    }
    private void successUIShow() {
        isConnecting = false;
        // Success layout: hides the progress ring, shows the device icon with a success fallback,
        // and sets the button to "use device" with the matching tag.
        mCircleProgressView.setMax(100);
        mRootBinding.setVisibility(View.GONE);
        mRootBindState.setVisibility(View.VISIBLE);
        mBindWithWifiCode.setVisibility(View.GONE);
        mCanUseBtn.setVisibility(View.VISIBLE);
        mCanUseBtn.setText(R.string.bind_result_success_btn);
        mCanUseBtn.setTag(getString(R.string.bind_result_success_btn));
        mCircleProgressView.setVisibility(View.GONE);
        ImageUtils.getInstance().display(mStateIcon, mBindTagetDeviceInfo.iconUrl, R.drawable.icon_device_bind_success, R.drawable.icon_device_bind_success);
        mLoadingBindView.setImageResource(R.drawable.finish_icon_blue);
        stopLoadRotateAnimation(mLoadingView);
        stopLoadRotateAnimation(mLoadingBindView);
        if (null != objectAnimator) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        if (null != countdownDisposable) {
            countdownDisposable.dispose();
        }
        IndependentHelper.getCommLink().stopBindDevice();
        Ilog.i(TAG, " bindSuccess   stopBindDevice()# getNickName: " + mBindTagetDeviceInfo.getNickName());
        // With rooms enabled the new device id is recorded as a new bind for the home service.
        if (OEMUtils.getInstance().isOpenRoom()) {
            CnHomeService.saveNewBind(mBindTagetDeviceInfo.getDeviceId());
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        // Reads the launch extras. The target device is required, since its model selects the
        // model config and the default link type.
        isFromRN = intent.getBooleanExtra(IntentConstant.INTENT_KEY_FROM_RN, false);
        mBindKey = intent.getStringExtra("key_bind_key");
        mWifiInfo = (WifiInfo) intent.getSerializableExtra("intent_key_wifi_info");
        mBindTagetDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mModelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(mBindTagetDeviceInfo.getModel());
        mLinkType = mModelInfosBean.getCurLinkType();
        // An explicit link-type extra overrides the model's default link type.
        ILLinkType linkType = (ILLinkType) intent.getSerializableExtra(IntentConstant.INTENT_KEY_LINK_TYPE);
        if (linkType != null) {
            mLinkType = linkType;
        }
        // Bluetooth 1 links from RN are bound with BLE_2 instead.
        if (isFromRN && mLinkType == ILLinkType.BLE_1) {
            // 蓝牙使用2.0
            mLinkType = ILLinkType.BLE_2;
        }
        Log.d(TAG, "handleIntent mDeviceInfo : " + mLinkType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_result;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Fetches the server failure layout first, so it is usually cached by the time a failure
        // needs it.
        getBindErrorText();
        // A bind key means another screen already started the bind, so only the result is polled;
        // otherwise activation starts here.
        if (mBindKey != null) {
            checkBindResult();
        } else {
            bindDeviceCloud();
        }
        // Keeps the screen on during the bind, which can run for several minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mBindDeviceCompat = new BindDeviceCompat();
    }

    @Override
    public void initView() {
        mCircleProgressView = findView(R.id.circle_progress);
        mCircleProgressView.setMax(100);
        mStateIcon = findView(R.id.state_icon);
        mRootNetWork = findViewById(R.id.root_net_work);
        mRootBinding = findViewById(R.id.root_binding);
        mLoadingView = findView(R.id.loading_network_icon);

        mBindDeviceConnect = findView(R.id.bind_device_connect);
        mBindDeviceIcon = findView(R.id.bind_device_icon);

        mBindGetSecret = findView(R.id.bind_get_secret);
        mGetSecretIcon = findView(R.id.get_secret_icon);
        mBindTransmitNetMessage = findView(R.id.bind_transmit_net_message);
        mTransmitNetMessageIcon = findView(R.id.transmit_net_message_icon);
        mBindDeviceConnectNet = findView(R.id.bind_device_connect_net);
        mDeviceConnectNetIcon = findView(R.id.device_connect_net_icon);
        mSecurityChannel = findView(R.id.ll_security_channel_create);
        mSecurityChannelICON = findView(R.id.security_channel_device_icon);
        mRootDeviceBinding = findViewById(R.id.bind_result_binding);
        mLoadingBindView = findView(R.id.loading_bind_icon);
        mBindLoadBindText = findView(R.id.loading_bind_text);

        // Slot 0 holds the network-distribute row for PA links and the device-connect row for the
        // rest, which gives both sparse arrays keys 0 to 5 without gaps.
        if(mLinkType == ILLinkType.PA){
            bindViews.put(BIND_STEP_DEVICE_NET_DISTRIBUTE, mRootNetWork);
            loadingIcons.put(BIND_STEP_DEVICE_NET_DISTRIBUTE, mLoadingView);
        }else {
            bindViews.put(BIND_STEP_DEVICE_CONNECT, mBindDeviceConnect);
            loadingIcons.put(BIND_STEP_DEVICE_CONNECT, mBindDeviceIcon);
        }
        bindViews.put(BIND_STEP_GET_SECRET, mBindGetSecret);
        bindViews.put(BIND_STEP_SECURITY_CHANNEL, mSecurityChannel);
        bindViews.put(BIND_STEP_TRANSMIT_NET_MESSAGE, mBindTransmitNetMessage);
        bindViews.put(BIND_STEP_CONNECT_NET, mBindDeviceConnectNet);
        bindViews.put(BIND_STEP_DEVICE_BINDING, mRootDeviceBinding);

        loadingIcons.put(BIND_STEP_GET_SECRET, mGetSecretIcon);
        loadingIcons.put(BIND_STEP_SECURITY_CHANNEL, mSecurityChannelICON);
        loadingIcons.put(BIND_STEP_TRANSMIT_NET_MESSAGE, mTransmitNetMessageIcon);
        loadingIcons.put(BIND_STEP_CONNECT_NET, mDeviceConnectNetIcon);
        loadingIcons.put(BIND_STEP_DEVICE_BINDING, mLoadingBindView);
        mDeviceIcon = findView(R.id.iv_device_icon);
        mRootBindState = findViewById(R.id.root_bind_state);
        mCanUseBtn = findView(R.id.bind_success_use);
        mBindWithWifiCode = findView(R.id.bind_with_wifi_code);
        mBindLoadText = findView(R.id.bind_load_text);
        mBindStateText = findView(R.id.state_text);
        mBindFailTips = findViewById(R.id.bind_fail_tips);
        mDeviceNameInput = findViewById(R.id.input_device_name);
        mDeviceNameInput.setShowClearBtn(true);
        mStateText = findViewById(R.id.iv_state_text);
        mStateText2 = findViewById(R.id.iv_state_text_2);
        // The nickname is both the starting text and the hint, so clearing the box still shows the
        // current name.
        mDeviceNameInput.getEditText().setText(mBindTagetDeviceInfo.getNickName());
        mDeviceNameInput.getEditText().setHint(mBindTagetDeviceInfo.getNickName());
        mFeedBack = findViewById(R.id.title_bar_feed_back);
        mFeedBack.setVisibility(View.GONE);
        // Wired links (WN and WN_QR) show a network-cable hint while binding; other links show the
        // general tip.
        if(mLinkType == ILLinkType.WN_QR || mLinkType == ILLinkType.WN){
            mBindStateText.setText(R.string.bind_connent_net_cable_tip);
        }else {
            mBindStateText.setText(R.string.bind_result_tips);
        }
        // Registers the callback with the bind center. It comes last so every view the callbacks
        // touch is already found and keyed.
        ILIotKit.getBindCenter().setBindCallback(mBindCallback);
    }
    /**
     * Server failure layout by key, filled by the prefetch. Null or empty means getBindErrorText
     * has to query again.
     */
    private Map<String,List<QueryLayoutPageResult>> textsMap = null;

    /**
     * Once the prefetch fails, failures always use the built-in messages.
     */
    private boolean isQueryBindLayoutFailed;

    private void getBindErrorText(){
        List<String> keys = new ArrayList<>();
        keys.add("BindError");
        // The key "BindError" selects the failure layout for this product and the model's default
        // link type.
        IMIServerConfigApi.getInstance().queryBindLayoutV2(mModelInfosBean.getProductKey(),keys,mModelInfosBean.getCurLinkType().info(), new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
            @Override
            public void onSuccess(Map<String, List<QueryLayoutPageResult>> resultMap) {
                textsMap = resultMap;
            }

            @Override
            public void onFailed(int errorCode, String failInfo) {
                isQueryBindLayoutFailed = true;
            }
        });
    }

    private void getBindErrorText(ILBindError bindError) {
        // Code 1111 errors and a failed prefetch use only the built-in text. Otherwise the cached
        // server layout is used, or a new query is made when none is cached.
        if (1111 != bindError.code && !isQueryBindLayoutFailed) {
            Ilog.d(TAG, "getBindErrorText bindError:" + bindError);
            if (ILCheckUtils.isEmpty(textsMap)) {
                // With no cached layout the default failure shows at once; if the query succeeds
                // later, its layout replaces that text.
                setDefaultFailMsg(bindError);
                IMIServerConfigApi.getInstance().queryBindLayoutV2(mModelInfosBean.getProductKey(), queryLayoutKeys, mModelInfosBean.getCurLinkType().info(), new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
                    @Override
                    public void onSuccess(Map<String, List<QueryLayoutPageResult>> resultMap) {
                        Log.i(TAG, "onSuccess: " + resultMap);
                        setQueryFailMsg(resultMap, bindError);
                    }

                    @Override
                    public void onFailed(int errorCode, String failInfo) {
                    }
                });
            } else {
                setQueryFailMsg(textsMap, bindError);
            }
            return;
        }
        setDefaultFailMsg(bindError);
    }

    /**
     * Chooses built-in failure text by link type, uses the error's own message when it has one and
     * is not an ILBindErrorShowUI, then appends the formatted error code.
     */
    private void setDefaultFailMsg(ILBindError bindError) {
        Ilog.e(TAG, "defaultFailUIShow()# bindException " + bindError.toString());
        if (mLinkType == ILLinkType.WN) {
            mBindFailTips.setText(R.string.bind_net_cable_fail_tip);
        } else if (mLinkType == ILLinkType.WN_QR) {
            mBindFailTips.setText(R.string.imi_wnqr_bind_fail);
        } else if (mLinkType == ILLinkType.LOCAL_TCP) {
            mBindFailTips.setText(R.string.imi_local_bind_fail);
        }
        // Link types without a case here keep whatever text the failure view had before.
        if (!TextUtils.isEmpty(bindError.errMsg) && !(bindError instanceof ILBindErrorShowUI)) {
            mBindFailTips.setText(bindError.errMsg);
        }
        String tips = mBindFailTips.getText().toString();
        // The error code string from BindFailUIHelper is appended directly to the tip, with no
        // separator added here.
        String errorCode = String.format(Locale.getDefault(), "%1$s", BindFailUIHelper.getBindErrorCode(bindError.code, bindError.subCode));
        mBindFailTips.setText(tips.concat(errorCode));
        mBindFailTips.setVisibility(View.VISIBLE);
        mStateText.setText(R.string.binding_device_fail);
        mBindLoadText.setText(R.string.bind_result_connecting_timeout);
        mStateIcon.setImageResource(R.drawable.icon_device_bind_fail);
        mStateIcon.setVisibility(View.VISIBLE);
        // Every built-in failure ends in the common failure layout, which also stops the timers
        // and the bind link.
        failUIShow();
    }

    /**
     * 根据服务端下发的布局展示绑定失败信息
     */
    private void setQueryFailMsg(Map<String, List<QueryLayoutPageResult>> resultMap, ILBindError bindError) {
        // Uses the first page of the "BindError" entry. Local TCP links and a missing or empty
        // entry fall back to the built-in message.
        List<QueryLayoutPageResult> results = resultMap.get(queryLayoutKeys.get(0));
        if (ILCheckUtils.isEmpty(results) || mLinkType == ILLinkType.LOCAL_TCP) {
            setDefaultFailMsg(bindError);
            return;
        }
        List<QueryLayoutPageResult.PageLayoutBean> pageLayout = results.get(0).getPageLayout();
        for (int i = 0; i < pageLayout.size(); i++) {
            QueryLayoutPageResult.PageLayoutBean layoutBean = pageLayout.get(i);
            if (layoutBean == null) {
                continue;
            }
            String content = layoutBean.getContent();
            // Each layout element sets one part of the failure screen: "text" the headline, "des"
            // the HTML description with the error code, "img" the state icon. Null elements and
            // other types are skipped.
            switch (layoutBean.getElementType()) {
                case "text":
                    mStateText.setText(TextUtils.isEmpty(content) ? getString(R.string.binding_device_fail) : content);
                    break;
                case "des": {
                    String errorCode = String.format(Locale.getDefault(), "%1$s", BindFailUIHelper.getBindErrorCode(bindError.code, bindError.subCode));
                    if (TextUtils.isEmpty(content)) {
                        mBindFailTips.setText(errorCode);
                    } else {
                        // The description is parsed as HTML and the link movement method below
                        // makes its links clickable.
                        Spanned spanned = Html.fromHtml(content.concat(errorCode));
                        mBindFailTips.setText(spanned);
                    }
                    mBindFailTips.setMovementMethod(LinkMovementMethod.getInstance());
                    mBindFailTips.setVisibility(View.VISIBLE);
                    break;
                }
                case "img":
                    mStateIcon.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(content)) {
                        mStateIcon.setImageResource(R.drawable.icon_device_bind_fail);
                    } else {
                        ImageUtils.getInstance().display(mStateIcon, content);
                    }
                    break;
                default:
                    break;
            }
        }
        failUIShow();
    }

    /**
     * Layout keys for the failure query made in getBindErrorText and read in setQueryFailMsg;
     * index 0 is the only entry.
     */
    static ArrayList<String> queryLayoutKeys = new ArrayList<>();
    static{
        queryLayoutKeys.add("BindError");
    }

    @Override
    public void setListener() {
        mFeedBack.setOnClickListener(this);
        mBindWithWifiCode.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        // MultiClickListener wraps the action button, which serves both as "use device" after
        // success and as "retry" after failure.
        mCanUseBtn.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                handleBindSuccess();
            }
        });
    }

    private void handleBindSuccess(){
        String tag = (String) mCanUseBtn.getTag();
        // The button tag decides the mode: a success tag opens the device, anything else is a
        // retry.
        if (getString(R.string.bind_result_success_btn).equals(tag)) {
            if (ILLinkType.LOCAL_TCP.equals(mLinkType)) {
                startLocalDevicePlugin();
                return;
            }
            if (!NetWorkUtils.isNetWorkAvailable()) {
                ToastUtil.showMessage(activity(), R.string.comm_network_error_retry);
                return;
            }
            // The new name is trimmed, and an empty name or one matched by RegexUtils.matcherText
            // is rejected before any rename.
            String name = mDeviceNameInput.getEditText().getText().toString().trim();
            if (TextUtils.isEmpty(name) || RegexUtils.matcherText(name)) {
                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                return;
            }
            goToDevicePlugin(name);
        } else {
            // Retries only the final binding step, and only while a bind is marked as in progress,
            // the failure was at that step, and a device to re-add is set. The retry resets the
            // online-check counter and restarts the animator.
            if (isConnecting && failedStep == BIND_STEP_DEVICE_BINDING && bindDevice != null) {
                bindDevice();
                count ++;
                onlineCount = 0;
                if (mBindTagetDeviceInfo != null){
                    bindDevice.setHomeId(mBindTagetDeviceInfo.getHomeId());
                }
                ILBindCenter.getDefault().addDevice(bindDevice);
                mCanUseBtn.setVisibility(View.GONE);
                findViewById(R.id.title_bar_return).setVisibility(View.GONE);
                objectAnimator.start();
            } else {
                Ilog.i(TAG, " bind_success_use else# ");
                // Any other retry stops the current bind and restarts the flow: Bluetooth links
                // reopen this screen without Wi-Fi data or open Wi-Fi config with it, and other
                // links clear the bind stack except the add-device page and open fast-link home.
                IndependentHelper.getCommLink().stopBindDevice();
                if(mLinkType == ILLinkType.BLE_1 || mLinkType == ILLinkType.BLE_2){
                    if (mWifiInfo == null) {
                        Intent intent = BindResultActivity.createIntent(activity(), mBindTagetDeviceInfo);
                        startActivity(intent);
                    } else {
                        Intent intent = CommConfigWifiActivity.createIntent(activity(), mBindTagetDeviceInfo, true);
                        startActivity(intent);
                    }
                }else {
                    ActivityManager.getInstance().removeWithoutTarget("activity_stack_bind", AlAddDeviceActivity.class);
                    IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink,activity(), mBindTagetDeviceInfo);
                }
                finish();
            }
        }
    }

    private void startLocalDevicePlugin() {
        // Local devices are opened directly in the RN plugin, so the rename is saved only to the
        // local pool, and the device is marked online before the page opens.
        if (mBindTagetDeviceInfo == null) {
            return;
        }
        Bundle pageExtras = new Bundle();
        Bundle extras = new Bundle();
        extras.putString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG, "ClickMode");
        extras.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, "launcher");
        extras.putBundle(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA, pageExtras);
        Log.d(TAG, "startLocalDevicePlugin mBindTagetDeviceInfo: " + mBindTagetDeviceInfo);
        String name = mDeviceNameInput.getEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, mBindTagetDeviceInfo.getNickName())) {
            mBindTagetDeviceInfo.setNickName(name);
            ILLocalDevicePool.getInstance().updateDeviceToLocal(mBindTagetDeviceInfo);
        }
        mBindTagetDeviceInfo.isOnline = true;
        ILRnKit.startReactDevicePage(this, mBindTagetDeviceInfo, extras);
        finish();
    }

    private void goToDevicePlugin(String inputDeviceName) {
        Ilog.i(TAG, " goToDevicePlugin called. inputDeviceName: " + inputDeviceName + " BindDid: " + mBindDid);
        showXqProgressDialog();
        // Renames through the server only if the name changed. A rename failure with code 30000
        // shows the illegal-name toast, and the device page opens either way.
        if (!TextUtils.equals(inputDeviceName, mBindTagetDeviceInfo.getNickName())) {
            IndependentHelper.getCommDeviceManager().renameDevice(mBindDid, inputDeviceName, new ILCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    cancelXqProgressDialog();
                    startDevicePage();
                }

                @Override
                public void onFailed(ILException exception) {
                    if (exception.getCode() == 30000) {
                        // 不合法的昵称
                        ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                    }
                    cancelXqProgressDialog();
                    startDevicePage();
                }
            });
        } else {
            startDevicePage();
        }
    }

    private void showXqProgressDialog(){
        // Any existing progress dialog is cancelled first, so only one is shown at a time.
        if (!isValid()){
            return;
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(getString(R.string.wait_text));
        mXQProgressDialog.show();
    }


    private void startDevicePage() {
        // Refreshes the device list before opening the main page, so the new device id is in the
        // cache when the page looks it up.
        IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> s) {
                cancelXqProgressDialog();
                Ilog.i(TAG, "queryDevice onSuccess: dev " + IndependentHelper.getCommDeviceManager().getDev(mBindDid));
                Intent intent = new Intent(activity(), ImiHomeMainActivity.class);
                // The action and the device id extra tell the main activity which device to open.
                intent.setAction("start_enter_device_id");
                intent.putExtra("key_device_did", mBindDid);
                startActivity(intent);
            }

            @Override
            public void onFailed(ILException exception) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.comm_network_error_retry) + "(" + exception.getInfo() + ")");
            }
        });
    }

    /**
     * Shows the failure, notifies the PA parent device, and removes the device from the account
     * only when needRemove is set. The outcome of the removal is only logged.
     */
    private void doAddDeviceFail(DeviceInfo deviceInfo, ILBindError bindException, boolean needRemove) {
        Ilog.i(TAG, " doAddDeviceFail   bindException  = " + bindException.toString() + " mLinkType " + mLinkType);
        bindFail(bindException);
        sendMsgBindFail(mBindTagetDeviceInfo.getPrentDevID(), deviceInfo);
        if (!needRemove) {
            return;
        }
        IndependentHelper.getCommDeviceManager().removeDevice(deviceInfo, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Ilog.i(TAG, "  doAddDeviceFail  removeDevice success " + s);
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "  doAddDeviceFail  onFailed error " + exception.toString());
            }
        });
    }

    private void doAddDeviceSuccess(final String deviceId) {
        Ilog.i(TAG, " doAddDeviceSuccess  " + deviceId);
        String categoryKey = mBindTagetDeviceInfo.getModel();
        // BindDeviceCompat returns setup views for this device and model, which are added to the
        // binding area. Its listener decides between failure and success.
        List<View> views = mBindDeviceCompat.bindSetupBusiness(activity(), deviceId, categoryKey, new BindSetupBusiness.IBindSetupListener() {
            @Override
            public boolean onFail(int code, String msg) {
                Log.d(TAG, "doAddDeviceSuccess onFail: " + msg);
                DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(deviceId);
                // A setup failure becomes error 1111 with the region-lock message, which uses the
                // built-in text path, and the device is removed.
                doAddDeviceFail(deviceInfo, new ILBindError(1111, getResources().getString(R.string.lock_region_tips)), true);
                return false;
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "doAddDeviceSuccess onSuccess: ");
                DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(deviceId);
                // After setup, the device properties are applied, and the device id is stored on
                // the target and as mBindDid for the later rename and page launch.
                ALSettingBusiness settingBusiness = new ALSettingBusiness(BindResultActivity.this, deviceInfo);
                settingBusiness.handleDeviceProperty();
                mBindTagetDeviceInfo.setDeviceId(deviceId);
                mBindDid = deviceId;
                if (OEMUtils.getInstance().isOpenRoom()) {
                    sortRoom(true,REQUEST_CODE_SELECT_ROOM);
                }else {
                    bindSuccess();
                }
            }
        });
        for (View view : views) {
            mRootBinding.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void sendMsgBindFail(String sendDevId, DeviceInfo deviceInfo) {
        // Only PA links with a parent device id send the failure message; WN links also log an
        // extra error before they return.
        if (mLinkType == ILLinkType.WN) {
            Ilog.e(TAG, "api 调用错误,网关设备无需调用此api ");
        }
        if (mLinkType != ILLinkType.PA) {
            Ilog.e(TAG, "api 调用错误, mLinkType " + mLinkType.info());
            return;
        }
        if (TextUtils.isEmpty(mBindTagetDeviceInfo.getPrentDevID())) {
            Ilog.e(TAG, " prentDevID null ");
            return;
        }
        mBindDeviceCompat.sendMsgBindFail(sendDevId, deviceInfo, new BindDeviceCompat.IBindStateCallback() {
            @Override
            public void onBindSuccess(Object data) {
                Ilog.i(TAG, " sendMsgBindFail    DeviceId: " + deviceInfo.getDeviceId() + " data " + data);
            }

            @Override
            public void onBindFail(String errorInfo) {
                Ilog.i(TAG, "  onBindFail  errorInfo: " + errorInfo + " sendDevID " + sendDevId);
            }
        });
    }

    private void sendMsgBindSuccess(String sendDevId, DeviceInfo deviceInfo) {
        if (mLinkType == ILLinkType.WN) {
            Ilog.e(TAG, "sendMsgBindSuccess api 调用错误,网关设备无需调用此api ");
        }
        // A PA notification failure fails the bind and removes the device, while other links
        // continue to setup despite it.
        mBindDeviceCompat.sendMsgBindSuccess(sendDevId, deviceInfo, new BindDeviceCompat.IBindStateCallback() {
            @Override
            public void onBindFail(String errorInfo) {
                Ilog.e(TAG, "sendMsgBindSuccess   onBindFail  errorInfo: " + errorInfo + " sendDevID " + sendDevId);
                ILBindError bindError = new ILBindError(1111, "");
                if (mLinkType == ILLinkType.PA) {
                    doAddDeviceFail(deviceInfo, bindError, true);
                } else {
                    doAddDeviceSuccess(deviceInfo.getDeviceId());
                }
            }

            @Override
            public void onBindSuccess(Object data) {
                Ilog.i(TAG, "  sendMsgBindSuccess onBindSuccess  sendDevID: " + sendDevId + " data " + data);
                doAddDeviceSuccess(deviceInfo.getDeviceId());
            }
        });
    }

    private void notifyConnectSystemAp() {
        // Fires the listener once and clears it, so a repeated connect-net state does not notify
        // again.
        if (mConnectSystemApListener != null) {
            mConnectSystemApListener.onConnectSystemAp();
            mConnectSystemApListener = null;
        }
    }

    public static void setConnectSystemApListener(IConnectSystemApListener listener) {
        mConnectSystemApListener = listener;
    }

    public void sortRoom(boolean isAli,int requestCode){
        // The Ali flag travels with the device to the room page; success paths pass true and the
        // Bluetooth failure path passes false.
        mBindTagetDeviceInfo.setAli(isAli);
        Bundle data = new Bundle();
        data.putParcelable("key_device_deviceinfo",mBindTagetDeviceInfo);
        Router.getInstance().toUrlForResult(activity(), "link://room/pages/toSelectRoom",requestCode,data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Room selection finishes the bind whatever the result code, so backing out of the room
        // page still shows success.
        if (requestCode == REQUEST_CODE_SELECT_ROOM) {
            bindSuccess();
        }else if (requestCode == REQUEST_CODE_SELECT_ROOM_BLE_FAILED) {
            String errorInfoText = mErrorInfoText;
            String errorText = errorInfoText.concat("\n" + getResources().getString(R.string.door_system_not_bind_tips));
            // The Bluetooth failure page opens with code 1001 and subCode 0, using the text saved
            // before room selection.
            Intent intent = BleDeviceBindResultActivity.createIntent(activity(), 1001, 0x00, errorText, mBindTagetDeviceInfo,errorText, isFromRN);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // During a bind, back asks for confirmation instead of leaving.
        if (isConnecting) {
            doCancelConnect();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            // The title-bar return goes to the home page without stopping the bind or finishing
            // this activity.
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home,activity());
        } else if (id == R.id.title_bar_feed_back) {
            Bundle bundle = BundlePool.obtain();
            // Feedback opens with type 2, the device-bind location label, and the device name.
            bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", 2);
            bundle.putString("INTENT_KEY_FEEDBACK_LOCATION", getResources().getString(R.string.imi_feedback_device_bind));
            bundle.putString("INTENT_KEY_FEEDBACK_DEVICE_NAME", mBindTagetDeviceInfo.getName());
            Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback", bundle);
        } else if (id == R.id.bind_with_wifi_code) {
            // Starts the Wi-Fi config flow for the QR link type as an alternative bind method.
            Intent intent = CommConfigWifiActivity.createIntent(activity(), mBindTagetDeviceInfo, false, ILLinkType.QR.info());
            startActivity(intent);
        }
    }


    @Override
    public void onDestroy() {
        Ilog.i(TAG, "  onDestroy stopBindDevice()#");
        // Stops the progress, the countdown, the static listener, the hotspot dialog and the bind
        // center, so no callback reaches this screen after it is gone.
        if (null != objectAnimator) {
            objectAnimator.removeListener(animatorListenerAdapter);
            objectAnimator.cancel();
        }
        if (null != countdownDisposable) {
            countdownDisposable.dispose();
        }
        mConnectSystemApListener = null;
        dismissApSelectDialog();
        ILIotKit.getBindCenter().stop();
        super.onDestroy();
    }

    private void dismissApSelectDialog() {
        // Dismisses the hotspot sheet only when it exists and is showing.
        if (mApSheetDialog != null && mApSheetDialog.isShowing()) {
            mApSheetDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Carries the bind key, which selects the polling path in initData, and the device it binds.
     */
    public static Intent createIntent(Context context, String bindKey, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BindResultActivity.class);
        intent.putExtra("key_bind_key", bindKey);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        // Sends no Wi-Fi data and no link type, so handleIntent keeps the model's default link
        // type.
        return createIntent(context, null, null, deviceInfo);
    }
    public static Intent createIntent(Context context) {
        // Carries no extras.
        return new Intent(context,BindResultActivity.class);
    }

    public static Intent createIntent(Context context, WifiInfo wifiInfo, DeviceInfo deviceInfo) {
        return createIntent(context, wifiInfo, null, deviceInfo);
    }
    public static Intent createIntent(Context context, ILLinkType linkType,DeviceInfo deviceInfo) {
        return createIntent(context, null, linkType, deviceInfo);
    }

    /**
     * Any of the three values may be null. A null link type leaves the model's default in place,
     * and a null Wi-Fi leaves out credentials from activation.
     */
    public static Intent createIntent(Context context, WifiInfo wifiInfo,ILLinkType ilLinkType, DeviceInfo deviceInfo) {
        Log.d(TAG, "createIntent wifiInfo: " + wifiInfo + ", linkType: "  + ilLinkType);
        Intent intent = new Intent(context, BindResultActivity.class);
        intent.putExtra("intent_key_wifi_info", wifiInfo);
        intent.putExtra(IntentConstant.INTENT_KEY_LINK_TYPE, ilLinkType);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Callback fired once when the bind reaches the connect-net step, through
     * notifyConnectSystemAp.
     */
    public interface IConnectSystemApListener {
        void onConnectSystemAp();
    }

}
