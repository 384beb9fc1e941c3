/*
 * Routes an incoming plugin intent by its "main_action_event" string to doHandleStartMessage.
 * Subclasses build the target intent for push messages and supply the device object.
 * loadingListener is a hook that succeeds at once by default; an override can delay the start or
 * withhold it.
 */
package com.veldevan.framwork.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.fentaria.loglib.Ilog;
import com.veldevan.comm.plugin.IPluginMessage;

public abstract class BasePluginApplication<T> implements IPluginMessage {

    /**
     * Refreshed from getDevice on each routed message, before the start handler runs.
     */
    public T mDevice;
    private static final String TAG = "BasePluginApplication";
    /**
     * Read from the intent on every onReceive call, even when the message key turns out to be
     * empty.
     */
    protected DeviceInfo deviceInfo;

    public Context getContext() {
        return BaseApp.getContext();
    }

    /**
     * 页面加载等步骤
     */
    public void loadingListener(Context context, Intent intent, ILoadingListener iLoadingListener) {
        // Calls onSuccess at once. An override that never calls it means the start handler never
        // runs.
        iLoadingListener.onSuccess();
    }

    /**
     * 处理跳转信息
     *
     * @param intent intent
     * @return Intent
     */
    public abstract Intent getIntent(Intent intent);

    public abstract Intent handleAlPushIntent(Intent intent);

    public abstract T getDevice();


    @Override
    public void onReceive(Context context, Intent intent, View view) {
        String messageKey = intent.getStringExtra("main_action_event");
        deviceInfo = (DeviceInfo) intent.getParcelableExtra("intent_plug_action_message_key");
        if (TextUtils.isEmpty(messageKey)) {
            Ilog.e(TAG, "messageKey == null ");
            return;
        }
        // Ali push and start-page messages pass through loadingListener, while device push starts
        // directly. Both push kinds stop silently when the subclass returns a null intent, and
        // unknown keys are ignored.
        switch (messageKey) {
            case "msg_ali_push":
                final Intent intentNew = handleAlPushIntent(intent);
                if (intentNew == null) {
                    return;
                }
                mDevice = getDevice();
                loadingListener(context, intent, () -> doHandleStartMessage(intentNew, context, view));
                break;
            case "msg_device_push":
                final Intent startPageIntent = getIntent(intent);
                if (startPageIntent == null) {
                    return;
                }
                mDevice = getDevice();
                doHandleStartMessage(startPageIntent, context, view);
                break;

            case "msg_start_page":
                mDevice = getDevice();
                loadingListener(context, intent, () -> doHandleStartMessage(intent, context, view));
                break;

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two-argument form routes the same way with a null view.
        onReceive(context, intent, null);
    }

    public interface ILoadingListener {
        void onSuccess();
    }
}
