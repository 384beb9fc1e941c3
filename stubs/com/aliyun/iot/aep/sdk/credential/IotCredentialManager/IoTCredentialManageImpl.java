// Stand-in for the Aliyun IoT SDK's IoTCredentialManageImpl
// (com.aliyun.iot.aep.sdk.credential.IotCredentialManager): keeps the session's IoT credential in
// SharedPreferences; a refresh asks the cloud (/account/checkOrRefreshSession) with the refresh
// token through the IoT API client.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IoTCredentialManageImpl implements IoTCredentialManage {
    private static final String SP_NAME = "aep_credential";
    private static volatile IoTCredentialManageImpl sInstance;
    private final SharedPreferences sp;
    private IoTTokenInvalidListener invalidListener;

    private IoTCredentialManageImpl(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static IoTCredentialManageImpl getInstance(Application application) {
        if (sInstance == null && application != null) {
            synchronized (IoTCredentialManageImpl.class) {
                if (sInstance == null) {
                    sInstance = new IoTCredentialManageImpl(application);
                }
            }
        }
        return sInstance;
    }

    @Override
    public synchronized IoTCredentialData getIoTCredential() {
        IoTCredentialData data = new IoTCredentialData();
        data.identity = sp.getString("identity", null);
        data.iotToken = sp.getString("iotToken", null);
        data.iotTokenCreateTime = sp.getLong("iotTokenCreateTime", 0);
        data.iotTokenExpireTime = sp.getLong("iotTokenExpireTime", 0);
        data.refreshToken = sp.getString("refreshToken", null);
        data.refreshTokenCreateTime = sp.getLong("refreshTokenCreateTime", 0);
        data.refreshTokenExpireTime = sp.getLong("refreshTokenExpireTime", 0);
        return data;
    }

    @Override
    public String getIoTIdentity() {
        return sp.getString("identity", null);
    }

    public String getIoTToken() {
        return sp.getString("iotToken", null);
    }

    public boolean isIoTTokenExpired() {
        return getIoTCredential().isIotTokenExpired();
    }

    /**
     * Stores what a session answer holds: identityId, iotToken, iotTokenExpire and refreshToken,
     * refreshTokenExpire (seconds of validity).
     */
    public synchronized IoTCredentialData saveSession(JSONObject data) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        String identity = data.optString("identityId", sp.getString("identity", null));
        editor.putString("identity", identity);
        editor.putString("iotToken", data.optString("iotToken", null));
        editor.putLong("iotTokenCreateTime", now);
        editor.putLong("iotTokenExpireTime", now + data.optLong("iotTokenExpire", 72 * 3600) * 1000L);
        if (data.has("refreshToken")) {
            editor.putString("refreshToken", data.optString("refreshToken", null));
            editor.putLong("refreshTokenCreateTime", now);
            editor.putLong("refreshTokenExpireTime", now + data.optLong("refreshTokenExpire", 720 * 3600) * 1000L);
        }
        editor.commit();
        return getIoTCredential();
    }

    public synchronized void clear() {
        sp.edit().clear().commit();
    }

    @Override
    public void asyncRefreshIoTCredential(IoTCredentialListener listener) {
        IoTCredentialData current = getIoTCredential();
        if (current.refreshToken == null) {
            if (listener != null) {
                listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(IoTCredentialManageError.ERROR_NOT_LOGIN, "not logged in"));
            }
            return;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("refreshToken", current.refreshToken);
        request.put("identityId", current.identity);
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/account/checkOrRefreshSession")
                .setApiVersion("1.0.4")
                .addParam("request", request)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                if (listener != null) {
                    listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(IoTCredentialManageError.ERROR_REFRESH_FAILED, String.valueOf(e)));
                }
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                if (response.getCode() == 200 && response.getData() instanceof JSONObject) {
                    IoTCredentialData data = saveSession((JSONObject) response.getData());
                    if (listener != null) {
                        listener.onRefreshIoTCredentialSuccess(data);
                    }
                    return;
                }
                if (response.getCode() == 401 && invalidListener != null) {
                    invalidListener.onIoTTokenInvalid();
                }
                if (listener != null) {
                    listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(response.getCode(), response.getLocalizedMsg()));
                }
            }
        });
    }

    @Override
    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        invalidListener = listener;
    }
}
