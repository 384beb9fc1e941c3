/*
 * Lets JS run an ffmpeg command line through RxFFmpegInvoke and settles a Promise with the
 * outcome. runCommand first checks that every array element is a string, then starts the command
 * asynchronously. A finish resolves with "finish", an error rejects with the ffmpeg message, and
 * progress and cancel are only logged.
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

public class ILFfmpegModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIFfmpegModule";

    public ILFfmpegModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        stopOusInputFile();
    }

    private void stopOusInputFile() {

    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void runCommand(ReadableArray cmds, final Promise promise) {
        Ilog.d(getName(), " runCommand start  ");

        List<String> cmdList = new ArrayList<>();
        // A non-string element rejects with an error map for code -101 and returns before anything
        // runs; for example, ["-i", 3] fails on 3.
        for (Object o : cmds.toArrayList()) {
            if (o instanceof String) {
                cmdList.add((String) o);
                continue;
            }
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101
                    , "pathList must be string array!" + o));
            return;
        }

        String[] commands = cmdList.toArray(new String[0]);
        Ilog.d(getName(), "runCommand: " + Arrays.toString(commands));

        // runCommandAsync returns at once, so the promise is settled later from the listener
        // callbacks.
        RxFFmpegInvoke.getInstance()
                .runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
                    @Override
                    public void onFinish() {
                        Ilog.d(getName(), " runCommand onFinish  ");
                        promise.resolve("finish");
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Ilog.i(getName(), " runCommand  onProgress  progress  " + progress + " progressTime " + progressTime);
                    }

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


}
