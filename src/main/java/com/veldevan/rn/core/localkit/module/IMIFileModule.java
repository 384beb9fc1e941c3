/*
 * Lets JavaScript copy an image or video into a named public album and register it with the media
 * store, and exposes a per-device sandbox base path as a constant. Both save methods pass through
 * savePhotosDidAlbum, which rejects an empty path. saveImageToPhotosDidAlbumPub then copies the
 * file on the calling thread and registers it on a pool thread, where media store error codes are
 * mapped to the codes JavaScript receives.
 */
package com.veldevan.rn.core.localkit.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.rn.core.IMIBaseJavaModule;
import com.veldevan.rn.core.IMIRnRuntime;
import com.veldevan.rn.core.rnutils.RNFilePathUtils;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.utils.FilePathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IMIFileModule extends IMIBaseJavaModule {
    public static final String MODULE_NAME = "RTCIMIFile";
    public static ReactContext reactContext;

    public IMIFileModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("storageBasePath", getSandboxDevFilePath(getReactApplicationContext()).getAbsolutePath());
        return constants;
    }

    @ReactMethod
    public void saveImageToPhotosAlbum(String path, String albumName, Promise promise){
        // The outer catch covers only exceptions thrown synchronously; failures on the pool thread
        // are reported from inside the task.
        try {
            savePhotosDidAlbum(path, albumName, FilePathUtils.GenerateFileNameType.IMAGE, promise);
        }catch (Exception e){
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbum error:" + Log.getStackTraceString(e)));
        }
    }

    @ReactMethod
    public void saveVideoToPhotosAlbum(String path, String albumName, Promise promise){
        try {
            savePhotosDidAlbum(path, albumName, FilePathUtils.GenerateFileNameType.VIDEO, promise);
        }catch (Exception e){
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbum error:" + Log.getStackTraceString(e)));
        }
    }

    /**
     * Falls back to "unknownDev" when no current device or no device id exists, so a path is
     * always returned, e.g. id "abc" is passed on as the separator followed by "abc".
     */
    public File getSandboxDevFilePath(Context context) {
        String deviceId;
        DeviceInfo curDeviceInfo = IMIRnRuntime.getInstance().getCurDeviceInfo();
        if (curDeviceInfo == null || TextUtils.isEmpty(curDeviceInfo.getDeviceId())) {
            deviceId = "unknownDev";
        } else {
            deviceId = curDeviceInfo.getDeviceId();
        }
        return RNFilePathUtils.getSandboxFilePath(context, File.separator +deviceId);
    }

    public final void savePhotosDidAlbum(String path, String albumName, FilePathUtils.GenerateFileNameType type, Promise promise){
        // An empty or null path rejects with code -2 before any file work starts.
        if (TextUtils.isEmpty(path)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-2, "path is can not be null"));
            return;
        }
        try {
            saveImageToPhotosDidAlbumPub(path,albumName, type, promise);
        }catch (Exception e){
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbum error:" + Log.getStackTraceString(e)));
        }
    }

    private void saveImageToPhotosDidAlbumPub(String srcPath, String albumName, FilePathUtils.GenerateFileNameType type, Promise promise){
        Ilog.i(getName(),   " saveImageToPhotosDidAlbumPub  srcImagePath = " + srcPath);
        // The generated name depends only on whether the type is VIDEO; every other type is named
        // as an image.
        String dstImageName = FilePathUtils.generateFileName(type == FilePathUtils.GenerateFileNameType.VIDEO);
        String dstImagePath = FilePathUtils.getExternalDir(albumName) + dstImageName;
        // The copy happens on the JavaScript call thread before the media store step, and the
        // target path is the album directory joined with the generated name.
        ToolFile.copyFile(srcPath, dstImagePath);
        Ilog.i(getName(),   " saveImageToPhotosDidAlbumPub  dstImageName = " + dstImageName);
        // Registration runs on a pool thread, and the promise is settled there, after the method
        // has already returned.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (type == FilePathUtils.GenerateFileNameType.IMAGE) {
                        // Both inserts are given the original source path along with the album and
                        // the generated name, not the copied file's path.
                        MediaStoreUtil.insertImage(ContextProvider.getContext(), srcPath, albumName, dstImageName);
                    } else {
                        MediaStoreUtil.insertVideo(ContextProvider.getContext(), srcPath, albumName, dstImageName);
                    }
                    //noinspection ConstantConditions
                    promise.resolve(RnCallbackMapUtil.getCommonErrorMap(0, "success"));
                } catch (MediaStoreUtil.AccessMediaError accessMediaError) {
                    WritableMap map;
                    int errCode = accessMediaError.getErrorCode();
                    // Media store codes are mapped: -5 to -2 for an illegal album, -6 to -5 when
                    // the file is not an image, -1 to -3 for a missing or illegal path, and any
                    // other code to -6.
                    if (errCode == -5) {
                        map = RnCallbackMapUtil.getCommonErrorMap(-2, "albumName is illegal");
                    } else if (errCode == -6) {
                        map = RnCallbackMapUtil.getCommonErrorMap(-5, "filepath cannot convert to a image");
                    } else if (errCode == -1) {
                        map = RnCallbackMapUtil.getCommonErrorMap(-3, "path is illegal or file not exist");
                    } else {
                        map = RnCallbackMapUtil.getCommonErrorMap(-6, "failed to save image");
                    }
                    promise.reject("", map);
                }catch (Exception e){
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbumPub error:" + Log.getStackTraceString(e)));
                }
            }
        });
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
