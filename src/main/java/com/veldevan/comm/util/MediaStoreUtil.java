package com.veldevan.comm.util;

import com.veldevan.common.utils.ILMediaStoreUtil;

/**
 * Gallery helpers of the older modules: the same as ILMediaStoreUtil (insertImage, insertVideo,
 * insertFile, AccessMediaError).
 */
public class MediaStoreUtil extends ILMediaStoreUtil {

    /**
     * A gallery item (the fields of ILMediaStoreUtil.MediaInfo); declared here as well so Kotlin
     * code can name it through this class.
     */
    public static class MediaInfo extends ILMediaStoreUtil.MediaInfo {
    }
}
