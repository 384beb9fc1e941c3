/*
 * Turns download callbacks into React Native events. Each callback builds a map with a status code
 * and sends it under the event name given at construction through ReactNativeDataUtils.emit. The
 * end-of-download callbacks (error, done and cancel) set eventName to null after emitting. Any
 * callback after them therefore emits with a null event name.
 */
package com.veldevan.rn.core.localkit.module.download;

import com.veldevan.rn.core.ReactNativeDataUtils;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import java.io.File;

public class RNOnDownloadListener implements OnDownloadListener {
    private final static String MODULE_NAME = "RNOnDownloadListener";
    /**
     * Start, success and downloading are non-negative, while error and cancel are negative, so the
     * JavaScript side can tell a finished failure by sign alone.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_CANCEL = -2;

    private ReactContext context;
    private String eventName;

    public RNOnDownloadListener(String eventName, ReactContext context ) {
        this.eventName = eventName;
        this.context = context;
    }

    private ReactContext getReactApplicationContext() {
        return context;
    }

    @Override
    public void start() {
        Ilog.i(MODULE_NAME, "callback start():  eventName ：" + eventName);
        WritableMap params = Arguments.createMap();
        params.putInt("status", STATUS_START);
        ReactNativeDataUtils.emit(getReactApplicationContext(), eventName, params);
    }

    @Override
    public void downloading(int max, int progress) {
        Ilog.i(MODULE_NAME, "callback downloading(): max ： " + max + "  progress ：" + progress + " eventName： " + eventName);
        WritableMap params = Arguments.createMap();
        params.putInt("status", STATUS_DOWNLOADING);
        // Raw counts are forwarded and the receiver works out the fraction. For example, progress
        // 50 of max 200 is 25%.
        params.putInt("progress", progress);
        params.putInt("max", max);
        ReactNativeDataUtils.emit(getReactApplicationContext(), eventName, params);
    }

    @Override
    public void error(Exception e) {
        Ilog.e(MODULE_NAME, "callback error()  Exception- >: " + e.toString() + " eventName " + eventName);
        WritableMap params = Arguments.createMap();
        params.putInt("status", STATUS_ERROR);
        // The string concatenation stores the exception's toString(), or "null" when e is null.
        params.putString("error", "" + e);
        ReactNativeDataUtils.emit(getReactApplicationContext(), eventName, params);
        // Clearing the name ends this listener's use after an error event.
        eventName = null;
    }

    @Override
    public void done(File file) {
        // The absolute path is split in two. For example, /data/files/app.apk gives fileName
        // "app.apk" and downloadPath "/data/files".
        String name = file.getAbsoluteFile().getName();
        String absolutePath = file.getAbsoluteFile().getParent();
        Ilog.i(MODULE_NAME, "callback done()  fileName ：" + name + "   downloadPath: " + absolutePath + " eventName ：" + eventName);
        WritableMap params = Arguments.createMap();
        params.putString("fileName", "" + name);
        params.putString("downloadPath", absolutePath);
        params.putInt("status", STATUS_SUCCESS);
        ReactNativeDataUtils.emit(getReactApplicationContext(), eventName, params);
        eventName = null;
    }

    @Override
    public void cancel() {
        Ilog.i(MODULE_NAME, "callback cancel:" + " eventName ：" + eventName);
        WritableMap params = Arguments.createMap();
        params.putInt("status", STATUS_CANCEL);
        ReactNativeDataUtils.emit(getReactApplicationContext(), eventName, params);
        // Cancel is treated as an end state like done and error, so the event name is cleared here
        // too.
        eventName = null;
    }
}
