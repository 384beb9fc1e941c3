/*
 * Stores one login record (an account, a server-assigned country and a phone-chosen country) as a
 * fastjson string in SharePreUtil under SP_KEY_ACCOUNT_CACHE_POJO. saveAccountCache builds an
 * instance, serializes it and passes the phone country to ImiSDKManager. getAccountCache parses
 * the stored string back, and clearAccountCache deletes it. All three do their SharePreUtil work
 * while holding objectLock, so a read never interleaves with a save or clear made through these
 * methods.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;

/**
 * 登录成功时缓存账号和国家信息
 */
public class LoginAccountCache {
    /**
     * 缓存类中除了缓存被server强制指定的国家信息，还要缓存用户在手机端设置的国家信息。
     */
    public static final String SP_KEY_ACCOUNT_CACHE_POJO = "account_cache_pojo_info_v2";
    private static final String TAG = "LoginAccountCache";
    private static LoginAccountCache mLoginAccountCache;
    private String account;
    private ILIotCountry serverPPCountry;
    private ILIotCountry phoneAPPCountry;
    /**
     * This monitor is public, so any code that holds it also blocks saves, reads and clears here.
     */
    public final static Object objectLock = new Object();

    public LoginAccountCache(String account , ILIotCountry serverILIotCountry,
                             ILIotCountry phoneILIotCountry){
        this.account = account;
        serverPPCountry = serverILIotCountry;
        this.phoneAPPCountry = phoneILIotCountry;
    }

    /**
     * fastjson uses this no-argument constructor in getAccountCache to create the object before it
     * fills the fields through the setters.
     */
    public LoginAccountCache(){
    }

    public static void clearAccountCache(Context context){
        synchronized (objectLock){
            String oldCachePojo = SharePreUtil.getString(context,
                    LoginAccountCache.SP_KEY_ACCOUNT_CACHE_POJO, "");
            // The delete is skipped when nothing is stored.
            if (!TextUtils.isEmpty(oldCachePojo)) {
                SharePreUtil.deleShare(context, LoginAccountCache.SP_KEY_ACCOUNT_CACHE_POJO);
            }
        }
    }


    /**
     * Returns null when nothing is stored, so callers must check for null. Each call parses a
     * fresh object, so changes made to it are not stored unless saveAccountCache runs again.
     */
    public static LoginAccountCache getAccountCache(Context context){
        synchronized (objectLock){
            LoginAccountCache loginAccountCache = null;
            String cacheAccountInfo = SharePreUtil.getString(context , SP_KEY_ACCOUNT_CACHE_POJO, "");
            // Logs whether an entry is stored to the system log, and the full cached JSON to Ilog.
            Log.d(TAG, "getAccountCache cacheAccountInfo present : " + !TextUtils.isEmpty(cacheAccountInfo));
            Ilog.d(TAG, "getAccountCache cacheAccountInfo : " + cacheAccountInfo);

            if (!TextUtils.isEmpty(cacheAccountInfo)) {
                loginAccountCache = JSON.parseObject(cacheAccountInfo, LoginAccountCache.class);
            }
            return loginAccountCache;
        }
    }

    /**
     * 保存登录成功的用户登录账号和服务器指定的单签使用的国家信息。
     * @param context
     * @param account 手机号或者邮箱号。
     * @param serverPPCountry 服务器指定的单签使用的国家信息。
     * @param phoneAPPCountry 手机端用户选择的国家信息。
     */

    public static void saveAccountCache(Context context, String account
            , ILIotCountry serverPPCountry, ILIotCountry phoneAPPCountry,
                                        @NonNull IUserManager.LoginType loginType){
        Log.d(TAG, "saveAccountCache: serverCountry " + serverPPCountry);
        Log.d(TAG, "saveAccountCache: phoneCountry " + phoneAPPCountry);
        Log.d(TAG, "saveAccountCache: account present " + !TextUtils.isEmpty(account));

        //account 有可能为空 取本地存储
        if(TextUtils.isEmpty(account)){
            // If this fallback is also empty, the locked block below writes nothing and the SDK
            // country is left unchanged.
            account = AppMMKV.getInstance().getString("user_uid_key");
        }

        // This test only picks the log message. The else branch runs when either country is null.
        if (serverPPCountry != null && phoneAPPCountry != null) {

            Ilog.i(TAG, "saveAccountCache: "
                    + "serverCountry " + serverPPCountry
                    + " phoneCountry " + phoneAPPCountry
                    + " account " + account);

        } else {

            Ilog.i(TAG, "saveAccountCache: "
                    + "serverCountry = null phoneCountry = null "
                    + " account " + account);
        }
        // For Email logins, both stored fields and the country passed to setCodeCountry become
        // serverPPCountry. Other login types keep the caller's phoneAPPCountry.
        if(loginType == IUserManager.LoginType.Email){
            //邮箱登录 统一赋值为serverpp
            phoneAPPCountry = serverPPCountry;
        }
        synchronized (objectLock) {
            if (!TextUtils.isEmpty(account)){
                LoginAccountCache LoginAccountCache = new LoginAccountCache(account, serverPPCountry, phoneAPPCountry);
                String toJSONString = JSON.toJSONString(LoginAccountCache);
                Ilog.i(TAG, "saveAccountCache: toJSONString " + toJSONString);

                // This overwrites any earlier entry, so only one account is cached at a time.
                SharePreUtil.putString(context, SP_KEY_ACCOUNT_CACHE_POJO, toJSONString);
                // 跟随手机选择的国家
                ImiSDKManager.getInstance().setCodeCountry(context, phoneAPPCountry);

            }
        }
    }

    public String getAccount() {
        // A missing account reads as "", so callers can test with isEmpty instead of checking for
        // null.
        return account == null ? "" : account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public ILIotCountry getServerPPCountry() {
        return serverPPCountry;
    }

    public void setServerPPCountry(ILIotCountry serverPPCountry) {
        this.serverPPCountry = serverPPCountry;
    }

    public ILIotCountry getPhoneAPPCountry() {
        return phoneAPPCountry;
    }

    public void setPhoneAPPCountry(ILIotCountry phoneAPPCountry) {
        this.phoneAPPCountry = phoneAPPCountry;
    }

    @Override
    public String toString() {
        return "LoginAccountCache{" +
                "account='" + account + '\'' +
                ", mServerPPCountry=" + serverPPCountry +
                ", mPhoneAPPCountry=" + phoneAPPCountry +
                '}';
    }
}
