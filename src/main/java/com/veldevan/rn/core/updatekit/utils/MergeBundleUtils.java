/*
 * Rebuilds the React Native JS bundle for one RNBundle by applying a diff_match_patch text patch
 * to a base bundle string. mergeAssetBundle takes its base from the bundle packed in the app's
 * assets. mergeSdCardBundle takes its base from the bundle already installed under bundleRootDir,
 * then also copies the patch's drawable-mdpi images beside it. Both read the patch from a path
 * held in loginType static fields and hand off to applyPatch. applyPatch always writes the result
 * to bundleRootDir/<tag>/Android/index.android.bundle.
 */
package com.veldevan.rn.core.updatekit.utils;

import android.content.Context;

import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.fentaria.rn.loginType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

public class MergeBundleUtils {

    public final void mergeAssetBundle(Context context, RNBundle localRNBundle) {
        String fromAssetsJsBundleStr = FileUtils.getJsBundleFromAssets(context);
        String patchPath = loginType.assetPatchPath;
        String patchStr = FileUtils.getStringFromPat(patchPath);
        applyPatch(patchStr, fromAssetsJsBundleStr, localRNBundle);
        // Runs only if applyPatch returned normally, because a failed write surfaces as a
        // RuntimeException before this line.
        FileUtils.deleteFile(patchPath);
    }

    public final void mergeSdCardBundle(RNBundle localRNBundle) {
        // This is the same file applyPatch writes, so the installed bundle is both the patch base
        // and the target that gets replaced.
        String currentBundle = loginType.bundleRootDir + File.separator + localRNBundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        String patchDrawableRootPath = loginType.drawableRootDir;
        String patchDrawablePath = patchDrawableRootPath + File.separator + localRNBundle.getBundleTagName() + File.separator + "/drawable-mdpi/";
        String targetDrawablePath = loginType.bundleRootDir + File.separator + localRNBundle.getBundleTagName() + File.separator + "/drawable-mdpi/";
        String fromSdCardJsBundleStr = FileUtils.getJsBundleFromSDCard(currentBundle);
        String patchPath = loginType.sdCardPatchPath;
        String patchStr = FileUtils.getStringFromPat(patchPath);
        applyPatch(patchStr, fromSdCardJsBundleStr, localRNBundle);
        // 拷贝res资源
        FileUtils.copyPatchImgs(patchDrawablePath, targetDrawablePath);
        FileUtils.traversalFile(patchDrawableRootPath);
    }

    public final void applyPatch(String patchStr, String soureceStr, RNBundle localRNBundle) {
        String currentBundle = loginType.bundleRootDir + File.separator + localRNBundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        diff_match_patch dmp = new diff_match_patch();
        LinkedList<diff_match_patch.Patch> patches = (LinkedList<diff_match_patch.Patch>)dmp.patch_fromText(patchStr);
        // patch_apply returns the patched text at index 0, and only that element is written out.
        Object[] patchRes = dmp.patch_apply(patches, soureceStr);
        try {
            // Writes to a temporary file and replaces the bundle only after a complete write; an
            // IOException is rethrown so the caller stops before consuming the patch.
            File tmpFile = new File(currentBundle + ".tmp");
            FileWriter fileWriter = new FileWriter(tmpFile);
            try {
                fileWriter.write((String) patchRes[0]);
            } finally {
                fileWriter.close();
            }
            // File.renameTo reports failure by returning false rather than throwing, so the check
            // turns it into an IOException.
            if (!tmpFile.renameTo(new File(currentBundle))) {
                throw new IOException("Could not replace bundle " + currentBundle);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


}
