/*
 * Builds media storage locations: a base folder named by CHUANG_MI under the app's external DCIM
 * directory, cached once in VIDEO_PIC_PATH, plus subfolders below it or under the app's private
 * and Downloads areas, and timestamped image and video file names. generateFilepath joins the two
 * halves: getExternalDir makes sure the folder exists, then ILFileNamer formats the name from a
 * capture time. Directory helpers create missing folders as a side effect and mostly return null
 * when external storage gives no directory.
 */
package com.veldevan.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.veldevan.common.application.BaseApp;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ILFilePathUtils {
    private static final String TAG = "FilePathUtils";

    private static final String CHUANG_MI = "Veldevan";

    /**
     * Returns ".../DCIM/Veldevan/" with a trailing separator, so callers append names directly;
     * null when the DCIM directory is unavailable.
     */
    public static String getSnapFilePath() {
        File externalDirectory = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (externalDirectory != null && externalDirectory.exists()) {
            return externalDirectory.getAbsolutePath() + File.separator + CHUANG_MI + File.separator;
        }
        return null;
    }

    public static String getSystemGalleryPath() {
        File externalDirectory = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (externalDirectory != null && externalDirectory.exists()) {
            return externalDirectory.getAbsolutePath() + File.separator + "Camera" + File.separator;
        }
        return null;
    }


    /**
     * Evaluated once when the class loads, which needs BaseApp already set up. If it is null at
     * that moment, getExternalDir keeps returning null for the rest of the process.
     */
    public static String VIDEO_PIC_PATH = getSnapFilePath();

    private static boolean isEmptyBitmap(Bitmap bitmap) {
        return bitmap == null
                || bitmap.isRecycled()
                || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0;
    }

    private static boolean isGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * A subDir of "record" yields ".../DCIM/Veldevan/record/". An empty subDir returns the base
     * folder itself. The path is returned even when mkdirs reports false.
     */
    public static String getExternalDir(String subDir) {

        String path = VIDEO_PIC_PATH;

        if (path != null && !TextUtils.isEmpty(subDir)) {
            path = path + subDir + File.separator;
        }

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            boolean created = file.mkdirs();
            Ilog.e(TAG, " getExternalDir mkdirs :" + created);
        }
        return path;
    }

    public static String getInternalDir(String subDir, String title) {
        // Unlike getExternalDir, the result has no trailing separator, so callers must add one
        // before a file name.
        String path = BaseApp.getContext().getDir(title, Context.MODE_PRIVATE) + File.separator + subDir;

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static File getInternalDirFile(String subDir, String title) {
        String path = BaseApp.getContext().getDir(title, Context.MODE_PRIVATE) + File.separator + subDir;

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getExternalFilesDir(String type) {
        Ilog.d(TAG, " getExternalFilesDir " + BaseApp.getApplication().getExternalFilesDir(type));
        return BaseApp.getApplication().getExternalFilesDir(type);
    }

    public static String getFdsDir(String subDir) {
        // Uses the app's external Downloads directory as the parent; the mkdirs outcome is only
        // logged.
        String dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + subDir;
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        File file = new File(dir);
        if (!file.exists()) {
            boolean created = file.mkdirs();
            Ilog.e(TAG, " getFdsDir mkdirs :" + created + "  dir " + dir);
        }
        return dir;
    }

    /**
     * Succeeds when a usable file is left at the path. An existing entry is kept if isReplace is
     * false, and then counts only if it is a regular file; otherwise it is deleted first. Missing
     * parents are created before createNewFile.
     */
    private static boolean createFile(File file, boolean isReplace) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            if (isReplace) {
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

    private static boolean createDir(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    /**
     * A path that is not an existing directory is treated as a file path, and only its parent is
     * created. Both "/a/b/c.jpg" and a not-yet-existing "/a/b/newdir" create just "/a/b".
     */
    public static boolean mkdirs(String path) {
        boolean result = false;
        File file = new File(path);
        File parentFile = file;
        if (!file.isDirectory()) {
            if (file.getParent() != null)
                parentFile = new File(file.getParent());
        }

        if (!parentFile.exists()) {
            result = parentFile.mkdirs();
        } else {
            result = true;
        }
        return result;
    }

    public static enum GenerateFileNameType {
        IMAGE,
        VIDEO,
    }

    public static String generateFileNameByTime(GenerateFileNameType type) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to print January as 01.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int MS = calendar.get(Calendar.MILLISECOND);

        if (type == GenerateFileNameType.IMAGE) {
            // Gives "PIC_IMI_yyyyMMdd_HHmmssSSS.jpg" with millisecond precision; the video branch
            // uses VIDEO_IMI and .mp4.
            return String.format(Locale.getDefault(), "PIC_IMI_%d%02d%02d_%02d%02d%02d%03d.jpg", year, month, day, hour, minute, second, MS);
        } else {
            return String.format(Locale.getDefault(), "VIDEO_IMI_%d%02d%02d_%02d%02d%02d%03d.mp4", year, month, day, hour, minute, second, MS);
        }
    }

    public static String generateFilepath(boolean isVideo, String subDir) {
        return generateFilepath(System.currentTimeMillis(), isVideo, subDir);
    }

    /**
     * The event name and time string are inserted verbatim, with no check for characters that are
     * invalid in file names.
     */
    public static String generateEventFileName(boolean isVideo, String eventName, String absTime) {
        return isVideo ? generateVideoEventFileName(eventName, absTime) : generateImgEventFileName(eventName, absTime);
    }

    public static String generateImgEventFileName(String eventName, String absTime) {
        return String.format(Locale.getDefault(), "PIC_IMI_%s_%s.jpg", eventName, absTime);
    }

    public static String generateVideoEventFileName(String eventName, String absTime) {
        return String.format(Locale.getDefault(), "VIDEO_IMI_%s_%s.mp4", eventName, absTime);
    }

    public static String generateFileName(boolean isVideo) {
        return generateFileNameByTime(isVideo ? GenerateFileNameType.VIDEO : GenerateFileNameType.IMAGE);
    }

    /**
     * Second resolution only, so two captures in the same second get the same name.
     */
    public static String generateFileName(long dateTaken, boolean isVideo) {
        return ILFileNamer.getInstance().generateName(dateTaken, isVideo) + (isVideo ? ".mp4" : ".jpg");
    }

    /**
     * Returns null when the external folder cannot be resolved, otherwise the folder with the
     * timestamped name appended.
     */
    public static String generateFilepath(long dateTaken, boolean isVideo, String subDir) {
        String path = getExternalDir(subDir);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return path + generateFileName(dateTaken, isVideo);
    }


}
