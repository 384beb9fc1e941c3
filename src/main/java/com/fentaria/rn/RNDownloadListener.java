/*
 * Forwards download progress to JavaScript. Each callback builds a map whose "status" is one of
 * the STATUS constants and emits it through ReactNativeDataUtils under the event name given at
 * construction. Start and downloading events can repeat. Cancel, done and error are terminal:
 * after emitting, they clear eventName, so any later callback on this listener passes a null event
 * name.
 */
package com.fentaria.rn;

import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import java.io.File;

public class RNDownloadListener implements OnDownloadListener {
    public static final String TAG = "RNOnDownloadListener";

    /**
     * Values sent in the "status" key: negative for error and cancel, 0 when started, 1 when done,
     * 2 while downloading.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_DOWNLOADING = 2;

    public String eventName;
    public ReactContext reactContext;

    public RNDownloadListener(String eventName, ReactContext reactContext) {
        this.eventName = eventName;
        this.reactContext = reactContext;
    }

    public final ReactContext getReactContext() {
        return reactContext;
    }


    @Override
    public void cancel() {
        Ilog.i(TAG, "callback cancel: eventName \uff1a" + eventName);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", STATUS_CANCELLED);
        ReactNativeDataUtils.emit(getReactContext(), eventName, writableMap);
        // Cleared after the terminal event, so later emits carry null instead of this event name.
        eventName = null;
    }

    @Override
    public void done(File file) {
        // Resolving to the absolute file first gives a full parent directory even when the File
        // was built from a relative path.
        String fileName = file.getAbsoluteFile().getName();
        String downloadPath = file.getAbsoluteFile().getParent();
        Ilog.i(TAG, "callback done()  fileName \uff1a" + fileName + "   downloadPath: " + downloadPath + " eventName \uff1a" + eventName);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("fileName", fileName + "");
        writableMap.putString("downloadPath", downloadPath);
        writableMap.putInt("status", STATUS_DONE);
        ReactNativeDataUtils.emit(getReactContext(), eventName, writableMap);
        eventName = null;
    }

    @Override
    public void downloading(int max, int progress) {
        Ilog.i(TAG, "callback downloading(): max \uff1a " + max + "  progress \uff1a" + progress + " eventName\uff1a " + eventName);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", STATUS_DOWNLOADING);
        writableMap.putInt("progress", progress);
        writableMap.putInt("max", max);
        ReactNativeDataUtils.emit(getReactContext(), eventName, writableMap);
    }

    @Override
    public void error(Exception exception) {
        Ilog.e(TAG, "callback error()  Exception- >: " + exception.toString() + " eventName " + eventName);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", STATUS_ERROR);
        // The string is the exception's toString, which is its class name followed by its message,
        // if any.
        writableMap.putString("error", exception + "");
        ReactNativeDataUtils.emit(getReactContext(), eventName, writableMap);
        eventName = null;
    }

    @Override
    public void start() {
        Ilog.i(TAG, "callback start():  eventName \uff1a" + eventName);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("status", STATUS_STARTED);
        ReactNativeDataUtils.emit(getReactContext(), eventName, writableMap);
    }
}
