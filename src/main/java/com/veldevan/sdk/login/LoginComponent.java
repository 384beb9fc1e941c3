/*
 * Turns the base send helpers into login results. Each public call records its listener and then
 * the subclass Impl method does the work. Every send helper first copies mCallback back into
 * listener so the answer reaches the latest caller.
 */
package com.veldevan.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ComponentType;

/**
 * Login component of one account system (its name is the SDK type value). login and logout keep
 * the caller's listener in mCallback and hand the work to the Impl methods, which answer through
 * sendLoading/sendSuccess/sendError/sendCancel.
 */
public abstract class LoginComponent extends Component<String> {

    protected ComponentListener<String> mCallback;

    public LoginComponent(String name) {
        super(ComponentType.LOGIN, name);
    }

    public void register() {
        registerImpl();
    }

    public void login(Context context, ComponentListener<String> listener) {
        // Without a bundle, an empty one is passed, so loginImpl never sees null.
        login(context, new Bundle(), listener);
    }

    public void login(Context context, Bundle bundle, ComponentListener<String> listener) {
        // A new login or logout replaces the previous listener, so results of an earlier call
        // still running go to the new caller.
        setCallback(listener);
        loginImpl(context, bundle == null ? new Bundle() : bundle);
    }

    public void logout(ComponentListener<String> listener) {
        setCallback(listener);
        logoutImpl();
    }

    private void setCallback(ComponentListener<String> listener) {
        mCallback = listener;
        this.listener = listener;
    }

    @Override
    protected void sendLoading() {
        // Restoring listener from mCallback means a subclass that reassigns listener can't
        // redirect results. After onDestroy both fields are null and nothing is sent.
        this.listener = mCallback;
        super.sendLoading();
    }

    @Override
    protected void sendSuccess(String result) {
        this.listener = mCallback;
        super.sendSuccess(result);
    }

    @Override
    protected void sendError(String error, int code) {
        this.listener = mCallback;
        super.sendError(error, code);
    }

    @Override
    protected void sendCancel() {
        this.listener = mCallback;
        super.sendCancel();
    }

    /**
     * Releases what the component holds (its SDK client, its listener); callers do it when the page
     * that used it closes.
     */
    @Override
    public void onDestroy() {
        // Clearing both fields stops further results; the base destroy clears listener again
        // afterwards.
        mCallback = null;
        listener = null;
        super.onDestroy();
    }

    /**
     * Result of a login page started for result; components that log in through such a page
     * override it.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Reports whether this account system holds a session; a component that can check it
     * overrides this, the default answers from getIMIPeople.
     */
    public void getLoginState(ILoginState loginState) {
        if (loginState != null) {
            // Default: logged in exactly when getIMIPeople returns non-null. onFail is never
            // called here, and a null loginState is ignored.
            loginState.onLoginState(getIMIPeople() != null);
        }
    }

    public abstract void registerImpl();

    public abstract void loginImpl(Context context, Bundle bundle);

    public abstract void logoutImpl();

    public abstract IMIPeople getIMIPeople();

    /**
     * Answer channel of getLoginState: either a yes/no state or a failure code with text.
     */
    public interface ILoginState {
        void onLoginState(boolean isLogin);

        void onFail(int code, String errorInfo);
    }
}
