/*
 * Shares files through Android's system chooser. Each share method turns a File into a URI with
 * getFileUri: a FileProvider content URI on API 24 and later, a file URI before that. It then
 * picks a MIME type from the file extension, adds read/write grant flags on API 24 and later, and
 * shortens the chooser title to 25 characters plus dots. shareAppLogFile sends one file from the
 * log directory, and the shareFile overloads send files chosen by the caller.
 */
package com.veldevan.independent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.fentaria.loglib.Ilog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareUtils {

    public static Uri getFileUri(File file, Context context) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider needs a provider declared under the authority packageName +
            // ".fileprovider" whose paths cover this file; otherwise getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static String getMimeType(File file) {
        String suffix = getSuffix(file);
        if (suffix == null) {
            return "file/*";
        }
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return "file/*";
    }

    /**
     * Names longer than 25 characters are cut to 25 and padded with dots, so the result ends in
     * three dots. A 30-character name becomes 28 characters. If the cut already ends in ".", only
     * ".." is added.
     */
    private static String getShareTitle(String fileName) {
        if (fileName.length() > 25) {
            String str = fileName.substring(0, 25);
            if (str.endsWith(".")) {
                fileName = str + "..";
            } else {
                fileName = str + "...";
            }
        }
        return fileName;
    }

    /**
     * Returns null for a null, missing or directory file, and for a name that is empty, ends in a
     * dot, or has no dot. Lowercasing with Locale.US keeps "A.JPG" as "jpg" in every locale, and
     * "x.tar.gz" gives "gz".
     */
    private static String getSuffix(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        String fileName = file.getName();
        if (fileName.equals("") || fileName.endsWith(".")) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            return fileName.substring(index + 1).toLowerCase(Locale.US);
        } else {
            return null;
        }
    }

    public static void shareAppLogFile(Activity context){
        // listFiles returns null when the directory is missing. The file sent is simply the first
        // entry it returns.
        File[] files = new File(Ilog.getLogDirPath()).listFiles();
        if(files == null || files.length == 0){
            return;
        }
        File file = files[0];
        if(!file.exists()){
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = getFileUri(file, context);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        String mimeType = null;
        if(uri != null && !TextUtils.isEmpty(uri.toString())){
            // The content resolver's type is preferred; the extension lookup is used only when the
            // resolver reports nothing.
            mimeType = context.getContentResolver().getType(uri);
        }
        if(TextUtils.isEmpty(mimeType)){
            mimeType = getMimeType(file);
        }
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType)?"*/*":mimeType);
        // Failures to start the chooser are only printed here; the shareFile methods let them
        // propagate.
        try {
            context.startActivity(Intent.createChooser(intent, getShareTitle(file.getName())));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * file must be non-null; a missing file returns without sharing.
     */
    public static void shareFile(File file, Activity context) {
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        Uri uri = getFileUri(file, context);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String title = getShareTitle(file.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareFile(List<File> files, Context context) {
        boolean isSendMultiple = files.size() > 1;
        Intent intent = new Intent(isSendMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        StringBuilder stringBuilder = new StringBuilder();
        if (isSendMultiple) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                imageUris.add(getFileUri(file, context));
                stringBuilder.append(file.getName());
                if (i != files.size() - 1) {
                    stringBuilder.append(".");
                }
            }
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            File file = files.get(0);
            intent.setType(getMimeType(file));
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(file, context));
            stringBuilder.append(file.getName());
        }

        String title = getShareTitle(stringBuilder.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(intent, title));
    }
}
