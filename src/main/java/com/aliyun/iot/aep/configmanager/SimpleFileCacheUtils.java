/*
 * Stores string values on disk by key in a DiskLruCache under the given directory. The cache is
 * opened lazily by each read or save, and clear() deletes it so the next call reopens it. Keys are
 * lowercased, so "Foo" and "foo" share an entry. Reads return "" on a miss or on any failure, and
 * saves give up without reporting failure.
 */
package com.aliyun.iot.aep.configmanager;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class SimpleFileCacheUtils {

    private DiskLruCache cache;
    private Context context;
    private String directory;

    public SimpleFileCacheUtils(Context context, String directory) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        if (TextUtils.isEmpty(directory)) {
            throw new RuntimeException("directory can not be null");
        }
        this.context = context;
        this.directory = directory;
    }

    void abortQuietly(DiskLruCache.Editor editor) {
        try {
            if (editor != null)
                editor.abort();
        } catch (IOException e) {
        }
    }

    /**
     * After delete() the instance is unusable. Setting it to null lets prepareDiskLruCache() open
     * a fresh cache in the same directory.
     */
    void clear() {
        try {
            cache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cache = null;
    }

    /**
     * If opening fails, cache stays null and the next read or save tries again.
     */
    void prepareDiskLruCache() {
        if (this.cache != null) {
            // do nothing
            return;
        }
        File targetDir = new File(directory);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        try {
            // The 20160722 argument is the cache's app version, and DiskLruCache discards existing
            // entries when this value changes. The cache keeps one value per key and holds at most
            // 10 * 1024 * 1024 = 10485760 bytes before evicting the least recently used entries.
            this.cache = DiskLruCache.open(targetDir, 20160722, 1, 10 * 1024 * 1024L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readFileCache(String key) {
        prepareDiskLruCache();
        String ret = "";
        String processedKey = key.toLowerCase();

        if (null == cache) {
            return ret;
        }

        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = cache.get(processedKey);
            if (snapshot != null) {
                ret = snapshot.getString(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The snapshot holds an open stream, so it is closed even when getString throws.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return ret;
    }

    public void saveFileCache(String key, String value) {
        prepareDiskLruCache();
        String processedKey = key.toLowerCase();
        if (null == cache){
            return;
        }

        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(processedKey);
            // edit() returns null while another edit of the same key is open, and in that case the
            // value is dropped.
            if (editor == null) {
                return;
            }

            editor.set(0, value);
            editor.commit();
            cache.flush();
        } catch (IOException e) {
            // On a failed write the edit is aborted, so the previous value, if any, stays
            // readable.
            abortQuietly(editor);
        }
    }
}
