// Stand-in for the efs SDK (app statistics, not served by any registry): schedules report tasks.
package com.efs.sdk.base.core.e;

public class ReportTaskScheduler {
    public static class ReportTaskSchedulerHolder {
        private static final ReportTaskScheduler INSTANCE = new ReportTaskScheduler();

        public static ReportTaskScheduler getInstance() {
            return INSTANCE;
        }
    }
}
