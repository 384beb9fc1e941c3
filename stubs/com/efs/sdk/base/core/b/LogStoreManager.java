// Stand-in for the efs SDK (app statistics, not served by any registry): keeps the processed logs (last in the processor chain), up to 500.
package com.efs.sdk.base.core.b;

import android.app.Application;
import android.os.Handler;

import com.efs.sdk.base.b.a.LogProcessor;
import com.efs.sdk.base.core.util.concurrent.BackGroundThreadUtil;
import com.efs.sdk.base.protocol.ILogProtocol;

import java.util.ArrayList;
import java.util.List;

public class LogStoreManager extends LogProcessor {
    private static final int MAX = 500;
    private static LogStoreManager instance;

    public final Handler handler;
    private final List<ILogProtocol> stored = new ArrayList<>();

    private LogStoreManager() {
        handler = new Handler(BackGroundThreadUtil.sHandlerThread.getLooper());
    }

    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new LogStoreManager();
        }
    }

    public static synchronized LogStoreManager getInstance() {
        if (instance == null) {
            instance = new LogStoreManager();
        }
        return instance;
    }

    @Override
    public synchronized void process(ILogProtocol protocol) {
        if (stored.size() >= MAX) {
            stored.remove(0);
        }
        stored.add(protocol);
    }

    public synchronized List<ILogProtocol> getStoredLogs() {
        return new ArrayList<>(stored);
    }
}
