/*
 * A lazily created singleton that turns a capture time into a second-resolution file name and
 * back. generateName formats with the IMG_ or VID_ pattern. getTime parses with that same pattern
 * and, if it fails, with the PIC_IMI or VIDEO_IMI pattern, returning 0 when neither fits.
 * getVideoLen classifies a name by the length of its last underscore-separated part.
 */
package com.veldevan.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ILFileNamer {
    public static final String IMG_FORMAT = "'IMG'_yyyyMMdd_HHmmss";
    public static final String VID_FORMAT = "'VID'_yyyyMMdd_HHmmss";

    public static final String IMG_FORMAT_2 = "'PIC_IMI'_yyyyMMdd_HHmmss";
    public static final String VID_FORMAT_2 = "'VIDEO_IMI'_yyyyMMdd_HHmmss";

    private static ILFileNamer instance;
    private SimpleDateFormat mImageFormat = new SimpleDateFormat(IMG_FORMAT);
    private SimpleDateFormat mVideoFormat = new SimpleDateFormat(VID_FORMAT);

    private SimpleDateFormat mImageFormat2 = new SimpleDateFormat(IMG_FORMAT_2);
    private SimpleDateFormat mVideoFormat2 = new SimpleDateFormat(VID_FORMAT_2);
    private long mLastDate;
    private int mSameSecondCount;

    private ILFileNamer() {
    }

    public static synchronized ILFileNamer getInstance() {
        if (instance == null) {
            instance = new ILFileNamer();
        }
        return instance;
    }

    /**
     * Synchronized because the shared SimpleDateFormat instances keep internal state while
     * formatting.
     */
    public synchronized String generateName(long dateTaken, boolean isVideo) {
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat;
        dateFormat = isVideo ? mVideoFormat : mImageFormat;

        return dateFormat.format(date);
    }

    /**
     * DateFormat.parse reads from the start and ignores trailing text, so
     * "IMG_yyyyMMdd_HHmmss.jpg" parses despite the extension. The result uses the default time
     * zone.
     */
    public long getTime(String str, boolean isVideo) {
        Log.d("", "getTimegetTime: str "+str);
        try {

            if (isVideo) {
                return mVideoFormat.parse(str).getTime();
            } else {
                return mImageFormat.parse(str).getTime();
            }

        } catch (Exception e) {

            // Fallback for names written by ILFilePathUtils.generateFileNameByTime; only the first
            // 15 digits after the prefix must fit the pattern.
            if (isVideo) {
                try {
                    return mVideoFormat2.parse(str).getTime();
                } catch (Exception e1) {
                }
            } else {
                try {
                    return mImageFormat2.parse(str).getTime();
                } catch (Exception e1) {
                }
            }
        }
        return 0;
    }

    /**
     * Takes the text between the last underscore and the last dot. For "VID_yyyyMMdd_HHmmss.mp4"
     * that part has 6 characters, so the result is 4; a 9-character part gives 7.
     */
    public int getVideoLen(String date) {
        if (TextUtils.isEmpty(date)){
            return 0;
        }
        // A name without a dot, or whose last dot comes before its last underscore, makes
        // substring throw.
        int begin = date.lastIndexOf("_") + 1;
        int end = date.lastIndexOf(".");
        String str = date.substring(begin, end);
        int len = str.length();
        if (len == 9 ){
            return  7;
        }else{
            return 4;
        }
    }

}
