/*
 * Lets JavaScript run an FFmpeg command given as an array of arguments and learn the outcome
 * through a promise. Each element is checked to be a string, the array is converted to a String
 * array, and RxFFmpegInvoke runs it asynchronously; its listener resolves the promise on finish
 * and rejects it on error.
 */
package com.veldevan.rn.core.localkit.module;

import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * ffmpeg原生接口
 */
public class IMIFfmpegModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIFfmpegModule";

    public IMIFfmpegModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void runCommand(ReadableArray commandArray, Promise promise) {
        Ilog.d(getName(), " runCommand start  ");
        List<String> paramList = new ArrayList<>();
        List<Object> array = commandArray.toArrayList();
        // The first element that is not a string rejects the promise with code -101 and ends the
        // call, so a partly valid array never runs.
        for (Object pathObject : array) {
            if (pathObject instanceof String) {
                paramList.add((String) pathObject);
            } else {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "pathList must be string array!" + pathObject));
                return;
            }
        }
        String[] commandStrArr = paramList.toArray(new String[0]);
        Ilog.d(getName(), "runCommand: " + Arrays.toString(commandStrArr));
        RxFFmpegInvoke.getInstance().runCommandAsync(commandStrArr, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName(), " runCommand onFinish  ");
                // Resolves with the fixed text "finish"; output files are whatever the command
                // itself wrote.
                promise.resolve("finish");
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                Ilog.i(getName(), " runCommand  onProgress  progress  " + progress + " progressTime " + progressTime);
            }

            // Cancellation is only logged and settles neither branch, so the promise stays pending
            // after a cancel.
            @Override
            public void onCancel() {
                Ilog.i(getName(), " runCommand  onCancel  ");
            }

            @Override
            public void onError(String message) {
                if (promise != null) {
                    promise.reject("", message);
                }
                Ilog.i(getName(), " runCommand  onError  " + message);
            }
        });
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    private void stopOusInputFile() {

    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        stopOusInputFile();
    }
}
