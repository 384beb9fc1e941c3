/*
 * Plug-in storage paths as static constants computed when the class loads, from BaseApp's context:
 * an internal files folder for bundles and an external downloads folder for patches. The class
 * therefore must not be loaded before that context exists.
 */
package com.fentaria.rn;

import android.os.Environment;

import com.veldevan.common.application.BaseApp;

import java.io.File;

/**
 * Where the plug-in bundles live on the phone: basePath (also PLUGIN_ROOT_PATH and
 * bundleRootDir) holds one folder per plug-in tag with its versions (tag/[StandardBundle/]v_N);
 * the patch files of an incremental update and their pictures sit in the download folder.
 */
public class loginType {

    public static final String basePath = BaseApp.getContext().getFilesDir().getAbsolutePath()
            + File.separator + "rn_plugin";

    /**
     * PLUGIN_ROOT_PATH and bundleRootDir are the same string as basePath, so renaming the folder
     * means changing basePath only.
     */
    public static final String PLUGIN_ROOT_PATH = basePath;

    public static final String bundleRootDir = basePath;

    private static final String patchRoot = String.valueOf(BaseApp.getContext()
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)) + File.separator + "rn_patch";

    public static final String assetPatchPath = patchRoot + File.separator + "asset" + File.separator + "bundle.pat";

    public static final String sdCardPatchPath = patchRoot + File.separator + "sdcard" + File.separator + "bundle.pat";

    public static final String drawableRootDir = patchRoot + File.separator + "drawable";
}
