/*
 * Receives intents forwarded by the host for one plugin and turns them into page starts. A start
 * message fetches the device, runs loadingListener, then passes the original intent to
 * doHandleStartMessage. A push message does the same only when doHandlePushMessage returns true,
 * and it passes the intent built by getIntent instead. Subclasses supply the device, that intent
 * and the handlers.
 */
package com.veldevan.comm.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.DeviceInfo;
import com.fentaria.loglib.Ilog;

public abstract class BasePluginApplication<T> implements IPluginMessage {
    private static final String TAG = "BasePluginApplication";
    private Intent startIntent;
    public T mDevice;
    public DeviceInfo mDeviceInfo;
    public abstract T getDevice();

    public abstract Intent getIntent(Context context, Intent intent);

    public void onReceive(Context context, Intent intent, View view) {

        intent.getAction();
        String messageKey = intent.getStringExtra("main_action_EVENT");
        // This is assigned before the key check, so an intent with an empty key still replaces any
        // earlier device info, and it becomes null when the extra is absent.
        mDeviceInfo = intent.getParcelableExtra("intent_plug_action_message_key");

        if (TextUtils.isEmpty(messageKey)) {
            return;
        }

        if (messageKey != null) {
            switch (messageKey) {
                case "start_page_type":
                    mDevice = getDevice();
                    loadingListener(intent, new ILoadingListener() {
                        @Override
                        public void onSuccess() {
                            doHandleStartMessage(intent, context, view);
                        }
                    }, context);
                    break;
                case "start_push_type":
                    // A false return drops the push, so there is no device lookup and no page
                    // start.
                    if (doHandlePushMessage(intent, context)) {
                        mDevice = getDevice();
                        loadingListener(intent, new ILoadingListener() {
                            @Override
                            public void onSuccess() {
                                startIntent = getIntent(context, intent);
                                doHandleStartMessage(startIntent, context, view);
                            }
                        }, context);
                    }
                    break;
            }
        } else {
            Ilog.e("BasePluginApplication","messageKey == null ");
        }
    }

    public void onReceive(Context context, Intent intent) {
        onReceive(context,intent,null);
    }

    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * The default calls onSuccess at once on the caller's thread. An override can defer or
     * withhold the call, and no page starts until it happens.
     */
    public void loadingListener(Intent intent, ILoadingListener loadingListener, Context context) {
        loadingListener.onSuccess();
    }

    public interface ILoadingListener {
        void onSuccess();
    }

}
