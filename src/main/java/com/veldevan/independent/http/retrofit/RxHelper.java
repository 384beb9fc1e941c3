/*
 * Adapts a stream of ResultData envelopes into a stream of their results. Each envelope goes
 * through unwrap, which either emits its result or fails with a ReqException. The two transformers
 * differ only in the thread where subscribers receive the result. Both subscribe upstream on the
 * IO scheduler, so the request itself never runs on the main thread.
 */
package com.veldevan.independent.http.retrofit;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Turns a Retrofit call that answers with the server envelope (ResultData) into an Observable of
 * its result: a successful answer emits the result (an answer without result emits the envelope's
 * message, or an empty string, since RxJava takes no null), any other code fails with a
 * ReqException carrying the code and message.
 */
public class RxHelper {

    private RxHelper() {
    }

    /**
     * The request runs on the IO scheduler and the result arrives on the main thread.
     */
    public static <T> ObservableTransformer<ResultData<T>, T> handleResult() {
        // flatMap is applied before the scheduler calls, so unwrapping runs on the IO thread too.
        return upstream -> upstream
                .flatMap(RxHelper::<T>unwrap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The request runs and the result arrives on the IO scheduler.
     */
    public static <T> ObservableTransformer<ResultData<T>, T> handleResultIo() {
        return upstream -> upstream
                .flatMap(RxHelper::<T>unwrap)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    @SuppressWarnings("unchecked")
    private static <T> Observable<T> unwrap(ResultData<T> data) {
        if (data == null) {
            // A missing envelope gets the local code "-1".
            return Observable.error(new ReqException("-1", "empty answer"));
        }
        if (!data.isSuccess()) {
            // The failed answer's code becomes a string, and its result travels with the exception
            // for callers that need it.
            return Observable.error(new ReqException(String.valueOf(data.getCode()), data.getMessage(), data.getResult()));
        }
        T result = data.getResult();
        if (result == null) {
            // The cast is unchecked, so the String reaches the subscriber as T whatever T is
            // declared to be.
            return Observable.just((T) (data.getMessage() == null ? "" : data.getMessage()));
        }
        return Observable.just(result);
    }

    /**
     * A failed request: the server's code (or a local one for network failures) and message, and
     * whatever result the failed answer carried.
     */
    public static class ReqException extends Exception {
        public final String errorCode;
        public final String errorInfo;
        public final Object result;

        public ReqException(String errorCode, String errorInfo) {
            this(errorCode, errorInfo, null);
        }

        public ReqException(String errorCode, String errorInfo, Object result) {
            // Passing errorInfo to super makes getMessage return the same text.
            super(errorInfo);
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
            this.result = result;
        }

        /**
         * The code as a number; -1 when it is none.
         */
        public int getIntCode() {
            try {
                // "1001" gives 1001; a non-numeric or null code throws NumberFormatException and
                // gives -1.
                return Integer.parseInt(errorCode);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        @Override
        public String toString() {
            return "ReqException{errorCode='" + errorCode + "', errorInfo='" + errorInfo + "'}";
        }
    }
}
