package com.melvenex.cameralib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading a picture behind a content Uri and writing a bitmap to a file (snapshots, the cropped
 * avatar).
 */
public class ImageSaveUtil {

    private static final String TAG = "ImageSaveUtil";

    /**
     * The picture behind uri, or null when it can't be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "getBitmapFromUri " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Writes bitmap to file in format at quality (0-100), making the folder as needed; recycles
     * the bitmap afterwards when recycle is set. Returns whether the file was written.
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(format, quality, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "save " + file + ": " + e);
            written = false;
        }
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return written;
    }
}
