/*
 * Keeps a per-tag JavaScript bundle on local storage up to date and reports when it is ready to
 * load. startPlugin stores the bundle descriptor and posts device and app details to the version
 * service. The reply decides whether a zip is downloaded into the default or future folder. After
 * download, a worker thread unpacks it, writes the server reply to project.json, caches the zip
 * path under the tag and posts a result. Results go through a main-looper Handler to the
 * onHandleListener, and release() stops a run by clearing mRunning, the listeners, queued messages
 * and the download.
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
import com.veldevan.comm.util.ToolFile;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadListener;
import com.veldevan.independent.rxdownload.RxDownloadManager;
import com.veldevan.rn.core.updatekit.RNUpdateRetrofitApi;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;
import com.veldevan.rn.core.updatekit.constants.FileConstant;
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
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through getSingleton, so all run state lives in shared instance fields: a later startPlugin
 * replaces rnBundle for callbacks still pending, and handleZIP reads rnBundle only when its thread
 * runs.
 */
public class RNUpdate2 {

    private static final String TAG = "RNUpdate";
    /**
     * Created lazily by getSingleton and never reset.
     */
    private static RNUpdate2 singleton = null;
    /**
     * Each HANDLE_ constant is a distinct Message.what code. mHandler maps each to one
     * onHandleListener callback, and only HANDLE_COMPLETE also clears the listener.
     */
    public static final int HANDLE_COMPLETE = 0x1f4;

    public static final int HANDLE_COMPLETE_ERROR = 0x1f5;

    public static final int HANDLE_NETWORK_ERROR = 0x1f6;
    /**
     * Equals 504, so it stays distinct from the three codes above, which are 500, 501 and 502.
     */
    public static final int HANDLE_QUERY_FIRMWAREINFO_ERROR = 500 + 4;
    /**
     * Server reply stored by checkNeedDownload through savePluginInfo. handleZIP serialises it
     * into project.json, so it must be set before a download finishes.
     */
    private RNUpdateBean mResult;

    /**
     * Set by requestUpdate and cleared by release. It is volatile so the network and download
     * callbacks see a release made on another thread.
     */
    private volatile boolean mRunning;

    /**
     * Keys accepted by getPath. Any other string makes getPath return null.
     */
    public static final String DEFAULT_ZIP_PATH = "DefaultZipPath";
    public static final String JSON_PATH = "JsonPath";
    public static final String FUTURE_FILE_PATH = "FutureFilePath";
    public static final String ROOT_PATH = "RootPath";


    /**
     * Raw download progress and outcome. onDownloadComplete fires once unpacking has started, not
     * when it has finished.
     */
    public interface onRNDownloadListener {
        void onDownloading(long length, long progress);

        void onDownloadComplete(String filePath);

        void onError(String error);
    }

    /**
     * Final result of a run, always delivered on the main thread by mHandler.
     */
    public interface onHandleListener {

        void onHandleComplete();
        void onHandleError(RNBundleStartException error);
    }

    private onRNDownloadListener mRNDownloadListener;
    private onHandleListener mHandleListener;

    private RNBundle rnBundle;

    /**
     * A new instance is made for every download, and release cancels through the latest one.
     */
    private RxDownloadManager mDownloadManager;

    /**
     * Last progress snapshot, used by release to cancel. It stays null until the first
     * onDownloading call.
     */
    private RxDownloadInfo mRxDownloadInfo;


    /**
     * Returns true when any one of three things is missing: project.json, a cached entry for the
     * tag, or the unpacked bundle. The bundle path is "Android/index.android.bundle" beside the
     * zip. For tag t with no cache entry, the default zip <root>/t/default/t.zip gives
     * <root>/t/default/Android/index.android.bundle.
     */
    public boolean checkLocalFileNeedUpdate(Context context,String tag){
        String jsonPath = getPath(JSON_PATH, tag);
        boolean existsJson = new File(jsonPath).exists();

        String cacheBundeFile = ACache.get(context).getAsString(tag);
        String path = getPath(DEFAULT_ZIP_PATH, tag);
        File  downloadFile = new File(path);
        String zipPath = downloadFile.getParent() + File.separator + "Android/index.android.bundle";
        Log.d(TAG, "checkLocalFileNeedUpdate: bundleFilepath " + zipPath + "  asObject " + cacheBundeFile);

        // A cached zip path overrides the default one, so a bundle unpacked in the future folder
        // is found.
        if(!TextUtils.isEmpty(cacheBundeFile)){
            zipPath = new File(cacheBundeFile).getParent() + File.separator + "Android/index.android.bundle";
        }

        boolean existZip = new File(zipPath).exists() ;


        Log.d(TAG, "checkLocalFileNeedUpdate: bundleFilepath " + zipPath + " exists " + existZip);

        return !existZip || cacheBundeFile == null || !existsJson;
    }


    /**
     * Stores the reply first, even when it returns early. Returns true when the local copy is
     * incomplete or the server rnCode is newer. In that case it deletes the whole target folder so
     * the new zip unpacks into an empty directory, and downLoadBundle creates the folder again.
     */
    private boolean  checkNeedDownload( RNUpdateBean result,String tag,File downloadFile){
        File parentFile = downloadFile.getParentFile();
        savePluginInfo(result);
        // A null parent only occurs for a bare file name, which is treated as needing a download.
        if (parentFile == null) {
            return true;
        }
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        Context context = ContextProvider.getContext();

        boolean localFileNeedUpdate = checkLocalFileNeedUpdate(context,tag);


        //是否需要更新 服务器版本 是否高于存储版本
        boolean isServerNewly = needDownload(result.getRnCode(), tag);


        if(localFileNeedUpdate || isServerNewly){

            boolean existsD = parentFile.exists();

            Log.i(TAG, "checkNeedDownload: existsD " + existsD);

            // This removes the previous zip, the unpacked bundle and the images in that folder,
            // not only the zip.
            if(existsD){
                ToolFile.deleteDir(parentFile);

            }

            return true;
        }
        return false;
    }

    /**
     * Writes the reply as JSON to <root>/tag/project.json. needDownload later reads rnCode back
     * from this file to compare versions.
     */
    public void saveJson(RNUpdateBean data, String tag) throws IOException {
        String projectPath = getPath(JSON_PATH, tag);

        String strJson = JSON.toJSON(data).toString();
        File json = new File(projectPath);
        // The return value is ignored. FileOutputStream truncates an existing file anyway.
        json.createNewFile();
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(json));
        dos.writeBytes(strJson);
    }

    /**
     * Does nothing after release. Otherwise it ensures the target folder exists and starts an
     * asynchronous download whose listener forwards progress, unpacks on completion and reports
     * errors.
     */
    private void  downLoadBundle(String rnUrl, File downloadFile){

        if(!mRunning){
            return;
        }

        Log.i(TAG, "downLoadBundle: url " + rnUrl + " downloadPath " + downloadFile.getAbsolutePath() + " runing " + mRunning);

        File parentFile = downloadFile.getParentFile();
        // Paths come from getPath, which always includes a folder, so the parent is present for
        // those callers.
        if (!Objects.requireNonNull(parentFile).exists()) {
            boolean mkdirs = parentFile.mkdirs();
            if (!mkdirs) {
                if (mRNDownloadListener != null) {
                    mRNDownloadListener.onError("Download fail create dir fail !");
                }
                // A failure to create the folder is reported twice: directly to the download
                // listener and, through the main-thread handler, to the handle listener.
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "Download fail create dir fail !").sendToTarget();

                return;
            }
        }

        final  String downloadDir = parentFile.getAbsolutePath();

        mDownloadManager = new RxDownloadManager();

        mDownloadManager.setDownloadListener(new RxDownloadListener() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloading(RxDownloadInfo info) {
                // Kept only so that release() can cancel this transfer.
                mRxDownloadInfo = info;
                Log.i(TAG, " onDownloading "+info.toString());

                if (mRNDownloadListener != null) {
                    mRNDownloadListener.onDownloading(info.getFileTotal(), info.getFileProgress());
                }
            }

            @Override
            public void onDownloadOver(RxDownloadInfo info) {
                // A null info is dropped, so no completion or error message is posted for it.
                if (info == null ) {
                    return;
                }
                Ilog.i(TAG, "OnDownloadListener  done" + info.toString());

                // The file is rebuilt from the folder and the name the manager reports, not the
                // name that was requested.
                File file = new File(downloadDir, info.getFileName());
                // 解压zip包
                handleZIP(file.getAbsoluteFile(), ContextProvider.getContext());

                // This runs right after handleZIP starts its thread, so unpacking may still be in
                // progress.
                if (mRNDownloadListener != null) {
                    mRNDownloadListener.onDownloadComplete(file.getAbsolutePath());
                }
            }

            @Override
            public void onDownloadCancel(RxDownloadInfo info) {
                Ilog.i(TAG, " onDownloadCancel "+info.toString());

            }

            @Override
            public void onDownloadError(String e) {
                Ilog.e(TAG, " onDownloadError "+e.toString());
                if (mRNDownloadListener != null) {
                    mRNDownloadListener.onError(e);
                }
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "Download fail" + e ).sendToTarget();

            }
        });

        // Arguments are ordered as target folder, file name, then URL.
        mDownloadManager.download(downloadDir,
                downloadFile.getName(),
                rnUrl);
    }

    // 获取实际使用bundle文件
    public String  getJSBundleFile() {
        // Returns null before startPlugin. If the cache holds a non-empty string for the tag, that
        // string is returned unchanged. Otherwise it returns the bundle path beside the default
        // zip.
        if(rnBundle == null){
            return  null;
        }
        String tag = rnBundle.getBundleTagName();

        Object cacheBundleFileObj = ACache.get(ContextProvider.getContext()).getAsObject(tag);

        if(cacheBundleFileObj instanceof String){
            String jsBundleFile = (String) cacheBundleFileObj;
            if(!TextUtils.isEmpty(jsBundleFile)){
                return  jsBundleFile;
            }
        }

        String path = getPath(DEFAULT_ZIP_PATH, tag);
        File  downloadFile = new File(path);
        String zipPath = downloadFile.getParent() + File.separator + "Android/index.android.bundle";

        return  zipPath;
    }

    public void setOnRNDownloadListener(onRNDownloadListener listener) {
        mRNDownloadListener = listener;
    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread whichever thread posts.
     * msg.obj is null for empty messages, so error text may read "null".
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            String error = (String) msg.obj;
            switch (msg.what) {
                case HANDLE_COMPLETE:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleComplete();
                        // Clearing the listener means later complete or error messages in the same
                        // run reach nobody. Error cases keep the listener.
                        mHandleListener = null;
                    }
                    break;
                case HANDLE_COMPLETE_ERROR:
                    if (mHandleListener != null) {
                        // The exception carries msg.what as its code, so callers can tell download
                        // errors from network or firmware-query errors.
                        mHandleListener.onHandleError(new RNBundleStartException("Download fail" + error ,msg.what));
                    }
                    break;

                case HANDLE_NETWORK_ERROR:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(new RNBundleStartException("network fail:" + error,msg.what));
                    }
                    break;

                case HANDLE_QUERY_FIRMWAREINFO_ERROR:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(new RNBundleStartException("query firmwareVer fail:" + error,msg.what));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取项目信息
     */
    private void requestUpdate(Context context) {
        //查询服务器
        mRunning = true;
        // Must be set before requestVersion, because every network and download callback returns
        // early while it is false.
        requestVersion(context);
    }


    private void requestVersion(Context context) {
        // Relies on startPlugin having set rnBundle with its device info. Otherwise this throws.
        String deviceId = rnBundle.getDeviceInfo().getDeviceId();

        String tag = rnBundle.getBundleTagName();
        boolean localFileNeedUpdate = checkLocalFileNeedUpdate(ContextProvider.getContext(), tag);
        Log.d(TAG, "requestVersion: needUpdate " + localFileNeedUpdate);
        String pathName = DEFAULT_ZIP_PATH;
        String downloadPath = getPath(pathName, tag);





        // If a usable local bundle exists, completion is posted at once so the app can start, and
        // the server check continues in the background. When the cache points at the default zip,
        // for example <root>/t/default/t.zip, the new download goes to <root>/t/future/t.zip so
        // the folder in use is not deleted.
        if(!localFileNeedUpdate) {
            String zipFilePath = ACache.get(context).getAsString(tag);
            Log.d(TAG, "requestVersion: zipFilePath " + zipFilePath + "  downloadPath : " + downloadPath);
            if (TextUtils.equals(zipFilePath,downloadPath)) {
                // 当前使用的是默认路径的包,新包下载到future路径
                downloadPath = getPath(FUTURE_FILE_PATH, tag);
            }
            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
        }


        // Version code of the installed app, sent so the server can pick a compatible bundle.
        int appVer = ApkUtil.getVersionCode(context);

        final JSONObject objInfo = new JSONObject();
        try {
            objInfo.put("os", "android");
            objInfo.put("tag", tag);
            objInfo.put("appVer", appVer);
            objInfo.put("iotId", deviceId);
            objInfo.put("checkFirmware", rnBundle.getDeviceInfo().getIsCheckFirmware());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), objInfo.toString());


        // Final copy so the anonymous subscriber can capture the chosen path.
        final  String  rnSavePath = downloadPath;


        RNUpdateRetrofitApi.getClient().queryRNVersionV2(body).compose(RxHelper.handleResult()).subscribe(new RxSubscribe<RNUpdateBean>() {
            @Override
            protected void onData(RNUpdateBean result) {
                Log.d("TAG", "onResult: " + result.toString());
                // A reply that arrives after release is ignored.
                if(!mRunning){
                    return;
                }

                String rnUrl = result.getRnUrl();


                File downloadFile = new File(rnSavePath);



                boolean downLoad = checkNeedDownload( result,tag, downloadFile);

                // An empty URL or an up-to-date local copy ends the run as complete without
                // downloading.
                if (!TextUtils.isEmpty(rnUrl) && downLoad) {
                    downLoadBundle( rnUrl, downloadFile );
                } else {
                    mHandler.sendEmptyMessage(HANDLE_COMPLETE);
                }
            }

            @Override
            protected void onRequestError(RxHelper.ReqException e) {
                super.onRequestError(e);

                if(!mRunning){
                    return;
                }

                // On a failed query the run still completes if a usable local bundle exists. Only
                // a missing or incomplete bundle becomes an error.
                boolean localFileNeedUpdate = checkLocalFileNeedUpdate(ContextProvider.getContext(), tag);

                if(!localFileNeedUpdate){
                    mHandler.sendEmptyMessage(HANDLE_COMPLETE);
                } else{
                    mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "queryRNVersion fail" + e.getMessage()).sendToTarget();

                }
                Ilog.d(TAG, "queryRNVersion onError: " + e.toString());
            }
        });
    }

    /**
     * Builds paths under <root>/tag: project.json, default/tag.zip, future/tag.zip or the folder
     * itself. For tag home, DEFAULT_ZIP_PATH gives <root>/home/default/home.zip.
     */
    public static String getPath(String type,String tag){
        String path = null;
        switch (type) {
            case JSON_PATH:
                 path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator + "project.json";
                break;
            case DEFAULT_ZIP_PATH:
                 path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator + "default" + File.separator + tag + ".zip";

                break;
            case FUTURE_FILE_PATH:
                path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator + "future" + File.separator + tag + ".zip";
                break;
            case ROOT_PATH:
                path = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + tag + File.separator;

                break;
            default:
                break;
        }
    return  path;

    }

    /**
     * 判断是否需要下载远程补丁
     *
     * @param serverVer 服务器仓库版本信息
     */
    private boolean needDownload(int serverVer, String tag) {
        // Returns false only when project.json exists, parses to a bean and serverVer is at most
        // its rnCode. For example, stored 5 with server 5 gives false, and server 6 gives true. A
        // missing file or a null parse result means download.
        String projectPath = getPath(JSON_PATH, tag);
        File file = new File(projectPath);
        String localVer = "";
        if (file.exists()) {
            try {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                localVer = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RNUpdateBean localBean = JSON.parseObject(localVer, RNUpdateBean.class);
            if (localBean != null && serverVer <= localBean.getRnCode()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 启动一个Plugin
     */
    public void startPlugin(RNBundle rnBundle) {
        // The handle listener is read only when a main-thread message runs. Setting it before this
        // call makes sure an early completion reaches it.
        this.rnBundle = rnBundle;
        requestUpdate(ContextProvider.getContext());
    }

    /**
     * 获取RNUpdate单例
     */
    public static RNUpdate2 getSingleton() {
        // Double-checked locking, so the class lock is taken only while the instance is still
        // null.
        if (singleton == null) {
            synchronized (RNUpdate2.class) {
                if (singleton == null) {
                    singleton = new RNUpdate2();
                }
            }
        }
        return singleton;
    }

    public void savePluginInfo(RNUpdateBean info) {
        mResult = info;
    }

    /**
     * 设置补丁处理完毕监听
     */
    public void setOnHandleListener(onHandleListener listener) {
        this.mHandleListener = listener;
    }

    /**
     * Unpacks on a new thread. A return value of 0 from decompression is treated as success and
     * anything else as failure.
     */
    public void handleZIP(File zipPath, Context context) {

        Ilog.i(TAG, " handleZIP " + zipPath.getAbsolutePath() );
        new Thread(() -> {
            String zipPathPath = zipPath.getAbsolutePath();
            String tag = rnBundle.getBundleTagName();
            int i = FileUtils.decompression(zipPathPath);

            if (i == 0) {

                try {
                    // The JSON is written before the cache entry and the completion message, so
                    // checkLocalFileNeedUpdate sees the new version once the run completes.
                    saveJson(mResult, tag);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "decompression fail 1 " + e.toString()).sendToTarget();
                    return;
                }
                Ilog.i(TAG, " decompression zipPathPath " + zipPathPath  );

                // The cached value is the zip path. Readers derive the bundle from its parent
                // folder, so deleting the zip next does not affect them.
                ACache.get(context).put(tag, zipPathPath);

                FileUtils.deleteFile(zipPathPath);
                mHandler.sendEmptyMessage(HANDLE_COMPLETE);
            } else {
                Ilog.e(TAG, " decompression fail " );
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, "decompression fail  " ).sendToTarget();
            }
        }).start();
    }

    private void mergePatAndAsset(Context context, RNBundle rnBundle) {
        // Applies the patch file to the bundle text from assets, writes the result into the tag
        // folder, then deletes the patch file.
        String stringFromAssets = FileUtils.getJsBundleFromAssets(context);
        String stringFromPat = FileUtils.getStringFromPat(FileConstant.JS_PATCH_LOCAL_FILE);
        merge(stringFromPat, stringFromAssets, rnBundle);
        FileUtils.deleteFile(FileConstant.JS_PATCH_LOCAL_FILE);
    }

    private void mergePatAndBundle(RNBundle rnBundle) {
        // Patches the bundle already in the tag folder with the future patch, then copies patch
        // images from the future drawable folder into the current one.
        String oldProjectPath, newDrawble, oldDrawable;

        //拼接projectPath
        oldProjectPath = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + rnBundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        newDrawble = FileConstant.FUTURE_JS_PATCH_LOCAL_FOLDER + File.separator + rnBundle.getBundleTagName() + File.separator + "/drawable-mdpi/";
        oldDrawable = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + rnBundle.getBundleTagName() + File.separator + "/drawable-mdpi/";

        String stringFromSDCard = FileUtils.getJsBundleFromSDCard(oldProjectPath);
        String stringFromPat = FileUtils.getStringFromPat(FileConstant.FUTURE_PAT_PATH);

        merge(stringFromPat, stringFromSDCard, rnBundle);

        FileUtils.copyPatchImgs(newDrawble, oldDrawable);
        FileUtils.traversalFile(FileConstant.FUTURE_JS_PATCH_LOCAL_FOLDER);
    }

    private void merge(String pat, String stringFromOldBundle, RNBundle rnBundle) {
        String newPath = FileConstant.JS_PATCH_LOCAL_FOLDER + File.separator + rnBundle.getBundleTagName() + File.separator + "Android/index.android.bundle";
        // patch_apply returns an array whose element 0 is the patched text and whose element 1
        // holds per-patch success flags. Only the text is used here.
        diff_match_patch dmp = new diff_match_patch();

        LinkedList<diff_match_patch.Patch> patches = (LinkedList<diff_match_patch.Patch>) dmp.patch_fromText(pat);
        // 会进行相似匹配
        //balabala.js源文件
        Object[] newstr = dmp.patch_apply(patches, stringFromOldBundle);
        File jsBundleFile = new File(newPath);
        try {
            // Writing to a .tmp file and then renaming means a partial write never replaces the
            // bundle. A failed rename surfaces as a RuntimeException.
            File tmpFile = new File(newPath + ".tmp");
            FileWriter fileWriter = new FileWriter(tmpFile);
            //balabala.js新文件
            fileWriter.write((String) newstr[0]);
            fileWriter.close();
            if (!tmpFile.renameTo(jsBundleFile)) {
                throw new IOException("Could not replace bundle " + newPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void release() {
        // Cleared first so that callbacks already in flight return early instead of posting new
        // messages.
        mRunning = false;
        Log.d(TAG, "release()#: ");
        setOnRNDownloadListener(null);
        setOnHandleListener(null);
        mHandler.removeCallbacksAndMessages(null);
        if(mDownloadManager != null){
            Log.d(TAG, "release() cancelDownload: ");

            // mRxDownloadInfo is still null if no progress has been reported yet, and that null is
            // passed to cancelDownload.
            mDownloadManager.cancelDownload(mRxDownloadInfo);
        }
    }
}
