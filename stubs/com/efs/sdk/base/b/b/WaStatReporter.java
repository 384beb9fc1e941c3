// Stand-in for the efs SDK (app statistics, not served by any registry): reports usage statistics.
package com.efs.sdk.base.b.b;

public interface WaStatReporter {
    void start();

    void report();

    void setIntl(boolean intl);
}
