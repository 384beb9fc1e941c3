package com.veldevan.rn.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.veldevan.comm.util.ToolFile;
import com.fentaria.loglib.Ilog;

import java.io.File;

public class RNFilePathUtils {

    private static final String TAG = "RNFilePathUtils";

    public static File getSandboxFilePath(Context context, String packageName) {

        File ret = new File(getRNPluginDir(context, packageName), "files");
        Ilog.i(TAG, "getSandboxFilePath  files ---> " + ret.getAbsolutePath());
        ret.mkdirs();
        return ret;
    }

    public static File getRNPluginDir(Context context, String packageName) {
        Ilog.d(TAG, "getRNPluginDir getAppFilesDir(context) " + getAppFilesDir(context));
        StringBuilder sb = new StringBuilder();
        sb.append(getAppFilesDir(context)).append(File.separator).append("plugin_rn").append(File.separator);
        if (!TextUtils.isEmpty(packageName)) {
            sb.append(packageName);
        }
        sb.append(File.separator).append("data");
        return new File(sb.toString());
    }

    private static String getAppFilesDir(Context ctx) {
        try {
            return ToolFile.getDiskCacheDir(ctx);
        } catch (Throwable e) {
            File fileDir = ctx.getDir("files", Context.MODE_PRIVATE);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            return fileDir.getPath();
        }
    }

    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
