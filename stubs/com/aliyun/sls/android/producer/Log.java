// Stand-in for the Aliyun SLS producer: one log record, a map of string fields.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int ERROR = android.util.Log.ERROR;

    private final Map<String, String> content = new LinkedHashMap<>();
    private long logTime = System.currentTimeMillis() / 1000;

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public void putContent(String key, String value) {
        if (key != null) {
            content.put(key, value == null ? "" : value);
        }
    }

    public void putContent(String key, long value) {
        putContent(key, String.valueOf(value));
    }

    public void putContents(Map<String, String> contents) {
        if (contents == null) return;
        for (Map.Entry<String, String> entry : contents.entrySet()) {
            putContent(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, String> getContent() {
        return content;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }
}
