/*
 * Gives React Native JavaScript a store of string values backed by Android SharedPreferences, with
 * one preferences file per filename argument. Each bridge method first checks its arguments
 * through errorIf or an inline filename check. It then gets the preferences through
 * getSharePrefHelper and settles the promise once. The helper needs a current activity and caches
 * one SharedPreferences instance per filename in a map that onHostDestroy empties. Writes use
 * apply, so the disk write may finish after the promise has resolved "success".
 */
package com.veldevan.rn.core.localkit.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veldevan.rn.core.ILBaseJavaModule;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class ILStorageModule extends ILBaseJavaModule implements LifecycleEventListener {
    public static final String MODULE_NAME = "IMIStorage";
    /**
     * A cache keyed by filename, filled by getSharePrefHelper and emptied by onHostDestroy.
     */
    private final HashMap<String, SharedPreferences> hashMap = new HashMap<>();

    public ILStorageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Returns true after rejecting the promise, so callers must return at once; the key is checked
     * first, so when both are empty only the key error is reported.
     */
    private boolean errorIf(String key, String filename, Promise promise) {
        if (TextUtils.isEmpty(key)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("can not be null -> {key}"));
            return true;
        }
        if (TextUtils.isEmpty(filename)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("can not be null -> {filename}"));
            return true;
        }

        return false;
    }

    @ReactMethod
    public void save(String key, String value, String filename, Promise promise) {
        if (errorIf(key, filename, promise)) {
            return;
        }
        // A null helper means no current activity; the promise is rejected.
        SharedPreferences sharePrefHelper = getSharePrefHelper(filename);
        if (sharePrefHelper == null) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("no current activity"));
            return;
        }
        sharePrefHelper.edit().putString(key, value).apply();
        promise.resolve("success");
    }

    /**
     * @param promise resolves "success" once the key is removed
     */
    @ReactMethod
    public void clear(String key, String filename, Promise promise) {
        if (errorIf(key, filename, promise)) {
            return;
        }
        SharedPreferences sharePrefHelper = getSharePrefHelper(filename);
        if (sharePrefHelper == null) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("no current activity"));
            return;
        }
        removeItem(sharePrefHelper, key);
        promise.resolve("success");
    }

    @ReactMethod
    public void clearAll(String filename, Promise promise) {
        if (TextUtils.isEmpty(filename)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("can not be null -> {filename}"));
            return;
        }

        SharedPreferences sharePrefHelper = getSharePrefHelper(filename);
        if (sharePrefHelper == null) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("no current activity"));
            return;
        }
        clearAll(sharePrefHelper);
        promise.resolve("success");
    }

    @ReactMethod
    public void getValue(String key, String filename, Promise promise) {
        if (errorIf(key, filename, promise)) {
            return;
        }
        SharedPreferences sharePrefHelper = getSharePrefHelper(filename);
        if (sharePrefHelper == null) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap("no current activity"));
            return;
        }
        // A missing key resolves to an empty string rather than null, so JavaScript cannot tell an
        // absent key from a stored empty value.
        String value = sharePrefHelper.getString(key, "");
        promise.resolve(value);
    }

    private SharedPreferences getSharePrefHelper(String filename) {
        // Without an activity there is no Context to open the file, so every caller rejects with
        // "no current activity".
        if (getCurrentActivity() == null) {
            return null;
        }
        SharedPreferences sharedPreferences = hashMap.get(filename);
        if (sharedPreferences == null) {
            // MODE_PRIVATE limits the file to this app; the first call for a filename creates the
            // cache entry and later calls reuse it.
            sharedPreferences = getCurrentActivity().getSharedPreferences(filename, Context.MODE_PRIVATE);
            hashMap.put(filename, sharedPreferences);
        }
        return sharedPreferences;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Dropping the cached instances makes the next call reopen them from whichever activity is
        // then current.
        hashMap.clear();
    }

    /**
     * A public helper that can be called outside the bridge; apply returns nothing, so no failure
     * is reported to the caller.
     */
    public void removeItem(SharedPreferences sharePref, String key) {
        sharePref.edit().remove(key).apply();
    }


    /**
     * Removes every key in the given file, not only the keys written through this module.
     */
    public void clearAll(SharedPreferences sharePref) {
        sharePref.edit().clear().apply();
    }

}
