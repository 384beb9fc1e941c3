/*
 * Filters events through an optional PrintFilter and keeps a per-user boolean in a private
 * SharedPreferences file named by the uid. An in-memory map sits in front of the file, so each uid
 * is read from it at most once per instance. Both plan methods are synchronized on the instance,
 * so the cache and the file writes stay in step across threads.
 */
package com.telvelia.statistics.main.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the app's filter decide which events are sent; a user's plan choice is kept in a
 * preferences file named after the uid and cached in memory.
 */
public class DefaultPrintCacheStrategy implements IPrintCacheStrategy {

    private static final String KEY_PLAN = "key_user_expericent_plan";

    private final Context context;
    private final PrintFilter filter;
    private final Map<String, Boolean> planCache = new HashMap<>();

    /**
     * Returns true when an event may be sent.
     */
    public interface PrintFilter {
        boolean isPrint(int eventType, String eventName, Object data, Map<String, Object> extras);
    }

    public DefaultPrintCacheStrategy(Context context, PrintFilter filter) {
        // The application context is preferred so that holding it does not keep an Activity alive;
        // the given context is used when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.filter = filter;
    }

    @Override
    public boolean isPrint(int eventType, String eventName, Object data, Map<String, Object> extras) {
        // With no filter, every event passes.
        if (filter == null) {
            return true;
        }
        // Filters always get a non-null map: null extras become a new empty map.
        return filter.isPrint(eventType, eventName, data, extras == null ? new HashMap<>() : extras);
    }

    @Override
    public synchronized boolean saveUserIsAddPlan(boolean isAdd, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        // The cache is updated before the write, so it holds the new value even if commit returns
        // false.
        planCache.put(uid, isAdd);
        SharedPreferences preferences = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        // commit writes synchronously, and its success flag is what the caller gets.
        return preferences.edit().putBoolean(KEY_PLAN, isAdd).commit();
    }

    @Override
    public synchronized boolean getUserIsAddPlan(String uid) {
        if (TextUtils.isEmpty(uid)) {
            // An empty or null uid reads as not joined and is never cached.
            return false;
        }
        Boolean cached = planCache.get(uid);
        if (cached != null) {
            return cached;
        }
        boolean isAdd = context.getSharedPreferences(uid, Context.MODE_PRIVATE).getBoolean(KEY_PLAN, false);
        planCache.put(uid, isAdd);
        return isAdd;
    }
}
