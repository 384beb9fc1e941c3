/*
 * Offers React Native JavaScript three jobs on local media files: converting a g711 source through
 * an FFmpeg command, decrypting a video file, and concatenating several MP4 files into one. The
 * two FFmpeg jobs build a command array with RxFFmpegCommandSupport and run it asynchronously
 * through the shared RxFFmpegInvoke instance, settling the promise from the listener callbacks.
 * Decryption runs synchronously within the bridge call and settles the promise before it returns.
 * A successful job resolves with a file path; a failed one rejects with an error map from
 * RnCallbackMapUtil.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.media.player.utils.DecryptUtils;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * 音视频开发基础类
 */
public class ILVideoUtilsModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIVideoUtilsModule";
    /**
     * Error maps are built once per module instance; each rejection hands on a copy.
     */
    private final WritableMap MIXER_VIDEO_FAIL = RnCallbackMapUtil.getCommonErrorMap(-201,"Mixer Video fail");
    private final WritableMap HANDLE_G7112AAC__FAIL = RnCallbackMapUtil.getCommonErrorMap(-301,"handleG7112Aac fail");
    public ILVideoUtilsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * g711 -》aac
     * @param g711VideoSrcFile 源文件
     * @param g711SampleRate   源文件 采样率
     * @param g711ToAacOut     输出文件
     * @param deleteSrc        完成后删除源文件
     */
    @ReactMethod
    public void handleG7112Aac(String g711VideoSrcFile, int g711SampleRate, String g711ToAacOut, int aacOutBitRate, boolean deleteSrc, Promise promise) {
        Ilog.d(getName() , " handleG7112Aac start  ");
        // The output's parent directory must exist or be creatable; a bare name such as "out.aac"
        // has no parent, so requireNonNull throws.
        String parent = new File(g711ToAacOut).getParent();
        Objects.requireNonNull(parent);
        boolean createDir = ILFileUtils.createDir(parent);
        if (!createDir) {
            promise.reject("",  RnCallbackMapUtil.getCommonErrorMap( -200 , "createDir  fail " + aacOutBitRate));
            return;
        }
        boolean exist = ILFileUtils.isExist(g711ToAacOut);
        Ilog.d(getName(), " handleG7112Aac srcFile "+ g711VideoSrcFile+ " rawSampleRate "+ g711SampleRate+  " outFile " + g711ToAacOut + " outAacBitRate " + aacOutBitRate + " exist "+ exist );
        // An existing output counts as already converted: the promise resolves with its path,
        // FFmpeg is not run, and the source is kept even when deleteSrc is true.
        if(exist){
            promise.resolve( g711ToAacOut);
            return;
        }

        // g711SampleRate and aacOutBitRate are not passed to the command builder; the command is
        // built from the two paths and the boolean flag.
        String[] commands = RxFFmpegCommandSupport.g711Video2Mp4(g711VideoSrcFile, g711ToAacOut, true);
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName() , " handleG7112Aac onFinish  ");
                // The source is deleted only after a finished run, and a failed delete is logged
                // without changing the resolved result.
                if(deleteSrc){
                    boolean delete = ILFileUtils.delete(g711VideoSrcFile);
                    Ilog.d(getName() , " handleG7112Aac  delete  "+ delete);
                }
                promise.resolve(g711ToAacOut);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                Ilog.i(getName(), " handleG7112Aac  onProgress  progress  " + progress + " progressTime " + progressTime);
            }

            @Override
            public void onError(String message) {
                Ilog.i(getName(), " handleG7112Aac  onError  " + message);
                // Rejects with code -301 and "handleG7112Aac fail"; the FFmpeg message only goes
                // to the log.
                promise.reject("", HANDLE_G7112AAC__FAIL.copy());
            }

            @Override
            public void onCancel() {
                // Cancellation is only logged; the promise is not settled in this branch.
                Ilog.i(getName(), " handleG7112Aac  onCancel  ");
            }
        });
    }

    /**
     * @param filepath   源文件
     * @param targetPath 输出文件
     * @param dyEnKey    秘钥
     */
    @ReactMethod
    public void videoDecrypt(int mode, String filepath , String targetPath , String dyEnKey, boolean isOut ,Promise promise) {
        // With no key the file is copied unchanged to targetPath and the promise resolves with
        // filepath, whereas the decrypting branch resolves with targetPath.
        if(TextUtils.isEmpty(dyEnKey)){
            ILFileUtils.copyFile(filepath, targetPath);
            promise.resolve(filepath);
            return;
        }
        try {
            // Runs synchronously within this bridge call, so the promise settles only after the
            // whole file has been processed or an exception has been thrown.
            DecryptUtils.decrypt(filepath, targetPath, dyEnKey);
        } catch (Exception e) {
            Ilog.e(getName(), "videoDecrypt  exception "+ e.toString());
            e.printStackTrace();
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("videoDecrypt error:" + e));
            return;
        }
        promise.resolve(targetPath);
    }

    /**
     * @param filePathList 源文件list
     * @param outFilePath  合并后输出文件
     */
    @ReactMethod
    public void videoListMixer(ReadableArray filePathList, String outFilePath, Promise promise) {
        List<File> paths = new ArrayList<>();
        ArrayList<Object> objects = filePathList.toArrayList();
        // Every entry must be a string; the first non-string rejects with -101 before any file is
        // checked.
        for (Object object : objects) {
            if (!(object instanceof String)) {
                promise.reject("",RnCallbackMapUtil.getCommonErrorMap(-101, "pathList must be string array!" + object));
                return;
            }
            paths.add(new File((String) object));
        }

        Ilog.d(getName() , " videoListMixer  " + filePathList.toString() + " outFilePath " + outFilePath) ;

        // Existence is checked for every path before any command runs, so a missing file rejects
        // with -100 and names that path.
        for (File path : paths) {
            if(!path.exists()){
                Ilog.e(getName(),  " videoListMixer  path can't fount : "  + path );
                promise.reject("",RnCallbackMapUtil.getCommonErrorMap(-100, " videoListMixer  path can't fount : "  + path ));
                return;
            }
        }

        // Order decides the code: type errors (-101) come first, then missing files (-100), and
        // only an empty array reaches this -101 "pathList is empty".
        if (paths.isEmpty()) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "pathList is empty"));
            return;
        }
        File out = new File(outFilePath);
        // The first input is passed as the reference file; an empty list is rejected above.
        File tag = new File(paths.get(0).getAbsolutePath());
        // Example: inputs ["/a/1.mp4", "/a/2.mp4"] with out "/a/all.mp4" give a single command
        // whose path list keeps the JavaScript array order, with "/a/1.mp4" also passed as tag.
        String[] commands = RxFFmpegCommandSupport.concatMP4(paths, tag, out, true);
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName() , " handleG7112Aac onFinish  ");
                promise.resolve(outFilePath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                Ilog.i(getName(), " handleG7112Aac  onProgress  progress  " + progress + " progressTime " + progressTime);
            }

            @Override
            public void onError(String message) {
                // On failure the promise rejects with code -201 and "Mixer Video fail"; the FFmpeg
                // message only goes to the log.
                if(promise != null){
                    promise.reject("" , MIXER_VIDEO_FAIL.copy());
                }
                Ilog.i(getName(), " handleG7112Aac  onError  " + message);
            }

            @Override
            public void onCancel() {
                Ilog.i(getName(), " handleG7112Aac  onCancel  ");
            }
        } );
    }
}
