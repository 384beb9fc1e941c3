/*
 * Hands out one process-wide AccountCache through a lazily built singleton and forwards get, put,
 * remove and clear to it unchanged. Only the first getInstance call's context is ever used.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;

/**
 * One AccountCache for the whole process, holding the third-party account bound to the user
 * (under its account type, e.g. "ALIPAY") between visits of the bind page.
 */
public class AccountCacheManager {

    /**
     * volatile so the double-checked lock never hands another thread a half-built instance.
     */
    private static volatile AccountCacheManager sInstance;
    private final AccountCache cache;

    private AccountCacheManager(Context context) {
        // The application context is preferred so the process-long singleton does not keep the
        // first caller's Activity reachable.
        cache = new AccountCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static AccountCacheManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccountCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountCacheManager(context);
                }
            }
        }
        return sInstance;
    }

    public String get(String key) {
        return cache.get(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.clear();
    }
}
