// Stand-in for the efs SDK (app statistics, not served by any registry): holds the statistics reporter.
package com.efs.sdk.base.b.b;

public class WaStatManager {
    public static WaStatReporter reporter;
    private static boolean intl;

    public static void setIntl(boolean isIntl) {
        intl = isIntl;
        if (reporter != null) {
            reporter.setIntl(isIntl);
        }
    }

    public static boolean isIntl() {
        return intl;
    }
}
