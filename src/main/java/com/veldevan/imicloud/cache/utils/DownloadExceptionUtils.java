/*
 * Turns a download failure into a fixed numeric code by testing its class in a set order; the
 * first match wins, and anything else, null included, gives -1.
 */
package com.veldevan.imicloud.cache.utils;

import com.veldevan.imicloud.cache.VideoCacheException;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Error codes of failed downloads.
 */
public class DownloadExceptionUtils {
    public static final int UNKNOWN_ERROR = -1;
    public static final int VIDEO_INFO_ERROR = 5001;
    public static final int SOCKET_TIMEOUT_ERROR = 5002;
    public static final int UNKNOWN_HOST_ERROR = 5003;
    public static final int FILE_NOT_FOUND_ERROR = 5004;

    /**
     * For example, a SocketTimeoutException gives 5002, but an exception that only wraps one of
     * these as its cause still gives -1, since only the outer class is tested.
     */
    public static int getErrorCode(Throwable e) {
        if (e instanceof VideoCacheException) return VIDEO_INFO_ERROR;
        if (e instanceof SocketTimeoutException) return SOCKET_TIMEOUT_ERROR;
        if (e instanceof UnknownHostException) return UNKNOWN_HOST_ERROR;
        if (e instanceof FileNotFoundException) return FILE_NOT_FOUND_ERROR;
        return UNKNOWN_ERROR;
    }
}
