/*
 * Exposes file and photo-album operations to React Native JavaScript under the module name
 * RTCIMIFile, and settles every result through a Promise. A save goes from saveImageToPhotosAlbum
 * or saveVideoToPhotosAlbum to savePhotosDidAlbum, which checks the path, and then to
 * saveImageToPhotosDidAlbumPub. That last step copies the file on the calling thread, then
 * registers it with the media store on a shared thread pool and settles the promise from that
 * worker. getSandboxDevFilePath builds a per-device sandbox directory from the current device id.
 * That directory is published to JavaScript as storageBasePath and is also the only place
 * deleteFileByPath will delete from.
 */
package com.veldevan.rn.core.localkit.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILFilePathUtils;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILMediaStoreUtil;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.rn.core.ILBaseJavaModule;
import com.veldevan.rn.core.rnutils.RNFilePathUtils;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RnRuntimeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILFileModule extends ILBaseJavaModule {

    public static final String MODULE_NAME = "RTCIMIFile";
    public static ReactContext reactContext;

    public ILFileModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Copies the source file into the external directory for customDirName under a newly generated
     * name, then inserts it into the media store on the pool. Only VIDEO makes generateFileName
     * produce a video name. On insert, IMAGE goes to insertImage and every other type goes to
     * insertVideo. The copy runs outside the try, so an exception there reaches the caller's catch
     * instead of the remapping below.
     */
    private void saveImageToPhotosDidAlbumPub(String descriptionPath, String customDirName, ILFilePathUtils.GenerateFileNameType fileType, Promise promise) {

        Ilog.i(getName()," saveImageToPhotosDidAlbumPub  srcFilePath = "+descriptionPath);
        Ilog.i(getName()," saveImageToPhotosDidAlbumPub  customDirName = "+customDirName);

        String dstImageName = ILFilePathUtils.generateFileName(fileType == ILFilePathUtils.GenerateFileNameType.VIDEO);
        // savePath is joined to the file name with plain concatenation and no separator added, so
        // the directory string must already end in one.
        String savePath = ILFilePathUtils.getExternalDir(customDirName);

        Ilog.i(getName()," saveImageToPhotosDidAlbumPub  savePath = "+savePath);

        ILFileUtils.copyFile(descriptionPath, savePath + dstImageName);

        Ilog.i(getName()," saveImageToPhotosDidAlbumPub  dstImageName = "+dstImageName);

        // 通知添加
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            // This runs after the calling method has returned, so the promise is settled from the
            // pool thread.
            try {
                if (fileType == ILFilePathUtils.GenerateFileNameType.IMAGE) {
                    // The media store receives the original source path together with the album
                    // name and the generated name, not the path of the copy.
                    ILMediaStoreUtil.insertImage(BaseApp.getContext(), descriptionPath, customDirName, dstImageName);
                } else {
                    ILMediaStoreUtil.insertVideo(BaseApp.getContext(), descriptionPath, customDirName, dstImageName);
                }
                promise.resolve(RnCallbackMapUtil.getCommonErrorMap(0, "success"));
            } catch (ILMediaStoreUtil.AccessMediaError e) {
                // Translates media-store codes into the codes JavaScript sees. For example, -6
                // from the util becomes -5, -5 becomes -2, -1 becomes -3, and any other code
                // becomes -6.
                int code = e.getErrorCode();
                if (code == -6) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-5, "filepath cannot convert to a image"));
                } else if (code == -5) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-2, "albumName is illegal"));
                } else if (code == -1) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-3, "path is illegal or file not exist"));
                } else {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-6, "failed to save image"));
                }
            } catch (Exception e) {
                // Failures outside AccessMediaError reject with the full stack trace in the
                // message instead of a chosen numeric code.
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbumPub error:" + Log.getStackTraceString(e)));
            }
        });
    }


    /**
     * The resolved value is not always a boolean. Empty input resolves with a message string, a
     * path outside the sandbox resolves false, and otherwise the result of File.delete is
     * returned, which is false for a missing file or a non-empty directory.
     */
    @ReactMethod
    public void deleteFileByPath(String filePath, Promise promise) {
        if (TextUtils.isEmpty(filePath)) {
            promise.resolve("filePath is null or inexistence");
            return;
        }
        File file = new File(filePath);
        if (!isInsideSandbox(file)) {
            promise.resolve(false);
            return;
        }
        promise.resolve(file.delete());
    }

    /**
     * Canonical paths resolve ".." segments and symlinks, so a path such as base/../other is
     * rejected. A separator is appended to base before startsWith so that a sibling like /x/devA2
     * does not match base /x/devA. The sandbox directory itself therefore fails the test. An
     * IOException during canonicalisation counts as outside.
     */
    private boolean isInsideSandbox(File file) {
        try {
            String base = getSandboxDevFilePath(getReactApplicationContext()).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Deletes the URLs one by one in array order and stops at the first failure. Entries already
     * deleted stay deleted. A null or empty array resolves success without calling the media
     * store.
     */
    @ReactMethod
    public void deletePhotosFromAlbum(ReadableArray fileUrls, Promise promise) {

        if (fileUrls == null || fileUrls.size() == 0) {
            promise.resolve(RnCallbackMapUtil.getCommonErrorMap(0, "success"));
            return;
        }
        List<Object> arrayList = fileUrls.toArrayList();
        if (arrayList.size() == 0) {
            promise.resolve(RnCallbackMapUtil.getCommonErrorMap(0, "success"));
            return;
        }

        for (Object obj : arrayList) {
            if (obj instanceof String) {
                String url = (String) obj;
                int code = ILMediaStoreUtil.deleteMedia( getReactApplicationContext(), url);
                // A negative code from deleteMedia is passed through unchanged as the rejection
                // code.
                if (code < 0) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, "deletePhotosFromAlbum fail"));
                    return;
                }
            } else {
                // Any element that is not a string, for example a number, rejects with -101 and
                // the element appended to the message. Earlier entries may already have been
                // deleted.
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "urlArray must be string array!" + obj));
                return;
            }
        }
        promise.resolve(RnCallbackMapUtil.getCommonErrorMap(0, "success"));
    }


    /**
     * storageBasePath is the absolute, not canonical, sandbox path for whichever device is current
     * when the constants are read.
     */
    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        final File path = getSandboxDevFilePath(getReactApplicationContext());
        constants.put("storageBasePath", path.getAbsolutePath());
        return constants;
    }


    /**
     * Unlike deleteFileByPath, this checks any path without the sandbox test. It resolves a string
     * for empty input and a boolean otherwise.
     */
    @ReactMethod
    public void fileExists(String filePath, Promise promise) {
        if (TextUtils.isEmpty(filePath)) {
            promise.resolve("filePath is null or inexistence");
            return;
        }
        promise.resolve(new File(filePath).exists());
    }


    /**
     * Passes the IMAGE type to savePhotosDidAlbum, which already turns synchronous exceptions into
     * rejections.
     */
    @ReactMethod
    public void saveImageToPhotosAlbum(String filePath, String customDirName, Promise promise) {
        try {
            savePhotosDidAlbum(filePath, customDirName, ILFilePathUtils.GenerateFileNameType.IMAGE, promise);
        } catch (Exception e) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbum error:" + Log.getStackTraceString(e)));
        }
    }

    /**
     * An empty or null path rejects with -2 before any copy. Synchronous failures such as the copy
     * reject here with a stack trace, while media-store outcomes are settled later by the pool
     * task.
     */
    public final void savePhotosDidAlbum(String path, String customDirName, ILFilePathUtils.GenerateFileNameType fileType, Promise promise) {
        if (TextUtils.isEmpty(path)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-2, "path is can not be null"));
            return;
        }
        try {
            saveImageToPhotosDidAlbumPub(path, customDirName, fileType, promise);

        } catch (Exception e) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbum error:" + Log.getStackTraceString(e)));
        }
    }


    /**
     * Video counterpart of saveImageToPhotosAlbum, and the rejection text keeps the image wording.
     */
    @ReactMethod
    public void saveVideoToPhotosAlbum(String path, String customDirName, Promise promise) {
        try {
            savePhotosDidAlbum(path, customDirName, ILFilePathUtils.GenerateFileNameType.VIDEO, promise);
        } catch (Exception e) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("saveImageToPhotosDidAlbum error:" + Log.getStackTraceString(e)));
        }
    }

    /**
     * Queries images first and then videos on the pool thread, so every image appears in the array
     * before every video. Null entries are skipped. A -401 code is passed to JavaScript unchanged,
     * and every other failure, including other AccessMediaError codes, becomes -2.
     */
    @ReactMethod
    public void getSourceFromPhotosDidAlbum(String customDirName, Promise promise) {
        if (TextUtils.isEmpty(customDirName)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "customDirName cannot be empty"));
            return;
        }
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            try {
                List<ILMediaStoreUtil.MediaInfo> imageList = ILMediaStoreUtil.queryImageByAlbum(getCurrentActivity(), customDirName);
                List<ILMediaStoreUtil.MediaInfo> videoList = ILMediaStoreUtil.queryVideoByAlbum(getCurrentActivity(), customDirName);

                List<ILMediaStoreUtil.MediaInfo> mediaList = new ArrayList<>();
                if (imageList.size() > 0) {
                    mediaList.addAll(imageList);
                }

                if (videoList.size() > 0) {
                    mediaList.addAll(videoList);
                }

                WritableArray writableArray = Arguments.createArray();
                if (mediaList.size() > 0) {
                    for (ILMediaStoreUtil.MediaInfo mediaInfo : mediaList) {
                        if (mediaInfo != null) {
                            writableArray.pushMap(RnCallbackMapUtil.convertMediaInfoToWritable(mediaInfo));
                        }
                    }
                }
                promise.resolve(RnCallbackMapUtil.getCommonSuccessMap(0, writableArray));
            } catch (ILMediaStoreUtil.AccessMediaError e) {
                int errorCode = e.getErrorCode();
                if (errorCode == -401) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(errorCode, "access to photo library denied"));
                } else {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-2, "get album info fail"));
                }
            } catch (Exception e) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-2, "get album info fail"));
            }
        });
    }

    /**
     * Falls back to the id "unknownDev" when there is no current device or its id is empty, so all
     * such calls share one directory. The id is prefixed with a separator before it is handed to
     * getSandboxFilePath.
     */
    public File getSandboxDevFilePath(Context context) {
        String deviceId = "unknownDev";
        DeviceInfo deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            deviceId = deviceInfo.getDeviceId();
        }

        return RNFilePathUtils.getSandboxFilePath(context, File.separator + deviceId);
    }


    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

}
