/*
 * Static helpers for the player: copying, cropping, rounding and scaling bitmaps, checking
 * storage, and opening an app's system settings page. handleG711 rewrites an MP4 file, decoding
 * each G.711 audio frame to PCM and re-encoding it as AAC while video frames are copied through.
 */
package com.xiaomi.camera.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.veldevan.audio.AACEncodeEx;
import com.veldevan.audio.G711;
import com.veldevan.mp4.ImiVideoSynthesis;

public class Util {
    public static final String SETTINGS_PACKAGE = "com.android.settings";
    public static final String INSTALLED_APP_DETAILS_CLASS = "com.android.settings.InstalledAppDetails";

    public static final String EXTRA_APP_PACKAGE_NAME = "com.android.settings.ApplicationPkgName";
    public static final String PACKAGE_SCHEME = "package";
    public static final String EXTRA_PKG = "pkg";

    /**
     * getConfig returns null for bitmaps whose format has no public Config, so ARGB_8888 is used
     * in that case.
     */
    public static Config getConfigOrDefault(Bitmap bitmap) {
        Config config = bitmap.getConfig();
        if (config == null) {
            config = Config.ARGB_8888;
        }
        return config;
    }

    /**
     * Draws at the same size into an RGB_565 bitmap, so any alpha is dropped.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap map = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.RGB_565);
        new Canvas(map).drawBitmap(bitmap, 0, 0, null);
        return map;
    }

    /**
     * Drops a strip from the top, 72 rows when the height is 720 and 36 otherwise, so 1280x720
     * becomes 1280x648 taken from source row 72. Out-of-memory or any exception, such as a height
     * of 36 or less giving a non-positive size, yields null.
     */
    public static Bitmap copyLastCameraBitmap(Bitmap bitmap) {
        try {
            Bitmap map = null;
            if (bitmap.getHeight() == 720) {
                map = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() - 72, Config.RGB_565);
                new Canvas(map).drawBitmap(bitmap, new Rect(0,72,bitmap.getWidth(),bitmap.getHeight()),new Rect(0,0,bitmap.getWidth(),bitmap.getHeight() - 72), null);
            } else {
                map = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() - 36, Config.RGB_565);
                new Canvas(map).drawBitmap(bitmap, new Rect(0,36,bitmap.getWidth(),bitmap.getHeight()),new Rect(0,0,bitmap.getWidth(),bitmap.getHeight() - 36), null);
            }
            return map;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks inward along the centre column and centre row while both opposite pixels are 0 or
     * -16777216; width and height must not exceed the bitmap's size, or getPixel throws.
     */
    public static Bitmap cropBorders(Bitmap bitmap, int width, int height) {
        int top = 0, left = 0;
        int halfWidth = 0, halfHeight = 0;

        halfWidth = width / 2;
        halfHeight = height / 2;

        for (int i = 0; i < halfHeight; i++) {
            int upPixel = bitmap.getPixel(halfWidth, i);
            int downPixel = bitmap.getPixel(halfWidth, height - i - 1);
            if ((!(upPixel == 0 || upPixel == -16777216)) || (!(downPixel == 0 || downPixel == -16777216))) {
                break;
            }
            top = i;
        }

        for (int i = 0; i < halfWidth; i++) {
            int leftPixel = bitmap.getPixel(i, halfHeight);
            int rightPixel = bitmap.getPixel(width - i - 1, halfHeight);
            if ((!(leftPixel == 0 || leftPixel == -16777216)) || (!(rightPixel == 0 || rightPixel == -16777216))) {
                break;
            }
            left = i;
        }

        // If the matching run comes within 10 pixels of the centre, the bitmap is returned as is:
        // for width 100, halfWidth is 50, and any left of 40 or more keeps the original.
        if ((left >= halfWidth - 10) || (top >= halfHeight - 10)) {
            return bitmap;
        }

        // Trims the same amount from opposite edges, so width 100 with left 5 gives a
        // 90-pixel-wide crop starting at x 5.
        return Bitmap.createBitmap(bitmap, left, top, width - (left * 2), height - (top * 2));
    }

    /**
     * 获得圆角图片
     *
     * @param bitmap 源图位图对象
     * @param roundPx 圆角像素大小
     * @param isRecycled 原图像是否回收
     * @return 输出Bitmap位图对象
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx, boolean isRecycled) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectDst = new RectF(rectSrc);
        /** 圆角像素大小 */
        final float roundPX = roundPx;
        paint.setAntiAlias(true);
        // Clears to transparent, then paints an opaque white rounded rectangle as the mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(rectDst, roundPX, roundPX, paint);
        // SRC_IN keeps source pixels only where the mask was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectSrc, rectSrc, paint);
        // Recycling waits until the source has been drawn into output.
        if (isRecycled) {
            bitmap.recycle();
        }
        return output;
    }

    public static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Resize the bitmap and crop it at center to the given edge length.
     * @param recycle whether to recycle the input
     */
    public static Bitmap resizeAndCropCenter(Bitmap input, int size, boolean recycle) {
        int w = input.getWidth();
        int h = input.getHeight();
        // Returns the input itself here, and does not recycle it even when recycle is true.
        if (w == size && h == size) {
            return input;
        }

        // scale the image so that the shorter edge == size
        float scale = (float) size / Math.min(w, h);

        Bitmap target = Bitmap.createBitmap(size, size, getConfigOrDefault(input));
        // For a 200x100 input and size 50, scale is 0.5, giving 100x50; the translate of (-25, 0)
        // in target pixels centres it, so the overflow on each side is cut off.
        int width = Math.round(scale * input.getWidth());
        int height = Math.round(scale * input.getHeight());

        Canvas canvas = new Canvas(target);
        canvas.translate((size - width) / 2f, (size - height) / 2f);
        canvas.scale(scale, scale);

        // draw the original bitmap on canvas
        canvas.drawBitmap(input, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

        if (recycle) {
            input.recycle();
        }
        return target;
    }

    /**
     * Output width is dpFactor dp converted to pixels, and height keeps the aspect ratio: dpFactor
     * 100 at density 2 gives width 200, so a 400x300 source becomes 200x150. A null bitmap is
     * returned unchanged.
     */
    public static Bitmap scaleDownBitmap(Context context, Bitmap bitmap, int dpFactor) {
        Bitmap thumbnail = bitmap;
        if (thumbnail != null) {
            final int maxPixels = (int) (dpFactor * context.getResources().getDisplayMetrics().density);
            int outWidth = maxPixels;
            int outHeight = (int) ((double) (thumbnail.getHeight() * outWidth) / thumbnail.getWidth());
            bitmap = Bitmap.createScaledBitmap(thumbnail, outWidth, outHeight, true);
        }
        return bitmap;
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Targets the page through a package: URI built from the package name.
        Uri uri = Uri.fromParts(PACKAGE_SCHEME, packageName, null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Returns false if the source cannot be opened or the destination cannot be created; otherwise
     * it copies frames until getVideoFrameJava returns a negative value, then returns true.
     */
    public static boolean handleG711(String srcFile, String disFile)
    {
        int iRet;

        // Every frame is read into this 500 KB buffer, and dataLen gives how much of it an audio
        // frame fills.
        byte[] oBuf = new byte[500 * 1024];//500k

        //获取mp4文件中的数据帧 
        ImiVideoSynthesis videoSynthesis = new ImiVideoSynthesis();
        videoSynthesis.initMp4();

        iRet = videoSynthesis.openFileJava(srcFile);
        Log.d("","handleG77 openFileJava ret:"+iRet+" srcFile  zal"+srcFile);
        if (iRet < 0) {
            return false;
        }

        // Output audio parameters are filled in before createFileJava is called; the 16000 rate
        // matches the first value passed to the encoder below.
        videoSynthesis.aSampleRate[0] = 16000;
        videoSynthesis.audioCodecID[0] = 0;
        iRet = videoSynthesis.createFileJava(disFile);
        Log.d("","handleG77 createFileJava :"+iRet+"outFile "+disFile);
        if (iRet < 0) {
            videoSynthesis.closeFileJava();
            return false;
        }

        byte[] pcmBuffer = null;
        AACEncodeEx aacEncodeEx = null;
        while (true) {
            iRet = videoSynthesis.getVideoFrameJava(oBuf);
            if (iRet < 0) {
                break;
            }

            if (videoSynthesis.isAudioFrame[0] == 1) {
                // Copies out only this frame's bytes, since oBuf is far larger.
                byte[] g711Buf = new byte[videoSynthesis.dataLen[0]];
                System.arraycopy(oBuf, 0, g711Buf, 0, videoSynthesis.dataLen[0]);

                // The PCM buffer and the encoder are created on the first audio frame and reused
                // for the rest.
                if (pcmBuffer == null) {
                    pcmBuffer = new byte[10 * 1024];
                }
                int decodeOutLen = G711.decode(g711Buf, 0, g711Buf.length, pcmBuffer);
                if (aacEncodeEx == null) {
                    aacEncodeEx = new AACEncodeEx();
                    aacEncodeEx.initial(16000, 1, 32000);
                }

                // Trims the decoded samples to their real length before they are encoded.
                byte[] pcmBuffer2 = new byte[decodeOutLen];
                System.arraycopy(pcmBuffer, 0, pcmBuffer2, 0, decodeOutLen);

                byte[] aacBuffer = aacEncodeEx.encode(pcmBuffer2, 0, decodeOutLen);
                videoSynthesis.writeAudioFrameFileJava(aacBuffer);
            } else {
                videoSynthesis.writeVideoFrameFileJava(oBuf);
            }


        }
        // Both files are closed once the frames run out.
        videoSynthesis.closeFileForOpenJava();
        videoSynthesis.closeFileJava();
        return true;
    }
}
