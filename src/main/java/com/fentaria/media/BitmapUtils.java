/*
 * Decodes an image file into a Bitmap; a null path, a missing file or a file BitmapFactory cannot
 * decode all give null.
 */
package com.fentaria.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers of the players.
 */
public class BitmapUtils {

    public static Bitmap decodeFile(String path) {
        if (path == null || !new File(path).exists()) return null;
        return BitmapFactory.decodeFile(path);
    }
}
