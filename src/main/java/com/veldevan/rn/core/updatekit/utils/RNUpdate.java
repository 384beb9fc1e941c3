/*
 * Keeps the React Native bundle for one tag up to date. startPlugin stores the bundle, sets the
 * running flag and posts the version query. The reply is checked against the saved project.json
 * and the unpacked bundle on disk. Only when one of them is stale is the zip downloaded on a pool
 * thread, unpacked on another thread, its JSON saved and its path cached. Final outcomes reach
 * onHandleListener through a main-looper Handler, while progress goes to onRNDownloadListener from
 * worker threads. The volatile mRunning flag is checked at each asynchronous step, so work that
 * was started before release stops quietly.
 */
package com.veldevan.rn.core.updatekit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.rn.core.updatekit.RNUpdateRetrofitApi;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;
import com.veldevan.rn.core.updatekit.constants.FileConstant;
import com.veldevan.rn.core.updatekit.download.RNBundleDownloadListener;
import com.veldevan.rn.core.updatekit.download.RNBundleDownloading;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN自动化升级
 */
public class RNUpdate {

    private static final String TAG = "RNUpdate";

    /**
     * Created lazily in getSingleton, so all callers share one set of listeners, one running flag
     * and one rnBundle.
     */
    private static RNUpdate singleton;

    /**
     * Set only by startPlugin. getJSBundleFile returns null while it is unset, but requestVersion
     * and handleZIP read its tag and device info without a null check, so startPlugin must run
     * first.
     */
    private RNBundle rnBundle;

    /**
     * Outcome codes posted to mHandler. Only HANDLE_COMPLETE clears the handle listener
     * afterwards.
     */
    public static final int HANDLE_COMPLETE = 500; // 操作成功

    public static final int HANDLE_COMPLETE_ERROR = 501; // 操作失败

    public static final int HANDLE_QUERY_FIRMWAREINFO_ERROR = 504; // 查询升级失败

    public static final int HANDLE_NETWORK_ERROR = 502; // 网络问题

    /**
     * Keys accepted by getPath. Any other key makes it return null.
     */
    public static final String JSON_PATH = "JsonPath";
    public static final String ROOT_PATH = "RootPath";
    public static final String DEFAULT_ZIP_PATH = "DefaultZipPath";
    public static final String FUTURE_FILE_PATH = "FutureFilePath";

    /**
     * Latest server reply. checkNeedDownload stores it through savePluginInfo, and handleZIP later
     * writes it to project.json, so that reply becomes the saved version once the unpack succeeds.
     */
    private RNUpdateBean mResult;
    /**
     * Latest progress snapshot, replaced on every onDownloading callback.
     */
    private RxDownloadInfo mRxDownloadInfo;
    /**
     * Volatile because it is assigned on a pool thread and stopped by release on the caller's
     * thread.
     */
    private volatile RNBundleDownloading mRNBundleDownloading;
    // 交互监听
    private onRNDownloadListener mRNDownloadListener;

    /**
     * True from requestUpdate until release. Server replies, download steps and errors all return
     * early when it is false.
     */
    private volatile boolean mRunning;

    /**
     * Receives the final outcome. It is cleared after the first HANDLE_COMPLETE, so any later
     * completion reaches no one, while error messages leave it registered.
     */
    private onHandleListener mHandleListener;

    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread whichever worker
     * posts the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Error messages carry a String in obj. sendEmptyMessage leaves it null, which is only
            // read in the error branches.
            String message = (String) msg.obj;
            switch (msg.what) {
                case HANDLE_COMPLETE:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleComplete();
                        mHandleListener = null;
                    }
                    break;
                case HANDLE_COMPLETE_ERROR:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(
                                new RNBundleStartException("Download fail" + message, msg.what));
                    }
                    break;
                case HANDLE_NETWORK_ERROR:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(
                                new RNBundleStartException("network fail:" + message, msg.what));
                    }
                    break;
                // This branch falls through to default, which only breaks, so the result is the
                // same as with a break here.
                case HANDLE_QUERY_FIRMWAREINFO_ERROR:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(
                                new RNBundleStartException("query firmwareVer fail:" + message, msg.what));
                    }
                default:
                    break;
            }
        }
    };

    /**
     * init http client
     */
    private final OkHttpClient mHttpClient = new OkHttpClient.Builder().build();


    /**
     * 判断本地 JS 是否需要更新。
     * 只有 bundle 文件存在、缓存的压缩包路径包含 tag、并且 json 存在时无需更新，其他均需要更新。
     *
     * @param context
     * @param tag
     * @return true 需要更新，false 不需更新
     */
    public boolean checkLocalFileNeedUpdate(Context context, String tag) {
        // 判断本地是否包含最新版本的js
        String jsonPath = getPath(JSON_PATH, tag);
        // The JSON file is the saved server reply. Without it the version comparison in
        // needDownload cannot be made.
        File jsonFile = new File(jsonPath);
        boolean isExistJson = jsonFile.exists();

        String zipFilePath = null;
        zipFilePath = ACache.get(context).getAsString(tag);
        // Starts with the bundle beside the default zip, e.g.
        // <root>/home/default/Android/index.android.bundle for tag "home". If ACache holds an
        // earlier unpacked zip path, the bundle beside that zip is checked instead.
        String bundleFilePath = new File(getPath(DEFAULT_ZIP_PATH, tag)).getParent() + File.separator + "Android" +
                "/index.android.bundle";
        if (!TextUtils.isEmpty(zipFilePath) && !TextUtils.isEmpty(new File(zipFilePath).getParent())) {
            bundleFilePath = new File(zipFilePath).getParent() + File.separator + "Android/index.android.bundle";
        }
        File bundleFile = new File(bundleFilePath);
        boolean isExistBundle = bundleFile.exists();
        Log.d(TAG, "checkLocalFileNeedUpdate: bundleFilepath " + bundleFilePath + " exists " + isExistBundle);
        // The cached path must mention the tag. For example, ".../home/future/home.zip" passes for
        // tag "home", and a missing cache entry fails.
        boolean isExistZip = !TextUtils.isEmpty(zipFilePath) && zipFilePath.contains(tag);
        // An update is needed unless bundle, cached zip path and JSON are all present. Any single
        // gap forces an update.
        return !(isExistBundle && isExistZip && isExistJson);
    }

    /**
     * Decides whether downloadPath must be fetched. It first stores the reply, so handleZIP has it
     * even if the result is false. A path with no parent always means download.
     */
    private boolean checkNeedDownload(RNUpdateBean bean, String tag, File downloadPath) {
        File downloadFileRoot = downloadPath.getParentFile();
        // save local plugin info
        savePluginInfo(bean);
        if (downloadFileRoot == null) {
            return true;
        }
        if (!downloadFileRoot.exists()) {
            downloadFileRoot.mkdirs();
        }

        boolean bund = checkLocalFileNeedUpdate(ContextProvider.getContext(), tag);
        // True when the server rnCode is higher than the saved one. Either this or missing local
        // files triggers a download.
        boolean needDownload = needDownload(bean.getRnCode(), tag);
        // 不需要下载，跳到最外层
        if (!bund && !needDownload) {
            return false;
        }

        // Before a download, the whole folder of the target zip is deleted, including any bundle
        // unpacked there, so the new unzip is not mixed with old files. downLoadBundle creates the
        // folder again.
        boolean existsD = downloadFileRoot.exists();
        Log.i(TAG, "checkNeedDownload: existsD " + existsD);
        if (existsD) {
            ToolFile.deleteDir(downloadFileRoot);
        }
        return true;
    }

    /**
     * 保存 Json 字符串
     *
     * @param result
     * @param tag
     * @throws IOException
     */
    public void saveJson(RNUpdateBean result, String tag) throws IOException {
        // Writes the reply as fastjson text to <root>/<tag>/project.json, which needDownload reads
        // back to compare rnCode.
        String jsonPath = getPath(JSON_PATH, tag);

        JSON json = (JSON) JSON.toJSON(result);
        File resultFile = new File(jsonPath);
        resultFile.createNewFile();
        DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(resultFile));
        dataOutputStream.writeBytes(json.toString());
    }

    /**
     * Downloads configUrl into downloadFile on the shared thread pool. Done leads to handleZIP,
     * and failure is reported to both listeners.
     */
    private void downLoadBundle(final String configUrl, final File downloadFile) {
        Log.i(TAG, "downLoadBundle()#: start url " + downloadFile + " mRunning " + mRunning);
        // Returns early if release ran while the server query was in flight.
        if (!mRunning) {
            return;
        }
        Log.i(TAG, "downLoadBundle: url " + configUrl + " downloadPath "
                + downloadFile.getAbsolutePath() + " runing " + mRunning);


        final File downloadFileRoot = downloadFile.getParentFile();
        // Creates the folder that checkNeedDownload may have deleted. If that fails, the process
        // ends with HANDLE_COMPLETE_ERROR.
        if (!Objects.requireNonNull(downloadFileRoot).exists()) {
            if (!downloadFileRoot.mkdirs()) {
                if (mRNDownloadListener != null) {
                    mRNDownloadListener.onError("Download fail create dir fail !");
                }
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "Download fail create dir fail !").sendToTarget();
                return;
            }
        }

        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: downLoadBundle()# mRunning " + mRunning);
                String dir = downloadFileRoot.getAbsolutePath();
                // The download is named after the local zip, so the finished file lands at
                // dir/<tag>.zip.
                RxDownloadInfo downloadInfo = RNBundleDownloading.createDownloadInfo(downloadFile.getName(), configUrl, mHttpClient);
                try {
                    Log.d(TAG, "run: downLoadBundle()# createDownloadInfo mRunning " + mRunning);
                    // Checked again on the pool thread, because release may run between submitting
                    // the task and starting it.
                    if (!mRunning) {
                        return;
                    }
                    // Stored before startDownload so that release can stop this transfer.
                    mRNBundleDownloading = new RNBundleDownloading(dir, mHttpClient, downloadInfo);
                    mRNBundleDownloading.startDownload(new RNBundleDownloadListener() {
                        @Override
                        public void onDownloadStart() {
                        }

                        @Override
                        public void onDownloading(RxDownloadInfo info) {
                            Log.i(TAG, " onDownloading " + info.toString());
                            mRxDownloadInfo = info;
                            if (mRNDownloadListener != null) {
                                mRNDownloadListener.onDownloading(info.getFileTotal(), info.getFileProgress());
                            }
                        }

                        @Override
                        public void onDownloadDone(RxDownloadInfo downloadInfo) {
                            Ilog.i(TAG, "onDownloadDone  done" + downloadInfo.toString());
                            // Rebuilds the zip location from the download folder and the reported
                            // file name.
                            File zipFile = new File(dir, downloadInfo.getFileName());
                            // Unpacking runs on its own thread and posts HANDLE_COMPLETE later, so
                            // onDownloadComplete below fires before the bundle is ready.
                            handleZIP(zipFile.getAbsoluteFile(), ContextProvider.getContext());

                            if (mRNDownloadListener != null) {
                                mRNDownloadListener.onDownloadComplete(zipFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onDownloadError(String errorStr) {
                            Ilog.e(TAG, " onDownloadError " + errorStr);
                            if (mRNDownloadListener != null) {
                                mRNDownloadListener.onError(errorStr);
                            }
                            mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "Download fail" + errorStr).sendToTarget();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 先检索出具体的 bundle 位置，其次检索默认的bundle位置。
     *
     * @return abs file path
     */
    public String getJSBundleFile() {
        // Resolves the bundle path the same way checkLocalFileNeedUpdate does. It does not check
        // that the file exists.
        if (rnBundle == null) {
            return null;
        }
        String bundleTag = rnBundle.getBundleTagName();
        String zipFilePath = ACache.get(ContextProvider.getContext()).getAsString(bundleTag);
        String defaultFile = new File(getPath(DEFAULT_ZIP_PATH, bundleTag)).getParent() + File.separator + "Android" +
                "/index.android.bundle";
        Log.d(TAG, "getJSBundleFile: " + "default  " + defaultFile + " cacheFilePath :" + zipFilePath);
        if (!TextUtils.isEmpty(zipFilePath) && !TextUtils.isEmpty(new File(zipFilePath).getParent())) {
            defaultFile = new File(zipFilePath).getParent() + File.separator + "Android/index.android.bundle";
        }
        Log.d(TAG, "getJSBundleFile()#: return defaultFile : " + defaultFile);
        return defaultFile;
    }

    public void setOnRNDownloadListener(onRNDownloadListener listener) {
        mRNDownloadListener = listener;
    }

    /**
     * Sets mRunning before the query, because every later step returns early while it is false.
     */
    private void requestUpdate(Context context) {
        mRunning = true;
        requestVersion(context);
    }


    /**
     * 查询服务器版本信息
     *
     * @param context
     */
    private void requestVersion(Context context) {
        // Reads the device id and tag from rnBundle, which startPlugin must have set.
        String iotId = rnBundle.getDeviceInfo().getDeviceId();
        final String tag = rnBundle.getBundleTagName();
        boolean needUpdate = checkLocalFileNeedUpdate(ContextProvider.getContext(), tag);

        // 检测目录策略
        String filePath = getPath(DEFAULT_ZIP_PATH, tag);

        Log.d(TAG, "requestVersion()#: Local needUpdate " + needUpdate);
        // If local files are complete, HANDLE_COMPLETE is posted at once so the caller can start
        // with the current bundle, while the server query still runs in the background.
        if (!needUpdate) {
            String cacheFilePath = ACache.get(context).getAsString(tag);
            Log.d(TAG, "requestVersion: cacheFilePath " + cacheFilePath + "  downloadPath : " + filePath);
            // 防止下载 下载到运行路径。如果相同，那么更为修正后的路径
            if (TextUtils.equals(cacheFilePath, filePath)) {
                filePath = getPath(FUTURE_FILE_PATH, tag);
            }
            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
        }
        final File downloadPath = new File(filePath);
        int appVer = ApkUtil.getVersionCode(context);
        JSONObject params = new JSONObject();
        try {
            params.put("os", "android");
            params.put("tag", tag);
            params.put("appVer", appVer);
            params.put("iotId", iotId);
            params.put("checkFirmware", rnBundle.getDeviceInfo().getIsCheckFirmware());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request body is the JSON built above, holding os, tag, app version code, device id and
        // firmware-check flag.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
        RNUpdateRetrofitApi.getClient().queryRNVersionV2(body)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<RNUpdateBean>() {
                    @Override
                    protected void onData(RNUpdateBean result) {
                        Log.d(TAG, "onResult mRunning : " + mRunning);
                        // Replies that arrive after release are ignored.
                        if (!mRunning) {
                            return;
                        }
                        String rnUrl = result.getRnUrl();
                        boolean isNeedDownload = checkNeedDownload(result, tag, downloadPath);
                        Log.d(TAG, "onResult: isNeedDownload " + isNeedDownload);
                        // A reply without a URL, or with nothing newer than the local copy, ends
                        // with success.
                        if (!TextUtils.isEmpty(rnUrl) && isNeedDownload) {
                            downLoadBundle(rnUrl, downloadPath);
                        } else {
                            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
                        }
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        super.onRequestError(e);
                        if (!mRunning) {
                            return;
                        }
                        // If the query fails, a complete local bundle still counts as success.
                        // Only a missing or incomplete local copy reports an error.
                        boolean needUpdateJS = checkLocalFileNeedUpdate(ContextProvider.getContext(), tag);
                        if (!needUpdateJS) {
                            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
                        } else {
                            mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "queryRNVersion fail" + e.getMessage()).sendToTarget();
                        }
                        Ilog.d(TAG, "queryRNVersion onError: " + e.toString());
                    }
                });
    }


    /**
     * Builds paths under FileConstant.JS_PATCH_LOCAL_FOLDER. For tag "home" these are home/,
     * home/project.json, home/default/home.zip and home/future/home.zip. A null pathType throws
     * NullPointerException from the string switch.
     */
    public static String getPath(String pathType, String tag) {
        String path = null;
        switch (pathType) {
            case ROOT_PATH:
                path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator;
                break;
            case JSON_PATH:
                path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator + "project.json";
                break;
            case DEFAULT_ZIP_PATH:
                path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator + "default" + File.separator + tag + ".zip";
                break;
            case FUTURE_FILE_PATH:
                path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator + "future" + File.separator + tag + ".zip";
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * 读取本地保存的项目json文件，与本次请求的版本比较。如果服务端版本较高，那么需要下载，否则不下载。
     *
     * @param rnCodeNetowkrk
     * @return true 需要下载。 false 不需要下载
     */
    private boolean needDownload(int rnCodeNetowkrk, String tag) {
        // Compares the server rnCode with the one saved in project.json. A missing file or a null
        // parse result means download. For example, saved 12 and server 13 gives true, and server
        // 12 gives false.
        String resultPath = getPath(JSON_PATH, tag);

        File resultFile = new File(resultPath);
        String jsonFile = "";
        if (resultFile.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(resultFile);
                // Reads the whole file into a buffer sized by available().
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                jsonFile = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RNUpdateBean result = JSON.parseObject(jsonFile, RNUpdateBean.class);
            if (result == null) {
                return true;
            }
            Log.d(TAG, "needDownload: RNUpdateBean " + result.toString() + " ver " + rnCodeNetowkrk);

            return rnCodeNetowkrk > result.getRnCode();
        } else { // 还未下载
            return true;
        }
    }


    /**
     * 开始升级
     */
    public void startPlugin(RNBundle rnBundle) {
        // Must come before any method that reads rnBundle. It also restarts the running state that
        // release cleared.
        this.rnBundle = rnBundle;
        // 请求升级
        requestUpdate(ContextProvider.getContext());
    }


    /**
     * Double-checked locking, so only the first caller builds the instance.
     */
    public static RNUpdate getSingleton() {
        if (singleton == null) {
            synchronized (RNUpdate.class) {
                if (singleton == null) {
                    singleton = new RNUpdate();
                }
            }
        }
        return singleton;
    }

    /**
     * save current runtime env
     *
     * @param result
     */
    public void savePluginInfo(RNUpdateBean result) {
        // Only stores the reply. Nothing is written until handleZIP succeeds.
        mResult = result;
    }

    public void setOnHandleListener(onHandleListener listener) {
        mHandleListener = listener;
    }

    /**
     * Runs on a new thread. A decompression result of 0 is taken as success.
     */
    public void handleZIP(final File file, final Context context) {
        Ilog.i(TAG, " handleZIP " + file.getAbsolutePath());
        new Thread(() -> {
            final String zipPathPath = file.getAbsolutePath();
            String bundleTag = rnBundle.getBundleTagName();

            // 1. 解压下载的压缩包
            if (FileUtils.decompression(zipPathPath) == 0) {
                // 2. 只有这个文件解压完成的时候才初始化存储下来的 json 文件，用于下次启动更新
                try {
                    // The JSON is saved only after the unpack succeeds, so a failed unpack leaves
                    // the old rnCode and the next check asks for the download again.
                    saveJson(mResult, bundleTag);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "decompression fail 1 " + e.toString()).sendToTarget();
                    return;
                }
                Ilog.i(TAG, " decompression zipPathPath " + zipPathPath + " bundleTag:" + bundleTag);
                // Caches the zip path even though the zip is deleted next. Its parent folder is
                // what locates Android/index.android.bundle later.
                ACache.get(context).put(bundleTag, zipPathPath);
                FileUtils.deleteFile(zipPathPath);
                mHandler.sendEmptyMessage(HANDLE_COMPLETE);
            } else {
                Ilog.e(TAG, " decompression fail ");
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "decompression fail  ").sendToTarget();
            }
        }).start();
    }

    /**
     * 第一次安装，进行全量合并
     * 全量包和 asset 合并
     */
    private void mergePatAndAsset(Context context, RNBundle currentRNBundle) {
        // Patches the bundle text from assets with the patch read from
        // FileConstant.JS_PATCH_LOCAL_FILE, writes the result to the tag's bundle path, then
        // deletes the patch file.
        String jsBundle = FileUtils.getJsBundleFromAssets(context);
        String patBundle = FileUtils.getStringFromPat(FileConstant.JS_PATCH_LOCAL_FILE);
        merge(patBundle, jsBundle, currentRNBundle);
        FileUtils.deleteFile(FileConstant.JS_PATCH_LOCAL_FILE);
    }

    /**
     * 热更之后，进行增量合并
     * 当前缓存文件内容与增量文件（patch）合并并写回
     */
    private void mergePatAndBundle(RNBundle currentRNBundle) {

        // Patches the tag's current bundle with the patch at FileConstant.FUTURE_PAT_PATH. It then
        // copies drawable-mdpi images from the future folder into the live one and passes the
        // future folder to traversalFile.
        String bundlePath = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + currentRNBundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        String todrawablePath = FileConstant.FUTURE_JS_PATCH_LOCAL_FOLDER + File.separator + currentRNBundle.getBundleTagName() + File.separator + "/drawable-mdpi/";
        String drawablePath = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + currentRNBundle.getBundleTagName() + File.separator + "/drawable-mdpi/";
        String originJsBundle = FileUtils.getJsBundleFromSDCard(bundlePath);
        //得到传输过来的 patch
        String patBundle = FileUtils.getStringFromPat(FileConstant.FUTURE_PAT_PATH);
        merge(patBundle, originJsBundle, currentRNBundle);
        FileUtils.copyPatchImgs(todrawablePath, drawablePath);
        FileUtils.traversalFile(FileConstant.FUTURE_JS_PATCH_LOCAL_FOLDER);
    }

    /**
     * Applies the patch text with diff_match_patch. patch_apply returns the patched text in
     * element 0, and the per-patch success flags in element 1 are not read.
     */
    private void merge(String patBundle, String originJsBundle, RNBundle currentRNBundle) {
        String path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + currentRNBundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        diff_match_patch dmp = new diff_match_patch();
        LinkedList pathList = (LinkedList) dmp.patch_fromText(patBundle);
        Object[] objects = dmp.patch_apply(pathList, originJsBundle);
        String writeString = (String) objects[0];
        //文件写回
        FileWriter fw;
        try {
            // Writes to a .tmp file and renames it over the bundle, so readers never see a
            // half-written file. A failed rename is rethrown as a RuntimeException.
            File tmpFile = new File(path + ".tmp");
            fw = new FileWriter(tmpFile);
            fw.write(writeString);
            fw.close();
            if (!tmpFile.renameTo(new File(path))) {
                throw new IOException("Could not replace bundle " + path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clears mRunning first so that in-flight callbacks return early. Then it drops listeners
        // and queued messages, so pending outcomes are never delivered, and stops any running
        // transfer.
        mRunning = false;
        Ilog.d(TAG, "release()#: mRNBundleDownloading" + mRNBundleDownloading);
        setOnRNDownloadListener(null);
        setOnHandleListener(null);
        mHandler.removeCallbacksAndMessages(null);
        if (mRNBundleDownloading != null) {
            mRNBundleDownloading.stopDownloaded();
            mRNBundleDownloading = null;
        }
    }

    /**
     * result,means RN package checked and handled
     */
    public interface onHandleListener {
        /**
         * Called once on the main thread, after which the listener is unregistered.
         */
        void onHandleComplete();

        /**
         * May be called more than once, since error messages do not unregister the listener.
         */
        void onHandleError(RNBundleStartException e);
    }

    /**
     * 下载状态回调
     */
    public interface onRNDownloadListener {
        /**
         * 总长度:单位byte
         *
         * @param totalSize
         * @param completeSize
         */
        void onDownloading(long totalSize, long completeSize);

        /**
         * 下载完成
         *
         * @param localSavePath
         */
        void onDownloadComplete(String localSavePath);

        /**
         * 下载失败回调
         */
        void onError(String errorStr);
    }

}
