/*
 * Entry point for the auth module's IAuthApi. Login calls go straight to one AuthLoginHelper,
 * country calls go to the ILCountryManager singleton, and token calls go to the ILTokenManager
 * singleton. The kit keeps no state of its own beyond that helper, and getDefault returns one
 * shared instance that the DefaultHolder nested class creates.
 */
package com.veldevan.auth;

import androidx.annotation.NonNull;

import com.veldevan.auth.callback.ILoginCallback;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.third_base.ILCountryManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.auth.AuthLoginHelper;
import com.fentaria.auth.IAuthApi;

/**
 * 用户模块，登录等接口
 */
public class ILAuthKit implements IAuthApi {

    /**
     * Public and final, so callers can also reach the helper directly; each ILAuthKit instance
     * owns its own helper.
     */
    public final AuthLoginHelper authDelegate = new AuthLoginHelper();

    /**
     * Returns the same DefaultHolder.INSTANCE on every call.
     */
    public static ILAuthKit getDefault() {
        return DefaultHolder.getInstance();
    }

    /**
     * 使用授权码登录
     *
     * @param authCode 授权码
     * @param callback 回调
     */
    @Override
    public void loginWithAuthCode(String authCode, @NonNull ILoginCallback callback) {
        authDelegate.loginWithAuthCode(authCode, callback);
    }

    /**
     * 使用 thirdUid 登录
     *
     * @param thirdUid 三方uid
     * @param callback 回调
     */
    @Override
    public void loginWithUid(String thirdUid, @NonNull ILoginCallback callback) {
        authDelegate.loginWithUid(thirdUid, callback);
    }

    /**
     * 获取 app 支持的国家列表，由 ILCountryManager 提供
     *
     * @param callback 回调
     */
    @Override
    public void getCountryList(ICountryManager.ICountryListCallBack callback) {
        ILCountryManager.getInstance().getAppCountryList(callback);
    }

    /**
     * 设置当前国家
     *
     * @param customCountry 要设置的当前的国家
     */
    @Override
    public void setCountry(ILIotCountry customCountry) {
        ILCountryManager.getInstance().setCountry(customCountry);
    }

    /**
     * 获取Token管理实例
     *
     * @return ILTokenManager
     */
    public ILTokenManager getTokenManager() {
        return ILTokenManager.getInstance();
    }


    /**
     * 刷新token
     */
    @Override
    public void refreshToken(ITokenListener refreshTokenCallback) {
        // Goes through getTokenManager, so it uses the same ILTokenManager singleton that callers
        // get from that method.
        getTokenManager().asyncRefreshToken(refreshTokenCallback);
    }


    /**
     * 单例
     */
    public static class DefaultHolder {
        /**
         * Created when DefaultHolder is first initialized, which the JVM does once and
         * thread-safely.
         */
        public static final ILAuthKit INSTANCE = new ILAuthKit();

        public static ILAuthKit getInstance() {
            return INSTANCE;
        }
    }
}
