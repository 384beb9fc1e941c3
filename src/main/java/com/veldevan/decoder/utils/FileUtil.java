/*
 * Helpers that copy an asset to a file path and append raw bytes to a file on external storage.
 * copyFileFromAssets treats an existing file as up to date when its length matches the asset's.
 * Otherwise it deletes the file and recopies it in 10 KB chunks, returning whether a copy is
 * present. getFileFromBytes fixes a timestamp on its first call, so every later call in the
 * process appends to the same file.
 */
package com.veldevan.decoder.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
    public static boolean isFirst = true;

    public static String time;

    /**
     * 从assets复制文件到指定路径，已存在且大小相同时不再复制
     */
    public static boolean copyFileFromAssets(Context context, String assetName, String path) throws IOException {
        boolean hasLocalBinary = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File localBinaryFile = null;
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(assetName);
            localBinaryFile = new File(path);
            if (localBinaryFile.exists()) {
                // Matching length is the only freshness test: a same-sized file with different
                // content is kept.
                if (afd != null && afd.getLength() == localBinaryFile.length()) {
                    hasLocalBinary = true;
                } else {
                    localBinaryFile.delete();
                }
            } else {
                localBinaryFile.getParentFile().mkdirs();
            }

            if (!hasLocalBinary) {
                bis = new BufferedInputStream(afd.createInputStream(), 10 * 1024);
                // If the file still exists, for example because the delete failed, createNewFile
                // returns false, nothing is written and the method returns false.
                if (localBinaryFile.createNewFile()) {
                    bos = new BufferedOutputStream(new FileOutputStream(localBinaryFile), 10 * 1024);
                    byte[] buf = new byte[10 * 1024];
                    int len = 0;
                    while ((len = bis.read(buf)) > 0) {
                        bos.write(buf, 0, len);
                    }
                    hasLocalBinary = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The output stream is closed first so buffered bytes are flushed before the input
            // side is released.
            if (bos != null) {
                bos.close();
            }

            if (bis != null) {
                bis.close();
            }

            if (afd != null) {
                afd.close();
            }
        }

        return hasLocalBinary;
    }


    public static void getFileFromBytes(byte[] bytes) {
        // isFirst and time are static and unsynchronized, so the file name is fixed by whichever
        // call runs first.
        if (isFirst) {
            time = getTodayDateTime();
            isFirst = false;
        }
        InputStream inputStream = new ByteArrayInputStream(bytes);
        OutputStream os = null;
        try {
            // If opening fails the method returns without writing anything.
            os = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio_" + time, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        int bytesRead = 0;
        try {
            // The stream reads back into the same array it wraps, so the whole array is written
            // once before read returns -1.
            while ((bytesRead = inputStream.read(bytes)) != -1) {
                os.write(bytes, 0, bytesRead);
            }
            inputStream.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static String getTodayDateTime() {
        // The name uses year-month-day plus 24-hour time to the second, so files from runs started
        // in different seconds get different names.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);

    }

}
