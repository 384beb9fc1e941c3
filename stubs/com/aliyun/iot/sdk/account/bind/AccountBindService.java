// Stand-in for the Aliyun IoT account-bind SDK's AccountBindService
// (com.aliyun.iot.sdk.account.bind): binds a third-party (Alipay) account to the logged-in IoT
// account. The third-party sign-in itself is a plain stand-in: it hands out a one-time auth code
// at once; the bind, unbind and query then go to the IoT cloud through the IoTAPIClient
// (paths /account/thirdparty/bind, /account/thirdparty/unbind, /account/thirdparty/get), which
// answers with {accountType, accountId}. An answer with code 401 means the login has expired.
package com.aliyun.iot.sdk.account.bind;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.UUID;

public class AccountBindService {

    public static final String ACCOUNT_TYPE = "ALIPAY";

    private static final AccountBindService INSTANCE = new AccountBindService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AccountBindService getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in to the third-party account (stand-in: a one-time auth code) and binds it.
     */
    public void bindAccount(FragmentActivity activity, Callback callback) {
        String authCode = "auth-" + UUID.randomUUID();
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/thirdparty/bind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("accountType", ACCOUNT_TYPE)
                .addParam("authCode", authCode)
                .addParam("appId", AuthConfigManager.getInstance().getAppID())
                .build();
        send(request, callback);
    }

    public void unBindAccount(Callback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/thirdparty/unbind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("accountType", ACCOUNT_TYPE)
                .build();
        send(request, callback);
    }

    public void queryBindedAccount(Callback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/thirdparty/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("accountType", ACCOUNT_TYPE)
                .build();
        send(request, callback);
    }

    private void send(IoTRequest request, Callback callback) {
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest req, Exception e) {
                mainHandler.post(() -> callback.onFailure(-1, String.valueOf(e), e));
            }

            @Override
            public void onResponse(IoTRequest req, IoTResponse response) {
                final int code = response.getCode();
                if (code != 200) {
                    final String msg = response.getLocalizedMsg();
                    mainHandler.post(() -> callback.onFailure(code, msg, null));
                    return;
                }
                Object data = response.getData();
                final JSONObject result = data == null ? new JSONObject() : JSON.parseObject(data.toString());
                mainHandler.post(() -> callback.onSuccess(result));
            }
        });
    }
}
