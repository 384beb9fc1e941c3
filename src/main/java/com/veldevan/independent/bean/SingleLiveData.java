/*
 * Wraps each observer in a gate that passes a value only while a shared pending flag is set. Every
 * setValue raises that flag again.
 */
package com.veldevan.independent.bean;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData for one-off events (a toast, a loading flag): each value set is delivered once, so an
 * observer that comes back after a configuration change does not see the old event again.
 */
public class SingleLiveData<T> extends MutableLiveData<T> {

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // The flag is shared, so when there are several observers, only the first one
                // called gets each value.
                if (mPending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(T t) {
        // Raised before super.setValue because the dispatch to observers happens inside that call.
        mPending.set(true);
        super.setValue(t);
    }
}
