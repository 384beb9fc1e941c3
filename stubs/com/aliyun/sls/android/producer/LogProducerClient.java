// Stand-in for the Aliyun SLS producer: keeps the logs added, up to the config's packet count
// (oldest dropped first); nothing is sent over the network.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.List;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final List<Log> buffered = new ArrayList<>();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    /**
     * The flush argument is ignored here; in the SLS SDK a nonzero flush sends the buffered
     * package at once.
     */
    public synchronized LogProducerResult addLog(Log log, int flush) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        int limit = config.getPacketLogCount() > 0 ? config.getPacketLogCount() : 1024;
        if (buffered.size() >= limit) {
            buffered.remove(0);
        }
        buffered.add(log);
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public synchronized List<Log> getBufferedLogs() {
        return new ArrayList<>(buffered);
    }
}
