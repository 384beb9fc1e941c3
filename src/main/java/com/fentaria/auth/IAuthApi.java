/*
 * Declares callback-based sign-in, region listing, region override and token refresh.
 * AuthLoginHelper has matching signatures for the two login methods but does not declare that it
 * implements this interface.
 */
package com.fentaria.auth;

import androidx.annotation.NonNull;

import com.veldevan.auth.callback.ILoginCallback;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * Sign-in to the IoT platform with the app account, the region list and the token refresh.
 */
public interface IAuthApi {

    /** Signs in with a one-time auth code of the app server. */
    void loginWithAuthCode(String authCode, @NonNull ILoginCallback callback);

    /** Signs in the app account (already holding its token) on the IoT platform. */
    void loginWithUid(String thirdUid, @NonNull ILoginCallback callback);

    void getCountryList(ICountryManager.ICountryListCallBack callback);

    void setCountry(ILIotCountry customCountry);

    void refreshToken(ITokenListener refreshTokenCallback);
}
