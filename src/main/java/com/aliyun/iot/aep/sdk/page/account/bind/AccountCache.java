/*
 * Caches strings, or objects as fastjson JSON text, in two levels: an in-memory LruCache in front
 * of an okhttp DiskLruCache inside the app cache directory. The same hashed key addresses both
 * levels. put writes memory first and then disk, and get checks memory before disk and copies a
 * disk hit back into memory. Mode flags choose which levels a read may use, while remove and clear
 * always act on both.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.log.ALog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.internal.Util;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public class AccountCache {
    public static final int MODE_MEMORY = 1;
    public static final int MODE_DISK = 2;
    public static final int MODE_BOTH = MODE_MEMORY | MODE_DISK;
    public static final int MODE_DEFAULT = MODE_BOTH;
    private LruCache<String, String> memoryCache;
    private DiskLruCache diskCache;
    private static final String TAG = "SimpleCache";

    private static final String CACHE_DIR_NAME = "account_cache";

    /**
     * 1000 * 1024 * 4 = 4,096,000; the three-argument constructor gives a quarter of it,
     * 1,024,000, to memory and the full amount to disk.
     */
    private static final long DEFAULT_MAX_SIZE = 1000 * 1024 * 4L;

    public AccountCache(Context context){
        this(context, CACHE_DIR_NAME, DEFAULT_MAX_SIZE);
    }

    public AccountCache(Context context, String subFolder, long maxSize){
        this(context, subFolder, maxSize / 4, maxSize);
    }

    public AccountCache(Context context, String subFolder, long memoryMaxSize, long diskMaxSize){
        // LruCache takes an int, so a larger limit is rejected here before the cast below could
        // truncate it.
        if (memoryMaxSize > Integer.MAX_VALUE){
            throw new IllegalArgumentException("invalid maxMemorySize : " + memoryMaxSize);
        }
        // Stays 1 if the package lookup fails; the value becomes the disk cache version, and
        // DiskLruCache starts empty when its stored journal has another version, so entries do not
        // outlive a versionCode change.
        int appVersion = 1;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        memoryCache = new LruCache<>((int)memoryMaxSize);
        // One value per entry, which is why every read and write uses stream index 0.
        diskCache = DiskLruCache.create(FileSystem.SYSTEM, new File(context.getCacheDir(), subFolder), appVersion, 1, diskMaxSize);
    }

    public void put(String key, Object value){
        put(key, value != null ? JSON.toJSONString(value) : null);
    }

    public void put(String key, String value){
        if (TextUtils.isEmpty(key)){
            throw new IllegalArgumentException("key can not be empty");
        }
        // entries are stored under the MD5 hex of the key
        String hashKey = ByteString.encodeUtf8(key).md5().hex();
        memoryCache.put(hashKey, value);
        BufferedSink sink = null;
        DiskLruCache.Editor editor = null;
        try {
            // The string reaches disk only on commit; an IOException aborts the edit so no partial
            // entry stays, and the sink is closed either way, while the memory copy set above
            // remains readable.
            editor = diskCache.edit(hashKey);
            sink = Okio.buffer(editor.newSink(0));
            sink.writeString(value, Charset.defaultCharset());
            sink.flush();
            editor.commit();
        }catch (IOException ex){
            Log.e(TAG, "exception happens when call put:");
            ex.printStackTrace();
            if (editor != null){
                try {
                    editor.abort();
                } catch (IOException e) {
                    ALog.e(TAG, "exception happens when call DiskLruCache.Editor.abort:");
                    e.printStackTrace();
                }
            }
        }finally {
            Util.closeQuietly(sink);
        }
    }

    public String get(String key){
        return get(key, MODE_DEFAULT);
    }

    public String get(String key, int mode){
        if (TextUtils.isEmpty(key)){
            throw new IllegalArgumentException("key can not be empty");
        }
        String hashKey = ByteString.encodeUtf8(key).md5().hex();
        // An empty string in memory counts as a miss, so the read goes on to disk when disk mode
        // is set.
        if ((mode & MODE_MEMORY) > 0 && !TextUtils.isEmpty(memoryCache.get(hashKey))){
            return memoryCache.get(hashKey);
        }
        // With MODE_MEMORY alone, a memory miss returns null without opening the disk cache.
        if ((mode & MODE_DISK) > 0){
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = diskCache.get(hashKey);
                if (snapshot != null){
                    String value =  readSource(snapshot.getSource(0));
                    // A disk hit is copied into memory so the next read is served there; an
                    // IOException from the lookup yields null, and the snapshot is closed in both
                    // cases.
                    memoryCache.put(hashKey, value);
                    return value;
                }
            } catch (IOException e) {
                return null;
            }finally {
                Util.closeQuietly(snapshot);
            }
        }
        return null;
    }

    public <T> T getObject(String key, Class<T> clz){
        String value = get(key);
        if (TextUtils.isEmpty(value)){
            return null;
        }
        return JSON.parseObject(value, clz);
    }

    public <T> T getObject(String key, int mode, Class<T> clz){
        String value = get(key, mode);
        if (TextUtils.isEmpty(value)){
            return null;
        }
        return JSON.parseObject(value, clz);
    }

    public void remove(String key){
        if (TextUtils.isEmpty(key)){
            throw new IllegalArgumentException("key can not be empty");
        }
        String hashKey = ByteString.encodeUtf8(key).md5().hex();
        memoryCache.remove(hashKey);
        try {
            diskCache.remove(hashKey);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clear(){
        memoryCache.evictAll();
        try {
            diskCache.evictAll();
        } catch (IOException e) {
            ALog.e(TAG, "exception happens when call diskLruCache.evictAll()");
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole source in the platform default charset, the one put writes with; any
     * exception is printed and gives null.
     */
    private String readSource(Source source){
        BufferedSource reader = null;
        try {
            reader = Okio.buffer(source);
            return reader.readString(Charset.defaultCharset());
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }finally {
            Util.closeQuietly(reader);
        }
    }

}
