/*
 * Reports the bound account to a BoundAccountView. When logged in, it first shows any cached
 * "ALIPAY" JSON, then queries AccountBindService, caches the answer and shows it. Without a login
 * it only asks the view to log in and sends no request. A 401 clears the cache and requests login,
 * and other failures go to onQueryFailure.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.sdk.account.bind.AccountBindService;
import com.aliyun.iot.sdk.account.bind.Callback;

public class AccountQueryPresenter {
    private AccountBindService bindService;
    private BoundAccountView view;
    private AccountCacheManager cache;

    public AccountQueryPresenter(BoundAccountView view) {
        this.view = view;
        this.bindService = AccountBindService.getInstance();
        this.cache = AccountCacheManager.getInstance((Context) view);
    }

    /**
     * Parses the cached JSON and passes its accountType and accountId to the view; returns true
     * whenever a non-empty cached string exists, even with no view attached.
     */
    private boolean loadCachedAccount(){
        String cachedStr = cache.get("ALIPAY");
        if (!TextUtils.isEmpty(cachedStr)){
            JSONObject cachedObj = JSON.parseObject(cachedStr);
            if (view != null){
                view.onBoundAccount(cachedObj.getString("accountType"), cachedObj.getString("accountId"));
            }
            return true;
        }
        return false;
    }
    public void queryBoundAccount(){
        if (!LoginBusiness.isLogin()){
            if (view != null){
                view.onLoginRequired();
            }
            return;
        }
        // The cache is read before the network call, so on a cache hit the view gets
        // onBoundAccount twice, cached values first and the server's next.
        loadCachedAccount();
        bindService.queryBindedAccount(new Callback() {
            public void handleSuccess(JSONObject object) {
                cache.put("ALIPAY", object.toJSONString());
                if (view != null){
                    view.onBoundAccount(object.getString("accountType"), object.getString("accountId"));
                }
            }

            @Override
            public void onFailure(int i, String s, Exception e) {
                if (view != null){
                    if (i == 401){
                        cache.clear();
                        view.onLoginRequired();
                    }else{
                        view.onQueryFailure(i, s, e);
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((JSONObject) o);
            }
        });
    }

    public void detachView(){
        this.view = null;
    }
}
