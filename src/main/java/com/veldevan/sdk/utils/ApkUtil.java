/*
 * Reads the running app's own package info to report its version, and opens its store listing.
 * Both version getters go through getPackageInfo with flags 0. When the lookup throws, they print
 * the trace and fall back to 0 or the empty string, so callers never see the checked exception.
 */
package com.veldevan.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Version of the installed app and the store page to rate it.
 */
public class ApkUtil {

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * versionCode of this app, 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = getPackageInfo(context);
            // From API 28 the long version code is read and narrowed to int; older releases only
            // have the int versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * versionName of this app, "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = getPackageInfo(context).versionName;
            // versionName may be null in the package info, so it is mapped to the same empty
            // string as the failure case.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens this app's page in an app store; the web page when no store app is installed.
     */
    public static void gotoScore(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A market: URI needs an installed store app. Without one, startActivity throws
        // ActivityNotFoundException and the Play Store web page is tried instead.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            try {
                // If no browser takes the web link either, the second exception is swallowed and
                // nothing opens.
                activity.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
