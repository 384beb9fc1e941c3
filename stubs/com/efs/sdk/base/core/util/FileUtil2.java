// Stand-in for the efs SDK (app statistics, not served by any registry): the name of the reporter's root dir.
package com.efs.sdk.base.core.util;

public class FileUtil2 {
    private static String rootDir = "efs";

    public static void setRootDir(String dir) {
        if (dir != null && !dir.isEmpty()) {
            rootDir = dir;
        }
    }

    public static String getRootDir() {
        return rootDir;
    }
}
