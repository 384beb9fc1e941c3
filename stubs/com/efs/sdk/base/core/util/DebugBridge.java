// Stand-in for the efs SDK (app statistics, not served by any registry): the debug switch.
package com.efs.sdk.base.core.util;

public class DebugBridge {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static boolean isDebug() {
        return debug;
    }
}
