/*
 * Streams bytes from a ContentResolver into a plain file in fixed-size chunks. It logs under TAG
 * and reports the outcome as a boolean instead of throwing.
 */
package com.veldevan.imifeedbackmodule.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * From Android Q on, a picked image or video is reached only through its content Uri: this copies
 * it into a file of the app's own, which the upload then reads.
 */
public class AndroidQTransformUtils {

    private static final String TAG = "AndroidQTransformUtils";

    /**
     * Copies the media behind uri to toPath (parent folders made as needed). Returns false when
     * the Uri can't be opened or the copy fails; a partly written file is then deleted.
     */
    public static boolean copyPublicMedia(Context context, Uri uri, String toPath) {
        // A null argument fails at once, before anything is created on disk.
        if (context == null || uri == null || toPath == null) {
            return false;
        }
        File target = new File(toPath);
        File parent = target.getParentFile();
        // When a missing parent folder can't be created, the copy ends before the target file is
        // opened, so no file is left behind.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "copyPublicMedia: can't make " + parent);
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        // FileOutputStream creates or truncates target before in is checked, so a null stream
        // would leave an empty file; the next branch deletes it. try-with-resources closes both
        // streams on every path.
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                target.delete();
                return false;
            }
            // 8 KiB buffer. read may return fewer bytes than the buffer holds, which is why write
            // uses len, and it returns -1 only at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copyPublicMedia: " + e);
            target.delete();
            return false;
        }
    }
}
