/*
 * Chains three asynchronous steps. loginWithUid signs the uid together with a millisecond
 * timestamp, then posts the app id, signature, timestamp, uid and current token to the auth-code
 * endpoint. It hands the authCode it reads back to loginWithAuthCode, which trades the code
 * through LoginBusiness. On success, loadUserInfo fetches the profile and toUserInfo converts it.
 * Failures up to and including the IoT login are logged and sent as events through report; a
 * failed profile fetch only reaches the callback.
 */
package com.fentaria.auth;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.auth.callback.ILoginCallback;
import com.veldevan.auth.data.AuthConstants;
import com.veldevan.auth.model.ILUserInfo;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.security.IMISecurityHelper;
import com.fentaria.loglib.Ilog;
import com.fentaria.netkit.SecurityUtils;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

/**
 * Signs the app account in on the IoT platform: the app server gives a one-time auth code for the
 * account (a request signed with the app's security image), the IoT login trades it for a
 * session, then the account's profile is read. Each failing step is reported as an event.
 */
public class AuthLoginHelper {

    public static final String TAG = "AuthLoginHelper";
    /** App server: auth code of the signed-in account for the IoT platform. */
    public static final String AUTH_CODE_URL = "oauth/sdk/authCode";
    public static final String USER_INFO_URL = "api/app/account/info";
    private static final String SECURITY_IMAGE = "imi_security.jpg";

    public void loginWithUid(String thirdUid, @NonNull ILoginCallback callback) {
        // Ends with -1 before any request is sent or event reported.
        if (TextUtils.isEmpty(thirdUid)) {
            callback.onLoginFailed(-1, "thirdUid is empty");
            return;
        }
        // The same timestamp goes into both the signed string and the params: uid u1 with
        // timestamp T signs "u1+T".
        String timestamp = String.valueOf(System.currentTimeMillis());
        JSONObject params = new JSONObject();
        // Reading the app id or signing can throw; either ends the flow with -1 and an
        // IMISecurityImageError event.
        try {
            params.put(AuthConstants.APP_ID, IMISecurityHelper.getAPPId(BaseApp.getContext(), SECURITY_IMAGE));
            params.put(AuthConstants.SIGN, SecurityUtils.signSecurity(BaseApp.getContext(), thirdUid + "+" + timestamp).getAppKey());
        } catch (Exception e) {
            report(AuthConstants.IMISecurityImageError, thirdUid, -1, String.valueOf(e.getMessage()));
            callback.onLoginFailed(-1, "security image error: " + e.getMessage());
            return;
        }
        params.put(AuthConstants.TIME_STAMP, timestamp);
        params.put(AuthConstants.THIRD_UID, thirdUid);
        params.put(AuthConstants.TOKEN, ILTokenManager.getInstance().getToken());

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(AUTH_CODE_URL)
                .method(ILHTTPMethod.POST)
                .params(params.toJSONString())
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                report(AuthConstants.IMILoginRequestError, thirdUid, e.getCode(), e.getMessage());
                callback.onLoginFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                // A reply that does not parse and one without an authCode end the same way: -1,
                // "no auth code" and an AliAuthIdentityError event. Only the parse error is also
                // logged.
                String authCode = null;
                try {
                    JSONObject data = JSON.parseObject(result);
                    authCode = data == null ? null : data.getString("authCode");
                } catch (Exception e) {
                    Ilog.e(TAG, "auth code result not readable: " + e.getMessage());
                }
                if (TextUtils.isEmpty(authCode)) {
                    report(AuthConstants.AliAuthIdentityError, thirdUid, -1, "no auth code");
                    callback.onLoginFailed(-1, "no auth code");
                    return;
                }
                loginWithAuthCode(authCode, callback);
            }
        });
    }

    public void loginWithAuthCode(String authCode, @NonNull ILoginCallback callback) {
        // An empty code fails with -1 and no event, unlike a failed IoT login below.
        if (TextUtils.isEmpty(authCode)) {
            callback.onLoginFailed(-1, "authCode is empty");
            return;
        }
        // Fully qualified because the imported ILoginCallback is the app's own; this SDK callback
        // is adapted onto it.
        LoginBusiness.authCodeLogin(authCode, new com.aliyun.iot.aep.sdk.login.ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                loadUserInfo(callback);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // The event here is tagged with the auth code, not a uid.
                report(AuthConstants.AliAuthError, authCode, code, msg);
                callback.onLoginFailed(code, msg);
            }
        });
    }

    private void loadUserInfo(@NonNull ILoginCallback callback) {
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(USER_INFO_URL)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onLoginFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                // This step cannot fail on parsing: unreadable JSON still yields success with an
                // unfilled profile.
                callback.onLoginSuccess(toUserInfo(result));
            }
        });
    }

    /** The profile JSON of the app server as an ILUserInfo (which has no empty constructor). */
    static ILUserInfo toUserInfo(String json) {
        // The instance is read from a freshly obtained, empty Parcel; the finally block recycles
        // the parcel even when that read throws.
        Parcel parcel = Parcel.obtain();
        ILUserInfo info;
        try {
            info = ILUserInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        JSONObject o;
        try {
            // Bad JSON is swallowed and the bare instance is returned, so callers get a profile
            // rather than an error.
            o = JSON.parseObject(json);
        } catch (Exception e) {
            o = null;
        }
        if (o == null) {
            return info;
        }
        info.setUid(o.getString("uid"));
        info.setNickName(o.getString("nickName"));
        info.setTel(o.getString("tel"));
        info.setMail(o.getString("mail"));
        info.setAvatarUrl(o.getString("avatarUrl"));
        info.setCountryCode(o.getString("countryCode"));
        info.setAbbreviation(o.getString("abbreviation"));
        info.setDomainAbbreviation(o.getString("domainAbbreviation"));
        // Missing keys give null strings, false and 0. The int flag is read from the key "isShown"
        // but stored with setShown.
        info.setPassword(o.getBooleanValue("password"));
        info.setBind(o.getBooleanValue("bind"));
        info.setWhitelist(o.getBooleanValue("whitelist"));
        info.setState(o.getIntValue("state"));
        info.setShown(o.getIntValue("isShown"));
        info.setSwitched(o.getIntValue("switched"));
        return info;
    }

    private static void report(String event, String uid, int code, String message) {
        Ilog.e(TAG, event + " code: " + code + " msg: " + message);
        // The numeric code travels as a string in the error option, tagged with the given id.
        EventOption option = EventOption.getErrorOption(String.valueOf(code), message);
        option.setUid(uid);
        EventLogHelper.monitor(event, option);
    }
}
