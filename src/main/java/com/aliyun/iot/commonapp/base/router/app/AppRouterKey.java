/*
 * Static helpers that ask the shared Router to open AppRouter routes. The add-device and message
 * pages get no extras, the bind-and-use page gets the device under KEY_DEVICE_INFO, and the three
 * gateway pages get the device model under KEY_MODEL_INFO through modelBundle. These key strings
 * have to match what those pages read.
 */
package com.aliyun.iot.commonapp.base.router.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.aliyun.iot.aep.component.router.Router;

/**
 * Opens the app's own pages (AppRouter routes) with the parameters each one reads.
 */
public class AppRouterKey {

    /** Extra under which the device-binding pages read the device. */
    public static final String KEY_DEVICE_INFO = "intent_key_device_info";
    /** Extra under which the gateway pages read the device model. */
    public static final String KEY_MODEL_INFO = "key_device_modelInfosBean";

    public static void toAlAddDevice(Context context) {
        Router.getInstance().toUrl(context, AppRouter.TO_AL_ADD_DEVICE);
    }

    public static void toMessagePage(Context context) {
        Router.getInstance().toUrl(context, AppRouter.TO_MESSAGE);
    }

    public static void toBindAndUseActivity(Context context, Parcelable deviceInfo) {
        Bundle bundle = new Bundle();
        // The Parcelable goes in as given; a null becomes a null extra rather than an error.
        bundle.putParcelable(KEY_DEVICE_INFO, deviceInfo);
        Router.getInstance().toUrl(context, AppRouter.TO_BIND_AND_USE, bundle);
    }

    public static void toEmptyGateWayTipActivity(Context context, Parcelable modelInfo) {
        Router.getInstance().toUrl(context, AppRouter.TO_EMPTY_GATEWAYTIP_PAGE, modelBundle(modelInfo));
    }

    public static void toEmptyCommonGateWayTipActivity(Context context, Parcelable modelInfo) {
        Router.getInstance().toUrl(context, AppRouter.TO_EMPTY_COMMON_GATEWAYTIP_PAGE, modelBundle(modelInfo));
    }

    public static void toGateWayCommonChooseActivity(Context context, Parcelable modelInfo) {
        Router.getInstance().toUrl(context, AppRouter.TO_GATEWAY_COMMO_NCHOOSE, modelBundle(modelInfo));
    }

    /**
     * A new bundle is made for each call, so one navigation's extras never leak into another.
     */
    private static Bundle modelBundle(Parcelable modelInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_MODEL_INFO, modelInfo);
        return bundle;
    }
}
