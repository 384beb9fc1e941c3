/*
 * Works out and creates the places and names the camera code saves media under: private per-device
 * folders, folders under the app's external DCIM and Downloads directories, and prefixed .jpg/.mp4
 * names from a timestamp, an ILFileNamer name or an event id and time. VIDEO_PIC_PATH is fixed at
 * class load and is the root that getExternalDir, and through it generateFilepath, builds on. Most
 * folder getters create a missing folder as a side effect.
 */
package com.melvenex.cameralib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILFileNamer;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class FilePathUtils {

    /**
     * Set during static initialization, so BaseApp's context must exist before this class is first
     * used; it stays null if the DCIM directory was unavailable then, and this class does not
     * recompute it.
     */
    public static String VIDEO_PIC_PATH = getSnapFilePath();

    private static final String TAG = "FilePathUtils";
    private static final String CHUANG_MI = "Veldevan";
    private static final String PIC_PRE = "PIC_IMI_";
    private static final String VIDEO_PRE = "VIDEO_IMI_";


    public static File getInternalDirFile(String deviceId, String dir) {
        // Android's getDir returns, creating it if needed, a private folder named dir; deviceId
        // becomes a subfolder of it, made below if absent.
        String path = BaseApp.getContext().getApplicationContext().getDir(dir, Context.MODE_PRIVATE) + File.separator + deviceId;
        if (TextUtils.isEmpty(path)) return null; //空
        File file = new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        return file;
    }

    /**
     * Same location as getInternalDirFile, returned as a string with no trailing separator.
     */
    public static String getInternalDir(String deviceId, String dir) {
        String path = BaseApp.getContext().getDir(dir, Context.MODE_PRIVATE) + File.separator + deviceId;
        if (TextUtils.isEmpty(path)) return null; //空
        File file = new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        return path;
    }

    /**
     * Ends with a separator so getExternalDir can append child names directly; null when the app's
     * external DCIM directory is missing.
     */
    public static String getSnapFilePath() {
        File file = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (file != null && file.exists()) {
            return file.getAbsolutePath() + File.separator + CHUANG_MI + File.separator;
        }
        return null;
    }

    public static String getSystemGalleryPath() {
        File file = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (file != null && file.exists()) {
            return file.getAbsolutePath() + File.separator + "Camera" + File.separator;
        }
        return null;
    }

    public static String getExternalDir(String childDir) {
        String path = VIDEO_PIC_PATH;
        // Example: root ".../DCIM/<CHUANG_MI>/" with childDir "d1" gives
        // ".../DCIM/<CHUANG_MI>/d1/"; an empty or null childDir returns the root itself, and a
        // null root returns null.
        if (path != null && !TextUtils.isEmpty(childDir)) {
            path = path + childDir + File.separator;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            // A failed mkdirs is only logged; the path is returned either way, so callers cannot
            // assume the folder exists.
            Ilog.e(TAG, " getExternalDir mkdirs :" + file.mkdirs());
       }
        return path;
    }

    public static File getExternalFilesDir(String type) {
        Ilog.d(TAG, " getExternalFilesDir " + BaseApp.getContext().getExternalFilesDir(type));
        return BaseApp.getContext().getExternalFilesDir(type);
    }


    public static String getFdsDir(String childDir) {
        String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + childDir;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            Ilog.e(TAG, " getFdsDir mkdirs :" + file.mkdirs() + "  dir " + path);
        }
        return path;
    }

    /**
     * Takes a file path: when path is not an existing directory its parent is created instead, so
     * ".../d1/preview.jpg" creates ".../d1"; a folder path not yet created is treated the same
     * way. Returns true if the target already exists.
     */
    public static boolean mkdirs(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            file = new File(file.getParent());
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }


    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * 生成文件名
     */
    public static String generateFileNameByTime(GenerateFileNameType type) {
        // 时间日期格式化
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from zero, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int msec = calendar.get(Calendar.MILLISECOND);
        String filename;
        // Any type other than IMAGE, null included, takes the video branch.
        if (type == GenerateFileNameType.IMAGE) {
            // %02d pads month, day and time fields to two digits and %03d pads milliseconds to
            // three, so names with one prefix sort by capture time.
            filename = String.format(Locale.getDefault(), PIC_PRE + "%d%02d%02d_%02d%02d%02d%03d.jpg",
                    year, month, day, hour, minute, second, msec);
        } else {
            filename = String.format(Locale.getDefault(), VIDEO_PRE + "%d%02d%02d_%02d%02d%02d%03d.mp4",
                    year, month, day, hour, minute, second, msec);
        }
        return filename;
    }

    public static String generateFileName(boolean isVideo) {
        return generateFileNameByTime(isVideo ? GenerateFileNameType.VIDEO :
                GenerateFileNameType.IMAGE);
    }

    public static String generateFileName(long time, boolean isVideo) {
        // The base name comes from ILFileNamer; only the extension is chosen here.
        return ILFileNamer.getInstance().generateName(time, isVideo) + (isVideo ? ".mp4" : ".jpg");
    }

    public static String generateEventFileName(boolean isVideo, String eventId, String eventTime) {

        if (isVideo) {
            return generateVideoEventFileName(eventId, eventTime);
        }

        return generateImgEventFileName(eventId, eventTime);
    }

    public static String generateImgEventFileName(String eventId, String eventTime) {
        // Both values are inserted unchanged: eventId "e1" and eventTime "t1" give
        // PIC_IMI_e1_t1.jpg.
        return String.format(Locale.getDefault(), PIC_PRE + "%s_%s.jpg", eventId, eventTime);
    }

    public static String generateVideoEventFileName(String eventId, String eventTime) {
        return String.format(Locale.getDefault(), VIDEO_PRE + "%s_%s.mp4", eventId, eventTime);
    }

    public static String generateFilepath(long time, boolean isVideo, String childDir) {
        // Null only when getExternalDir has no root; otherwise the folder, created if needed, plus
        // the generated name.
        String dir = getExternalDir(childDir);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        return dir + generateFileName(time, isVideo);
    }

    public static String generateFilepath(boolean isVideo, String childDir) {
        return generateFilepath(System.currentTimeMillis(), isVideo, childDir);
    }

    private static boolean isEmptyBitmap(Bitmap bitmap) {
        // Null, recycled and zero-width or zero-height bitmaps all count as empty.
        if (null == bitmap || bitmap.isRecycled()) {
            return true;
        }

        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return true;
        }

        return false;
    }

    public enum GenerateFileNameType {
        IMAGE,
        VIDEO
    }

    private static boolean isGranted(Context context) {
        // Runtime check of the write-external-storage permission.
        int hasReadPermission =
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return hasReadPermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * With rewrite an existing entry is deleted and recreated; without it, an existing entry
     * succeeds only if it is a regular file. Parent folders are made first, and IO errors return
     * false instead of throwing.
     */
    private static boolean createFile(File file, boolean rewrite) {
        if (null == file) {
            return false;
        }
        if (file.exists()) {
            if (rewrite) {
                if (!file.delete()) {
                    return false;
                }
            } else {
                return file.isFile();
            }
        }
        if (!createDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * True when dir already is a directory; if a plain file holds that path, mkdirs fails and this
     * returns false.
     */
    private static boolean createDir(File dir) {
        if (null == dir) {
            return false;
        }
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }
}
