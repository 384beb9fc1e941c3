/*
 * Serves as the singleton entry point for log reporting. It stores the app credentials and
 * configuration in GlobalState, then runs setup on a background handler thread. Setup registers
 * the log processors in order, loads configuration, optionally starts the stat reporter and
 * schedules the first send. Logs passed to send before setup finishes are queued as messages on
 * the same handler, so they run after setup. After that, they go straight to a worker thread,
 * where each processor and listener sees them before a send task is submitted.
 */
package com.efs.sdk.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.efs.sdk.base.b.a.LogProcessor;
import com.efs.sdk.base.b.a.ProcessorManager;
import com.efs.sdk.base.b.b.WaStatManager;
import com.efs.sdk.base.b.b.WaStatReporter;
import com.efs.sdk.base.core.b.ActivityLogCollector;
import com.efs.sdk.base.core.b.ConfigLogCollector;
import com.efs.sdk.base.core.b.DeviceInfoCollector;
import com.efs.sdk.base.core.b.HeaderManager;
import com.efs.sdk.base.core.b.LogStoreManager;
import com.efs.sdk.base.core.d.GlobalState;
import com.efs.sdk.base.core.d.a.ConfigManager;
import com.efs.sdk.base.core.e.LogSendScheduler;
import com.efs.sdk.base.core.e.ReportTaskScheduler;
import com.efs.sdk.base.core.f.LogSendRequest;
import com.efs.sdk.base.core.g.WaStatSender;
import com.efs.sdk.base.core.h.LogSender;
import com.efs.sdk.base.core.h.LogSendTask;
import com.efs.sdk.base.core.util.ActivityLifeCycleManager;
import com.efs.sdk.base.core.util.DebugBridge;
import com.efs.sdk.base.core.util.FileUtil2;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.concurrent.BackGroundThreadUtil;
import com.efs.sdk.base.core.util.concurrent.WorkThreadUtil;
import com.efs.sdk.base.http.HttpResponse;
import com.efs.sdk.base.listener.IWPKConfigListener;
import com.efs.sdk.base.listener.IWPKLogListener;
import com.efs.sdk.base.processor.action.ILogEncryptAction;
import com.efs.sdk.base.protocol.ILogProtocol;

import java.io.File;
import java.util.Map;

public class WPKReporter implements Handler.Callback {

    /**
     * Bound to the background handler thread's looper, so every message this class handles runs
     * there, one at a time, in the order it was posted.
     */
    private Handler handler;

    /**
     * Message codes for handleMessage; MSG_SPARE has no action, and unknown codes are also
     * ignored.
     */
    private final int MSG_INIT = 0;
    private final int MSG_SEND_LOG = 1;
    private final int MSG_SPARE = 2;
    private final int MSG_WA_STAT = 3;

    /**
     * Volatile so that the unsynchronized first read in createInstanceEx sees a fully built object
     * written by another thread.
     */
    private static volatile WPKReporter instance;

    public static WPKReporter createInstanceEx(Application application, String appId,
                                               String secret, boolean debug) {
        return createInstanceEx(application, appId, secret, debug, null);
    }

    public static WPKReporter createInstanceEx(Application application, String appId,
                                               String secret, boolean debug, WPKConfig config) {
        // Double-checked locking: only the first successful call validates the arguments and
        // builds the instance. Later calls return that instance and ignore all their arguments,
        // including debug and config.
        if (instance == null) {
            synchronized (WPKReporter.class) {
                if (instance == null) {
                    // Throws before anything global is touched, so a failed call leaves instance
                    // null and a later call can try again.
                    if (application == null || TextUtils.isEmpty(appId)
                            || TextUtils.isEmpty(secret)) {
                        throw new RuntimeException(
                                "context cann't be null, appId and secret can not" + " be empty");
                    }
                    DebugBridge.setDebugMode(debug);
                    if (config == null) {
                        config = new WPKConfig();
                    }
                    instance = new WPKReporter(application, appId, secret, config);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until createInstanceEx has succeeded.
     */
    public static WPKReporter getInstance() {
        return instance;
    }

    private WPKReporter(Application application, String appId, String secret, WPKConfig config) {
        // GlobalState is filled before MSG_INIT is posted, so the init code on the background
        // thread reads these values.
        GlobalState.application = application;
        GlobalState.appId = appId;
        GlobalState.secret = secret;
        GlobalState.config = config;
        ActivityLifeCycleManager.getInstance().init(application);
        FileUtil2.setRootDir(config.mRootDirName);

        //init state
        handler = new Handler(BackGroundThreadUtil.sHandlerThread.getLooper(), this);
        // This is the first message on this handler, so any MSG_SEND_LOG that send queues later is
        // handled only after setup.
        handler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * Written on the background thread at the end of setup and read by send on caller threads,
     * hence volatile.
     */
    private volatile boolean initialized = false;

    /**
     * Returns true for every code, marking each message handled.
     */
    @Override public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                // Processors are added in the order dispatchLog runs them: header, config, device
                // info, activity, then the log store last, so the store receives a log after the
                // collectors have run on it.
                ProcessorManager.ProcessorManagerHolder.getInstance()
                        .addProcessor(HeaderManager.HeaderManagerHolder.getInstance());
                ProcessorManager.ProcessorManagerHolder.getInstance()
                        .addProcessor(new ConfigLogCollector(GlobalState.application));
                ProcessorManager.ProcessorManagerHolder.getInstance()
                        .addProcessor(new DeviceInfoCollector());
                ProcessorManager.ProcessorManagerHolder.getInstance()
                        .addProcessor(new ActivityLogCollector(GlobalState.application));
                LogStoreManager.init(GlobalState.application);
                // This goes to the store's own handler, not this class's handler.
                LogStoreManager.getInstance().handler.sendEmptyMessage(MSG_WA_STAT);
                ProcessorManager.ProcessorManagerHolder.getInstance()
                        .addProcessor(LogStoreManager.getInstance());
                // ensures the report scheduler instance is created
                ReportTaskScheduler.ReportTaskSchedulerHolder.getInstance();
                ConfigManager.getInstance().load();
                // With stat disabled, WaStatManager.reporter is not assigned here, and the null
                // check under MSG_WA_STAT covers that case.
                if (GlobalState.config.mEnableWaStat) {
                    WaStatManager.reporter =
                            new WaStatSender(GlobalState.appId,
                                    GlobalState.deviceId,
                                    GlobalState.application, this);
                    WaStatManager.setIntl(GlobalState.config.mIsIntl);
                    WaStatManager.reporter.start();
                }
                //发送LOG
                initialized = true;
                // Both the scheduler's first run and this handler's stat report wait
                // mLogSendDelayMills after setup.
                LogSendScheduler.getInstance()
                        .sendEmptyMessageDelayed(0, GlobalState.config.mLogSendDelayMills);
                handler.sendEmptyMessageDelayed(MSG_WA_STAT, GlobalState.config.mLogSendDelayMills);
                break;
            case MSG_SEND_LOG:
                // Logs that send queued before setup ended arrive here; objects of any other type
                // are dropped.
                if (msg.obj != null && msg.obj instanceof ILogProtocol) {
                    dispatchLog((ILogProtocol) msg.obj);
                }
                break;
            case MSG_SPARE:
                break;
            case MSG_WA_STAT:
                WaStatReporter reporter = WaStatManager.reporter;
                if (reporter != null) {
                    reporter.report();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs on a worker thread rather than the caller's thread; a null protocol is ignored.
     */
    private void dispatchLog(final ILogProtocol protocol) {
        if (protocol == null) {
            return;
        }
        WorkThreadUtil.submit(new Runnable() {
            @Override public void run() {
                try {
                    //预处理
                    for (LogProcessor processor : ProcessorManager.ProcessorManagerHolder.getInstance()
                            .processors) {
                        processor.process(protocol);
                    }
                    //log callback
                    if (!"wa".equalsIgnoreCase(protocol.getLogType())) {
                        for (int i = 0; i < GlobalState.logListeners.size();
                             i++) {
                            // Each listener has its own catch, so one failing listener does not
                            // stop the rest or the send.
                            try {
                                GlobalState.logListeners.get(i)
                                        .onLogGenerate(protocol);
                            } catch (Throwable t) {
                                Log.e("WPK.Log", t);
                            }
                        }
                    }
                    //发送LOG
                    if (!GlobalState.config.mEnableSendLog) {
                        return;
                    }
                    LogSendRequest req = LogSendRequest.create(protocol);
                    LogSender logSender =
                            LogSender.LogSenderHolder.getInstance();
                    // Sending is a separate worker task, so the processing task does not wait for
                    // it.
                    WorkThreadUtil.submit(new LogSendTask(logSender, req));
                } catch (Throwable e) {
                    Log.e("WPK.Reporter", "log send error", e);
                }
            }
        });
    }

    /**
     * Builds one request from the arguments and prepares it. It then sends the request through the
     * sender's http client via sendSync on the calling thread and returns the response held in the
     * request state, which can be null.
     */
    @Nullable public HttpResponse sendSyncImmediately(String beanType, int beanVersion,
                                                      String contentType, boolean compress,
                                                      File logsFile) {
        LogSendRequest request = new LogSendRequest(beanType, (byte) 2);
        request.setMethod(1);
        request.file = logsFile;
        request.setBody(contentType);
        request.setType(beanVersion);
        request.state.sync = compress;
        request.prepare();
        LogSender.LogSenderHolder.getInstance().httpClient.sendSync(request);
        return request.state.response;
    }

    public String getConfig(String key, String def) {
        return ConfigManager.getInstance().getConfig(key, def);
    }

    /**
     * A null config is ignored. Otherwise the reference is replaced, so values set earlier through
     * setIntl or setUid on the old object are not carried over.
     */
    public void updateConfig(WPKConfig config) {
        if (config == null) {
            return;
        }
        GlobalState.config = config;
    }

    public void addLogListener(IWPKLogListener logListener) {
        GlobalState.logListeners.add(logListener);
    }

    public void addConfigListener(IWPKConfigListener configListener) {
        ConfigManager.getInstance().configListeners.add(configListener);
    }

    public void setConfigRefreshAction(IConfigRefreshAction action) {
        ConfigManager.getInstance().configRefreshAction = action;
    }

    public void setLogEncryptAction(ILogEncryptAction action) {
        GlobalState.logEncryptAction = action;
    }

    /**
     * Checked on each call: before setup ends, the log is queued behind MSG_INIT on the background
     * handler; afterwards it goes to dispatchLog at once.
     */
    public void send(ILogProtocol protocol) {
        if (!initialized) {
            Message msg = Message.obtain();
            msg.what = MSG_SEND_LOG;
            msg.obj = protocol;
            handler.sendMessage(msg);
            return;
        }
        dispatchLog(protocol);
    }

    public void addHeader(String name, String value) {
        HeaderManager headerManager = HeaderManager.HeaderManagerHolder.getInstance();
        // The size check comes before put. At 30 headers a new name still goes in, making 31;
        // after that no put runs, not even one that would replace an existing name.
        if (headerManager.headers.size() <= 30) {
            headerManager.headers.put(name, value);
        }
    }

    public Map<String, String> getConfigMap() {
        return ConfigManager.getInstance().getConfigMap();
    }

    public Context getApplicationContext() {
        return GlobalState.application;
    }

    /**
     * Changes the current config object in place, then passes the same value to the config
     * manager's switcher and to the stat manager.
     */
    public void setIntl(boolean intl) {
        //更新配置
        GlobalState.config.mIsIntl = intl;
        ConfigManager.getInstance().intlSwitcher.setIntl(intl);
        WaStatManager.setIntl(GlobalState.config.mIsIntl);
    }

    public void setUid(String uid) {
        GlobalState.config.mUid = uid;
    }

    public WPKConfig getConfig() {
        return GlobalState.config;
    }
}
