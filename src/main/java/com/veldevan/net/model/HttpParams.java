/*
 * Collects request parameters in two insertion-ordered maps, one for plain strings and one for
 * files. A string put replaces any value with the same key, while a file put appends to that key's
 * list, so one key can send several files. remove and clear act on both maps, so a key used for
 * both text and files is dropped from both. toString joins everything as key=value pairs separated
 * by &, with file entries printing their FileWrapper list.
 */
package com.veldevan.net.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 请求参数: 普通参数与文件参数, 文件参数按 key 分组, 一个 key 可以有多个文件
 */
public class HttpParams implements Serializable {

    /** 普通的键值对参数 */
    public LinkedHashMap<String, String> urlParamsMap;

    /** 文件的键值对参数 */
    public LinkedHashMap<String, List<FileWrapper>> fileParamsMap;

    public HttpParams() {
        urlParamsMap = new LinkedHashMap<>();
        fileParamsMap = new LinkedHashMap<>();
    }

    public HttpParams(String key, String value) {
        this();
        put(key, value);
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(Map<String, String> params) {
        if (params == null || params.isEmpty()) return;
        // Copies every entry as is, with no per-entry null check, and replaces values of keys that
        // already exist.
        urlParamsMap.putAll(params);
    }

    /**
     * Adds the file under key; earlier files of the same key are kept.
     */
    public void put(String key, FileWrapper wrapper) {
        if (key == null || wrapper == null) return;
        // Example: putting a.jpg and then b.jpg under "img" leaves fileParamsMap holding img
        // mapped to [a.jpg, b.jpg].
        List<FileWrapper> list = fileParamsMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParamsMap.put(key, list);
        }
        list.add(wrapper);
    }

    public void put(String key, File file, String fileName, MediaType contentType) {
        // The null callback means this file reports no upload progress.
        put(key, new FileWrapper<>(file, fileName, contentType, null));
    }

    public void remove(String key) {
        urlParamsMap.remove(key);
        fileParamsMap.remove(key);
    }

    public void clear() {
        urlParamsMap.clear();
        fileParamsMap.clear();
    }

    public boolean isEmpty() {
        return urlParamsMap.isEmpty() && fileParamsMap.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Example: plain params a=1 and b=2 plus a file key f give "a=1&b=2&f=[FileWrapper{...}]";
        // the & goes in only after the first pair.
        for (Map.Entry<String, String> entry : urlParamsMap.entrySet()) {
            if (result.length() > 0) result.append("&");
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        for (Map.Entry<String, List<FileWrapper>> entry : fileParamsMap.entrySet()) {
            if (result.length() > 0) result.append("&");
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return result.toString();
    }

    /**
     * Upload progress of a file part.
     */
    public interface ProgressCallBack {
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }

    /**
     * 文件类型的参数: 内容(File、byte[] 或 InputStream)、文件名、类型
     */
    public static class FileWrapper<T> implements Serializable {
        public T file;
        public String fileName;
        /**
         * Transient fields are skipped by Java serialization, so contentType and the callback come
         * back null after deserializing.
         */
        public transient MediaType contentType;
        public long fileSize;
        public transient ProgressCallBack responseCallBack;

        public FileWrapper(T file, String fileName, MediaType contentType, ProgressCallBack responseCallBack) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
            // The size is known up front only for a File or a byte[]; other content such as a
            // stream keeps fileSize 0, and a File that does not exist also gives 0.
            if (file instanceof File) {
                this.fileSize = ((File) file).length();
            } else if (file instanceof byte[]) {
                this.fileSize = ((byte[]) file).length;
            }
            this.responseCallBack = responseCallBack;
        }

        @Override
        public String toString() {
            return "FileWrapper{" + "fileName='" + fileName + '\'' + ", contentType=" + contentType
                    + ", fileSize=" + fileSize + '}';
        }
    }
}
