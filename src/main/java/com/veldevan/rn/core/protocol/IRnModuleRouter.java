/*
 * Declares one navigation entry per native app page. Each method takes the Activity to start from
 * and, in most cases, the device id did, so plug-in code can open native pages without knowing
 * their classes.
 */
package com.veldevan.rn.core.protocol;

import android.app.Activity;

import com.facebook.react.bridge.ReadableMap;

/**
 * The app's pages a plug-in page can open (through ILGotoPageModule and ILRnKit): the host app
 * registers its implementation with ILRnKit.setRnModuleRouter. did is the device the page is for.
 */
public interface IRnModuleRouter {

    /**
     * Several names begin with "star" rather than "start"; implementations must use exactly these
     * spellings to override them.
     */
    void starCloudBuyPage(Activity activity, String did);

    void starHomePage(Activity activity);

    void starNativeCameraPlayerPage(Activity activity, String did);

    void starNativeCommSettingPage(Activity activity, String did, String settingKey);

    void starNativeCommShareDeviceListPage(Activity activity, String did);

    void starNativeFeedbackPage(Activity activity, String did);

    void starNativeFileManagerSettingPage(Activity activity, String did);

    void starNativeSDCardSettingPage(Activity activity, String did);

    void startAlbumPage(Activity activity, String did);

    void startAliMoveDetectionPage(Activity activity, String did);

    /**
     * type and popdays arrive as strings exactly as the caller passes them, with did last.
     */
    void startAliMoveDetectionPageConfig(Activity activity, String type, String popdays, String did);

    void startAliMoveDetectionPageV2(Activity activity, String type, String did);

    void startBindResultActivity(Activity activity, String did);

    void startConfigWifiActivity(Activity activity, String did);

    void startDeviceAliPlugin(Activity activity, String did, String plugIPage);

    /**
     * index picks the home tab; unlike most entries, no device id is passed.
     */
    void startHomePageTab(Activity activity, int index);

    void startLoginPage(Activity activity);

    void startNativeDevPageWithRouter(Activity activity, String did, String url);

    /**
     * Like startNativeDevPageWithRouter, but the ReadableMap from JS travels along as extra
     * parameters, in the order did, url, map.
     */
    void startNativePageWithRouterCommon(Activity activity, String did, String url, ReadableMap readableMap);

    void startOtaPage(Activity activity, String did);

    void startQrScanPage(Activity activity, String did, String url);

    /**
     * extroInfoJson is a JSON string passed through unparsed, alongside the plug-in page value
     * plugPage.
     */
    void startRnDevicePage(Activity activity, String did, String plugPage, String extroInfoJson);

    void startSleepTimerPage(Activity activity, String did);
}
