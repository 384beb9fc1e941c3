/*
 * Downloads a device's cloud-stored video to local storage in two stages. start asks the device,
 * through IPCManager, for the video's URL and transcoding status, and repeats that request while
 * the status is neither -1 nor 0. Once the status is 0, the URL goes to download. download drives
 * the single RxDownloadManager and forwards its events to the caller's OnDownloadListener. One
 * instance, reached through getInstance, serves all callers.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadInfo;
import com.veldevan.link.sdk.download.rxdownload.RxDownloadListener;
import com.veldevan.independent.rxdownload.RxDownloadManager;
import com.veldevan.iotplan.aliyun.ipc.IPCManager;
import com.veldevan.sdk.upgrade.OnDownloadListener;

import java.io.File;

import org.json.JSONObject;

public class ALDownloadVideoFileManger {

    /**
     * Created once in the private constructor; every download call reuses it and sets a new
     * listener on it.
     */
    private RxDownloadManager mDownloadManager;


    private ALDownloadVideoFileManger() {
        mDownloadManager = new RxDownloadManager();
    }

    private String TAG = "ALDownloadVideoFileManger";

    /**
     * The holder class builds the instance lazily when getInstance first touches it, and JVM class
     * initialization runs that construction only once even across threads.
     */
    private static class DownloadManagerHolder {
        private static ALDownloadVideoFileManger ipcManager = new ALDownloadVideoFileManger();
    }

    public static ALDownloadVideoFileManger getInstance() {
        return DownloadManagerHolder.ipcManager;
    }


    public void start(String deviceId, String ossFilePath, String filePath, String fileName, OnDownloadListener onDownloadListener) {
        // The listener is passed along with the request, so each request keeps its own listener.
        getCloudFileUrl(deviceId, ossFilePath, filePath, fileName, onDownloadListener);
    }

    private void getCloudFileUrl(String deviceId, String ossFilePath, String filePath, String fileName, OnDownloadListener onDownloadListener) {
        IPCManager.getInstance().getDevice(deviceId).getCloudFileUrl(ossFilePath, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if (null != onDownloadListener) {
                    onDownloadListener.error(e);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.d(TAG, "onResponse: getCloudFileUrl --> " + String.valueOf(ioTResponse.getData()));
                int code = ioTResponse.getCode();
                String localizeMsg = ioTResponse.getLocalizedMsg();
                // Any non-200 code gives the listener a generic error; the server's localized
                // message is not passed on.
                if (code != 200) {
                    if (null != onDownloadListener) {
                        onDownloadListener.error(new Exception(" code != 200 "));
                    }
                    return;
                }
                Object data = ioTResponse.getData();
                // A null payload ends this request without notifying the listener.
                if (data == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    // 视频链接
                    String url = jsonObject.optString("url");
                    // 转码状态 -1：转码异常；0：已转码
                    int status = jsonObject.optInt("status");
                    // 转码进度
                    int progress = jsonObject.optInt("progress");

                    // Status -1 reports an error and 0 starts the download. Any other value, for
                    // example 1, sends the same URL request again at once. This repeats until the
                    // status is -1 or 0 or a request fails.
                    if (status == -1) {
                        // 转码异常
                        if (null != onDownloadListener) {
                            onDownloadListener.error(new Exception(" transcoding abnormal"));
                        }
                        return;
                    }

                    if (status == 0) {
                        // 已转码
                        download(filePath,fileName,url,onDownloadListener);
                    } else {
                        getCloudFileUrl(deviceId, ossFilePath, filePath, fileName, onDownloadListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void download(String filePath, String fileName, String url, OnDownloadListener onDownloadListener) {
        // The target directory is created first. If that fails, no download starts and the
        // listener must be non-null to receive the error.
        if (!ToolFile.createDirDirectory(filePath)) {
            onDownloadListener.error(new Exception(" create dir fail !"));
            return;
        }
        mDownloadManager.setDownloadListener(new RxDownloadListener() {

            @Override
            public void onDownloadStart() {
                if (null != onDownloadListener) {
                    onDownloadListener.start();
                }
            }

            @Override
            public void onDownloading(RxDownloadInfo downloadInfo) {
                if (null != onDownloadListener && downloadInfo != null) {
                    long fileTotal = downloadInfo.getFileTotal();
                    long fileProgress = downloadInfo.getFileProgress();
                    // Sizes are narrowed from long to int and reported as total first, then
                    // progress.
                    onDownloadListener.downloading((int) fileTotal, (int) fileProgress);
                }
            }

            @Override
            public void onDownloadOver(RxDownloadInfo downloadInfo) {
                if (null != onDownloadListener && downloadInfo != null) {
                    // The path is built by plain concatenation, so filePath must end with a
                    // separator, e.g. "/sdcard/video/" plus "a.mp4".
                    onDownloadListener.done(new File(filePath + downloadInfo.getFileName()));
                }
            }

            @Override
            public void onDownloadCancel(RxDownloadInfo rxDownloadInfo) {
                if (null != onDownloadListener) {
                    onDownloadListener.cancel();
                }
            }

            @Override
            public void onDownloadError(String s) {
                if (null != onDownloadListener) {
                    onDownloadListener.error(new Exception(s));
                }
            }


        });
        mDownloadManager.download(filePath, fileName, url);

    }


}
