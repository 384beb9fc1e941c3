// Stand-in for Alibaba OpenAccount's OpenAccountUIService (com.alibaba.sdk.android.openaccount.ui):
// updateProfile writes the given profile fields (displayName, avatarUrl, ...) to the account
// through the IoT API client (/iotx/account/modifyAccount); the answer comes on the main thread.
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Map;

public class OpenAccountUIService {
    public static final OpenAccountUIService INSTANCE = new OpenAccountUIService();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OpenAccountSession session = new OpenAccountSession();

    public void updateProfile(Context context, Map<String, Object> profile, LoginCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath("/iotx/account/modifyAccount")
                .setApiVersion("1.0.5")
                .setAuthType("iotAuth");
        for (Map.Entry<String, Object> e : profile.entrySet()) {
            builder.addParam(e.getKey(), e.getValue());
        }
        new IoTAPIClientFactory().getClient().send(builder.build(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                main.post(() -> callback.onFailure(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() == 200) {
                    session.getUser().putAll(profile);
                    main.post(() -> callback.onSuccess(session));
                } else {
                    main.post(() -> callback.onFailure(response.getCode(), response.getLocalizedMsg()));
                }
            }
        });
    }
}
