/*
 * Reports whether the calling thread is the one running the main looper, that is, the UI thread.
 */
package com.telvelia.attach;

import android.os.Looper;

/**
 * Helpers of the attach (edit menu) library.
 */
public class ImiAttachUtil {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
