/*
 * Sends custom events to an SLS logstore through one LogProducerClient. `init` runs three steps in
 * order: it registers credentials with the global SLSAndroid SDK, with crash reporting and block
 * detection on; it builds a LogProducerConfig with batching and on-disk settings; and it creates
 * the client from that config. The fields `config` and `imiClient` hold the shared state.
 * `reportCustomEvent` does nothing until the client exists. `updateReportInfo` runs `init` lazily,
 * then sends new credentials to SLSAndroid and new routing to the existing config.
 */
package com.telvelia.statistics.main;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.util.Map;

public class ALStatisticsReportImpl implements IStatisticsReport{

    private static final String TAG = "ALStatisticsReportImpl";
    
    /**
     * Null until `init` builds it, and it stays null if the LogProducerConfig constructor throws.
     * Both `init` and `updateReportInfo` test it before touching it.
     */
    private LogProducerConfig config = null;    
    
    /**
     * Assigned only when the client constructor succeeds. A null here is the "not ready" signal
     * that makes `reportCustomEvent` drop events and makes `updateReportInfo` call `init` again.
     */
    private LogProducerClient imiClient ; 

    @Override
    public void init(@NonNull Context context, @NonNull StatisticsConfig config) {
        File filesDir = context.getFilesDir();
        // Persistent log files go under files/Telvelia/logs. The directory is created before the
        // path is given to the producer config.
        final File filesDirImi =new File(filesDir,"Telvelia");
        File filePathFile = new File(filesDirImi, "logs");
        if (!filePathFile.exists()) {
            filePathFile.mkdirs();
        }
        Credentials credentials = new Credentials();
        credentials.instanceId = config.getPluginAppId();
        credentials.endpoint = config.getEndpoint();
        credentials.project = config.getPluginLogproject();
        credentials.accessKeyId = config.getAccessKeyId();
        credentials.accessKeySecret = config.getAccessKeySecret();

        // With `debuggable` false, the SDK logs only errors.
        SLSAndroid.setLogLevel(config.getDebuggable() ? Log.VERBOSE : Log.ERROR);
        // 自定义SLS服务配置
        SLSAndroid.initialize(context, credentials, configuration -> {
            configuration.enableCrashReporter = true;
            configuration.enableBlockDetection = true;
        });
        /**
         * * endpoint: 端点（也称区域）
         * * project: 项目的名称
         * * logstore: 日志库的名称
         * * accessKeyId: 密钥索引
         * * accessKeySecret: 密钥密码
         */
        String endpoint =  config.getEndpoint();
        String project =  config.getPluginLogproject();
        String logstore =  config.getLogStoreName();
        String accessKeyId =  config.getAccessKeyId();
        String accessKeySecret =  config.getAccessKeySecret();
        try {
            this.config = new LogProducerConfig(endpoint,project,logstore,accessKeyId,accessKeySecret);
        } catch (LogProducerException e) {
            Ilog.e(TAG, " LogProducerConfig  LogProducerException -> " + e);
        }
        // Without a config no client can be built, so `init` ends here with `imiClient` still
        // null.
        if (this.config == null) {
            return;
        }
        this.config.setTopic("imi_log");
        this.config.addTag("project", project);

        // 设置发送日志的触发条件。
        this.config.setPacketLogBytes(1024 * 1024);//当bufferLogSize达到该字节时，Producer则会发送数据日志。
        this.config.setPacketLogCount(1024);//当bufferLog达到该条数时则会发送日志
        this.config.setPacketTimeout(3000);//当时间超过该时间时则会发送日志
        // The byte limits work out as 1024 * 1024 = 1,048,576 bytes per packet and 64 * 1024 *
        // 1024 = 67,108,864 bytes of buffer.
        this.config.setMaxBufferLimit(64 * 1024 * 1024);//最大缓存大小
        this.config.setSendThreadCount(1); // 线程池最大线程数
        // 设置日志持久化，默认值0。
        this.config.setPersistent(0);
        // Concatenating the File object uses its path string, which gives
        // `<filesDir>/Telvelia/logs/imi_report_log.log` inside the directory created at the top of
        // `init`.
        this.config.setPersistentFilePath(filePathFile + File.separator + "imi_report_log.log");
        this.config.setPersistentForceFlush(1);
        this.config.setPersistentMaxFileCount(10);
        this.config.setPersistentMaxFileSize(1024 * 1024);
        this.config.setPersistentMaxLogCount(64 * 1024);

        try {
            // The callback only writes each send result to logcat: the decoded result code,
            // request id, error text, raw size and compressed size.
            imiClient = new LogProducerClient(this.config, (resultCode, reqId, errorMessage, logBytes, compressedBytes) ->
                    Log.d("LogProducerCallback", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes)));
        } catch (LogProducerException e) {
            Ilog.e(TAG, " LogProducerClient  LogProducerException -> " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void reportCustomEvent(@NonNull String keyName, @NonNull Map<String, String> params) {
        if (imiClient == null) {
            return;
        }
        // `keyName` is used only in the failure message below; the log's contents are exactly the
        // `params` map.
        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
        log.putContents(params);
        LogProducerResult logProducerResult = imiClient.addLog(log, 0);
        Log.d(TAG, "reportCustomEvent isLogProducerResultOk: " + logProducerResult.isLogProducerResultOk());
        // A failed addLog is logged with the key and params and then dropped; the caller gets no
        // result.
        if (!logProducerResult.isLogProducerResultOk()) {
            String message = String.format("reportCustomEvent LogProducerResultFailed key: %s data: %s", keyName ,params);
            Ilog.e(TAG, message);
        }
    }

    /**
     * Builds the client on first use. If init fails to create this.config, only the SLS
     * credentials are updated.
     */
    @Override
    public void updateReportInfo(@NonNull Context context, @NonNull StatisticsConfig config) {
        // While `imiClient` is null, every call here runs the whole of `init` again, including
        // SLSAndroid.initialize and the rebuild of the config.
        if(this.config==null||imiClient==null){
            init(context,config);
        }
        Credentials credentials = new Credentials();
        credentials.instanceId = config.getPluginAppId();
        credentials.endpoint = config.getEndpoint();
        credentials.project = config.getPluginLogproject();
        credentials.accessKeyId = config.getAccessKeyId();
        credentials.accessKeySecret = config.getAccessKeySecret();
        SLSAndroid.setCredentials(credentials);
        String endpoint =  config.getEndpoint();
        String project =  config.getPluginLogproject();
        String logStoreName =  config.getLogStoreName();
        if (this.config == null) {
            return;
        }
        // Only endpoint, project and logstore are changed on an existing config; the key id and
        // secret stay as they were when the config was built.
        this.config.setEndpoint(endpoint);
        this.config.setProject(project);
        this.config.setLogstore(logStoreName);
    }
}
