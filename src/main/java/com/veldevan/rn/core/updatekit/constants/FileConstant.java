/*
 * Builds the fixed local paths for the React Native bundle and its patch files. The patch folder
 * sits under the app's external Downloads files directory, a future folder is nested inside it,
 * and each file path is appended to one of these folders.
 */
package com.veldevan.rn.core.updatekit.constants;

import android.os.Environment;

import com.veldevan.comm.BaseApplication;

import java.io.File;

/**
 * Every field is a static final resolved when the class first loads, so BaseApplication's context
 * must already be available at that point.
 */
public class FileConstant {
    /**
     * js包的本地存储路径
     */
    public static final String JS_BUNDLE_LOCAL_FILE =
            "Android/index.android.bundle";
    /**
     * 增量包的存放位置
     */
    public static final String JS_PATCH_LOCAL_FOLDER = BaseApplication.getAppContext()
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
            File.separator + "test";
    /**
     * 未来的增量包存放位置
     */
    public static final String FUTURE_JS_PATCH_LOCAL_FOLDER =
            JS_PATCH_LOCAL_FOLDER + "/future";

    /**
     * Resolves to the patch folder plus /future/test/bundle.pat, which mirrors
     * JS_PATCH_LOCAL_FILE's layout one level deeper.
     */
    public static final String FUTURE_PAT_PATH =
            FUTURE_JS_PATCH_LOCAL_FOLDER + "/test/bundle.pat";

    public static final String JS_PATCH_LOCAL_FILE =
            JS_PATCH_LOCAL_FOLDER + "/test/bundle.pat";

    public static final String PATCH_IMG_FILE =
            "patch_imgs.txt";

    /**
     * Lies in the same test subfolder as bundle.pat.
     */
    public static final String PATCH_IMG_NAMES_PATH =
            JS_PATCH_LOCAL_FOLDER + "/test/" + PATCH_IMG_FILE;
}
