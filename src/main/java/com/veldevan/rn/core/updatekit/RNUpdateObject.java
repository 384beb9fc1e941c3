/*
 * Runs the startup check for a React Native plugin bundle and reports whether the bundle can
 * start. startPlugin stores the bundle and starts a version check. The check reads the device's
 * cached cloud plugin info, and when that is missing it fetches the info from the server and
 * retries. It compares the cloud version with the locally cached version code. It then either
 * reports completion at once, or checks the download URL's expiry and gives a download task to
 * RNBundleDownloadMgr. Every outcome is posted to a main-looper Handler, which delivers it to the
 * BundleHandleListener, while the volatile mRunning flag (set by each check, cleared by release)
 * makes late callbacks stop.
 */
package com.veldevan.rn.core.updatekit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.rn.core.updatekit.bean.AllRNUpdateInfos;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.bean.RNDownloadInfo;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.veldevan.rn.core.updatekit.utils.RNCacheUtils;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;
import com.veldevan.rn.core.utils.NetWorkUtils;
import com.veldevan.rn.core.utils.StringUtils;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.loginType;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 该类负责 控制 bundle 的启动 业务
 *
 */
public class RNUpdateObject {

    /**
     * 这次没有权限访问，请联系设备管理员
     */
    public static final int IMI_NO_PERMISSION_CALL_ADMIN = 30000;
    public static final int NOT_DECOMPRESSION_TO_DIR_FAIL = 5012;
    /**
     * Error code placed in the reported error when the download manager calls onDownloadFailed.
     */
    public static final int DOWNLOAD_AND_CREATE_DIR_FAIL = 5011;

    public static final String TAG = "RNUpdateObject";

    /**
     * Message codes read by mHandler; for HANDLE_COMPLETE_ERROR msg.obj must be an ErrorInfo, and
     * for HANDLE_NETWORK_ERROR and HANDLE_QUERY_FIRMWAREINFO_ERROR it must be a String, because
     * the handler casts it.
     */
    public static final int HANDLE_COMPLETE = 500;
    public static final int HANDLE_COMPLETE_ERROR = 501;
    public static final int HANDLE_NETWORK_ERROR = 502;

    /**
     * Receives raw download events straight from the download manager's callbacks; these calls are
     * not routed through mHandler.
     */
    public interface onRNDownloadListener{
        void onError(String msg);
        void onDownloading(long total, long progress);
        void onDownloadComplete(String path);
    }

    /**
     * Receives the final outcome of a start attempt, always on the main thread because every call
     * comes from mHandler.
     */
    public interface BundleHandleListener {
        void onHandleComplete();
        void onHandleError(RNBundleStartException exception);
    }

    /**
     * Carries an error code and message from a callback to mHandler inside msg.obj.
     */
    public static class ErrorInfo {
        public int errorCode;
        public String errorMessage;
    }
    /**
     * 查询固件版本失败
     */
    public static final int HANDLE_QUERY_FIRMWAREINFO_ERROR = 504;

    //设备信息
    private RNBundle rnBundle;
    private onRNDownloadListener mRNDownloadListener;
    private BundleHandleListener mHandleListener;

    /**
     * 相关错误代码
     */
    public int LOCAL_PLUGIN_NEED_UPDATE = 5021;

    /**
     * One instance shared by every error post: its fields are overwritten before each post, and
     * each message holds a reference to this object rather than a copy.
     */
    private final ErrorInfo mRNUPDataException = new ErrorInfo();
    /**
     * Set from the bundle at the start of each version request, then replaced by the tag that
     * checkPluginTag resolves against the cloud info.
     */
    private String pluginTag;
    /**
     * Counts reruns of requestVersion caused by a successful cloud fetch that found no cache;
     * requestUpdate resets it to zero.
     */
    private int retryRequestVersionCount = 0;

    /**
     * volatile so that a write from startPlugin or release is seen by whichever thread later runs
     * a callback that reads it.
     */
    private volatile boolean mRunning;
    /**
     * Static, so it is shared by all instances; it holds the start time of the latest
     * requestUpdate and is used only to log the elapsed time on completion.
     */
    public static long startReq;

    public void doDownloadBundle(File downloadPathFile, RNUpdateBean rnUpdateBean) {
        String downLoadPath = rnUpdateBean.getRnUrl();

        Log.i(TAG, "downLoadBundle: url " + downLoadPath + " downloadPath " + downloadPathFile.getAbsolutePath() + " runing " + mRunning);
        // Only logs whether the target version folder already exists for tags containing "Plugin";
        // the download task is queued either way.
        if (rnUpdateBean.getTag().contains("Plugin")) {
            //检查目标版本是否已存在于本地插件目录
            Ilog.w(TAG, "doDownloadBundle target version exist in local: " +
                    new File(loginType.PLUGIN_ROOT_PATH + File.separator + pluginTag + File.separator + "StandardBundle", "v_" + rnUpdateBean.getRnCode()).exists());
        }
        // The manager reports progress and success to the download listener, and reports handle
        // results and failures through mHandler.
        RNBundleDownloadMgr.getInstance().addDownloadTask(downloadPathFile, rnUpdateBean, new RNBundleDownloadMgr.BundleDownloadListener() {

            @Override
            public void onDownloadSuccess(RNDownloadInfo downloadInfo) {
                if (mRNDownloadListener != null) {
                    // The reported path is the download file's grandparent folder plus the
                    // manager's file name, e.g. /a/b/c/x.zip with name y gives /a/b/y; if either
                    // parent is missing, an empty string is passed.
                    File parentFile = downloadPathFile.getParentFile();
                    String absolutePath = "";
                    if (parentFile != null) {
                        if (parentFile.getParentFile() != null) {
                            String path = parentFile.getParentFile().getAbsolutePath();

                            File mFile = new File(path, downloadInfo.getFileName());
                            absolutePath = mFile.getAbsolutePath();
                        }
                    }
                    Log.d(TAG, "onDownloadDone: absolutePath " + absolutePath);
                    mRNDownloadListener.onDownloadComplete(absolutePath);
                }
            }

            @Override
            public void onDownloadProgress(RNDownloadInfo downloadInfo) {
                if (mRNDownloadListener != null) {
                    mRNDownloadListener.onDownloading(downloadInfo.getFileTotal(), downloadInfo.getFileProgress());
                }
            }

            @Override
            public void onHandleComplete() {
                // Posted rather than called directly so that the handle listener runs on the main
                // thread.
                mHandler.sendEmptyMessage(HANDLE_COMPLETE);
            }

            @Override
            public void onHandleError(RNBundleStartException exception) {
                // Errors that arrive after release are dropped; onDownloadFailed has no such
                // check, but after release the handle listener is null, so its post reaches no
                // one.
                if (!mRunning) {
                    return;
                }
                mRNUPDataException.errorCode = exception.errorCode;
                mRNUPDataException.errorMessage = exception.getMessage();
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, mRNUPDataException).sendToTarget();
            }

            @Override
            public void onDownloadFailed(String message) {
                if (mRNDownloadListener != null) {
                    mRNDownloadListener.onError(message);
                }
                mRNUPDataException.errorCode = DOWNLOAD_AND_CREATE_DIR_FAIL;
                mRNUPDataException.errorMessage = message;
                mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, mRNUPDataException).sendToTarget();

            }
        });
    }


    /**
     * Returns "" until the first version request has set the tag.
     */
    public String getPluginTag() {
        if (pluginTag == null) {
            return "";
        }
        return pluginTag;
    }


    public RNUpdateObject() {
    }

    /**
     * Wraps the device params in a one-element JSON array for the batch preload; null params send
     * a null array. Results are forwarded only while mRunning is true.
     */
    private void doFetchRn(ArrayMap<String, Object> paramsDevices, final ILCallback<ConcurrentHashMap<String, AllRNUpdateInfos>> listener) {
        Log.d(TAG, "doFetchRn: ");
        JSONArray required = null;

        if (paramsDevices != null) {
            required = new JSONArray();
            required.add(paramsDevices);
        }

        RNUpdateHelper.preloadRNPluginInfoBatch(required, new ILCallback<ConcurrentHashMap<String, AllRNUpdateInfos>>() {

            @Override
            public void onSuccess(ConcurrentHashMap<String, AllRNUpdateInfos> o) {
                if (!mRunning) {
                    return;
                }
                if (null != listener) {
                    listener.onSuccess(o);
                }
            }

            @Override
            public void onFailed(ILException exception) {
                if (!mRunning) {
                    return;
                }
                if (null != listener) {
                    listener.onFailed(exception);
                }
            }
        });

    }

    /**
     * Reports completion when the tag is non-empty and checkLocalFileValid returns false. In every
     * other case, including an empty tag, it posts an error carrying e's code and message.
     */
    private void doReqFail(String pluginTag, ILException e) {
        Ilog.e(TAG, "[error] doReqFail pluginTag " + pluginTag + " e " + e);
        String model = rnBundle.getDeviceInfo().getModel();

        boolean exist = true;
        if (!TextUtils.isEmpty(pluginTag)) {
            //1.1 检查是否符合 Plugin 格式，并校验文件是否完整
            exist = RNUpdateHelper.checkLocalFileValid(BaseApp.getContext(), pluginTag, model);
        }

        if (!exist) {
            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
        } else {
            // Records the latest failure code in this public field, replacing its initial 5021.
            LOCAL_PLUGIN_NEED_UPDATE = e.getCode();
            /*需要跟据错误码来返回*/
            mRNUPDataException.errorCode = e.getCode();
            mRNUPDataException.errorMessage = "queryRNVersion fail" + e.getMessage();
            mHandler.obtainMessage(HANDLE_COMPLETE_ERROR, mRNUPDataException).sendToTarget();
        }
    }

    /**
     * Builds the request body for the cloud fetch: the model under "tag", the device id under
     * "iotId", plus the firmware-check flag.
     */
    private ArrayMap<String, Object> getParamsDevices() {
        String deviceId = rnBundle.getDeviceInfo().getDeviceId();
        String model = rnBundle.getDeviceInfo().getModel();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("tag", model);
        params.put("iotId", deviceId);
        params.put("checkFirmware", rnBundle.getDeviceInfo().getIsCheckFirmware());
        return params;
    }


    /**
     * 检查bundle 版本
     */
    private void requestUpdate(Context context) {
        // Starting a check sets mRunning, so callbacks from earlier checks that were stopped by
        // release pass their guards again.
        startReq = System.currentTimeMillis();
        mRunning = true;
        retryRequestVersionCount = 0;
        requestVersion(context);
    }


    /**
     * Resolves the plugin tag, picks the local and cloud versions, and then either queues a
     * download or reports completion. Every failure path ends in doReqFail.
     */
    private void requestVersion(final Context context) {

        String deviceId = rnBundle.getDeviceInfo().getDeviceId();
        String model = rnBundle.getDeviceInfo().getModel();

        pluginTag = rnBundle.getBundleTagName();

        Ilog.i(TAG, "requestVersion " + "   deviceId  " + deviceId + " pk " + model + " pluginTag " + pluginTag);

        final AllRNUpdateInfos allRnUpdateInfos;

        // An empty device id is handled as "no cached cloud info".
        if (TextUtils.isEmpty(deviceId)) {
            allRnUpdateInfos = null;
        } else {
            allRnUpdateInfos = RNUpdateHelper.cloudRNUpdateBeanExist(deviceId);
        }

        ArrayMap<String, Object> params = getParamsDevices();

        //未获取到缓存时，从云端拉取插件信息后重试
        if (allRnUpdateInfos == null
                && !StringUtils.checkLocalSSID(NetWorkUtils.getSSID(BaseApp.getApplication()))) {
            Ilog.w(TAG, "requestVersion " + " rnUpdateBean == null 未获取到缓存 ");
            doFetchRn(params, new ILCallback<ConcurrentHashMap<String, AllRNUpdateInfos>>() {
                @Override
                public void onSuccess(ConcurrentHashMap<String, AllRNUpdateInfos> blindedRnRnUpdateBeans) {
                    // The counter is raised after the rerun call returns. If the fetch calls back
                    // later rather than inside the call, reruns happen at counts 0, 1 and 2, and
                    // the fourth successful fetch without a cache fails with code -33.
                    if (retryRequestVersionCount >= 3) {
                        retryRequestVersionCount = 0;
                        doReqFail(pluginTag, new ILException(-33, "plz check network" + pluginTag));
                    } else {
                        requestVersion(context);
                        retryRequestVersionCount++;
                    }
                }

                @Override
                public void onFailed(ILException exception) {
                    doReqFail(pluginTag,exception);
                }
            });
            return;
        }

        //1.2 Check plugin exist in remote server ;
        pluginTag = RNUpdateHelper.checkPluginTag(allRnUpdateInfos, pluginTag);
        if (TextUtils.isEmpty(pluginTag)) {
            doReqFail(pluginTag, new ILException(IMI_NO_PERMISSION_CALL_ADMIN, "Program error: pluginTag null "));
            return;
        }
        // The resolved tag is written back so the bundle carries the tag that the later lookups
        // used.
        rnBundle.setBundleTagName(pluginTag);
        List<RNUpdateBean> rnUpdateBeans = RNUpdateHelper.dispensePluginType(allRnUpdateInfos, pluginTag);

        //2. 拆分标准插件和定制插件，并计算标准插件

        if (rnUpdateBeans == null || rnUpdateBeans.isEmpty()) {
            doReqFail(pluginTag, new ILException(IMI_NO_PERMISSION_CALL_ADMIN, "rnUpdateBeans null,cant not found plugin： pluginTag: " + pluginTag));
            return;
        }

        // 3. 根据code 匹配本地缓存的迭代信息
        int localVersionCode = RNCacheUtils.getVersionCode(pluginTag, model); //记录本地上一次的缓存最高版本

        RNUpdateBean localVersionInfo = RNUpdateHelper.getLocalProjectJSON(pluginTag, localVersionCode);
        // 本地缓存的最高版本

        //插件容错机制：选择云端版本信息
        RNUpdateBean cloudVersionInfo = RNUpdateHelper.chooseCloudRNVersion(deviceId, localVersionInfo, pluginTag);
        Ilog.d(TAG, "requestVersion localVersionInfo " + localVersionInfo);
        Ilog.d(TAG, "requestVersion cloudVersionInfo " + cloudVersionInfo);

        // A cloud entry without a URL is rejected here, so the download branch below always has a
        // URL.
        if (cloudVersionInfo != null && TextUtils.isEmpty(cloudVersionInfo.getRnUrl())) {
            doReqFail(pluginTag, new ILException(IMI_NO_PERMISSION_CALL_ADMIN, "cant not found plugin：" + " pluginTag: " + pluginTag));
            return;
        }
        if (cloudVersionInfo == null) {
            doReqFail(pluginTag, new ILException(IMI_NO_PERMISSION_CALL_ADMIN,
                    "cloudVersionInfo null,cant not found plugin：" + " pluginTag: " + pluginTag));
            return;
        }

        // 云端返回的最新版本
        int cloudRnCode = cloudVersionInfo.getRnCode();

        if (cloudRnCode != localVersionCode) {
            Ilog.i(TAG, "rnCode " + cloudRnCode + " localCode " + localVersionCode);
        }

        // 本地没有缓存版本时，使用云端版本
        if (localVersionCode < 0) {
            localVersionCode = cloudRnCode;
        }

        //校验本地文件是否可用
        boolean localFileValid = RNUpdateHelper.checkLocalFileValid(context.getApplicationContext(), pluginTag, model, localVersionCode);

        // The save path is keyed by the cloud code, so a download lands in the new version's
        // location.
        String downloadPath = RNUpdateHelper.generateBundleSavePath("DefaultZipPath", pluginTag, cloudRnCode);
        File downLoadPathFile = new File(downloadPath);

        boolean needDownload = RNUpdateHelper.checkLocalVersionUnequalTo(localVersionInfo, cloudVersionInfo);
        String rnUrl = cloudVersionInfo.getRnUrl();

        Log.d(TAG, "requestVersion " + " finalDownloadPathFile " + downLoadPathFile +
                " localFileValid " + localFileValid + " rnCode " + cloudRnCode +
                " needDownload " + needDownload);

        //判断是否需要更新
        if ((cloudVersionInfo.isForcedUpdating() && needDownload) || localFileValid) {
            if (TextUtils.isEmpty(rnUrl)) {
                Ilog.e(TAG, "[error]:requestVersion url null -> " + cloudVersionInfo);
                doReqFail(pluginTag, new ILException(IMI_NO_PERMISSION_CALL_ADMIN, "cant not found plugin rnUrl null " +
                        " pluginTag: " + pluginTag));
                return;
            }
            checkDownloadUrlExpire(context, downLoadPathFile, cloudVersionInfo);
            Ilog.i(TAG, "requestVersion needDownload ");
            // Returning here skips the preloading below, which runs only on the completion branch.
            return;
        } else {
            //旧数据清洗
            // 若当前为标准插件且本地版本与云端版本不同，修复本地保存的路径和版本号
            if (RNUpdateHelper.isStandardPlugin(pluginTag) &&
                    localVersionCode != cloudRnCode) {

                RNUpdateBean rnRnUpdateBeanByVersionCode = RNUpdateHelper.getLocalProjectJSON(pluginTag,
                        cloudRnCode);
                if (!RNUpdateHelper.checkLocalVersionUnequalTo(rnRnUpdateBeanByVersionCode, cloudVersionInfo)) {
                    //判当前LocalRnUrl 于迭代对象版本信息的一样
                    RNCacheUtils.saveZipPathWithPk(context, pluginTag, model, RNUpdateHelper.generateBundleSavePath("DefaultZipPath", pluginTag, cloudRnCode));
                    RNCacheUtils.saveZipPath(context, pluginTag, cloudRnCode, RNUpdateHelper.generateBundleSavePath("DefaultZipPath", pluginTag, cloudRnCode));
                    RNCacheUtils.saveVersionCode(pluginTag, model, cloudRnCode);
                }
            }
            mHandler.sendEmptyMessage(HANDLE_COMPLETE);
        }

        //预加载插件
        RNUpdateHelper.preLoadPlugin(cloudVersionInfo, model, deviceId);
        preDownloadCustomPlugin(deviceId, pluginTag, model);

    }

    /**
     *
     * 抽离单独函数
     */
    public void preDownloadCustomPlugin(String deviceId, String pluginTag, String model) {
        //判断是否存在定制化插件
        final List<RNUpdateBean> customRnUpdateBeans = RNUpdateHelper.isExistCustomPluginPlugin(deviceId);
        if (
                // 是否存在定制化插件
                RNUpdateHelper.isStandardPlugin(pluginTag) && customRnUpdateBeans != null
        ) {
            RNUpdateHelper.preLoadPlugin(customRnUpdateBeans.get(0), model, deviceId);
        }
    }

    /**
     * 判断realURL是否过期
     * @param context
     * @param downLoadPathFile
     * @param rnUpdateBean
     */
    private void checkDownloadUrlExpire(Context context, File downLoadPathFile, RNUpdateBean rnUpdateBean) {
        Ilog.i(TAG, "downLoadBundle()#: start url " + downLoadPathFile + " mRunning " + mRunning);
        // Stops a check that release has already ended.
        if (!mRunning) {
            return;
        }
        String expireTimeStamp = rnUpdateBean.getExpireTimeStamp();
        if (!TextUtils.isEmpty(expireTimeStamp)) {
            long currentTimeStamp = System.currentTimeMillis();
            long expireTimeStampUrl = Long.parseLong(expireTimeStamp);
            long diffTime = expireTimeStampUrl - currentTimeStamp;
            // A URL within 6 seconds of expiry (or already expired; diffTime is in milliseconds)
            // is not used. This device's cached cloud info is dropped and the version check runs
            // again, counting toward the retry limit, and fetches a fresh URL. If deviceInfo is
            // null, nothing happens and no result is ever sent. A non-numeric timestamp makes
            // parseLong throw.
            boolean isUploadUrl = diffTime < 6000L;
            Ilog.i(TAG, "downLoadBundle: expireTimeStampUrl " + expireTimeStampUrl +
                    "  System.currentTimeMillis() " + System.currentTimeMillis() + " isUploadUrl:" + isUploadUrl);
            if (isUploadUrl && this.rnBundle != null) {
                DeviceInfo deviceInfo = rnBundle.getDeviceInfo();
                if (deviceInfo != null) {
                    String deviceId = deviceInfo.getDeviceId();
                    RNUpdateHelper.getAllRnInfo().remove(deviceId);
                    requestVersion(context);

                    // Sends a monitoring event with both timestamps and the device's time zone, so
                    // that expiry caused by clock or zone skew can be checked.
                    EventOption devOption = EventOption.getDevOption(deviceInfo.deviceModel, deviceId);
                    Map<String, String> extra = new HashMap<>();
                    extra.put("expireTimeStampUrl", String.valueOf(expireTimeStampUrl));
                    extra.put("currentTimeStamp", String.valueOf(currentTimeStamp));
                    extra.put("TimeZone", TimeZone.getDefault().getID());
                    devOption.setExtra(extra);
                   EventLogHelper.monitor("IMIRNVersionExpire", devOption);
                }
                return;
            }
        }

        doDownloadBundle(downLoadPathFile, rnUpdateBean);

    }

    /**
     * Bound to the main looper, so every listener call from this class runs on the main thread,
     * whatever thread posted the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_COMPLETE:
                    if (mHandleListener != null) {
                        mHandleListener.onHandleComplete();
                        // The listener is cleared after success, so later completion posts notify
                        // no one; the error branches keep it.
                        mHandleListener = null;
                    }
                    Log.d(TAG, "HANDLE_COMPLETE "+"localTotalTime " + (System
                            .currentTimeMillis() - startReq));
                    break;
                case HANDLE_COMPLETE_ERROR:
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(new RNBundleStartException(errorInfo.errorMessage, errorInfo.errorCode));
                    }
                    break;
                case HANDLE_NETWORK_ERROR:
                    String requestURL = (String) msg.obj;
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(new RNBundleStartException("network fail:" + requestURL, msg.what));
                    }
                    break;

                case HANDLE_QUERY_FIRMWAREINFO_ERROR: {
                    String errorString = (String) msg.obj;
                    if (mHandleListener != null) {
                        mHandleListener.onHandleError(new RNBundleStartException("query firmwareVer fail:"
                                + errorString, msg.what));
                    }
                    break;
                }

                default:
                    Ilog.e(TAG, "undine msg" + msg.what);
                    break;
            }
        }
    };


    /**
     * mRunning is cleared first so that callbacks stop posting, then both listeners are dropped,
     * then queued messages are removed so that nothing already pending is delivered.
     */
    public void release() {
        mRunning = false;
        setOnRNDownloadListener(null);
        setOnHandleListener(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setOnHandleListener(BundleHandleListener listener) {
        mHandleListener = listener;
    }


    /**
     * 下载监听
     */
    public void setOnRNDownloadListener(onRNDownloadListener listener) {
        mRNDownloadListener = listener;
    }

    /**
     * 启动插件。
     */
    public void startPlugin(RNBundle bundle) {
        // The bundle must carry device info, because requestVersion reads its id and model without
        // a null check.
        rnBundle = bundle;
        requestUpdate(BaseApp.getContext());
    }

}
