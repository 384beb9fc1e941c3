/*
 * Connects a BindResultView to AccountBindService for binding and unbinding, and keeps the cached
 * "ALIPAY" entry in step with each result. A successful bind stores the returned JSON under that
 * key, and a successful unbind clears the cache. A 401 failure clears the cache and asks the view
 * to log in, while other failures reach the view with code, message and exception. detachView
 * drops the view so later callbacks no longer touch the UI.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.sdk.account.bind.AccountBindService;
import com.aliyun.iot.sdk.account.bind.Callback;

public class AccountBindPresenter {
    private BindResultView view;
    private AccountBindService bindService;
    private AccountCacheManager cache;

    /**
     * The view must also be a Context, since it is cast to one to get the cache manager; any other
     * implementation throws ClassCastException here.
     */
    public AccountBindPresenter(BindResultView view) {
        this.view = view;
        this.bindService = AccountBindService.getInstance();
        this.cache = AccountCacheManager.getInstance((Context) view);
    }

    public void bindAccount(FragmentActivity activity) {
        bindService.bindAccount(activity, new Callback() {
            public void handleSuccess(JSONObject object) {
                cache.put("ALIPAY", object.toJSONString());
                if (view != null){
                    view.onBindSuccess();
                }
            }

            @Override
            public void onFailure(int i, String s, Exception e) {
                // The cache is cleared only while a view is attached, so after detachView a 401
                // leaves the cached entry in place.
                if (view != null){
                    if (i == 401){
                        cache.clear();
                        view.onLoginRequired();
                    }else{
                        view.onBindFailure(i, s, e);
                    }
                }

            }

            // The service hands back a plain Object, which is cast to JSONObject; any other result
            // type throws ClassCastException before the cache or view is touched.
            @Override
            public void onSuccess(Object o) {
                handleSuccess((JSONObject) o);
            }
        });
    }

    public void detachView(){
        this.view = null;
    }

    public void unbindAccount(){
        bindService.unBindAccount(new Callback() {
            public void handleSuccess(JSONObject object) {
                cache.clear();
                if (view != null){
                    view.onUnbindSuccess();
                }
            }

            @Override
            public void onFailure(int i, String s, Exception e) {
                if (view != null){
                    if (i == 401){
                        cache.clear();
                        view.onLoginRequired();
                    }else{
                        view.onUnbindFailure(i, s, e);
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((JSONObject) o);
            }
        });
    }
}
