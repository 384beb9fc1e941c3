/*
 * Lets JavaScript call native services by module and method name. initialize() builds the service
 * instance manager, a synchronous invoker and the default validator. It then reads the main
 * executor token by reflection and attaches activity and lifecycle listeners. call() resolves the
 * module to an SDK name and a service id, converts the arguments to JSON and validates the call.
 * Only after validation does it invoke the service, and every outcome goes back through the
 * JavaScript callback. onCatalystInstanceDestroy() releases the holder and invoker and clears the
 * references.
 */
package com.aliyun.alink.page.rn.rnpackage.nativemodules;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.page.rn.utils.ReadableArrayConverter;
import com.aliyun.iot.aep.sdk.bridge.R;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceInstanceManager;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallMode;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.invoker.BoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.invoker.SyncBoneInvoker;
import com.aliyun.iot.aep.sdk.bridge.utils.WrappedBoneCallback;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidateListener;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidator;
import com.aliyun.iot.aep.sdk.bridge.validator.BoneValidatorManager;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ExecutorToken;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN代理类
 */

public class BoneBridge extends ReactContextBaseJavaModule {
    private BoneServiceInstanceManager instanceManager;
    private BoneInvoker invoker;
    private BoneValidator validator;
    private BoneContextHolder contextHolder;
    /**
     * Stays null when the executor token could not be read, so registerEventEntry then has no
     * effect.
     */
    private JsExecutorHolder jsExecutor;

    public BoneBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Must run before call(), because call() relies on the instance manager, invoker, validator
     * and context holder set here.
     */
    @Override
    public void initialize() {
        super.initialize();
        ReactContext reactContext = getReactApplicationContext();
        instanceManager = new BoneServiceInstanceManager(reactContext);
        invoker = new SyncBoneInvoker(instanceManager);
        validator = BoneValidatorManager.getDefaultValidator();

        CatalystInstance catalystInstance = reactContext.getCatalystInstance();
        ExecutorToken executorToken = null;
        try {
            // The main executor token is a private field of CatalystInstanceImpl, so it is read by
            // reflection. If that fails, the error is logged and the token stays null.
            Field field = CatalystInstanceImpl.class.getDeclaredField("mMainExecutorToken");
            field.setAccessible(true);
            executorToken = (ExecutorToken) field.get(catalystInstance);
        } catch (java.lang.Exception e) {
            ALog.e("BoneBridge", "can not get token:" + e.getMessage());
            e.printStackTrace();
        }

        // Without both the instance and the token, no holder or listeners are created and the
        // bridge stays only partly set up.
        if (null != catalystInstance && null != executorToken) {
            // jsexecutor
            jsExecutor = new JsExecutorHolder(catalystInstance, executorToken);

            // context holder
            contextHolder = new BoneContextHolder(new WeakReference<ReactContext>(reactContext), jsExecutor);
            // The activity and lifecycle listeners hold weak references, so they do not keep the
            // holder, invoker or instance manager alive.
            reactContext.addActivityEventListener(new BoneActivityListener(new WeakReference<BoneContextHolder>(contextHolder)));

            // lifecycle
            BoneLifecycleListener boneLifecycleListener = new BoneLifecycleListener(
                    new WeakReference<BoneContextHolder>(contextHolder),
                    new WeakReference<BoneInvoker>(invoker),
                    new WeakReference<BoneServiceInstanceManager>(instanceManager));
            reactContext.addLifecycleEventListener(boneLifecycleListener);
        } else {
            ALog.e("BoneBridge", "can not initialize Bone Bridge");
        }
    }

    /**
     * The holder is notified with the current activity and the invoker is destroyed before the
     * references are cleared. Each step is skipped when initialize() never set that object.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        if (null != contextHolder) {
            contextHolder.onDestroy(getCurrentActivity());
        }
        if (null != invoker) {
            invoker.onDestroy();
        }

        invoker = null;
        contextHolder = null;
        jsExecutor = null;
    }

    /**
     * JavaScript looks up the module by this name.
     */
    @Override
    public String getName() {
        return "RCTBoneBridge";
    }

    /**
     * 注册JS侧的事件回调函数
     */
    @ReactMethod
    public void registerEventEntry(String eventEntryName) {
        if (null != jsExecutor) {
            jsExecutor.registerEventEntry(eventEntryName);
        }
    }

    /**
     * 调用原生服务
     */
    @ReactMethod
    public void call(final String moduleName, final String methodName, ReadableArray arguments
            , final Callback callback) {

        // The current activity supplies the localized error text for the failure paths below. The
        // React callback is adapted so that both success and failure are reported through it.
        final Context androidContext = contextHolder.getCurrentActivity();
        final BoneCallback boneCallback = new WrappedBoneCallback(new BoneCallbackAdapter(callback));

        // Unknown modules fail before any service lookup with code "502". The extended info
        // carries "501", "Not implemented" and the localized message.
        String sdkName = findSdkName(moduleName);
        ALog.d("BoneBridge", "sdkName:" + sdkName + " -  moduleName:" + moduleName + " -  methodName:" + methodName);
        if (TextUtils.isEmpty(sdkName)) {
            try {
                String errorMessage = androidContext
                        .getString(R.string.jsbridge_core_error_message_method_not_implemented);

                JSONObject extendedInfo = new JSONObject();
                extendedInfo.put("code", "501");
                extendedInfo.put("message", "Not implemented");
                extendedInfo.put("localizedMsg", errorMessage);

                boneCallback.failed("502", "Bad Bridge", errorMessage, extendedInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }
        // An SDK name can resolve while the service id still comes back empty. This gives the same
        // "502" failure and an extra error log.
        final String serviceId = instanceManager.getServiceId(sdkName, moduleName);
        if (TextUtils.isEmpty(serviceId)) {
            JSONObject result = new JSONObject();
            try {
                String errorMessage = androidContext
                        .getString(R.string.jsbridge_core_error_message_method_not_implemented);

                JSONObject extendedInfo = new JSONObject();
                extendedInfo.put("code", "501");
                extendedInfo.put("message", "Not implemented");
                extendedInfo.put("localizedMsg", errorMessage);

                boneCallback.failed("502", "Bad Bridge", errorMessage, extendedInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ALog.e("GetService", String.format("get service id failed, sdkName=%s;serviceName=%s", sdkName, serviceId));
            return;
        }

        // arguments
        JSONArray args;
        // If any argument cannot be converted, args becomes null and the call ends with "4201" and
        // an empty localized message.
        try {
            JSONArray array = ReadableArrayConverter.toJSONArray(arguments);
            args = array;
        } catch (Exception e) {
            ALog.e("BoneBridge", String.format(Locale.ENGLISH
                    , "failed to parse args, moduleName=%s, methodName=%s, args=%s",
                    moduleName, methodName, arguments));
            e.printStackTrace();
            args = null;
        }

        if (null == args) {
            boneCallback.failed("4201", "INVOKE_UNKNOW", "");
            return;
        }

        // 创建 Bone请求
        final BoneCall boneCall = new BoneCall();
        boneCall.methodName = methodName;
        // Every call from JavaScript is sent in SYNC mode to the invoker built in initialize().
        boneCall.mode = BoneCallMode.SYNC;
        boneCall.serviceId = serviceId;
        boneCall.args = args;

        // validate
        validator.validate(contextHolder, boneCall, new BoneValidateListener() {
            // The service runs only once the validator authorizes the call. Its result reaches
            // JavaScript through boneCallback.
            @Override
            public void onAuthorized() {
                // invoke
                invoker.invoke(contextHolder, boneCall, boneCallback, null);
            }

            // A denial is returned with the validator's own code, message and localized text, in
            // both the top-level arguments and extendedInfo.
            @Override
            public void onPermissionDie(String errorCode, String errorMsg, String localizedMsg) {
                JSONObject result = new JSONObject();
                try {
                    JSONObject extendedInfo = new JSONObject();
                    extendedInfo.put("code", errorCode);
                    extendedInfo.put("message", errorMsg);
                    extendedInfo.put("localizedMsg", localizedMsg);

                    boneCallback.failed(errorCode, errorMsg, localizedMsg, extendedInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        });
    }

    // find the sdk name for module name
    String findSdkName(String moduleName) {
        // Returns null when no registered id matches, which call() treats as not implemented.
        String ret = null;

        for (String serviceId : BoneServiceFactoryRegistry.dump()) {
            // The first registered id that contains the module name wins, even as a substring. For
            // the id "sdk@Mod" and the module "Mod", the text before '@' gives "sdk".
            if (serviceId.contains(moduleName)) {
                ret = serviceId.substring(0, serviceId.indexOf('@'));
                break;
            }
        }

        return ret;
    }
}
