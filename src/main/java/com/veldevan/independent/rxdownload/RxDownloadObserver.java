package com.veldevan.independent.rxdownload;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Forwards events to the listener. Once cancelled is set, the next event disposes the subscription
 * and is not forwarded.
 */
public class RxDownloadObserver implements Observer<RxDownloadInfo> {

    public RxDownloadListener listener;

    public RxDownloadInfo info;

    public boolean cancelled;

    public RxDownloadObserver(RxDownloadListener listener) {
        this.listener = listener;
    }

    public Disposable d;

    public Disposable getDisposable() {
        return d;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.d = d;
    }

    @Override
    public void onNext(RxDownloadInfo value) {
        // Stored before the cancel check, so onComplete reports the last emitted value.
        info = value;
        if (cancelled) {
            if (!this.d.isDisposed()) {
                this.d.dispose();
            }
            return;
        }
        Log.d("shd", "onNext: " + Thread.currentThread().getName());
        if (null != listener) {
            listener.onDownloading(info);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.d("shd", "onError: " + Thread.currentThread().getName());
        // After a cancel, the error raised by the aborted call is dropped instead of reported.
        if (cancelled) {
            if (!this.d.isDisposed()) {
                this.d.dispose();
            }
            return;
        }
        if (null != listener) {
            listener.onDownloadError(e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        if (cancelled) {
            if (!this.d.isDisposed()) {
                this.d.dispose();
            }
            return;
        }
        Log.d("shd", "onComplete: ");
        if (null != listener) {
            listener.onDownloadOver(info);
        }
    }

    /**
     * Only sets the flag. Disposal happens on the next event that arrives.
     */
    public void setDisposable(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
