/*
 * Converts a PCM audio file to Opus on request from JavaScript and reports the output path through
 * a Promise. The checks run in a fixed order: create the output's parent directory, check both
 * file extensions, then return early if the output already exists. Only after these does encoding
 * run on a shared thread pool. Once encoding succeeds, the source file can be deleted.
 */
package com.veldevan.rn.core.localkit.module;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.opuscodec.utils.IMIOpusEncoder;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RnErrors;

import java.io.File;
import java.util.Objects;

import javax.annotation.Nonnull;

public class ILAudioUtilsModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIAudioUtilsModule";
    /**
     * Each rejection sends a copy() of these template maps rather than the map itself. NOT_OPUS
     * and NOT_PCM share code -202 and differ only in their message.
     */
    private final WritableMap ENCODER_FILE_FAIL = RnCallbackMapUtil.getCommonErrorMap(-201, "encoderFile fail");
    private final WritableMap NOT_OPUS = RnCallbackMapUtil.getCommonErrorMap(-202, "must be .opus");
    private final WritableMap NOT_PCM = RnCallbackMapUtil.getCommonErrorMap(-202, "must be .pcm");


    public ILAudioUtilsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @ReactMethod
    public void handPcm2Opus(String srcFile, final String outFile, final boolean deleteSrc, final Promise promise) {
        Ilog.d(getName(), " handPcm2Opus start  ");
        File dir = new File(outFile);
        String parent = dir.getParent();
        // If outFile has no directory part, for example "a.opus", this throws NullPointerException
        // before the promise is settled.
        Objects.requireNonNull(parent);
        // The directory is created before the extension checks, so a request that later fails
        // validation can still leave a new directory behind.
        boolean createDir = ILFileUtils.createDir(parent);
        if (!createDir) {
            promise.reject("", RnErrors.CREATE_DIR_FAIL);
            return;
        }
        // The suffix check is case-sensitive, so "voice.PCM" is rejected.
        if (!srcFile.endsWith(".pcm")) {
            promise.reject("", NOT_PCM.copy());
            return;
        }
        if (!outFile.endsWith(".opus")) {
            promise.reject("", NOT_OPUS.copy());
            return;
        }

        boolean isExist = ILFileUtils.isExist(outFile);
        Ilog.d(getName(), " handPcm2Opus srcFile " + srcFile + " rawSampleRate  outFile " + outFile
                + " exist " + isExist);


        // An existing output is reused as is, with no re-encoding. In that case deleteSrc is
        // ignored and the source is kept.
        if (isExist) {
            promise.resolve(outFile);
            return;
        }
        stopOusInputFile();
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            IMIOpusEncoder opusEncoder = new IMIOpusEncoder();
            int i = opusEncoder.encoderFile(srcFile, outFile);
            // Only a negative return counts as failure; zero or any positive value is treated as
            // success. On failure the source is kept even when deleteSrc is true.
            if (i < 0) {
                promise.reject("", ENCODER_FILE_FAIL.copy());
                return;
            }
            if (deleteSrc) {
                // The delete result is only logged, and the promise resolves with outFile whether
                // or not the delete worked.
                boolean delete = ILFileUtils.delete(srcFile);
                Ilog.d(getName(), " handleG7112Aac  delete  " + delete);
            }
            promise.resolve(outFile);
        });

    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        stopOusInputFile();
    }

    private void stopOusInputFile() {

    }

}
