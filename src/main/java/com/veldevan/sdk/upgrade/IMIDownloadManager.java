/*
 * Collects download settings through chained setters on a lazily created singleton. download
 * checks them and starts DownloadService, which reads the same settings back through the getters.
 * checkParams also fills in defaults: the app's external cache directory for an empty path and a
 * new UpdateConfiguration when none was set. cancel reaches the transfer through the
 * IDownloadManager held in the configuration, and release drops the singleton so the next
 * getInstance starts from default values.
 */
package com.veldevan.sdk.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;

@SuppressWarnings({"unused"})
public class IMIDownloadManager {
    private static final String TAG = "IMIDownloadManager";
    private static Context context;
    private static IMIDownloadManager manager;
    private boolean isUseService = true;
    //global parameters
    private String downloadUrl = "";
    private String downloadPath;
    private String mFileName = "";
    private String fileSuffix = "";
    // -1 marks an unset icon, which checkParams rejects, so setSmallIcon must be called before
    // download.
    private int smallIcon = -1;
    private String authorities = "";
    private UpdateConfiguration configuration;

    // Checks in order and stops at the first failure with a logged error and false; e.g. name
    // "app.apk" with suffix ".apk" passes, and with suffix ".zip" fails. The path default is set
    // before the icon check, so it stays even when that check fails.
    private boolean checkParams() {
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.e(TAG, "downloadUrl can not be empty!");
            return false;
        }

        if (TextUtils.isEmpty(mFileName)) {
            Log.e(TAG, "mFileName can not be empty!");
            return false;
        }
        // An empty suffix turns off the suffix check.
        if (!TextUtils.isEmpty(fileSuffix) && !mFileName.endsWith(fileSuffix)) {
            Log.e(TAG, "fileSuffix must endsWith  !" + fileSuffix);
            return false;
        }

        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = BaseApp.getContext().getExternalCacheDir().getPath();
        }
        if (smallIcon == -1) {
            Log.e(TAG, "smallIcon can not be empty!");
            return false;
        }

        // The default configuration is created only when every check has passed.
        if (configuration == null) {
            configuration = new UpdateConfiguration();
        }
        return true;
    }

    // Also stores the given context statically, replacing any earlier one; the instance is checked
    // again inside a lock on the class before it is created.
    public static IMIDownloadManager getInstance(Context context) {
        IMIDownloadManager.context = context;
        if (manager == null) {
            synchronized (IMIDownloadManager.class) {
                if (manager == null) {
                    manager = new IMIDownloadManager();
                }
            }
        }
        return manager;
    }

    // Same lazy creation as above, without touching the stored context.
    public static IMIDownloadManager getInstance() {
        if (manager == null) {
            synchronized (IMIDownloadManager.class) {
                if (manager == null) {
                    manager = new IMIDownloadManager();
                }
            }
        }
        return manager;
    }

    public void cancel() {
        // Logs and returns when there is no configuration or no HTTP manager yet; otherwise the
        // cancel goes to that manager.
        if (configuration == null) {
            Log.e(TAG, "还未开始下载");
            return;
        }
        IDownloadManager manager = configuration.getHttpManager();
        if (manager == null) {
            Log.e(TAG, "还未开始下载");
            return;
        }
        manager.cancel();
    }

    public void download() {
        if (!checkParams()) {
            return;
        }

        // Starts the service with the application context; the service reads every setting from
        // this singleton, so all must be set before this call, and invalid settings start nothing.
        BaseApp.getContext().startService(new Intent(BaseApp.getContext(), DownloadService.class));
    }

    public String getAuthorities() {
        return authorities;
    }

    public UpdateConfiguration getConfiguration() {
        // Null until it is set, or until checkParams fills in a default during download.
        return configuration;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void release() {
        // Clears only the static references; this object keeps its fields, but getInstance returns
        // a new default instance afterwards.
        context = null;
        manager = null;
    }

    /**
     * Set the file provider authorities
     */
    public IMIDownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    /**
     * Add configuration information
     *
     * @return IMIDownloadManager
     */
    public IMIDownloadManager setConfiguration(UpdateConfiguration configuration) {
        // Null is allowed; checkParams then substitutes a default configuration.
        this.configuration = configuration;
        return this;
    }

    /**
     * Set the download directory
     */
    public IMIDownloadManager setDownloadPath(String downloadPath) {
        // A null or empty path is replaced by the external cache directory when download runs.
        this.downloadPath = downloadPath;
        return this;
    }

    /**
     * Set up a download link
     */
    public IMIDownloadManager setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    /**
     * Set the name of the downloaded file
     * <p>The mFileName must be configured, otherwise the download does not start</p>
     */
    public IMIDownloadManager setFileName(String fileName) {
        this.mFileName = fileName;
        return this;
    }

    /**
     * Set a file suffix that mFileName is verified against
     */
    public IMIDownloadManager setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
        return this;
    }

    /**
     * Set notification bar icon
     */
    public IMIDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /**
     * Set whether to use the Service download
     */
    public IMIDownloadManager setUseService(boolean use) {
        isUseService = use;
        return this;
    }
}
