/*
 * Routes a time-range result to a CallBack: a present value over a valid range gets onSuccess and
 * then onCompleted, and anything else gets an ApiException with code -1 through onError.
 */
package com.fentaria.net;

import android.util.Log;

import com.veldevan.net.callback.CallBack;
import com.veldevan.net.exception.ApiException;

/**
 * Hands a value counted over a time range to a network callback.
 */
public final class CallbackDispatcher {

    public static final String TAG = "CallbackDispatcher";

    private CallbackDispatcher() {
    }

    /**
     * The value goes to onSuccess; a missing value or an empty range (end before start) goes to
     * onError instead.
     */
    @SuppressWarnings("unchecked")
    public static void dispatch(CallBack callback, long startTime, long endTime, Long value) {
        // A null callback drops the result silently, with nothing logged.
        if (callback == null) {
            return;
        }
        // An equal start and end passes, so a zero-length range still succeeds; on this error path
        // onCompleted is never called.
        if (value == null || endTime < startTime) {
            Log.w(TAG, "dispatch: no value for [" + startTime + ", " + endTime + "]");
            callback.onError(new ApiException(-1, "no value for the time range"));
            return;
        }
        Log.d(TAG, "dispatch: " + value + " for [" + startTime + ", " + endTime + "]");
        callback.onSuccess(value);
        callback.onCompleted();
    }
}
