// Stand-in for the efs SDK (app statistics, not served by any registry): adds the common headers to each log.
package com.efs.sdk.base.core.b;

import com.efs.sdk.base.b.a.LogProcessor;
import com.efs.sdk.base.protocol.ILogProtocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HeaderManager extends LogProcessor {
    public final Map<String, String> headers = new ConcurrentHashMap<>();

    @Override
    public void process(ILogProtocol protocol) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            protocol.insertGlobal(entry.getKey(), entry.getValue());
        }
    }

    public static class HeaderManagerHolder {
        private static final HeaderManager INSTANCE = new HeaderManager();

        public static HeaderManager getInstance() {
            return INSTANCE;
        }
    }
}
