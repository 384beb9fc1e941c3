// Stand-in for the Xiaomi account SDK's XiaomiOAuthFuture (com.xiaomi.account.openauth): the
// pending result of an authorization; getResult() blocks until it is there.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class XiaomiOAuthFuture<V> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile V result;
    private volatile Exception failure;

    void set(V value) {
        result = value;
        done.countDown();
    }

    void fail(Exception e) {
        failure = e;
        done.countDown();
    }

    public V getResult() throws OperationCanceledException, IOException, XMAuthericationException {
        try {
            if (!done.await(5, TimeUnit.MINUTES)) {
                throw new IOException("authorization timed out");
            }
        } catch (InterruptedException e) {
            throw new OperationCanceledException();
        }
        if (failure instanceof OperationCanceledException) throw (OperationCanceledException) failure;
        if (failure instanceof IOException) throw (IOException) failure;
        if (failure instanceof XMAuthericationException) throw (XMAuthericationException) failure;
        if (failure != null) throw new XMAuthericationException(failure);
        return result;
    }
}
