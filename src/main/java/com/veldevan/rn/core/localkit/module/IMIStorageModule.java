/*
 * Stores and reads string values in Android SharedPreferences files whose names the JavaScript
 * caller chooses, and answers each call through a Promise. Each bridge method first checks its
 * arguments with errorIf, then gets the preferences through getSharePrefHelper, which needs an
 * attached activity and keeps one instance per file name in hashMap. Writes use apply() and
 * resolve "success". onHostDestroy empties the cache, so later calls reopen the files through
 * whichever activity is current then.
 */
package com.veldevan.rn.core.localkit.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veldevan.rn.core.IMIBaseJavaModule;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class IMIStorageModule extends IMIBaseJavaModule implements LifecycleEventListener {

    public static final String MODULE_NAME = "IMIStorage";

    /**
     * Maps a file name to its SharedPreferences instance. getSharePrefHelper fills it on first use
     * and onHostDestroy empties it.
     */
    private final HashMap<String,SharedPreferences> hashMap = new HashMap<>();

    public IMIStorageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void save(String key, String value, String fileName, Promise promise){
        // When errorIf returns true it has already rejected the promise, so the method must return
        // here without settling it again.
        if (errorIf(key,  fileName , promise)){
            return;
        }
        SharedPreferences helper = getSharePrefHelper(fileName);
        if(helper == null){
            promise.reject("" ,RnCallbackMapUtil.getCommonErrorMap("current activity is null"));
            return;
        }
        // apply() writes to disk in the background, so the promise resolves before the write is
        // done. Reads through the same cached instance still see the new value at once.
        helper.edit().putString(key,value).apply();
        promise.resolve("success");
    }
    @ReactMethod
    public void getValue(String key, String fileName, Promise promise){
        if (errorIf(key,  fileName , promise)){
            return;
        }
        SharedPreferences helper = getSharePrefHelper(fileName);
        if(helper == null){
            promise.reject("" ,RnCallbackMapUtil.getCommonErrorMap("current activity is null"));
            return;
        }
        // A key that was never saved resolves to the empty default rather than null or a
        // rejection.
        promise.resolve(   helper.getString(key,""));
    }

    /**
     * Returns null when no activity is attached, and callers then reject and return early.
     */
    private SharedPreferences getSharePrefHelper(String fileName){
        if(getCurrentActivity() == null){
            return null;
        }
        // The first call for a file name opens it in MODE_PRIVATE through the current activity and
        // caches it. Later calls reuse that instance without asking the activity again.
        SharedPreferences sharedPreferences = hashMap.get(fileName);
        if(sharedPreferences == null){
            sharedPreferences = getCurrentActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE);
            hashMap.put(fileName,sharedPreferences);
        }
        return sharedPreferences;
    }

    @ReactMethod
    public void clear(String key, String fileName, Promise promise){
        if (errorIf(key,  fileName , promise)){
            return;
        }
        SharedPreferences helper = getSharePrefHelper(fileName);
        if(helper == null){
            promise.reject("" ,RnCallbackMapUtil.getCommonErrorMap("current activity is null"));
            return;
        }
        removeItem(helper,key);
        promise.resolve("success");
    }

    @ReactMethod
    public void clearAll(String fileName, Promise promise){
        // clearAll takes no key, so only the file name is checked here instead of calling errorIf.
        if (TextUtils.isEmpty(fileName)){
            promise.reject("" ,RnCallbackMapUtil.getCommonErrorMap("can not be null -> {filename}"));
            return;
        }
        SharedPreferences helper = getSharePrefHelper(fileName);
        if(helper == null){
            promise.reject("" ,RnCallbackMapUtil.getCommonErrorMap("current activity is null"));
            return;
        }
        // Overload resolution picks the SharedPreferences version below, not this bridge method.
        // It removes every key in the file.
        clearAll(helper);
        promise.resolve("success");
    }
    private boolean errorIf(String key, String fileName, Promise promise){
        // The key is checked before the file name, so when both are empty only the key error is
        // reported. TextUtils.isEmpty treats null and "" the same way.
        if (TextUtils.isEmpty(key)){
            promise.reject("" ,RnCallbackMapUtil.getCommonErrorMap("can not be null -> {key}"));
            return true;
        }
        if (TextUtils.isEmpty(fileName)){
            promise.reject("" ,RnCallbackMapUtil.getCommonErrorMap("can not be null -> {filename}"));
            return true;
        }
        return false;
    }

    /**
     * clear SharePreferenceUtils by key
     */
    public  void removeItem(SharedPreferences preferences , String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * clear All SharePreferenceUtils data
     */
    public  void clearAll(SharedPreferences preferences ) {
        preferences.edit().clear().apply();
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        hashMap.clear();
    }
}
