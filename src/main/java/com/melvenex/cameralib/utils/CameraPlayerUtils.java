/*
 * Saves a video view's screenshot as a JPEG in a per-device private folder and reads it back as a
 * preview bitmap; it also fetches a device's pin code. Both screenshot overloads pass the frame to
 * saveToLocal, which relies on FilePathUtils to create the parent folder first.
 */
package com.melvenex.cameralib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPlayerUtils {

    public static String getDevicePinCode(String deviceId) {
        return IndependentHelper.getCommDeviceManager().getPinCode(deviceId).getPinCode();
    }

    /**
     * Begins with a separator because it is appended directly to a folder path that ends without
     * one.
     */
    public static final String PREVICE_JPG = File.separator + "preview.jpg";

    public static Bitmap getPreviewBitmap(String dir) {
        return BitmapFactory.decodeFile(dir + PREVICE_JPG);
    }

    public static String getPreviewPath(String dirName, String deviceId) {
        return FilePathUtils.getInternalDir(deviceId,dirName) + PREVICE_JPG;
    }

    public static void savePreviewBitmap(final String filePath, BaseVideoView baseVideoView) {
        baseVideoView.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                if(bitmap != null){
                    CameraPlayerUtils.saveToLocal(bitmap,filePath);
                }
            }
        });
    }

    /**
     * Returns 0 on success, -2 if the parent folder cannot be made and -1 on an IO failure; the
     * bitmap is recycled only after a successful write.
     */
    public static int saveToLocal(Bitmap bitmap, String filePath) {
        try {
            if (!FilePathUtils.mkdirs(filePath)) {
                return -2;
            }
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            Ilog.e("saveToLocal", "path+ "+ filePath +" "+e.getMessage());
            return -1;
        }
        bitmap.recycle();
        return 0;
    }

    public static void savePreviewBitmap(final String filePath, BaseVideoView baseVideoView,final ISnapCallback iSnapCallback) {
        // The callback runs even when the bitmap is null, while the two-argument overload silently
        // skips a null frame.
        baseVideoView.screenshot(bitmap -> {
            Ilog.i("savePreviewBitmap"," onSnap "+bitmap);
            if(bitmap != null){
                Ilog.i("savePreviewBitmap"," saveToLocal "+saveToLocal(bitmap,filePath));
            }
            iSnapCallback.onSnap(bitmap);
        });
    }
}
