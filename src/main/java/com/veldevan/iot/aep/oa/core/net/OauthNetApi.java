/*
 * Both public methods fill an ArrayMap of parameters and hand it to send, which builds a GET
 * request on ILNetKit's default instance and parses the reply. The login type alone picks both the
 * endpoint and the account key: Phone sends mobile and countryCode to the mobile path, and every
 * other type sends email to the email path. The singleton keeps no state between calls.
 */
package com.veldevan.iot.aep.oa.core.net;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

/**
 * The account server's verification-code requests the account pages make directly: a code for
 * an existing account (reset password, login, change of phone ...) and a code for registering.
 * A phone account gets an SMS, anything else an e-mail.
 */
public class OauthNetApi {

    /** what a code is for, as the server names it */
    public static final int SUBJECT_REGISTER = 1;
    /**
     * The default subject of IMICodeVerifyTemplate.getSubjectType.
     */
    public static final int SUBJECT_LOGIN = 2;
    public static final int SUBJECT_RESET_PASSWORD = 5;

    /**
     * Relative API paths handed to ILNetItem.apiUrl.
     */
    private static final String URL_SEND_MOBILE = "oauth/enter/v4/send/mobile";
    private static final String URL_SEND_EMAIL = "oauth/enter/v4/send/email";

    private static final OauthNetApi INSTANCE = new OauthNetApi();

    public static OauthNetApi getInstance() {
        return INSTANCE;
    }

    private OauthNetApi() {
    }

    /**
     * @param countryCode dialling code of the phone's country (phone accounts only)
     * @param subjectType what the code is for (SUBJECT_*)
     */
    public void sendValidateCode(String account, String countryCode, IUserManager.LoginType loginType, int subjectType,
                                 @NonNull ILCallback<Object> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Only LoginType.Phone counts as a phone; any other value, null included, is treated as
        // e-mail.
        boolean phone = loginType == IUserManager.LoginType.Phone;
        if (phone) {
            params.put("mobile", account);
            // countryCode is put as given, even when it is empty.
            params.put("countryCode", countryCode);
        } else {
            params.put("email", account);
        }
        // The caller's subjectType is passed through unchecked.
        params.put("subjectType", subjectType);
        send(phone ? URL_SEND_MOBILE : URL_SEND_EMAIL, params, callback);
    }

    /**
     * A code for registering a new account in the given region.
     */
    public void sendValidateCodeRegister(String account, String domainAbbreviation, String countryCode,
                                         IUserManager.LoginType loginType, @NonNull ILCallback<Object> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        boolean phone = loginType == IUserManager.LoginType.Phone;
        if (phone) {
            params.put("mobile", account);
            params.put("countryCode", countryCode);
        } else {
            params.put("email", account);
        }
        // The region key is left out entirely when empty, not sent blank.
        if (!TextUtils.isEmpty(domainAbbreviation)) {
            params.put("domainAbbreviation", domainAbbreviation);
        }
        // Always the register subject; the caller has no say.
        params.put("subjectType", SUBJECT_REGISTER);
        send(phone ? URL_SEND_MOBILE : URL_SEND_EMAIL, params, callback);
    }

    private void send(String url, ArrayMap<String, Object> params, final ILCallback<Object> callback) {
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(url)
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Errors pass through unchanged and nothing switches threads here; the pages post
                // their UI work with runOnUiThread.
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String json) {
                // The reply is parsed into a plain Object; no field of it is read.
                callback.onSuccess(ILJsonUtils.fromJson(json, Object.class));
            }
        });
    }
}
