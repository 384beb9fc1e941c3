/*
 * Adapts the app's user-account interface to Alibaba's OpenAccount and IoT API client SDKs. Login
 * state is read from LoginBusiness. Avatar and nickname changes are written to the OpenAccount
 * profile through OpenAccountUIService.updateProfile; the avatar is written only after
 * IMIServerCloudApi has uploaded it and returned the value to store. A lookup by user id sends an
 * IoT API request and maps the JSON reply into the shared UserInfo bean. The class holds no
 * per-instance state, and results reach callers asynchronously through the callback each method is
 * given.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.BaseBean;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.iot.ICommUser;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.iotplan.aliyun.iot.bean.AlUserInfo;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ALUserManager implements ICommUser {
    /**
     * Log tag shared by the Ilog and Android Log calls below.
     */
    private static final String TAG = "ALUserManager";

    @Override
    public void register(UserInfo userInfo, String account, String password, String code, LoginType type, ImiCallback<BaseBean> callback) {
    }

    @Override
    @Deprecated
    public void loginUser(UserInfo userInfo, String account, String password, String code, LoginType type, ImiCallback<BaseBean> callback) {
    }

    @Override
    public boolean isLogin() {
        // 该方法判断当前登录状态。
        return LoginBusiness.isLogin();
    }

    @Override
    public UserInfo getUser() {
        return null;
    }

    @Override
    public void getUserInfo(ImiCallback<UserInfo> callback) {

    }

    @Override
    public void setPassword(UserInfo userInfo, String password, ImiCallback callback) {
    }

    @Override
    public void registerUser(UserInfo userInfo, String password, ImiCallback callback) {
    }

    @Override
    @Deprecated
    public void loginUser(UserInfo userInfo, String password, LoginType type, ImiCallback callback) {
    }

    @Override
    @Deprecated
    public void sendValidateCode(String phone, LoginType type, ImiCallback callback) {
    }

    @Override
    public void loginUser2(String account, String password, String codeLength, String token, LoginType type, ImiCallback<BaseBean> callback) {


    }

    @Override
    @Deprecated
    public void updateUserPassword(UserInfo userInfo, String account, LoginType type, ImiCallback callback) {
    }

    @Override
    @Deprecated
    public void updateUserPassword2(UserInfo userInfo, String password, String code, ImiCallback callback) {
    }

    @Override
    public void updateUserPassword3(UserInfo userInfo, String password, String code, ImiCallback callback) {
    }

    @Override
    public void validateCodeCheck(String phone, String code, LoginType type, ImiCallback<BaseBean> callback) {
    }

    @Override
    public void sendOverSeasValidateCode(String phone, String region, ImiCallback callback) {
    }

    /**
     * Runs two steps in order. First the key goes to IMIServerCloudApi.uploadAvatar, and only
     * after that succeeds is the result's string form written to the OpenAccount profile as
     * avatarUrl. On success the caller receives that same string; otherwise it receives the code
     * and message of whichever step failed.
     */
    @Override
    public void uploadAvatar(String key, ImiCallback<String> callback) {

        IMIServerCloudApi.getInstance().uploadAvatar(key, new ImiCallback<Object>() {
            @Override
            public void onFailed(int error, String errorInfo) {
                // A failed upload is forwarded unchanged and then logged, and the profile update
                // is never attempted.
                callback.onFailed(error, errorInfo);
                Ilog.e(TAG, "onFailed error=" + error + ",errorInfo=" + errorInfo);
            }

            @Override
            public void onSuccess(Object result) {
                Map<String, Object> userInfo = new LinkedHashMap<>();
                // The profile map carries just this one entry, keyed avatarUrl, holding the upload
                // result's string form.
                userInfo.put("avatarUrl", result.toString());
                OpenAccountUIService service = OpenAccountSDK.getService(OpenAccountUIService.class);
                service.updateProfile(BaseApplication.getAppContext(), userInfo, new LoginCallback() {
                    @Override
                    public void onSuccess(OpenAccountSession session) {
                        // The session is ignored, and the caller gets the upload result string,
                        // the same value written to avatarUrl.
                        callback.onSuccess(result.toString());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A profile failure after a successful upload reports the OpenAccount code
                        // and message, not anything from the upload.
                        callback.onFailed(code, msg);
                    }
                });
            }

        });

    }

    /**
     * Writes key as the profile's displayName through updateProfile, using the application context
     * from BaseApplication, and echoes key back on success. On failure the OpenAccount code and
     * message are passed through unchanged.
     */
    @Override
    public void setNickName(String key, ImiCallback<String> callback) {
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("displayName", key);
        OpenAccountUIService service = OpenAccountSDK.getService(OpenAccountUIService.class);
        service.updateProfile(BaseApplication.getAppContext(), userInfo, new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession session) {
                callback.onSuccess(key);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailed(code,msg);
            }
        });

    }

    /**
     * Queries an account through the IoT API path /user/account/identity/query over HTTPS with
     * iotAuth auth, sending userId as the phone parameter together with opType 2, and turns the
     * reply into a UserInfo. Every failure is reported through onFailed with code -1, with the
     * cause only in the message text. The failures are transport errors, a non-200 response code,
     * missing or wrongly typed data, a null parse result and any exception while mapping.
     */
    @Override
    public void getUserInfo(String userId, IMemberCallback<UserInfo> callback) {

        Map<String, Object> request = new HashMap<>();
        request.put("loginId", userId);
        request.put("loginSource", "OA");
        request.put("opType", 1);

        Map<String, Object> param = new HashMap<>();
        param.put("request", request);

        IoTRequest iotTRequest = new IoTRequestBuilder()
                .setPath("/user/account/identity/query")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("phone",userId)
                .addParam("opType",2)
                .build();
        // A new factory and client are created for each lookup, and none is kept on this object.
        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        IoTAPIClient ioTAPIClient = ioTAPIClientFactory.getClient();

        ioTAPIClient.send(iotTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Transport failures put the request id and the exception text in the message.
                callback.onFailed(-1, "iotTRequest=" + ioTRequest.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                // Any response code other than 200, for example 401, ends the lookup here with
                // that code in the message.
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                UserInfo userInfo = new UserInfo();
                Object data = response.getData();
                if (data == null) {
                    callback.onFailed(-1, "data is null");
                    return;
                }

                // Only an org.json JSONObject is accepted as data, so any other type, such as a
                // JSONArray, is rejected before parsing.
                if (!(data instanceof JSONObject)) {
                    callback.onFailed(-1, "data is null");
                    return;
                }

                try {

                    JSONObject map = (JSONObject) data;
                    // The org.json object is serialized back to text so that fastjson can bind it
                    // to AlUserInfo, bridging the two JSON libraries.
                    AlUserInfo alUserInfoBean = JSON.parseObject(map.toString(), AlUserInfo.class);


                    Log.d(TAG, "onResponse: "+map.toString());
                    // The fields map as follows: nickName to nickName, loginId to the user id,
                    // avatarUrl to the icon URL, loginName to the user name and phone to the
                    // mobile number.
                    if (alUserInfoBean != null) {
                        userInfo.setNickName(alUserInfoBean.getNickName());
                        userInfo.setUserID(alUserInfoBean.getLoginId());
                        userInfo.setIconUrl(alUserInfoBean.getAvatarUrl());
                        userInfo.setUserName(alUserInfoBean.getLoginName());
                        userInfo.setMobile(alUserInfoBean.getPhone());
                        callback.onSuccess(userInfo);
                    } else {
                        callback.onFailed(-1, " alUserInfoBean == null " + code);
                    }

                } catch (Exception e) {
                    // Any exception in the try block, whether from parsing or from the caller's
                    // onSuccess, is printed and then reported through onFailed with the
                    // exception's text.
                    e.printStackTrace();
                    callback.onFailed(-1, e.toString());
                }

            }
        });


    }

    @Override
    public void getUserInfo(String userId, String method, IMemberCallback<UserInfo> callback) {

    }

    @Override
    public void saveUser(UserInfo user) {

    }

    @Override
    public void logoutValidateCodeCheck(String code, ImiCallback<String> callback) {

    }

    @Override
    public void sendLogoutValidateCode(String callingCode, ImiCallback<String> callback) {

    }

    @Override
    public void isLoginListener(ImiCallback<Context> callback) {

    }

    @Override
    public void bindThirdPart(ImiCallback<Object> callback) {

    }

    @Override
    public void thirdOauth(SDKType sdkType, String code, ImiCallback<BaseBean> callback) {

    }

    @Override
    public void unBindThirdPartUser(SDKType sdkType, ImiCallback<BaseBean> callback) {

    }

    @Override
    public void bindThirdPartUser(SDKType sdkType, String phone, ImiCallback<BaseBean> callback) {

    }

    @Override
    public void bindThirdPartPhone(SDKType sdkType, String phone, String code, String callingCode, ImiCallback<BaseBean> callback) {

    }

    @Override
    public void bindAccount(UserInfo userInfo, String phone, String code, LoginType type, ImiCallback callback) {

    }

    @Override
    @Deprecated
    public void checkNewPhoneCode(String newPhone, String callingCode, ImiCallback<BaseBean> callback) {
    }

    @Override
    @Deprecated
    public void checkOldPhoneCode(String phone, String callingCode, ImiCallback<BaseBean> callback) {
    }

    @Override
    @Deprecated
    public void checkOldPhoneCode2(String phone, String code, String callingCode, ImiCallback<BaseBean> callback) {
    }

    @Override
    public void checkOldPhoneCode3(String newPhone, String newPhoneCode, String newPhoneCallingCode, LoginType type, ImiCallback<Object> callback) {
    }

    @Override
    @Deprecated
    public void checkNewPhoneCode2(String newPhone, String newPhoneCode, String newPhoneCallingCode, String callingCode, ImiCallback<BaseBean> callback) {
    }

    @Override
    public void checkNewPhoneCode3(String newPhone, String newPhoneCode, String newPhoneCallingCode, LoginType type, ImiCallback<BaseBean> callback) {
    }
}
