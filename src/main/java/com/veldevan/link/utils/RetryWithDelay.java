package com.veldevan.link.utils;

import androidx.annotation.IntRange;

import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * This is meant for retryWhen. Each upstream error waits mWaitTime ms and then resubscribes, until
 * mMaxRetries is exceeded.
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    //最大重试数
    private final int mMaxRetries;
    //重试前等待时间，ms为单位
    private final int mWaitTime;
    /**
     * The count is never reset, so one instance shared across subscriptions spends a single retry
     * budget. With the defaults, errors 1 to 3 retry after 3 s each and error 4 is passed on.
     */
    private int mRetryCount;

    public RetryWithDelay() {
        // The defaults are 3 retries with a 3000 ms wait.
        this(3, 3*1000);
    }

    /**
     * 重试机制
     *
     * @param maxRetries 设置最大重试次数
     * @param waitTime   设置等待时间，ms为单位
     */
    public RetryWithDelay(final int maxRetries, @IntRange(from = 1 * 1000, to = 30 * 1000) final int waitTime) {
        this.mMaxRetries = maxRetries;
        this.mWaitTime = waitTime;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> observable) {
        //当被观察者发生异常，抛给观察者的是一个Throwable
        return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@NonNull Throwable throwable) {
                Ilog.i("Log_Response", "RetryWithDelay retryCount = " + mRetryCount);
                // The count is incremented before the check, so mMaxRetries counts retries rather
                // than total attempts.
                mRetryCount++;
                Ilog.i("Log_ResponseRetry", "发生错误，尝试等待时间 = " + mWaitTime + ",当前重试次数 = " + mRetryCount + " error = " + throwable.getMessage());
                if (mRetryCount <= mMaxRetries) {
                    //延迟相应的时间后发送一个值重新发起请求
                    return Observable.timer(mWaitTime, TimeUnit.MILLISECONDS);
                }
                // 重试已达次数，返回异常
                return Observable.error(throwable);
            }
        });
    }
}
