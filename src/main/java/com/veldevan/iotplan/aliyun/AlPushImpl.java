/*
 * Push component for the configured SDK type. Its alias, account and mark setters do nothing and
 * its getters return null. Binding only logs, and unbinding logs and then unbinds the user through
 * Aliyun's PushManagerHelper.
 */
package com.veldevan.iotplan.aliyun;

import android.util.Log;

import com.aliyun.iot.aep.sdk.init.PushManagerHelper;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.sdk.push.PushComponent;

public class AlPushImpl extends PushComponent {

    public AlPushImpl() {
        super(ImiSDKManager.getInstance().getImiConfig().getSdkType().value());
    }
    @Override
    public String getRegId() {
        return null;
    }

    @Override
    public void setAlias(String alias) {

    }

    @Override
    public void unAlias(String alias) {

    }


    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public void setUserAccount(String account) {

    }

    @Override
    public void unUserAccount(String account) {

    }

    @Override
    public void setPushMark(String pushMark) {

    }

    @Override
    protected void onBindImpl() {
       Log.d("","onBindImpl: ");
    }

    @Override
    protected void unBindImpl() {
        Log.d("","unBindImpl: ");

        // Only this method reaches the push SDK, and callers get no result or error back from it.
        PushManagerHelper.getInstance().unbindUser();

    }

    @Override
    protected void setAliasImpl(String alias) {

    }
}
