/*
 * Downloads a cloud-stored video in two stages. start asks the backend for the file's URL. A
 * status of 0 passes that URL to download, -1 reports a transcoding error, and any other status
 * re-sends the same request at once, with no delay or retry limit. download makes sure the
 * directory exists, installs a listener that relays progress to the OnDownloadListener, and starts
 * the transfer. The one instance comes from a lazy holder, and every download sets the listener on
 * its single RxDownloadManager, so the latest call's listener receives events.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.util.ArrayMap;

import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.exception.ILException;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadListener;
import com.veldevan.independent.rxdownload.RxDownloadManager;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;

import java.io.File;

import org.json.JSONObject;

public class TelveLiaDownloadVideoFileManger {

    /**
     * Created once in the private constructor and shared by every download this singleton starts.
     */
    private final RxDownloadManager mDownloadManager;

    private final String TAG = "TelveLiaDownloadVideoFileManger";

    /**
     * The fileId is sent under the request key "fileName"; the local fileName is only used for the
     * saved file.
     */
    private void getCloudFileUrl(final String iotId, final String fileId, final String path, final String fileName, final OnDownloadListener onDownloadListener) {
        ArrayMap<String, Object> stringObjectArrayMap = new ArrayMap<>();
        stringObjectArrayMap.put("iotId", iotId);
        stringObjectArrayMap.put("fileName", fileId);
        ILNetItem.Builder builder = new ILNetItem.Builder()
                .apiUrl("/vision/customer/vod/cloudfile/get")
                .model(ILNetModel.MODEL_2)
                .apiVersion("2.1.0")
                .params(stringObjectArrayMap);
        ILNetItem mDataPoint = builder.create();
        ILNetKit.getDefault().request(mDataPoint, new ILRequestCallback() {
            @Override
            public void onSuccess(String data) {
                Ilog.d(TAG, "getCloudFileUrl success:" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    String playUrl = object.optString("url");
                    int status = object.optInt("status");
                    if (status == -1) {
                        if (onDownloadListener != null) {
                            onDownloadListener.error(new Exception(" transcoding abnormal"));
                        }
                    } else if (status == 0) {
                        // The URL is taken from the same response and used only when status is 0.
                        download(path, fileName, playUrl, onDownloadListener);
                    } else {
                        // Not ready yet: query again
                        getCloudFileUrl(iotId, fileId, path, fileName, onDownloadListener);
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, and the listener hears nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "delFeedBack failed: " + e.toString());
                if (onDownloadListener != null) {
                    onDownloadListener.error(e);
                }
            }
        });
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * guarantees this happens once.
     */
    private static class DownloadManagerHolder {
        private static final TelveLiaDownloadVideoFileManger ipcManager = new TelveLiaDownloadVideoFileManger();
    }

    public static TelveLiaDownloadVideoFileManger getInstance() {
        return DownloadManagerHolder.ipcManager;
    }

    /**
     * Directory creation failure is reported through callback.error, and the method returns before
     * the manager is touched.
     */
    public void download(final String path, final String fileName, final String url, final OnDownloadListener callback) {
        if (!ToolFile.createDirDirectory(path)) {
            callback.error(new Exception(" create dir fail!"));
            return;
        }
        // This replaces any listener set by an earlier download, so events from an earlier
        // transfer reach this callback.
        mDownloadManager.setDownloadListener(new RxDownloadListener() {
            @Override
            public void onDownloadOver(RxDownloadInfo rxDownloadInfo) {
                if (null != callback && rxDownloadInfo != null) {
                    // The path is joined by plain concatenation, so it must end with a separator:
                    // "/data/v/" + "a.mp4" gives "/data/v/a.mp4".
                    File file = new File(path + rxDownloadInfo.getFileName());
                    callback.done(file);
                }
            }

            @Override
            public void onDownloading(RxDownloadInfo rxDownloadInfo) {
                if (null != callback && rxDownloadInfo != null) {
                    // Arguments are passed as (total, progress), both cast to int.
                    callback.downloading((int) rxDownloadInfo.getFileTotal(), (int) rxDownloadInfo.getFileProgress());
                }
            }

            @Override
            public void onDownloadCancel(RxDownloadInfo rxDownloadInfo) {
                if (null != callback) {
                    callback.cancel();
                }
            }

            @Override
            public void onDownloadError(String message) {
                if (null != callback) {
                    callback.error(new Exception(message));
                }
            }

            @Override
            public void onDownloadStart() {
                if (null != callback) {
                    callback.start();
                }
            }
        });
        mDownloadManager.download(path, fileName, url);
    }

    private TelveLiaDownloadVideoFileManger() {
        mDownloadManager = new RxDownloadManager();
    }

    /**
     * The public entry point: a URL lookup through getCloudFileUrl, which in turn calls download
     * once the file is ready.
     */
    public void start(final String iotId, final String fileId, final String path, final String fileName, final OnDownloadListener onDownloadListener) {
        getCloudFileUrl(iotId, fileId, path, fileName, onDownloadListener);
    }

}
