/*
 * Starts the IoT SDK stack when the app starts in its main process. It sets up the IPC and
 * component managers, installs the HTTP and RPC request implementations, registers the push and
 * login components, registers native pages with the router, and then makes sure an IoT token
 * exists. Each native page from the page configuration is copied into a fresh navigation entry
 * with its own NativeUrlHandler, which turns a routed URL into an Intent carrying that entry's
 * action and category. Token refreshes go through IoTCredentialManageUtils: success stores the
 * token in VeldeVanTokenManager, and failure sends a local broadcast.
 */
package com.veldevan.iotplan.aliyun;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.IBundleRegister;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.commonapp.componentmanager.ComponentManager;
import com.veldevan.comm.ApplicationBaseSdk;
import com.veldevan.comm.request.PluginRequestHelper;
import com.veldevan.independent.auth.VeldeVanTokenManager;
import com.veldevan.iotplan.aliyun.iot.ALRequestHttp;
import com.veldevan.iotplan.aliyun.iot.ALRequestRpc;
import com.veldevan.iotplan.aliyun.ipc.IPCManager;
import com.veldevan.iotplan.aliyun.sdk.SDKInitHelper;
import com.veldevan.sdk.Component;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.push.PushPlatform;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAlibabaSDKImpl extends ApplicationBaseSdk {

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        // Other processes stop after the base initialisation, so the IPC, router, push, login and
        // token setup below run only in the main process.
        if (!isMainProcess()) {
            return;
        }
        IPCManager.getInstance().init(context, "2.0.0");

        ComponentManager.getInstance().init(context);
        // Installing this helper in the singleton makes later plugin requests go through
        // ALRequestHttp and ALRequestRpc.
        PluginRequestHelper helper = new PluginRequestHelper.Builder()
                .setCommHttpRequest(new ALRequestHttp())
                .setCommRpcRequest(new ALRequestRpc())
                .build();
        PluginRequestHelper.getSingleton().initBuilder(helper);

        // Push and login each receive a one-element component list, so each platform is set up
        // with exactly one implementation.
        List<Component> componentList = new ArrayList<>();
        componentList.add(new AlPushImpl());
        PushPlatform.getInstance().setup(context, componentList);

        List<Component> loginComponentList = new ArrayList<>();
        loginComponentList.add(new ALOwnLoginImpl());
        LoginPlatform.getInstance().setup(context, loginComponentList);


        // Both this cast and the next one need the context to be the application object, and it
        // must subclass AApplication; any other context throws ClassCastException here.
        SDKInitHelper.init((AApplication) context);

        Application application = (Application) context;
        //注册页面配置中的原生页面
        BundleManager.init(application, new IBundleRegister() {
            @Override
            public void registerPage(Application application, PageConfigure config) {
                // A missing configuration or navigation list registers no native pages at all.
                if (config == null || config.navigationConfigures == null) {
                    return;
                }
                List<PageConfigure.NavigationConfigure> navigationConfigureList = new ArrayList<>();
                for (int i = 0; i < config.navigationConfigures.size(); i++) {
                    PageConfigure.NavigationConfigure originNv = config.navigationConfigures.get(i);
                    // Entries with no code or no URL are skipped. For example, an entry with code
                    // "x" and an empty URL is never registered with the router.
                    if (originNv.navigationCode == null || originNv.navigationCode.isEmpty())
                        continue;
                    if (originNv.navigationIntentUrl == null || originNv.navigationIntentUrl.isEmpty())
                        continue;
                    // The handler keeps this copy rather than originNv, so later changes to the
                    // configuration object cannot change how this page is launched.
                    PageConfigure.NavigationConfigure nv = new PageConfigure.NavigationConfigure();
                    nv.navigationCode = originNv.navigationCode;
                    nv.navigationIntentUrl = originNv.navigationIntentUrl;
                    nv.navigationIntentAction = originNv.navigationIntentAction;
                    nv.navigationIntentCategory = originNv.navigationIntentCategory;

                    navigationConfigureList.add(nv);

                    ALog.d("BundleManager", "register-native-page: "
                            + originNv.navigationCode + ", " + originNv.navigationIntentUrl);

                    // The code-to-URL mapping is registered first, and then the URL is bound to
                    // its handler.
                    RouterExternal.getInstance().registerNativeCodeUrl(nv.navigationCode, nv.navigationIntentUrl);
                    // Each call registers only the current entry's URL with that entry's handler.
                    ArrayList<String> entryUrls = new ArrayList<>();
                    entryUrls.add(nv.navigationIntentUrl);
                    // A one-element list binds this handler to this URL alone, so routing the URL
                    // uses this entry's action and category.
                    RouterExternal.getInstance().registerNativePages(entryUrls, new NativeUrlHandler(nv));
                }

            }
        });

        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        Ilog.i("com.veldevan.token", "  setIotTokenInvalidListener ");
        // When no credential manager is returned, a refresh is still requested;
        // IoTCredentialManageUtils looks the manager up again and does nothing if it is still
        // null.
        IoTCredentialManageImpl iotCredentialManage = IoTCredentialManageImpl.getInstance(application);
        if(iotCredentialManage == null) {
            asyncRefreshIoTCredential();
        }else {
            boolean isExpired = iotCredentialManage.isIoTTokenExpired();
            String token = iotCredentialManage.getIoTToken();
            // A refresh is needed if the token is expired or empty. A token that has not expired
            // but is empty is still refreshed. The invalid-token listener below is installed in
            // either case.
            if(isExpired || TextUtils.isEmpty(token)) {
                //token过期或为空则需要重新刷新二段式认证token，callback方式为异步认证
                asyncRefreshIoTCredential();
            }
            // If installing the listener throws, the error is logged and startup continues without
            // it.
            try {
                // Each time the SDK reports the token invalid, another asynchronous refresh
                // starts.
                iotCredentialManage.setIotTokenInvalidListener(() -> {
                    Ilog.i("com.veldevan.token", "  onIoTTokenInvalid ");
                    asyncRefreshIoTCredential();
                });
            } catch (Exception e) {
                Ilog.e("com.veldevan.token", "  onIoTTokenInvalid Exception " + e);

            }
        }

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Router callback for one native page; it builds an Intent from the routed URL and the
     * navigation entry's action and category.
     */
    private static final class NativeUrlHandler implements IUrlHandler {
        private final String TAG = "NativeUrlHandler";
        private final PageConfigure.NavigationConfigure navigationConfigure;

        NativeUrlHandler(PageConfigure.NavigationConfigure configure) {
            this.navigationConfigure = configure;
        }

        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle,
                                boolean startActForResult, int requestCode) {
            ALog.d(TAG, "onUrlHandle: url: " + url);
            // A null context or an empty URL launches nothing.
            if (context == null || url == null || url.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            // The Intent data is the URL being routed, while the log below prints the configured
            // URL.
            intent.setData(Uri.parse(url));
            if (navigationConfigure.navigationIntentAction != null) {
                intent.setAction(navigationConfigure.navigationIntentAction);
            }
            if (navigationConfigure.navigationIntentCategory != null) {
                intent.addCategory(navigationConfigure.navigationIntentCategory);
            }
            // From API 26 on, the Intent is limited to this app's package, so only this app's
            // activities can resolve it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setPackage(context.getPackageName());
            }



            ALog.d(TAG, "startActivity(): url: " + navigationConfigure.navigationIntentUrl
                    + ", startActForResult: " + startActForResult
                    + ", reqCode: " + requestCode);

            startActivity(context, intent, bundle, startActForResult, requestCode);
        }

        /**
         * Chooses how to launch the Intent based on the context type and whether a result is
         * wanted.
         */
        private void startActivity(Context context, Intent intent, Bundle bundle,
                                   boolean startActForResult, int requestCode) {
            if (context == null || intent == null) {
                return;
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // A result-mode launch happens only from an Activity; for any other context it is
            // dropped silently.
            if (startActForResult) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                }
            } else {
                // An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                // required. Contexts that are not an Application, Activity or Service launch
                // nothing.
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity || context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Refreshes the credential without blocking. IoTCredentialManageUtils already stores the token
     * and binds push before these callbacks run.
     */
    private void asyncRefreshIoTCredential() {
        Ilog.i("com.veldevan.token", "asyncRefreshIoTCredential()# ");
        IoTCredentialManageUtils.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData iotCredentailData) {
                Ilog.i("com.veldevan.token", "onRefreshIoTCredentialSuccess");
                // Stores the same token that IoTCredentialManageUtils already set.
                String iotToken = iotCredentailData.iotToken;
                VeldeVanTokenManager.getInstance().setToken(iotToken);

            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                // Failure is reported as the local broadcast "ACTION_authorized_fail". mContext is
                // not declared in this class, so it comes from the base class.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ACTION_authorized_fail"));

                Ilog.i("com.veldevan.token", "  onRefreshIoTCredentialFailed " + error);


            }
        });
    }

}
