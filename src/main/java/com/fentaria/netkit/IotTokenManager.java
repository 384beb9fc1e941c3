/*
 * Implements ITokenManager on top of the IoT SDK's credential manager: the token, identity,
 * refresh-token and expiry queries read the SDK's current IoTCredentialData. Refreshes go through
 * refreshIoTCredential, which logs the outcome and forwards it to the caller's listener.
 * asyncRefreshToken converts the SDK results into ILAuthInfo or TokenManageError for an
 * ITokenListener, while refreshToken blocks a worker thread on LockerUtils until an SDK callback
 * wakes it. registerIotTokenInvalidListener installs a hook that, when the SDK reports the token
 * invalid, records an event and starts an asynchronous refresh whose result
 * ForwardingTokenListener broadcasts through ILTokenManager.
 */
package com.fentaria.netkit;

import android.app.Application;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.LockerUtils;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.ITokenManager;
import com.veldevan.netkit.token.message.TokenManageError;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.util.HashMap;

/**
 * 带上阿里的授权token
 *
 */
public class IotTokenManager implements ITokenManager {

    /**
     * Used both for the fail point recorded on invalidation and for the event reported by each
     * blocking refresh.
     */
    public static final String ALTOKEN_INVALID_EVENT = "ALTokenInvalid";
    public static final String TAG = "e";
    /**
     * volatile together with the double-checked lock in getInstance, so only one instance is
     * created and other threads see it fully constructed.
     */
    public static volatile IotTokenManager INSTANCE;

    /**
     * Written by refreshToken's success callback and read after the wait; it keeps the last
     * successful result.
     */
    public ILAuthInfo authInfo;

    public static IotTokenManager getInstance() {
        if (INSTANCE == null) {
            synchronized (IotTokenManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IotTokenManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @return iOT用户身份凭证，作为调用云端API的凭证
     */
    public static String getIotToken() {
        // Returns null when the SDK has no credential manager for the application.
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        if (null == instance) {
            return null;
        }
        IoTCredentialData ioTCredentialData = instance.getIoTCredential();
        Ilog.d(TAG, "getIotToken: " + ioTCredentialData.toString());
        return ioTCredentialData.iotToken;
    }

    public String getIotIdentity() {
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        if (null == instance) {
            return null;
        }
        return instance.getIoTIdentity();
    }

    /**
     * 注册aliIot token回调机制
     */
    public void registerIotTokenInvalidListener() {

        // Returns silently without a credential manager; everything after it runs inside the try,
        // so any failure is only logged.
        IoTCredentialManageImpl instance = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        if (null == instance) {
            return;
        }
        try {
            IoTCredentialData ioTCredentialData = instance.getIoTCredential();
            Log.d(TAG, "registerIotTokenInvalidListener: ioTCredential " + ioTCredentialData);

            // From here on, each invalid-token signal from the SDK runs onIoTTokenInvalid.
            instance.setIotTokenInvalidListener(() -> {
                onIoTTokenInvalid();
            });

            //单独请求一次用户详情接口
            HashMap<String, Object> params = new HashMap<>();
            final ILNetItem item = new ILNetItem
                    .Builder()
                    .apiVersion("1.0.0")
                    .apiUrl("/living/user/profile/get")
                    .params(params)
                    .model(ILNetModel.MODEL_2)
                    .create();
            // The response body on success is discarded; only a failure is logged.
            ILNetKit.getDefault().request(item, new ILRequestCallback() {
                @Override
                public void onFailed(ILException exception) {
                    Ilog.e(TAG, "profile/get onError " + exception.toString());
                }

                @Override
                public void onSuccess(String json) {
                }
            });

        } catch (Exception e) {
            Ilog.e(TAG, "  onIoTTokenInvalid Exception " + e);
        }
    }

    /**
     * 通过综合接口重新授权，并且调用listener通知给调用者
     */
    private void onIoTTokenInvalid() {
        Ilog.i(TAG, "  onIoTTokenInvalid ");
        // Records the invalidation with code 0 before refreshing, which separates it from the code
        // 1 event of the blocking refresh.
        ILTokenManager.refreshTokenFailPoint(ALTOKEN_INVALID_EVENT, 0, "onIoTTokenInvalid()# called.");
        // Non-blocking: the result reaches ILTokenManager's listeners through
        // ForwardingTokenListener.
        asyncRefreshToken(new ForwardingTokenListener(this));
    }

    /**
     * When the SDK has no credential manager this returns at once and the given listener is never
     * called.
     */
    public void refreshIoTCredential(IoTCredentialListener ioTCredentialListener) {
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        if (null == instance) {
            return;
        }
        instance.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                if (null == ioTCredentialManageError) {
                    Ilog.i(ILTokenManager.TAG, "onRefreshIoTCredentialFailed ioTCredentialManageError: null");
                } else {
                    Ilog.i(ILTokenManager.TAG, "onRefreshIoTCredentialFailed ioTCredentialManageError: " + ioTCredentialManageError);
                }
                // A null error is logged separately but still passed on as null, so every listener
                // must accept null.
                ioTCredentialListener.onRefreshIoTCredentialFailed(ioTCredentialManageError);
            }

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                Ilog.i(ILTokenManager.TAG, "  onRefreshIoTCredentialSuccess  :" + ioTCredentialData.toString());
                ioTCredentialListener.onRefreshIoTCredentialSuccess(ioTCredentialData);
            }
        });

    }

    @Override
    public String getIdentityId() {
        return getIotIdentity();
    }

    @Override
    public String getRefreshToken() {
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (instance == null) {
            return null;
        }
        return instance.getIoTCredential().refreshToken;
    }

    @Override
    public String getToken() {
        return getIotToken();
    }

    @Override
    public ILAuthInfo getTokenData() {
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (instance == null) {
            return null;
        }
        return toAuthInfo(instance.getIoTCredential());
    }

    @Override
    public boolean isRefreshTokenExpired() {
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (instance == null) {
            // A missing credential manager counts as expired, so callers treat the session as
            // needing a refresh.
            return true;
        }
        return instance.getIoTCredential().isRefreshTokenExpire();
    }

    @Override
    public boolean isTokenExpired() {
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (instance == null) {
            return true;
        }
        return instance.getIoTCredential().isIotTokenExpire();
    }

    public final ILAuthInfo toAuthInfo(IoTCredentialData iotCredential) {
        // Each expiry is the create time plus the expire time in the SDK's own units; for example,
        // created 1000 with expire 7200 gives 8200 as the second argument.
        return new ILAuthInfo(
                iotCredential.iotToken,
                iotCredential.iotTokenCreateTime + iotCredential.iotTokenExpireTime,
                iotCredential.refreshToken,
                iotCredential.refreshTokenCreateTime + iotCredential.refreshTokenExpireTime
        );
    }

    @Override
    public void asyncRefreshToken(ITokenListener listener) {
        refreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                // Unlike refreshToken, this path reports every failure, using a generic
                // invalidate error when the error is null.
                TokenManageError tokenManageError = ioTCredentialManageError == null
                        ? TokenManageError.TOKEN_ERROR_INVALIDATE()
                        : new TokenManageError(
                        ioTCredentialManageError.errorCode,
                        ioTCredentialManageError.toString()
                );
                listener.onRefreshFailed(tokenManageError);
            }

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                ILAuthInfo ilAuthInfo = toAuthInfo(ioTCredentialData);
                listener.onRefreshSuccess(ilAuthInfo);
            }
        });
    }

    /**
     * synchronized so that only one blocking refresh runs per instance at a time; callers must be
     * on a worker thread.
     */
    @Override
    public synchronized ILAuthInfo refreshToken() {

        Ilog.i(TAG, " refreshToken()# called. ");

        //判断是否在主线程
        if (ILCheckUtils.isMainThread()) {
            // 主线程不能执行同步请求
            throw new NetworkOnMainThreadException();
        }

        // Every blocking refresh attempt is reported with code 1 before the SDK is asked.
        reportTokenEvent(ALTOKEN_INVALID_EVENT, 1, "refreshToken()# called.");
        // A one-element array lets the anonymous callback record success; it stays false on
        // failure, and the method then returns null.
        final boolean[] tempTokenData = new boolean[1];
        refreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                Ilog.e(TAG, "refreshToken onRefreshIoTCredentialFailed .");
                //通知判断是否在等待
                LockerUtils.notifyAll(IotTokenManager.class);
                // A null error or code 0 is not broadcast; any other code is broadcast as the
                // generic invalidate error, dropping the SDK's own code.
                if (ioTCredentialManageError == null || ioTCredentialManageError.errorCode == 0) return;
                //集中统一的处理刷新失败的情况
                TokenManageError tokenManageError = TokenManageError.TOKEN_ERROR_INVALIDATE();
                ILTokenManager.getInstance().notifyAllRefreshFailed(tokenManageError);
            }

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                Ilog.i(TAG, "refreshToken onRefreshIoTCredentialSuccess : " + ioTCredentialData.toString());
                tempTokenData[0] = true;
                // authInfo is set before notifyAll, so the woken thread reads the new value.
                authInfo = toAuthInfo(ioTCredentialData);
                //通知判断是否在等待
                LockerUtils.notifyAll(IotTokenManager.class);
            }
        });

        //处理等待事件
        LockerUtils.waitFor(IotTokenManager.class);
        Log.e(TAG, "refreshToken tempTokenData: " + tempTokenData[0]);

        if (tempTokenData[0] != true) return null;

        return authInfo;
    }

    /**
     * Gathers the SDK credential text, ILTokenManager's token data and the user id stored as JSON
     * under "sp_user_info_key", leaving each empty when unavailable, and sends them with the code
     * and message as an error event through EventLogHelper.monitor.
     */
    public static void reportTokenEvent(String eventName, int errorCode, String errorMessage) {

        String aliTokenInfo = "";
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        if (null != instance) {
            IoTCredentialData ioTCredential = instance.getIoTCredential();
            aliTokenInfo = " AlIoTCredential: " + ioTCredential.toString();
        }
        String telveliaTokenInfo = ILTokenManager.getInstance().getTokenData() != null ?
                ILTokenManager.getInstance().getTokenData().toString() : "";

        UserInfo userInfo = ILJsonUtils.fromJson(SPUtil.getString(BaseApp.getContext(),
                "sp_user_info_key", ""), UserInfo.class);
        // userId stays empty when the stored JSON yields no UserInfo.
        String userId = userInfo != null ? userInfo.getUniqueId() : "";

        final EventOption errorOption = EventOption.getErrorOption(String.valueOf(errorCode), errorMessage);
        errorOption.setUid(userId);
        errorOption.putExtra("tokenData", telveliaTokenInfo);
        errorOption.putExtra("alToken", aliTokenInfo);

        EventLogHelper.monitor(eventName, errorOption);
    }
}
