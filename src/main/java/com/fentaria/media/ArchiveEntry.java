/*
 * Decodes an image file at a path into a Bitmap through BitmapFactory, and returns null for a null
 * path.
 */
package com.fentaria.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a saved snapshot back as a bitmap.
 */
public class ArchiveEntry {

    /**
     * The picture at path, or null when there is none or it cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        if (path == null) return null;
        return BitmapFactory.decodeFile(path);
    }
}
