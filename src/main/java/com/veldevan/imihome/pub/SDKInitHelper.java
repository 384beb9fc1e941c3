/*
 * Runs one-time startup for the app's SDK components. init is guarded by a static flag; its
 * preInit and doInit steps are empty, so the work happens in onMain. onMain runs only when the
 * current process name equals the package name. It registers the login, payment and bind
 * components, then the React Native kit, networking, logging, image loading and plugin
 * registration. Plugin registration links each device's events to the host API's push dispatch.
 * destroy logs out of networking only after init has completed, and the IBaseSdk callbacks simply
 * delegate to init and destroy.
 */
package com.veldevan.imihome.pub;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.commonapp.componentmanager.ComponentManager;
import com.veldevan.ali.bind.AlBindAuthComponent;
import com.veldevan.ali.pay.AlPayComponent;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.imagerequest.ImageLoaderConfig;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.imagerequest.LoaderEnum;
import com.veldevan.comm.network.manager.NetworkManager;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaLoginImpl;
import com.veldevan.kt.app.GlobalApp;
import com.veldevan.rn.ILRnKit;
import com.veldevan.sdk.Component;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.bind.BindInfo;
import com.veldevan.sdk.bind.BindPlatform;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.pay.PayPlatform;
import com.veldevan.stripe.pay.StripeComponent;
import com.veldevan.wx.pay.WXPayComponent;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.image.CameraImageLoaderStrategy;

import java.util.ArrayList;
import java.util.List;

public class SDKInitHelper implements IBaseSdk {
    private static final String TAG = SDKInitHelper.class.getSimpleName();

    private static final String AL_PAY_AUTH = "AL_PAY_AUTH";
    /**
     * Set only at the end of init. It becomes true even when onMain returned early because this is
     * not the main process.
     */
    private static boolean sIsInit = false;

    /**
     * Does nothing before a completed init.
     */
    public static void destroy() {

        if (!sIsInit) {
            return;
        }
        NetworkManager.getDefault().logout();

    }

    /**
     * Looks up this process's pid among the running app processes. Returns null when the list is
     * empty or no entry matches.
     */
    public static String getMyProcessName(Context mContext) {
        //1) 获得当前应用程序的进程的id.
        int pid = android.os.Process.myPid();

        //2) 获得和当前应用所运行的进程的信息.
        ActivityManager mActivityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = mActivityManager
                .getRunningAppProcesses();
        if (ILCheckUtils.isEmpty(list)) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {

            if (appProcess.pid == pid) {
                //3) 返回进程的名字
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * A null context returns without setting the flag, so a later call can still run. The context
     * is cast to AApplication and must be that instance.
     */
    public static void init(Context context) {
        if (sIsInit) {
            return;
        }

        if (context == null) {
            return;
        }

        AApplication application = (AApplication) context;

        //预加载
        preInit(application);

        doInit(application);

        onMain(application);

        sIsInit = true;

    }


    private static void doInit(AApplication application) {
    }


    private static void preInit(AApplication application) {

    }


    private static void initRnKit(Application application) {
        ILRnKit.init(application);
        ILRnKit.setRnModuleRouter(new IRnModuleRouterImpl());
    }


    /**
     * A null process name never equals the package name, so an unknown process counts as not main.
     */
    public static boolean isMainProcess(Context context) {
        String pkgName = context.getPackageName();
        String processName = getMyProcessName(context);

        return TextUtils.equals(processName, pkgName);
    }


    /**
     * One listener is shared by every device registered below. It passes the device id and the
     * message's toString to the host API.
     */
    private static final EventChannelManager.IEventsMsgListener mIEventsMsgListener = (devId, mode, msg) ->
            IndependentHelper.getImiHostApi().dispenseDevicePush(GlobalApp.getAppContext(), devId, msg.toString());

    /**
     * Performs the main-process setup steps in the order written below; the login, payment and
     * bind platforms each receive a list of components.
     */
    private static void onMain(AApplication application) {

        if (!isMainProcess(application)) {
            return;
        }

        IPCManager.getInstance().init(application, "2.0.0");
        ComponentManager.getInstance().init(application);
        /**
         * 初始化第三方接口
         */
        IndependentHelper.init(new TelveLiaCommFactory());
        List<Component<String>> components = new ArrayList<>();
        // 添加插件
        components.add(new TelveLiaLoginImpl());
        // 初始化登录
        LoginPlatform.getInstance().setup(application, components);
        List<Component<Object>> components1 = new ArrayList<>();
        //添加支付插件
        components1.add(new AlPayComponent());
        components1.add(new WXPayComponent());
        components1.add(new StripeComponent());

        PayPlatform.getInstance().setup(application, components1);

        List<Component<BindInfo>> components2 = new ArrayList<>();
        //添加绑定授权插件
        components2.add(new AlBindAuthComponent(AL_PAY_AUTH, OEMUtils.getInstance().getAliPayID("aliPayId")));

        BindPlatform.getInstance().setup(application, components2);
        initRnKit(application);

        NetworkManager.getDefault().init(application);
        // The channel and debug flag read here are used to set up logging and in the log line that
        // follows.
        String channel = SystemUtil.getChannel(application, "UMENG_CHANNEL");
        boolean debug = ImiSDKManager.getInstance().isDebug();
        Ilog.initDefault(application, debug);
        Ilog.i(TAG, "onInit: channel " + channel + "  isDebug " + debug);
        ImageLoaderConfig mImageLoaderConfig = new ImageLoaderConfig.Builder(LoaderEnum.IMAGE_LOADER, new CameraImageLoaderStrategy()).build();
        ImageUtils.getInstance().init(mImageLoaderConfig, BaseApp.getContext());


        // Each plugin message registers the named plugin with a new DevicePluginApplication and
        // attaches the shared push listener to that device id.
        PluginMgr.getInstance().setIPluginMessageRegister((pluginName, deviceID) -> {
            Log.d(TAG, "onInit tag :" + pluginName + ",id :" + deviceID);
            PluginMgr.getInstance().addSupportPlugin(pluginName, new DevicePluginApplication());
            PluginMgr.getInstance().addDevEventListener(deviceID, mIEventsMsgListener);
        });

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
    }



    @Override
    public void onInit(Context context) {
        init(context);
    }

    @Override
    public void onDestroy() {
        destroy();
    }
}
