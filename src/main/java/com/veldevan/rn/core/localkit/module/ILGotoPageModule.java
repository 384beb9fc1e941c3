/*
 * Gives JavaScript, under the name IMIGotoPageModule, plugin lifecycle signals and a set of
 * start/star methods that open native pages. Nearly every navigation method follows the same
 * pattern. With no current Activity it logs an error and returns. Otherwise it forwards the
 * Activity and its arguments to the router returned by ILRnKit.getRnModuleRouter(). No method
 * takes a Promise or callback, so JavaScript never learns whether navigation happened. The
 * enterFinishWithData and exitWithData variants take the RN bundle and extra Bundle from the
 * hosting plugin activity, merge fields parsed from JSON into that Bundle, and hand both to
 * ILRnKit.
 */
package com.veldevan.rn.core.localkit.module;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.link.telvelia.wifimanager.WifiHelper;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.protocol.IPluginRNBaseActivity;
import com.veldevan.rn.core.updatekit.RNUpdateObject;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;

import javax.annotation.Nonnull;

public class ILGotoPageModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIGotoPageModule";
    /**
     * Each of these two constants is used both as the key read from the incoming JSON and as the
     * key written into the Bundle, so JavaScript and native code share the same key names.
     */
    public static final String SCENE_TAG = "scene";
    public static final String WITH_DATA_TO_RN_EX_DATA = "exData";
    /**
     * In this module the field is assigned only in startLoginPage, and it stays null until that
     * method has run with an Activity present.
     */
    public static ReactContext reactContext;

    public ILGotoPageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    /**
     * Logs the milliseconds since RNUpdateObject.startReq before notifying ILRnKit with null
     * bundle arguments. For example, with startReq at 1000 and the current time at 1850, it logs
     * 850.
     */
    @ReactMethod
    public void enterFinish() {
        Ilog.i(getName(), "enter()#");
        Ilog.d(getName(),"RNUpdateObject进入插件耗时: "+ (System.currentTimeMillis() - RNUpdateObject.startReq));

        ILRnKit.onPluginOnCreate(null, null);
    }

    /**
     * Does nothing unless the current Activity implements IPluginRNBaseActivity. With null or
     * empty JSON the existing extra Bundle is forwarded unchanged. Only the exData key is copied,
     * and a JSON object without that key writes null over any earlier value.
     */
    @ReactMethod
    public void enterFinishWithData(String exDataJson) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity instanceof IPluginRNBaseActivity) {
            IPluginRNBaseActivity pluginBaseActivity = (IPluginRNBaseActivity) currentActivity;
            RNBundle rnBundle = pluginBaseActivity.getRNBundle();
            Bundle exBundle = pluginBaseActivity.getExBundle();

            if (!TextUtils.isEmpty(exDataJson)) {
                JSONObject exDataObj = JSON.parseObject(exDataJson);
                // When JSON is present the extra Bundle is written to directly, so the activity
                // must supply a non-null one.
                exBundle.putString(WITH_DATA_TO_RN_EX_DATA, exDataObj.getString(WITH_DATA_TO_RN_EX_DATA));
            }
            ILRnKit.onPluginOnCreate(rnBundle, exBundle);
        }
    }

    /**
     * Finishes the current Activity directly and never calls ILRnKit.onPluginDestroyed, which only
     * exitWithData does.
     */
    @ReactMethod
    public void exit() {
        Ilog.i(getName(), "exit()#");
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }

    }

    /**
     * 插件销毁，要回传的导航控制数据
     */
    @ReactMethod
    public void exitWithData(String navDataJson) {
        // Both scene and exData are written even when absent from the JSON, in which case they are
        // stored as null. This method does not finish the Activity; it only passes the bundles to
        // ILRnKit.onPluginDestroyed.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity instanceof IPluginRNBaseActivity) {
            IPluginRNBaseActivity pluginBaseActivity = (IPluginRNBaseActivity) currentActivity;
            RNBundle rnBundle = pluginBaseActivity.getRNBundle();
            Bundle exBundle = pluginBaseActivity.getExBundle();

            if (!TextUtils.isEmpty(navDataJson)) {
                JSONObject navDataObj = JSON.parseObject(navDataJson);
                String scene = navDataObj.getString(SCENE_TAG);
                String exData = navDataObj.getString(WITH_DATA_TO_RN_EX_DATA);
                exBundle.putString(SCENE_TAG, scene);
                exBundle.putString(WITH_DATA_TO_RN_EX_DATA, exData);
            }

            ILRnKit.onPluginDestroyed(rnBundle, exBundle);
        }
    }

    /**
     * The device model string is passed to the router as given, with no check here.
     */
    @ReactMethod
    public void starCloudBuyPage(String deviceModel) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starCloudBuyPage()#   did: " + deviceModel);
            return;
        }

        ILRnKit.getRnModuleRouter().starCloudBuyPage(getCurrentActivity(), deviceModel);
    }


    /**
     * Takes no arguments beyond the current Activity and follows the same guard as the other
     * navigation methods.
     */
    @ReactMethod
    public void starHomePage() {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "starHomePage ==  null,  startLoginPage()# ");
            return;
        }
        ILRnKit.getRnModuleRouter().starHomePage(getCurrentActivity());
    }


    @ReactMethod
    public void starNativeCameraPlayerPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "starHomePage ==  null,  starNativeCameraPlayerPage()# did: " + did);
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeCameraPlayerPage(getCurrentActivity(), did);
    }

    /**
     * The region code is forwarded next to the device id without any check here.
     */
    @ReactMethod
    public void starNativeCommSettingPage(String did, String regionCode) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeCommSettingPage()#   did: " + did);
            return;
        }

        ILRnKit.getRnModuleRouter().starNativeCommSettingPage(getCurrentActivity(), did, regionCode);
    }

    @ReactMethod
    public void starNativeCommShareDeviceListPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeCommShareDeviceListPage()#   ");
            return;
        }

        ILRnKit.getRnModuleRouter().starNativeCommShareDeviceListPage(getCurrentActivity(), did);
    }

    @ReactMethod
    public void starNativeFeedbackPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeFeedbackPage()#   ");
            return;
        }

        ILRnKit.getRnModuleRouter().starNativeFeedbackPage(getCurrentActivity(), did);
    }

    @ReactMethod
    public void starNativeFileManagerSettingPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getCurrentActivity ==  null,  starNativeFileManagerSettingPage()#   ");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeFileManagerSettingPage(getCurrentActivity(), did);
    }

    @ReactMethod
    public void starNativeSDCardSettingPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeSDCardSettingPage()#   ");
            return;
        }
        ILRnKit.getRnModuleRouter().starNativeSDCardSettingPage(getCurrentActivity(), did);
    }


    @ReactMethod
    public void startAlbumPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getCurrentActivity ==  null,  startAlbumPage()#   ");
            return;
        }

        ILRnKit.getRnModuleRouter().startAlbumPage(getCurrentActivity(), did);
    }

    @ReactMethod
    public void startAliMoveDetectionPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startAliMoveDetectionPage()#   ");
            return;
        }

        ILRnKit.getRnModuleRouter().startAliMoveDetectionPage(getCurrentActivity(), did);
    }

    /**
     * Logs all three arguments with android.util.Log before the Activity check, so the line
     * appears even when navigation is skipped. configJsonData is forwarded as a raw string without
     * parsing.
     */
    @ReactMethod
    public void startAliMoveDetectionPageConfig(String did, String commType, String configJsonData) {
        Log.d(getName(), "startAliMoveDetectionPageConfig: pictureTime " + did + " customDirName  " + commType + " configJson  " + configJsonData);
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startAliMoveDetectionPage()#   ");
            return;
        }
        ILRnKit.getRnModuleRouter().startAliMoveDetectionPageConfig(getCurrentActivity(), did, commType, configJsonData);
    }


    /**
     * The settings JSON is passed through as a string, and any parsing is left to the router.
     */
    @ReactMethod
    public void startAliMoveDetectionPageV2(String did, String settingsJsonData) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startAliMoveDetectionPage()#   ");
            return;
        }
        ILRnKit.getRnModuleRouter().startAliMoveDetectionPageV2(getCurrentActivity(), did, settingsJsonData);
    }

    @ReactMethod
    public void startBindResultActivity(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startBindResultActivity()#   did: " + did);
            return;
        }
        ILRnKit.getRnModuleRouter().startBindResultActivity(getCurrentActivity(), did);
    }

    @ReactMethod
    public void startConfigWifiActivity(String ssid) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startConfigWifiActivity()#   did: " + ssid);
            return;
        }
        ILRnKit.getRnModuleRouter().startConfigWifiActivity(getCurrentActivity(), ssid);
    }


    @ReactMethod
    public void startDeviceAliPlugin(String iotId, String productKey) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startDeviceAliPlugin()#   iotId: " + iotId);
            return;
        }
        ILRnKit.getRnModuleRouter().startDeviceAliPlugin(getCurrentActivity(), iotId, productKey);
    }

    /**
     * The page index is forwarded as received, with no range check in this module.
     */
    @ReactMethod
    public void startHomePageTab(int page) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getCurrentActivity ==  null,  startHomePageTab()#   ");
            return;
        }
        ILRnKit.getRnModuleRouter().startHomePageTab(getCurrentActivity(), page);
    }

    /**
     * The application context is stored in the static field only after the Activity check passes
     * and before the router is called.
     */
    @ReactMethod
    public void startLoginPage() {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startLoginPage()# ");
            return;
        }
        reactContext = getReactApplicationContext();
        ILRnKit.getRnModuleRouter().startLoginPage(getCurrentActivity());
    }

    @ReactMethod
    public void startNativeDevPageWithRouter(String did, String params) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startNativeDevPageWithRouter()#   did: " + did);
            return;
        }

        ILRnKit.getRnModuleRouter().startNativeDevPageWithRouter(getCurrentActivity(), did, params);
    }


    /**
     * Unlike the other navigation methods it has no Activity check, so getCurrentActivity() may
     * pass null to Router.toUrl. The Bundle is always empty, so the URL string alone carries any
     * parameters.
     */
    @ReactMethod
    public void startNativePageWithRouter(String commonRouter) {
        Bundle bundle = new Bundle();
        Router.getInstance().toUrl(getCurrentActivity(), commonRouter, bundle);
    }


    /**
     * The ReadableMap is handed to the router unconverted, so the router must read it as a bridge
     * map.
     */
    @ReactMethod
    public void startNativePageWithRouterCommon(String routerPrefix, String did, ReadableMap readableMap) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startNativePageWithRouterCommon()#   did: " + routerPrefix);
            return;
        }
        ILRnKit.getRnModuleRouter().startNativePageWithRouterCommon(getCurrentActivity(), routerPrefix, did, readableMap);
    }

    @ReactMethod
    public void startOtaPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getCurrentActivity() null startOtaPage: did " + did);
            return;
        }
        ILRnKit.getRnModuleRouter().startOtaPage(getCurrentActivity(), did);
    }


    /**
     * The scanned Wi-Fi SSID and BSSID are forwarded unchanged, and either may be null from
     * JavaScript.
     */
    @ReactMethod
    public void startQrScanPage(String scanWifiSSID, String BSSID) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startQrScanPage()#   ");
            return;
        }
        ILRnKit.getRnModuleRouter().startQrScanPage(getCurrentActivity(), scanWifiSSID, BSSID);
    }


    /**
     * productKey and jsonData are forwarded as raw strings, and this module does not parse them.
     */
    @ReactMethod
    public void startRnDevicePage(String did, String productKey, String jsonData) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startRnDevicePage()#   did: " + did);
            return;
        }
        ILRnKit.getRnModuleRouter().startRnDevicePage(getCurrentActivity(), did, productKey, jsonData);
    }


    @ReactMethod
    public void startSleepTimerPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startSleepTimerPage()#   did: " + did);
            return;
        }
        ILRnKit.getRnModuleRouter().startSleepTimerPage(getCurrentActivity(), did);
    }


    /**
     * Uses WifiHelper directly instead of the module router. It still keeps the null-Activity
     * guard.
     */
    @ReactMethod
    public void startWIFISettingPage() {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startWIFISettingPage()#   ");
            return;
        }
        WifiHelper.startWIFISettingPage(getCurrentActivity());
    }


    /**
     * React Native uses this name as the module's key on the JavaScript side.
     */
    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

}
