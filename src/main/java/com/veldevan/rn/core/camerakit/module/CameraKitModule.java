/*
 * Exposes one promise-based React Native method that turns an encrypted playback recording into a
 * single mp4. The method checks its inputs and resolves the output path under the current device's
 * sandbox folder. It decrypts the source into a tar file inside a folder named after the source,
 * deletes the source and unpacks the tar into that folder. It then sorts the extracted mp4 clips
 * by the number in their names and hands them to FFmpeg to be joined. The promise is settled from
 * FFmpeg's callbacks, so it completes after the method has returned.
 */
package com.veldevan.rn.core.camerakit.module;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.util.ToolFile;
import com.veldevan.compressor.ArchivedFactory;
import com.veldevan.rn.core.IMIRnRuntime;
import com.veldevan.rn.core.rnutils.DecryptUtils;
import com.veldevan.rn.core.rnutils.RNErrorConstants;
import com.veldevan.rn.core.rnutils.RNFilePathUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class CameraKitModule extends ReactContextBaseJavaModule {

    /**
     * Name under which JavaScript reaches this module; getName returns it.
     */
    public static final  String MODULE_NAME = "CameraKitModule";

    public CameraKitModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


    /**
     * 回看视频：解密、解压并合成mp4
     */
    @ReactMethod
    public void vodFile2Mp4(String srcPath, String outPath, final String key, final Promise promise) {

        // Each early check rejects with an empty code and a copy of the shared error constant,
        // then returns before any file is touched.
        if (!ToolFile.isExist(srcPath)) {
            promise.reject("", RNErrorConstants.CAN_NOT_FOUNT.copy());
            return;
        }
        if (TextUtils.isEmpty(key)) {
            promise.reject("", RNErrorConstants.ENCRYPTION_KEY_NOT_FOUND.copy());
            return;
        }
        // The sandbox folder is per device, keyed by the current device id. An outPath already
        // inside it is used as is; otherwise the sandbox path is prefixed by plain string joining,
        // so a relative outPath must start with a separator, e.g. sandbox /s/dev1 and /v.mp4 give
        // /s/dev1/v.mp4.
        File sandboxFilePath = RNFilePathUtils.getSandboxFilePath(getReactApplicationContext(), File.separator + IMIRnRuntime.getInstance().getCurDeviceInfo().getDeviceId());
        if (!outPath.contains(sandboxFilePath.getAbsolutePath())) {
            outPath = sandboxFilePath.getAbsoluteFile() + outPath;
        }
        // 源文件
        File file = new File(srcPath);
        String srcName = file.getName();
        // 文件名称（不含后缀）+ .tar
        String fileName = RNFilePathUtils.getFileNameNoEx(srcName);
        // For a source named rec.dat the tar is rec.tar, placed in a folder rec next to the output
        // file, so with output /s/dev1/v.mp4 it becomes /s/dev1/rec/rec.tar.
        String outTarPathName = fileName + ".tar";
        Log.i(getName(), "vodFile2Mp4: srcName " + srcName + " outTarPathName  " + outTarPathName);
        // 输出文件夹（与源文件同名的文件夹）
        File outTargetDir = new File(new File(outPath).getParent() + File.separator + RNFilePathUtils.getFileNameNoEx(srcName));
        // 解密后的tar文件
        File outTar = new File(outTargetDir, outTarPathName);
        // 解密
        try {
            Log.i(getName(), "videoDecrypt vodFile2Mp4: outTar " + outTar);
            // A decryption failure rejects the promise and keeps the source file.
            DecryptUtils.decrypt(srcPath, outTar.getAbsolutePath(), key);
        } catch (Exception e) {
            e.printStackTrace();
            Ilog.e(getName(), "videoDecrypt vodFile2Mp4 Exception->  " + e.toString());
            promise.reject("", RNErrorConstants.geCommonError(e.toString()));
            return;
        }
        // 删除原文件
        file.delete();

        // The source file is already deleted at this point, so a failure below cannot start again
        // from it.
        try {
            // 解压
            ArchivedFactory.create(1).doUnArchiver(outTar, outTar.getParent(), null);
            // 查找解压出的mp4
            List<File> mp4List = ToolFile.readAllFile(Objects.requireNonNull(new File(Objects.requireNonNull(outTar.getParent())).listFiles()), ".mp4");
            // 排序 按文件名称中的时间递增顺序
            Collections.sort(mp4List, (o1, o2) -> {
                // A name that does not parse makes the pair compare equal instead of failing the
                // sort, so such clips get no defined order.
                try {
                    long f1Time = getFileNameTime(o1);
                    long f2Time = getFileNameTime(o2);
                    Log.i(getName(), "compare: f1Time " + f1Time + " f2Time " + f2Time);
                    return Long.compare(f1Time, f2Time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            });
            // An empty list rejects with the not-found error and FFmpeg is never started.
            if (mp4List.size() == 0) {
                Ilog.e(getName(), "未找到合成视频文件");
                promise.reject("", RNErrorConstants.CAN_NOT_FOUNT.copy());
                return;
            }
            // 输入路径
            File inputRoot = new File(mp4List.get(0).getParent());

            // 输出文件
            File outputFile = new File(outPath);
            // 合并为mp4
            String[] commands = RxFFmpegCommandSupport.concatMP4(mp4List, inputRoot, outputFile, true);
            // Only onFinish and onError settle the promise, with the output's absolute path or an
            // FFmpeg error; progress and cancel are only logged.
            RxFFmpegInvoke.getInstance().runCommand(commands,
                    new RxFFmpegInvoke.IFFmpegListener() {
                        @Override
                        public void onFinish() {
                            Ilog.d(getName(), " concatMP4 onFinish  ");
                            promise.resolve(outputFile.getAbsolutePath());
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            Ilog.i(getName(), " concatMP4  onProgress  progress  " + progress + " progressTime " + progressTime);
                        }

                        @Override
                        public void onCancel() {
                            Ilog.i(getName(), " concatMP4  onCancel  ");
                        }

                        @Override
                        public void onError(String message) {
                            Ilog.i(getName(), " concatMP4  onError  " + message);
                            promise.reject("", RNErrorConstants.getFFMPEGError(message));
                        }
                    });

        } catch (IOException e) {
            // Unpacking failures arrive here as IOException and reject with the common error
            // carrying the exception text.
            Ilog.e(getName(), " doUnArchiver  IOException  " + e.toString());
            promise.reject("", RNErrorConstants.geCommonError(e.toString()));
            e.printStackTrace();
        }
    }

    /**
     * Reads the clip time as the text after the first underscore with .mp4 removed, e.g.
     * cam_1234.mp4 gives 1234. A name without an underscore is parsed whole, and non-numeric text
     * throws NumberFormatException.
     */
    private long getFileNameTime(File file) {
        String name = file.getName();
        return Long.parseLong(name.substring(name.indexOf("_") + 1).replace(".mp4", ""));
    }
}
