package com.veldevan.comm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.veldevan.common.utils.ILFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the older modules: the same helpers as ILFileUtils, plus sharing files.
 */
public class ToolFile extends ILFileUtils {

    /**
     * Opens the system share sheet for the files, through the app's file provider
     * (package name + ".provider").
     */
    public static void shareFile(List<File> files, Context context) {
        if (context == null || files == null || files.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        String mimeType = "*/*";
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
            String name = file.getName().toLowerCase();
            if (name.endsWith(".mp4")) {
                mimeType = files.size() == 1 ? "video/mp4" : mimeType;
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                mimeType = files.size() == 1 ? "image/*" : mimeType;
            }
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
