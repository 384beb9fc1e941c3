/*
 * Runs file jobs on cloud video for React Native: joining several MP4 files into one, decrypting a
 * downloaded video, and converting G711 audio video to AAC. Joining and converting build ffmpeg
 * command arrays with RxFFmpegCommandSupport and run them asynchronously through RxFFmpegInvoke.
 * The listener resolves the promise with the output path when ffmpeg finishes and rejects with a
 * copy of a fixed error map when it fails. Decryption runs synchronously on the calling thread.
 * Rejection codes used here are -100 for a missing source, -101 for a bad list, -200 for a failed
 * directory creation, and -201 or -301 for ffmpeg failure.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.veldevan.comm.util.ToolFile;
import com.veldevan.rn.core.rnutils.DecryptUtils;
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
 * 云+视频帮助类
 */
public class IMIVideoUtilsModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIVideoUtilsModule";
    /** 视频合成失败 */
    private final WritableMap MIXER_VIDEO_FAIL = RnCallbackMapUtil.getCommonErrorMap(-201, "Mixer Video fail");
    /** 音频转换失败 */
    private final WritableMap HANDLE_G7112AAC__FAIL = RnCallbackMapUtil.getCommonErrorMap(-301, "handleG7112Aac fail");

    public IMIVideoUtilsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 视频合成
     *
     * @param pathList    需要视频合成的视频 List
     * @param outFilePath 输出文件路径
     * @param promise     结果回调
     */
    @ReactMethod
    public void videoListMixer(ReadableArray pathList, final String outFilePath, final Promise promise) {
        List<File> files = new ArrayList<>();
        // Validation stops at the first element that is not a string. For example, ["a.mp4", 3]
        // rejects with -101 naming 3 before any file is checked on disk.
        for (Object obj : pathList.toArrayList()) {
            if (!(obj instanceof String)) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "pathList must be string array!" + obj));
                return;
            }else {
                files.add(new File((String) obj));
            }
        }
        Ilog.d(getName(), " videoListMixer  " + pathList.toString() + " outFilePath " + outFilePath);
        // 判断源文件是否存在
        for (File file : files) {
            if (!file.exists()) {
                Ilog.e(getName(), " videoListMixer  path can't fount : " + file);
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-100, " videoListMixer  path can't fount : " + file));
                return;
            }
        }
        if (files.isEmpty()) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "pathList is empty"));
            return;
        }
        // The first source file is passed again as its own File argument alongside the whole list.
        // outFilePath is neither checked nor created before ffmpeg runs.
        String[] commands = RxFFmpegCommandSupport.concatMP4(files, new File(files.get(0).getAbsolutePath()), new File(outFilePath), true);
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName(), " handleG7112Aac onFinish  ");
                // The promise resolves with outFilePath exactly as the caller passed it. The file
                // is not checked afterwards.
                promise.resolve(outFilePath);
            }
            @Override
            public void onProgress(int i, long l) {
                Ilog.i(getName(), " handleG7112Aac  onProgress  progress  " + i + " progressTime " + l);
            }
            @Override
            public void onCancel() {
                // Cancellation only logs, so a cancelled run leaves the promise neither resolved
                // nor rejected.
                Ilog.i(getName(), " handleG7112Aac  onCancel  ");
            }
            @Override
            public void onError(String s) {
                if (promise != null) {
                    promise.reject("", MIXER_VIDEO_FAIL.copy());
                }
                Ilog.i(getName(), " handleG7112Aac  onError  " + s);
            }
        });
    }

    /**
     * 云+ 视频解密
     *
     * @param cloudType      存储类型
     * @param videoPath      视频路径
     * @param pathDestDir    输出路径
     * @param playToken      播放Token
     * @param videoIsPrivate 视频 是否是加密
     * @param promise        结果回调
     */
    @ReactMethod
    public void videoDecrypt(int cloudType, String videoPath,
                             String pathDestDir, String playToken,
                             boolean videoIsPrivate, Promise promise) {
        // Without a play token, the file is copied unchanged and the promise resolves with the
        // source videoPath, not pathDestDir. The copy's outcome is not checked.
        if (TextUtils.isEmpty(playToken)) {
            ToolFile.copyFile(videoPath, pathDestDir);
            promise.resolve(videoPath);
            return;
        }
        try {
            // Exceptions are logged and the promise is rejected instead of resolving with
            // pathDestDir.
            DecryptUtils.decrypt(videoPath, pathDestDir, playToken);
        } catch (Exception e) {
            Ilog.e(getName(),"videoDecrypt  exception " + e.toString());
            e.printStackTrace();
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("videoDecrypt error:" + e));
            return;
        }
        // Reached only when decrypt returned normally. The caller then gets the destination path.
        promise.resolve(pathDestDir);
    }

    /**
     * 将G711的云视频 转换成Aac编码
     *
     * @param srcFile          源文件
     * @param rawSampleRate    采样率
     * @param outFile          输出文件
     * @param outAacBitRate    aac 转换后的 BitRate
     * @param deleteSrcOnerror 执行成功后 是否删除源文件
     * @param promise          结果回调
     */
    @ReactMethod
    public void handleG7112Aac(final String srcFile, int rawSampleRate, final String outFile, int outAacBitRate, final boolean deleteSrcOnerror, final Promise promise) {
        Ilog.d(getName(), " handleG7112Aac start  ");
        File outFile1 = new File(outFile);
        String parent = outFile1.getParent();
        // If outFile has no parent directory, as with a bare "out.mp4", this throws a
        // NullPointerException before the promise is settled.
        String dirPath = Objects.requireNonNull(parent);
        boolean createDir = ToolFile.createDir(dirPath);
        if (!createDir) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-200, "createDir  fail " + outAacBitRate));
            return;
        }
        boolean exist = ToolFile.isExist(outFile);
        Ilog.d(getName(), " handleG7112Aac srcFile " + srcFile + " rawSampleRate " + rawSampleRate + " outFile " + outFile + " outAacBitRate " + outAacBitRate + " exist " + exist);
        // An existing output file short-circuits the job. It resolves at once without running
        // ffmpeg or deleting srcFile.
        if (exist) {
            promise.resolve(outFile);
            return;
        }
        String[] commands = RxFFmpegCommandSupport.g711Video2Mp4(srcFile, outFile, true);
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName(), " handleG7112Aac onFinish  ");
                // srcFile is deleted only inside onFinish, after a successful conversion, and only
                // when the flag is true. A failed delete is only logged and the promise still
                // resolves.
                if (deleteSrcOnerror) {
                    boolean delete = ToolFile.delete(srcFile);
                    Ilog.d(getName(), " handleG7112Aac  delete  " + delete);
                }
                promise.resolve(outFile);
            }

            @Override
            public void onProgress(int i, long l) {
                Ilog.i(getName(), " handleG7112Aac  onProgress  progress  " + i + " progressTime " + l);
            }

            @Override
            public void onCancel() {
                Ilog.i(getName(), " handleG7112Aac  onCancel  ");
            }

            @Override
            public void onError(String s) {
                // On failure srcFile is kept and the caller gets a copy of the -301 map.
                promise.reject("", HANDLE_G7112AAC__FAIL.copy());
                Ilog.i(getName(), " handleG7112Aac  onError  " + s);
            }
        });
    }
}
