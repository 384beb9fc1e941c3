// Stand-in for the Aliyun IoT SDK's LoginBusiness (com.aliyun.iot.aep.sdk.login): the IoT session.
// authCodeLogin exchanges an auth code for an IoT credential (/account/createSessionByAuthCode
// through the IoT API client); logout clears it. Logged in = a refresh token is stored.
package com.aliyun.iot.aep.sdk.login;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginBusiness {

    private static final OALoginAdapter ADAPTER = new OALoginAdapter();
    private static final UserInfo USER_INFO = new UserInfo();

    private static IoTCredentialManageImpl credentials() {
        AApplication app = AApplication.getInstance();
        return app == null ? null : IoTCredentialManageImpl.getInstance(app);
    }

    public static boolean isLogin() {
        IoTCredentialManageImpl c = credentials();
        return c != null && c.getIoTCredential().refreshToken != null;
    }

    public static ILoginAdapter getLoginAdapter() {
        return ADAPTER;
    }

    public static UserInfo getUserInfo() {
        return USER_INFO;
    }

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("authCode", authCode);
        request.put("accountType", "OA_SESSION");
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/account/createSessionByAuthCode")
                .setApiVersion("1.0.4")
                .addParam("request", request)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                post(() -> callback.onLoginFailed(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                IoTCredentialManageImpl c = credentials();
                if (response.getCode() == 200 && response.getData() instanceof JSONObject && c != null) {
                    JSONObject data = (JSONObject) response.getData();
                    c.saveSession(data);
                    USER_INFO.userId = data.optString("identityId", null);
                    post(callback::onLoginSuccess);
                } else {
                    post(() -> callback.onLoginFailed(response.getCode(), response.getLocalizedMsg()));
                }
            }
        });
    }

    public static void logout(ILogoutCallback callback) {
        IoTCredentialManageImpl c = credentials();
        if (c != null) {
            c.clear();
        }
        USER_INFO.userId = null;
        USER_INFO.userNick = null;
        USER_INFO.userAvatarUrl = null;
        USER_INFO.userPhone = null;
        USER_INFO.userEmail = null;
        if (callback != null) {
            post(callback::onLogoutSuccess);
        }
    }

    private static void post(Runnable r) {
        ThreadPool.MainThreadHandler.getInstance().post(r);
    }
}
