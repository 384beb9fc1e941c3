/*
 * Login component for the TYPE_AL_LIVING_MJ SDK type that authorizes a Taobao account through
 * TaobaoOauthActivity. Results reach listeners through the base class's send methods. Login opens
 * that activity for a result, and onActivityResult turns the returned auth code and error code
 * into success, error or cancel. Bind state and unbinding are plain IoT API gateway requests to
 * the third-party account paths, with accountType TAOBAO and iotAuth authentication.
 */
package com.veldevan.iotplan.telvelia.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;

import org.json.JSONObject;

public class ALMJLoginImpl extends LoginComponent {

    /**
     * Same value as TaobaoOauthActivity.REQUEST_CODE_TAOBAO_AUTH, which doFinish uses when it
     * calls onActivityResult; the two must stay equal or the result is skipped.
     */
    public static final int REQUEST_CODE_TAOBAO_AUTH = 1002;
    private final String TAG = "ALMJLoginImpl";


    public ALMJLoginImpl() {
        super(SDKType.TYPE_AL_LIVING_MJ.value());
    }

    @Override
    public void registerImpl() {
    }

    @Override
    public void loginImpl(Context context, Bundle bundle) {
        // startActivityForResult needs an Activity; with any other Context no screen opens and no
        // send method is called here.
        if (context instanceof Activity) {
            Intent intent = TaobaoOauthActivity.createIntent(context);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAOBAO_AUTH);
        } else {
            try {
                throw new IllegalAccessException("context muse be activity Context");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by logoutImpl; the raw gateway response goes to the given callback.
     */
    private void doUnBind(IoTCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setPath("/account/thirdparty/unbind");
        builder.setApiVersion("1.0.5");
        builder.setAuthType("iotAuth");
        builder.addParam("accountType", "TAOBAO");
        IoTRequest request = builder.build();

        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    /**
     * getLoginState reads accountId, accountType and linkIndentityId from this request's response
     * data.
     */
    public void getBindState(IoTCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        builder.setPath("/account/thirdparty/get");
        builder.setApiVersion("1.0.5");
        builder.setAuthType("iotAuth");
        builder.addParam("accountType", "TAOBAO");
        IoTRequest request = builder.build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    @Override
    public void getLoginState(final ILoginState loginState) {
        super.getLoginState(loginState);
        getBindState(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Transport failures are reported through onFail with code -1.
                loginState.onFail(-1, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                try {
                    JSONObject jsonObject = (JSONObject) ioTResponse.getData();
                    String accountId = jsonObject.optString("accountId");
                    String accountType = jsonObject.optString("accountType");
                    String linkIndentityId = jsonObject.optString("linkIndentityId");
                    // Bound only when all three fields are non-empty; optString gives "" for a
                    // missing key, so a partial record counts as not bound.
                    boolean isSuc = !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(linkIndentityId);
                    loginState.onLoginState(isSuc);
                } catch (Exception e) {
                    // Any error while reading the data, such as data that is not a JSONObject, is
                    // reported as not logged in rather than through onFail.
                    loginState.onLoginState(false);
                }
            }
        });
    }

    @Override
    public IMIPeople getIMIPeople() {
        return null;
    }

    @Override
    public void logoutImpl() {
        doUnBind(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                sendError(e.getLocalizedMessage(), -1);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                // Only a 200 response counts as success; either way its message is passed on.
                if (ioTResponse.getCode() != 200) {
                    // Example: a 401 response calls sendError with the server message and code
                    // 401.
                    sendError(ioTResponse.getMessage(), ioTResponse.getCode());
                    return;
                }
                sendSuccess(ioTResponse.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as leaving the OAuth screen with Back, is a cancel; this is
        // checked before data and request code.
        if (resultCode != Activity.RESULT_OK) {
            sendCancel();
            return;
        }
        // OK result without data ends with no send call.
        if (data == null) return;
        if (requestCode == REQUEST_CODE_TAOBAO_AUTH) {
            String authCode = data.getStringExtra(TaobaoOauthActivity.RESP_AUHT_CODE);
            int errorCode = data.getIntExtra(TaobaoOauthActivity.RESP_ERROR_CODE, -1);
            // Error code 0 means success. doFinish sends 0 for an HTTP 200 bind and the status
            // otherwise, and a missing extra defaults to -1; the auth code is passed as the error
            // message too.
            if (errorCode != 0) {
                sendError(authCode, errorCode);
            } else {
                sendSuccess(authCode);
            }
        }
    }
}
