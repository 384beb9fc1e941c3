/*
 * Opens the app's legal documents (privacy policy, license agreement, experience plan and
 * cloud-storage license) in a web page, and stores the flags that say whether the privacy notice
 * should still be shown. Each start method joins the host from getHostUrl with a path built by
 * IMIUrlGenerator. The region-and-language part of that path comes from settingDefaultLanguage and
 * countryUrl. The host and the region both read the SDK's current ServerIndex, so they follow
 * whichever server is selected when the call is made. The app-wide flag lives in SharePreUtil,
 * while the per-device flag lives in the host API's device store, selected by a caller key.
 */
package com.veldevan.independent.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.MessageFormat;
import java.util.Locale;

public class ExperiencePrivacyUtils {

    public static final String TAG = "ExperiencePrivacyUtils";
    /**
     * Static, so it is shared by every caller for the life of the process; getCloudStorageLicense
     * falls back to FileName.CLOUD_STORAGE_LICENSE while this is null or empty.
     */
    private static String mCloudStorageLicense;

    /**
     * Returns a lowercase region segment ending in a slash: "CN" gives "cn/", "SG" gives "sg/",
     * "DE" gives "eu/", and any other abbreviation (null included) gives "us/". When there is no
     * server index at all, the result is "cn/". TextUtils.equals compares case-sensitively, so an
     * abbreviation of "de" would give "us/".
     */
    private static String countryUrl() {
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        final String china = "CN";
        final String singapore = "SG";
        final String eu = "eu";
        String countryUrl = "CN";
        if (serverIndex == null) {
            Ilog.e("", "countryUrl mServerIndex ==null ");
            countryUrl = china;
        } else {
            String abbreviation = serverIndex.getAbbreviation();
            Ilog.e("", "countryUrl abbreviation " + abbreviation);
            if (TextUtils.equals(abbreviation, china)) {
                countryUrl = china;
            } else if (TextUtils.equals(abbreviation, singapore)) {
                countryUrl = singapore;
            } else if (TextUtils.equals(abbreviation, "DE")) {
                countryUrl = eu;
            } else {
                countryUrl = "US";
            }

        }
        return countryUrl.toLowerCase() + "/";
    }

    public static final String IS_SHOW_PRIVACY = "key_privacy";
    public static final String IS_SHOW_APP_PRIVACY = "key_show_app_privacy";

    /**
     * Defaults to true when nothing has been stored, so a fresh install reports that the app
     * privacy notice should be shown.
     */
    public static boolean isShowAppPrivacy(Context context) {
        return SharePreUtil.getBoolean(context, IS_SHOW_APP_PRIVACY, true);
    }

    public static void setShowAppPrivacy(Context context, boolean isNot) {
        SharePreUtil.putBoolean(context, IS_SHOW_APP_PRIVACY, isNot);
    }

    /**
     * Reads from the host's device-scoped store selected by key, and defaults to true when the
     * flag has never been set for that key.
     */
    public static boolean isPrivacy(Context context, String key) {
        return ImiSDKManager.getInstance().getHostApi().getDeviceSp(context, key).getBlnValue(IS_SHOW_PRIVACY, true);
    }

    public static void setPrivacy(Context context, String key, boolean isNotPrivacy) {
        ImiSDKManager.getInstance().getHostApi().getDeviceSp(context, key).putBln(IS_SHOW_PRIVACY, isNotPrivacy);
    }

    /**
     * clearAll empties the whole device store for this key, not only IS_SHOW_PRIVACY.
     */
    public static void removePrivacy(Context context, String key) {
        ImiSDKManager.getInstance().getHostApi().getDeviceSp(context, key).clearAll();
    }


    /**
     * Passing a null tag makes IMIUrlGenerator keep its default folder APP.
     */
    public static void startPrivacyActivity(Context context, String title) {
        startPrivacyActivity(context, title, null);
    }

    public static void startLicenseActivity(Context context, String title) {
        startLicenseActivity(context, title, null);
    }

    public static void starPlanActivity(Context context, String title) {
        starPlanActivity(context, title, null);
    }

    /**
     * Uses the two-argument constructor, so the folder is always APP. The file name is resolved
     * when the call is made, so a later setCloudStorageLicense affects only later openings.
     */
    public static void startCloudStorageLicenseActivity(Context context, String title) {
        new AccessWebFiles.Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(getCloudStorageLicense(), settingDefaultLanguage()))
                .build()
                .starActivity(context, title);
    }


    /**
     * 体验计划
     */
    public static void starPlanActivity(Context context, String title, String tag) {
        new AccessWebFiles.Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(tag, IMIUrlGenerator.FileName.PLAN, settingDefaultLanguage()))
                .build()
                .starActivity(context, title);
    }

    /**
     * EULA 用户许可协议
     */
    public static void startLicenseActivity(Context context, String title, String tag) {
        new AccessWebFiles.Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(tag, IMIUrlGenerator.FileName.LICENSE, settingDefaultLanguage()))
                .build()
                .starActivity(context, title);
    }

    /**
     * 隐私政策
     */
    public static void startPrivacyActivity(Context context, String title, String tag) {
        new AccessWebFiles.Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(tag, IMIUrlGenerator.FileName.PRIVACY, settingDefaultLanguage()))
                .build()
                .starActivity(context, title);
    }

    /**
     * 国家码默认英语
     */
    private static String settingDefaultLanguage() {
        // Only the language part of the default locale is checked, so every Chinese variant maps
        // to "zh" and every other language maps to "en". For example, a French locale on the SG
        // server yields "sg/en".
        String language = Locale.getDefault().getLanguage();
        String result;
        if (language.equals("zh")) {
            // 中文
            result = "zh";
        } else {
            result = "en";

        }
        return countryUrl().concat(result);

    }

    /**
     * Fills pathTemplate with folder, app id, region-language and file name. For example, tag
     * null, app id "a.b.c", "sg/en" and PRIVACY give "doc/app/a/b/c/privacy/sg/en/privacy".
     */
    public static class IMIUrlGenerator implements AccessWebFiles.IUrlGenerator {
        final String pathTemplate = "doc/{0}/{1}/privacy/{2}/{3}";

        /**
         * The constants are used as plain strings. SOURCE retention keeps this annotation type out
         * of the compiled class files.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface FileName {
            String PRIVACY = "privacy";

            String LICENSE = "license";

            String PLAN = "plan";
            String CLOUD_STORAGE_LICENSE = "cloudstorage_license";
        }

        public final static String APP = "app";

        /**
         * api的文件夹名称
         */
        private String mTag = APP;

        /**
         * 文件名
         */
        private String mFileName;

        /**
         * 国家语种
         */
        private String countryLanguage;


        /**
         * A null or empty tag leaves mTag at APP.
         */
        public IMIUrlGenerator(String tag, String fileName, String countryLanguage) {
            if (!TextUtils.isEmpty(tag)) {
                mTag = tag;
            }
            mFileName = fileName;
            this.countryLanguage = countryLanguage;
        }

        public IMIUrlGenerator(String fileName, String countryLanguage) {
            this.mFileName = fileName;
            this.countryLanguage = countryLanguage;
        }

        @Override
        public String generateUrlPath() {
            return getPrivacyPath(mTag, countryLanguage, mFileName);
        }

        /**
         * @param dirTag          文件夹标签
         * @param countryLanguage 国家语种
         * @param fileName        file 名称
         */
        public String getPrivacyPath(String dirTag, String countryLanguage, String fileName) {
            // Dots become slashes so that each part of the app id becomes one directory level. An
            // empty or null id is only logged and goes into the path unchanged.
            String IMI_APP_ID = ImiSDKManager.getInstance().getAppId();
            if (!TextUtils.isEmpty(IMI_APP_ID)) {
                IMI_APP_ID = IMI_APP_ID.replace(".", "/");
            } else {
                Ilog.e("ExperiencePrivacyUtils", " IMI_APP_ID == null " + IMI_APP_ID);
            }
            return MessageFormat.format(pathTemplate, dirTag, IMI_APP_ID, countryLanguage, fileName);
        }
    }

    public static void setCloudStorageLicense(String cloudStorageLicense) {
        mCloudStorageLicense = cloudStorageLicense;
    }

    public static String getCloudStorageLicense() {
        return TextUtils.isEmpty(mCloudStorageLicense) ? IMIUrlGenerator.FileName.CLOUD_STORAGE_LICENSE : mCloudStorageLicense;
    }

    /**
     * With no server index, a fixed default host is returned. Otherwise, any stored
     * "service_config" value other than "release" (which is also the default) selects the cloud
     * server's debug URL instead of its release URL.
     */
    public static String getHostUrl() {
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();

        if (serverIndex == null) {
            return "https://cdn.web.app.telvelia.com/";
        }

        Log.d(TAG, "getHostUrl: mServerIndex " + serverIndex);

        boolean isDebug = !"release".equals(SharePreUtil.getString(BaseApp.getContext(), "service_config", "release"));

        ServerIndex.CloudServerBean cloudServer = serverIndex.getCloudServer();
        return isDebug ? cloudServer.getDebugUrl() : cloudServer.getReleaseUrl();
    }
}
