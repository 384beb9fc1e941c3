/*
 * Routes every request failure through one app-supplied handler. The handler gets the throwable
 * and a converter, and the request's callback hears of the failure only through that converter.
 */
package com.veldevan.netkit.callback;

import com.veldevan.common.exception.ILException;

/**
 * App-wide handler of request failures: turns the throwable into the ILException the request's
 * callback gets, through {@link ConvertCallback#onConvertException} (or nothing, to swallow it).
 */
public interface IExceptionCallback {

    void onException(Throwable throwable, ConvertCallback callback);

    /**
     * Takes the converted exception to the request's callback.
     */
    interface ConvertCallback {
        void onConvertException(ILException exception);
    }
}
