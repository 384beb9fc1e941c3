/*
 * Converts a PCM audio file to Opus for JavaScript callers and settles a promise with the output
 * path. It first makes sure the output directory exists, then checks the file extensions. If the
 * output file already exists it is returned without encoding. Otherwise encoding runs on the
 * shared default thread pool, and the promise is resolved or rejected from that worker thread. The
 * source file is optionally deleted after a successful encode.
 */
package com.veldevan.rn.core.localkit.module;

import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.opuscodec.utils.IMIOpusEncoder;
import com.veldevan.rn.core.localkit.ErrorConst;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.util.Objects;

import javax.annotation.Nonnull;

public class IMIAudioUtilsModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIAudioUtilsModule";
    /**
     * These error maps are instance fields and are copied on every rejection, so the held map
     * itself is never passed across the bridge. NOT_OPUS and NOT_PCM share code -202 and differ
     * only in message.
     */
    private final WritableMap ENCODER_FILE_FAIL = RnCallbackMapUtil.getCommonErrorMap(-201, "encoderFile fail");
    private final WritableMap NOT_OPUS = RnCallbackMapUtil.getCommonErrorMap(-202, "must be .opus");
    private final WritableMap NOT_PCM = RnCallbackMapUtil.getCommonErrorMap(-202, "must be .pcm");

    public IMIAudioUtilsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void handPcm2Opus(final String srcFile, String outFile, boolean deleteSrc, final Promise promise) {

        Ilog.d(getName(), " handPcm2Opus start  ");
        File file = new File(outFile);
        String dir = file.getParent();
        // The directory is created before the extensions are checked, so a bad request can still
        // create it. requireNonNull throws if outFile has no parent, for example "a.opus".
        boolean createDirStatus = ToolFile.createDir(Objects.requireNonNull(dir));
        if (!createDirStatus) {
            // Every rejection passes an empty string as the code; the error code and message
            // travel in the map.
            promise.reject("", ErrorConst.ERROR_CREATE_DIR_FAIL.copy());
            return;
        }
        if (!srcFile.endsWith(".pcm")) {
            promise.reject("", NOT_PCM.copy());
            return;
        }

        if (!outFile.endsWith(".opus")) {
            promise.reject("", NOT_OPUS.copy());
            return;
        }

        boolean exist = ToolFile.isExist(outFile);
        Ilog.d(getName(), " handPcm2Opus srcFile " + srcFile
            + " rawSampleRate  outFile " + outFile
            + " exist " + exist

        );
        // An existing output is reused as is, even if srcFile has changed since it was written; no
        // encoding or source deletion happens.
        if (exist) {
            promise.resolve(outFile);
            return;
        }

        stopOusInputFile();
        // Work moves off the bridge thread here. The method returns at once, and the promise is
        // settled later from the pool thread.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                IMIOpusEncoder encoder = new IMIOpusEncoder();
                int encoderResult = encoder.encoderFile(srcFile, outFile
                );
                // Only a negative encoder result counts as failure; zero or any positive value
                // resolves. On failure the source is kept.
                if (encoderResult < 0) {
                    promise.reject("", ENCODER_FILE_FAIL.copy());
                    return;
                }
                if (deleteSrc) {
                    // The delete result is only logged; a failed delete still resolves with the
                    // output path.
                    boolean delete = ToolFile.delete(srcFile);
                    Ilog.d(getName(), " handleG7112Aac  delete  " + delete);
                }

                promise.resolve(outFile);
            }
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
