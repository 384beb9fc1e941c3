/*
 * Writes a Bitmap to disk as a full-quality JPEG, creating missing parent folders first, and
 * reports the outcome as an int code.
 */
package com.veldevan.rn.core.utils;

import android.graphics.Bitmap;

import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving what a plug-in page's camera view shows (a screenshot) as a JPEG file.
 */
public class CameraPlayerUtils {

    /**
     * Returns 0 on success, -2 when the folder can't be made, -1 on an I/O error. The bitmap is
     * recycled only on success.
     */
    public static int saveToLocal(Bitmap bitmap, String filePath) {
        // Null input returns the same -1 as an I/O error, so a caller cannot tell the two apart by
        // the code alone.
        if (bitmap == null || filePath == null) {
            return -1;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return -2;
        }
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // 100 is the highest JPEG quality setting; flush pushes the data out before
            // try-with-resources closes the stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Ilog.e("saveToLocal", "path " + filePath + " " + e.getMessage());
            return -1;
        }
        bitmap.recycle();
        return 0;
    }
}
