/*
 * Supplies two reusable stream pieces. One is a transformer that moves subscription to the io
 * scheduler and delivery to the Android main thread. The other is a retryWhen handler that
 * resubscribes after IO failures with a growing delay.
 */
package com.veldevan.net.utils;

import org.reactivestreams.Publisher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx helpers of the network library.
 */
public class RxUtil {

    /**
     * Work on the io scheduler, results on the main thread; fits an Observable or a Flowable.
     */
    public static <T> IoMainTransformer<T> io_main() {
        return new IoMainTransformer<>();
    }

    /**
     * Retries a failed IO call up to count times, waiting delay ms before the first retry and
     * increaseDelay ms more before each later one; other errors pass through at once.
     */
    public static Function<Observable<Throwable>, ObservableSource<?>> retry(final int count,
                                                                             final long delay,
                                                                             final long increaseDelay) {
        return errors -> {
            // The counter sits in a one-element array so the lambda can change it. It is created
            // each time retryWhen subscribes, so each execution starts at zero.
            final int[] attempt = {0};
            return errors.flatMap(throwable -> {
                if (throwable instanceof IOException && attempt[0] < count) {
                    // Example: with delay 1000, increaseDelay 500 and count 3, the waits are 1000,
                    // 1500 and 2000 ms, and a fourth IOException is passed on.
                    long wait = delay + increaseDelay * attempt[0];
                    attempt[0]++;
                    // Math.max stops a negative configured delay from becoming a negative timer;
                    // the timer's emission triggers the resubscribe.
                    return Observable.timer(Math.max(wait, 0), TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            });
        };
    }

    public static class IoMainTransformer<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T> {

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
