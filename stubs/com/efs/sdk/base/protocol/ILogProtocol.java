// Stand-in for the efs SDK (app statistics, not served by any registry): a log record.
package com.efs.sdk.base.protocol;

import java.util.Map;

public interface ILogProtocol {
    String getLogType();

    Map<String, Object> getLogData();

    void insertGlobal(String key, Object value);
}
