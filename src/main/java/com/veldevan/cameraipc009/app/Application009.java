/*
 * Plugin application for a camera plugin. A single eagerly created instance sets up the SDK,
 * produces the plugin's CameraDevice and opens the requested page. initSdk runs SDK initialization
 * and reports completion through the host callback. createPluginObject registers a CommApiImpl
 * with SdkManager and builds the device. startPluginPage prepares the image loader and property
 * manager, then reads a PlugPage value from the intent to choose between the camera player and an
 * alarm screen, picking the alarm screen by the device model.
 */
package com.veldevan.cameraipc009.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldevan.cameraipc009.activity.CameraPlayerActivity;
import com.veldevan.comm.AppHolder;
import com.veldevan.comm.BasePluginApplication;
import com.veldevan.comm.callback.SdkCallback;
import com.veldevan.comm.callback.device.DevicePropertyCallback;
import com.veldevan.comm.imagerequest.ImageLoader;
import com.veldevan.comm.imagerequest.ImageLoaderConfig;
import com.veldevan.comm.imagerequest.LoaderEnum;
import com.veldevan.comm.sdk.SdkManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.CommApiImpl;
import com.veldevan.independent.utils.AliyunDeviceChecker;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.device.CameraDevice;
import com.melvenex.cameralib.device.CameraPropertiesManagerBuilder;
import com.melvenex.cameralib.imageloader.ImageLoaderImpl;
import com.melvenex.cameralib.manager.CameraPropertiesManager;
import com.melvenex.cameralib.ui.alarm.AlarmActivity;

public class Application009 extends BasePluginApplication {
    /**
     * Created when the class loads, so getInstance never returns null, and the private constructor
     * stops other classes from creating more.
     */
    private static volatile Application009 instance = new Application009();

    @Override
    public Object createPluginObject() {
        return initPlugin();
    }

    public static Application009 getInstance() {
        return instance;
    }

    private Application009() {

    }

    @Override
    public boolean doHandlePushMessage(Intent intent, Context context) {
        // Only logs, and returns false for every intent without reading it.
        Log.i("", "doHandlePushMessage: ");
        return false;
    }

    @Override
    public void startPluginPage(Intent intent, Context context) {
        // The image loader and the property callback are reset on every page start, before any
        // activity opens, so the opened screen finds the loader ready and no earlier property
        // callback attached.
        ImageLoaderConfig loaderConfig = new ImageLoaderConfig.Builder(LoaderEnum.IMAGE_LOADER, new ImageLoaderImpl()).setContext(mContext).build();
        ImageLoader.getInstance().init(loaderConfig, AppHolder.getApplication().getApplicationContext());
        CameraPropertiesManager.getInstance(mContext).setPropertyCallback((DevicePropertyCallback) null);
        // The page to open comes from the serializable extra key_start_page_value; any value other
        // than LAUNCHER or ALARM opens nothing.
        ICommApi.PlugPage startPage = (ICommApi.PlugPage) intent.getSerializableExtra("key_start_page_value");
        switch (startPage) {
            case LAUNCHER:
                Intent mainIntent = CameraPlayerActivity.createIntent(context);
                // NEW_TASK lets the activity start from a context that may not be an Activity;
                // CLEAR_TOP finishes activities above an existing instance in its task instead of
                // stacking another.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mainIntent);
                break;
            case ALARM:
                Intent alarmIntent;
                // The cast expects mPluginObject to hold a CameraDevice, as initPlugin returns;
                // Aliyun models get the Aliyun alarm player and all others the generic alarm
                // screen.
                if (AliyunDeviceChecker.isAliyunDevice(((CameraDevice) mPluginObject).getModel())) {
                    alarmIntent = ALAlarmPlayerActivity.createIntent(context);
                } else {
                    alarmIntent = AlarmActivity.createIntent(context);
                }
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(alarmIntent);
                break;
            default:
                break;
        }
    }

    public CameraDevice initPlugin() {
        // The CommApiImpl is set on SdkManager before the builder runs, and the builder's result
        // is cast to CameraDevice, which throws if it returns another type.
        SdkManager.getInstance().setCommApi(new CommApiImpl(mContext));
        return (CameraDevice) CameraPropertiesManagerBuilder.build(mContext);
    }

    @Override
    public void initSdk(final BasePluginApplication.InitCallback callback, final Context context) {
        SdkManager.getInstance().getInitApi().init(context, new SdkCallback.OnInitListener() {
            @Override
            public void onInitFinished() {
                // The host callback completes only from onInitFinished, on whatever thread the SDK
                // delivers that call.
                callback.onComplete();
            }
        });
    }
}
