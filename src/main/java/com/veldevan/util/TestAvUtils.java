/*
 * Writes raw video bytes to files under the app's external cache directory and reads them back.
 * getInternalDir builds the directory path that every read and write starts from. One
 * pushVideoData overload appends to a single stream kept in a static field until stopSaveVideo
 * closes it. The other writes each buffer to its own named file and closes it at once, and
 * readVideoData loads a whole file back into memory.
 */
package com.veldevan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TestAvUtils {

    public static FileOutputStream videoOutputStream;
    public static final String TAG = "TestAvUtils";
    public static final String EMPTY = "";

    public static String getInternalDir(Context context) {
        String dir = context.getApplicationContext().getExternalCacheDir() + File.separator;
        if (TextUtils.isEmpty(dir)) {
            return null;
        } else {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        // The returned path always ends with the separator, so callers append a file name
        // directly.
        return dir;
    }

    public static boolean pushVideoData(Context context, byte[] data) {
        String path = getInternalDir(context) + "av.file";
        Log.e(TAG, "saveVideo: " + path + " context " + context);
        boolean ret = false;
        try {
            // The stream is opened only on the first call. Later calls keep appending to the same
            // av.file until stopSaveVideo clears the field, so the path computed above is
            // otherwise unused.
            if (null == videoOutputStream) {
                videoOutputStream = new FileOutputStream(path);
            }
            videoOutputStream.write(data);
            videoOutputStream.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static boolean pushVideoData(Context context, byte[] data, String name) {
        String path = getInternalDir(context) + name + ".file";
        Log.e(TAG, "saveVideo: " + path + " data " + data);
        boolean ret = false;
        try {
            // Each call truncates and rewrites name + ".file".
            FileOutputStream videoOutputStream = new FileOutputStream(path);
            videoOutputStream.write(data);
            videoOutputStream.flush();
            videoOutputStream.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] readVideoData(Context context, String name) {
        // The name is used as given, with no ".file" suffix, so reading a file written by the
        // named overload needs that suffix passed in.
        String path = getInternalDir(context) + name;
        Log.e(TAG, "readVideoData: " + path + " data ");
        byte[] data = null;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(new File(path), "r");
            // The array is sized to the file length, so readFully fills it exactly. On any failure
            // the method returns null.
            data = new byte[(int) file.length()];
            file.readFully(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return data;
    }

    /**
     * Does nothing if no stream is open.
     */
    public static void stopSaveVideo() {
        if (null == videoOutputStream) {
            return;
        }
        try {
            videoOutputStream.close();
            // The field is cleared only if close succeeds. The next pushVideoData then opens a new
            // stream, which truncates av.file.
            videoOutputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
