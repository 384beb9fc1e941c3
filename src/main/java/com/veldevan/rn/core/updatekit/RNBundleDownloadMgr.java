/*
 * Downloads React Native bundle archives and unpacks them, running at most one download per bundle
 * tag. `addDownloadTask` stores a listener per tag in a concurrent map. Only the first request for
 * a tag submits work to the shared thread pool; later requests just replace the listener, so
 * callbacks go to whoever asked most recently. After a successful download, `handleBundleUnZip`
 * decompresses the archive on the pool, saves project info, paths and the version code, then
 * reports back. The tag's entry is removed on cancellation, on failure, or when unpacking ends,
 * which lets the tag be requested again.
 */
package com.veldevan.rn.core.updatekit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.rn.core.updatekit.bean.RNDownloadInfo;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.veldevan.rn.core.updatekit.utils.FileUtils;
import com.veldevan.rn.core.updatekit.utils.RNCacheUtils;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.DownloadCallback;
import com.fentaria.rn.RNBundleDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * Description:下载管理
 */
public class RNBundleDownloadMgr {

    private static final String TAG = "RNBundleDownloadMgr";
    private final OkHttpClient mHttpClient;
    /**
     * `volatile` is needed for the double-checked locking below, so other threads never see a
     * partly constructed instance.
     */
    private static volatile RNBundleDownloadMgr sInstance;
    /**
     * Keyed by bundle tag; a present key means a download or unpack for that tag is still in
     * progress.
     */
    private final ConcurrentHashMap<String, BundleDownloadListener> downloadListenerList = new ConcurrentHashMap<>();

    /**
     * The lock is taken only while no instance exists; the second null check stops two racing
     * threads from each creating one.
     */
    public static RNBundleDownloadMgr getInstance() {
        if (sInstance == null) {
            synchronized (RNBundleDownloadMgr.class) {
                if (sInstance == null) {
                    sInstance = new RNBundleDownloadMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * One client with default settings is shared by all downloads.
     */
    private RNBundleDownloadMgr() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        mHttpClient = builder.build();
    }

    /**
     * `synchronized` makes the contains-then-put sequence on the listener map atomic among
     * concurrent callers. `updateBean` must be non-null, and `cacheFolder` must have a parent
     * directory.
     */
    public synchronized void addDownloadTask(File cacheFolder, RNUpdateBean updateBean, BundleDownloadListener downloadListener) {
        String bundleTag = updateBean.getTag();
        String productKey = updateBean.getProductKey();
        // A null or empty tag returns without calling any listener, so the listener passed in
        // never hears back.
        if (TextUtils.isEmpty(bundleTag)) {
            Ilog.e(TAG, "addDownloadTask bundleTag can not be null");
            return;
        }
        // The archive goes into the parent of `cacheFolder`, while `cacheFolder`'s own name
        // becomes the file name. With no parent, `requireNonNull` throws `NullPointerException`.
        File downloadDir = cacheFolder.getParentFile();
        Objects.requireNonNull(downloadDir);

        // On this failure only a listener already stored for the tag by an earlier call is told;
        // the listener passed in is neither stored nor notified.
        if (!downloadDir.exists() && !downloadDir.mkdirs()) {
            BundleDownloadListener listener = downloadListenerList.get(bundleTag);
            if (listener != null) {
                listener.onDownloadFailed("Download fail create dir fail !");
            }
            return;
        }
        // The check is read before the put below, so it reflects whether an earlier request is
        // still running.
        boolean contains = downloadListenerList.containsKey(bundleTag);
        Log.d(TAG, "addDownloadTask()#  contains : " + contains);
        // A no-op listener keeps the tag's slot reserved when the caller passes null.
        if (downloadListener == null) {
            downloadListener = new BundleDownloadListener();
        }
        // Replaces any earlier listener. If tag "a" is requested with L1 and then with L2, only
        // one download runs and all later callbacks reach L2 only.
        downloadListenerList.put(bundleTag, downloadListener);
        if (contains) {
            return;
        }
        Log.d(TAG, " addDownloadTask()# createDownloadInfo  ");
        // The work is asynchronous, so this method returns before the download starts and all
        // callbacks arrive on pool threads.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            try {
                String dstPath = downloadDir.getAbsolutePath();
                // Exceptions thrown while creating the info or the downloader fall into the catch
                // below and are reported as download failures.
                RNDownloadInfo downloadInfo = RNBundleDownloader.createDownloadInfo(cacheFolder.getName(), updateBean.getAndroidFileMd5(), updateBean.getRnUrl(), mHttpClient);
                RNBundleDownloader downloader = new RNBundleDownloader(dstPath, mHttpClient, downloadInfo);
                downloader.startDownload(new DownloadCallback() {
                    @Override
                    public void onDownloadCancelled() {
                        Log.d(TAG, " onDownloadStart()#  ");
                        // Cancellation removes the entry, so a later request for the same tag
                        // starts a new download.
                        BundleDownloadListener listener = downloadListenerList.remove(bundleTag);
                        if (listener != null) {
                            listener.onDownloadCancelled();
                        }
                    }

                    @Override
                    public void onDownloadProgress(RNDownloadInfo downloadInfo) {
                        // The listener is looked up on every callback rather than captured, so one
                        // swapped in by a later `addDownloadTask` still gets progress.
                        BundleDownloadListener listener = downloadListenerList.get(bundleTag);
                        if (listener != null) {
                            listener.onDownloadProgress(downloadInfo);
                        }
                    }

                    @Override
                    public void onDownloadSuccess(RNDownloadInfo downloadInfo) {
                        Ilog.i(TAG, " onDownloadDone()#  downloadInfo: " + downloadInfo);
                        // `get` rather than `remove` keeps the tag reserved during unpacking, so a
                        // request that arrives meanwhile does not start a second download.
                        BundleDownloadListener listener = downloadListenerList.get(bundleTag);
                        if (listener != null) {
                            listener.onDownloadSuccess(downloadInfo);
                        }
                        // The archive is expected in `dstPath` under the file name recorded in
                        // `downloadInfo`.
                        File zipFile = new File(dstPath, downloadInfo.getFileName());
                        Ilog.i(TAG, " onDownloadDone()#  file len : " + zipFile.length());
                        // Unpacking is a separate pool task, so this callback returns at once and
                        // the result arrives through the `IZipCallback`.
                        handleBundleUnZip(BaseApp.getContext(), productKey, zipFile.getAbsoluteFile(), updateBean, new IZipCallback() {
                            @Override
                            public void success() {
                                // Removing the entry frees the tag for future downloads.
                                BundleDownloadListener listener = downloadListenerList.remove(bundleTag);
                                if (listener != null) {
                                    listener.onHandleComplete();
                                }
                            }

                            @Override
                            public void zipError(int errorCode, String errorMsg) {
                                Ilog.e(TAG, "zipError errorCode: " + errorCode + " errorMsg " + errorMsg);
                                BundleDownloadListener listener = downloadListenerList.remove(bundleTag);
                                if (listener != null) {
                                    listener.onHandleError(new RNBundleStartException(errorMsg, errorCode));
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(String failDesc) {
                        BundleDownloadListener listener = downloadListenerList.remove(bundleTag);
                        if (listener != null) {
                            listener.onDownloadFailed(failDesc);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The exception text becomes the failure description, and the tag is freed.
                BundleDownloadListener listener = downloadListenerList.remove(bundleTag);
                if (listener != null) {
                    listener.onDownloadFailed(e.toString());
                }
            }
        });
    }

    /**
     * 处理解压任务
     *
     * @param zipFile bundle压缩文件
     * @param remote  远程拉取的插件信息
     */
    public void handleBundleUnZip(Context context, String productKey, File zipFile, RNUpdateBean remote, IZipCallback zipCallback) {
        // The callback is invoked from a pool thread, not from the caller's thread.
        Ilog.d(TAG, " handleBundleUnZip " + zipFile.getAbsolutePath());
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            String zipPathPath = zipFile.getAbsolutePath();
            String bundleTag = remote.getTag();
            // A missing file is only logged. Decompression is still attempted, and its failure is
            // reported through the return code.
            if (!zipFile.exists()) {
                Ilog.e(TAG, " handleBundleUnZip zipFile not found " + zipFile);
            }
            // A return value of 0 means success; any other value reports
            // `NOT_DECOMPRESSION_TO_DIR_FAIL`.
            int ret = FileUtils.decompression(zipPathPath);
            if (ret == 0) {
                try {
                    // If saving project info throws, `delLocalVersionPlugin` is called for this
                    // tag and rnCode, and the cache writes are skipped. Returning from this branch
                    // also skips the archive deletion at the end of the task.
                    RNUpdateHelper.saveLocalProjectJSON(remote, bundleTag);
                } catch (Exception e) {
                    e.printStackTrace();
                    RNUpdateHelper.delLocalVersionPlugin(bundleTag, remote.getRnCode());
                    Ilog.e(TAG, " saveLocalProjectJSON fail " + e);
                    zipCallback.zipError(IZipCallback.DECOMPRESSION_FAIL, "saveLocalRNInfo  fail  " + e);
                    return;
                }
                int rnCode = remote.getRnCode();
                Ilog.i(TAG, " zipPathPath " + zipPathPath + " bundleTag:" + bundleTag);
                // The archive path is stored under tag plus productKey and under tag plus rnCode,
                // and the version code under tag plus productKey. All three writes happen before
                // `success` is reported.
                RNCacheUtils.saveZipPathWithPk(context, bundleTag, productKey, zipPathPath);
                RNCacheUtils.saveZipPath(context, bundleTag, rnCode, zipPathPath);
                RNCacheUtils.saveVersionCode(bundleTag, productKey, rnCode);
                zipCallback.success();
            } else {
                // The message includes the archive's length, which is 0 when the file does not
                // exist.
                zipCallback.zipError(IZipCallback.NOT_DECOMPRESSION_TO_DIR_FAIL, "decompression fail,file size:" + zipFile.length());
            }
            //删除zip资源文件
            FileUtils.deleteFile(zipPathPath);
        });
    }

    /**
     * `zipError` receives 5013 when saving project info fails after decompression, and 5012 when
     * decompression returns a nonzero value.
     */
    public interface IZipCallback {
        int DECOMPRESSION_FAIL = 5013;
        int NOT_DECOMPRESSION_TO_DIR_FAIL = 5012;

        /**
         * 解压成功
         */
        void success();

        /**
         * 预处理异常
         *
         * @param errorCode 解压错误的CODE
         * @param errorMsg  描述
         */
        void zipError(int errorCode, String errorMsg);
    }

    /**
     * Every callback is a no-op, so callers override only the ones they need; an instance also
     * fills the tag's slot when `addDownloadTask` gets a null listener.
     */
    public static class BundleDownloadListener implements DownloadCallback, RNUpdateObject.BundleHandleListener {

        @Override
        public void onDownloadCancelled() {
        }

        @Override
        public void onDownloadSuccess(RNDownloadInfo downloadInfo) {

        }

        @Override
        public void onDownloadFailed(String failDesc) {

        }

        @Override
        public void onDownloadProgress(RNDownloadInfo downloadInfo) {

        }

        @Override
        public void onHandleComplete() {

        }

        @Override
        public void onHandleError(RNBundleStartException error) {

        }
    }

}
