/*
 * Turns cloud-recording session data into a segment list and saves it to disk for a local proxy.
 * parseImiCloudVideoInfo takes request parameters from a map, asks IMIVideoCloudApi for the
 * session's rows and builds an IMICloudVideo whose IMIMeta segments go to the callback.
 * createRemoteIMICloudVideo writes such an object as an HLS-style playlist named remote.imisv.
 * writeIMICloudVideo and readIMICloudVideo serialize the object to INFO_FILE, sharing sFileLock.
 * openConnection follows HTTP redirects itself, and mp42ts hands an FFmpeg command to
 * RxFFmpegInvoke.
 */
package com.veldevan.media.player.imicloud.cache.imicloud.imicloudutils;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIMeta;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.media.player.imicloud.cache.listener.IVideoInfoCallback;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;

import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.fentaria.loglib.Ilog;
import com.fentaria.media.MediaException;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class IMICloudVideoUtils {

    private static final String TAG = "IMICloudVideoUtils";
    /**
     * Name of the serialized IMICloudVideo file, kept in the same directory the playlist uses.
     */
    public static final String INFO_FILE = "imicloudvideo.info";

    /**
     * Shared by readIMICloudVideo and writeIMICloudVideo so a read never overlaps the writeObject
     * call of a write.
     */
    private static final Object sFileLock = new Object();

    /**
     * openConnection throws once the redirect count goes above this, so at most three redirects
     * are followed.
     */
    private static final int REDIRECTED_COUNT = 3;

    /**
     * Lombok rethrows any IOException from the writer unchecked, so callers see it without a
     * throws clause.
     */
    @SneakyThrows
    public static void createRemoteIMICloudVideo(File imiCloudVideoDir, IMICloudVideo imiCloudVideo) {
        File remoteM3U8File = new File(imiCloudVideoDir, "remote.imisv");
        // An existing playlist is kept as is, so a later call with a changed video does not
        // rewrite it.
        if (remoteM3U8File.exists()) {
            return;
        }
        imiCloudVideoDir.mkdirs();


        BufferedWriter mBufferedWriter;
        mBufferedWriter = new BufferedWriter(new FileWriter(remoteM3U8File, false));
        mBufferedWriter.write("#EXTM3U\n");

        // Version, sequence and target duration come from the values parseImiCloudVideoInfo sets:
        // 3, 0 and the longest segment in seconds.
        mBufferedWriter.write("#EXT-X-VERSION:" + imiCloudVideo.getVersion() + "\n");
        mBufferedWriter.write("#EXT-X-MEDIA-SEQUENCE:" + imiCloudVideo.getSequence() + "\n");
        mBufferedWriter.write("#EXT-X-TARGETDURATION:" + imiCloudVideo.getTargetDuration() + "\n");

        for (IMIMeta imiMeta : imiCloudVideo.getTsList()) {
            // Each segment gets an EXTINF line with its duration in seconds, then its video path
            // on the next line.
            mBufferedWriter.write("#EXTINF:" + imiMeta.getDuration() + ",\n");
            mBufferedWriter.write(imiMeta.getVideoPath());
            mBufferedWriter.newLine();
        }

        //最后写结束标志
        mBufferedWriter.write("#EXT-X-ENDLIST");

        mBufferedWriter.flush();
        mBufferedWriter.close();
    }


    /**
     * mp4转ts
     */
    public synchronized static void mp42ts(File inputMp4, File outMp4, RxFFmpegInvoke.IFFmpegListener listener) {
        Ilog.i(TAG, "mp42ts runCommand enter  inputMp4 " + inputMp4.toString()
                + " outMp4 " + outMp4.toString());

        // The command is built by mp42Fmp4 from absolute paths; the listener passed in receives
        // FFmpeg's progress and result.
        String[] cmd = RxFFmpegCommandSupport.mp42Fmp4(inputMp4.getAbsolutePath(), outMp4.getAbsolutePath(), true);

        RxFFmpegInvoke.getInstance().runCommand(cmd, listener);
        Log.i(TAG, "mp42ts runCommand end  inputMp4 " + inputMp4 + " outMp4 " + outMp4);
    }

    /**
     * 打开连接
     *
     * @param url 云存储路径
     */
    @SneakyThrows
    public static HttpURLConnection openConnection(String url, LocalProxyConfig proxyConfig) {
        HttpURLConnection connection;
        boolean redirected;
        int redirectedCount = 0;
        // The request is sent by getResponseCode, so the connection that is returned already holds
        // a non-redirect response.
        do {
            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();
            connection.setConnectTimeout(proxyConfig.getConnTimeOut());
            connection.setReadTimeout(proxyConfig.getReadTimeOut());
            int code = connection.getResponseCode();
            redirected = code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER;
            if (redirected) {
                redirectedCount++;
                // Location is resolved against the current URL, so a relative header such as
                // "/v/1.ts" becomes a full address on the same host.
                url = new URL(url2, connection.getHeaderField("Location")).toString();
                connection.disconnect();
            }
            // Trace: redirects one to three loop again; a fourth makes the count 4, which exceeds
            // 3, and the connection is already disconnected when the exception is thrown.
            if (redirectedCount > REDIRECTED_COUNT) {
                throw new Exception("Too many redirects: " + redirectedCount);
            }
        } while (redirected);
        return connection;//返回服务器连接
    }

    /*
     * 解析返回的数据内容
     * */
    @SneakyThrows
    public static void parseImiCloudVideoInfo(LocalProxyConfig localProxyConfig,
                                              VideoCacheInfo videoCacheInfo,
                                              Map<String, Object> videoInfo, IVideoInfoCallback
                                                      callback) {

        // A null map or an empty productKey fails at once with code 2005, before any network
        // request is made.
        if (videoInfo == null || TextUtils.isEmpty((String) videoInfo.get("productKey"))) {
            throw new MediaException("imisv File content error", 2005);
        }

        String pk = (String) videoInfo.get("productKey");
        String dn = (String) videoInfo.get("deviceId");
        // The casts need an Integer for limit and Longs for the times; any other boxed type throws
        // ClassCastException, which is rethrown unchecked. Missing values default to 0.
        int limit = videoInfo.get("limit") == null ? 0 : (int) videoInfo.get("limit");
        long fromTime = videoInfo.get("startTime") == null ? 0 : (long) videoInfo.get("startTime");
        long toTime = videoInfo.get("endTime") == null ? 0 : (long) videoInfo.get("endTime");
        String token = (String) videoInfo.get("token");
        String sessionId = (String) videoInfo.get("sessionId");
        ArrayList<Integer> intelligentTypeList = videoInfo.get("intelligentTypeList") == null ? new ArrayList<Integer>() : (ArrayList<Integer>) videoInfo.get("intelligentTypeList");

        final IMICloudVideo imiCloudVideo = new IMICloudVideo(sessionId);
        final String productKey = pk;


        // The request runs asynchronously; the method returns before either callback branch runs,
        // and results only reach the caller through callback.
        IMIVideoCloudApi.getInstance().eventStorageSessionInfo(pk, dn, fromTime, toTime, token, limit, sessionId, intelligentTypeList, new ILCallback<VideoSessionInfo>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " onFailed: " + e.toString());
                // Any API failure is passed on with code 1002 and the API's message.
                callback.onIMICloudVideoInfoFailed(new MediaException(e.getMessage(), 1002));

            }

            @Override
            public void onSuccess(VideoSessionInfo videoSessionInfo) {
                // A null response or an empty row list counts as failure with code 2004, so the
                // success path always has at least one segment.
                if (videoSessionInfo == null || videoSessionInfo.getRows() == null || videoSessionInfo.getRows().size() == 0) {
                    Ilog.e(TAG, " onSuccess   " + videoSessionInfo);
                    callback.onIMICloudVideoInfoFailed(new MediaException("DATA is null", 2004));
                    return;
                }
                float targetDuration = 0;
                float duration = 0;
                int countSectioned = videoSessionInfo.getRows().size();//切片数量
                Ilog.i(TAG, "切片数量 countSectioned size ---> " + countSectioned);
                List<IMIMeta> tsList = imiCloudVideo.getTsList();
                for (int i = 0; i < countSectioned; i++) {
                    VideoSessionInfo.RowsBean rowsBean = videoSessionInfo.getRows().get(i);
                    // Row durations are in milliseconds: 4500 becomes 4.5f seconds.
                    duration = (float) (rowsBean.getDuration() / 1000.0);
                    Ilog.i(TAG, "  countSectioned  duration ---> " + duration + " rowsBean.getDuration() " + rowsBean.getDuration());
                    // targetDuration ends as the longest segment: rows of 4500, 6000 and 2000 ms
                    // give 6.0.
                    if (targetDuration < duration) {
                        targetDuration = duration;
                    }
                    IMIMeta imiMeta = new IMIMeta();
                    // The loop index is stored as the segment's position, so segments keep the
                    // order of the API rows.
                    imiMeta.initTsAttributes(rowsBean.getVideoPath(), rowsBean.getVideoKey(), i, duration, rowsBean.getBucket(), productKey);
                    tsList.add(imiMeta);
                }
                imiCloudVideo.setTargetDuration(targetDuration);
                imiCloudVideo.setVersion(3);
                imiCloudVideo.setSequence(0);
                Log.i(TAG, "onSuccess: imiCloudVideo " + imiCloudVideo.toString());
                callback.onIMICloudVideoInfoSuccess(videoCacheInfo, imiCloudVideo);
            }
        });

    }

    /**
     * 获取本地录制的视频
     */
    public static IMICloudVideo parseImiCloudVideoInfoForLocal(File fileDir) {
        return readIMICloudVideo(fileDir);
    }

    /**
     * Returns the first capture group of the first match, or null when the pattern is null or
     * nothing matches.
     */
    private static String parseOptionalStringAttr(String line, Pattern pattern) {
        if (pattern == null) {
            return null;
        }
        Matcher m = pattern.matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static String parseStringAttr(String line, Pattern pattern) {
        if (pattern == null) {
            return null;
        }
        Matcher m = pattern.matcher(line);
        // Unlike parseOptionalStringAttr, this also returns null unless the pattern has exactly
        // one capturing group.
        return (m.find() && m.groupCount() == 1) ? m.group(1) : null;
    }

    public static IMICloudVideo readIMICloudVideo(File directory) {
        File file = new File(directory, INFO_FILE);
        // A missing file gives null rather than an exception, so callers must check for null.
        if (!file.exists()) {
            Ilog.i(TAG, "readProxyCacheInfo failed, file not exist." + file.toString());
            return null;
        }
        IMICloudVideo imiCloudVideo = null;
        ObjectInputStream oin = null;
        try {
            synchronized (sFileLock) {
                oin = new ObjectInputStream(new FileInputStream(file));
                imiCloudVideo = (IMICloudVideo) oin.readObject();
            }
        } catch (Exception e) {
            Log.e(TAG, "readProxyCacheInfo failed, exception=" + e.getMessage());
            imiCloudVideo = null;
        } finally {
            if (oin != null) {
                try {
                    oin.close();
                } catch (Exception e) {
                    Log.e(TAG, "readProxyCacheInfo failed, close fis failed.");
                }
            }
        }
        return imiCloudVideo;
    }

    /**
     * 将URL文件保存到本地
     *
     * @param sourceStream URL文件流
     * @param targetFile   本地保存文件路径
     * @param bufferSize   缓冲区大小
     */
    private static void saveFile(InputStream sourceStream, File targetFile, int bufferSize) {
        FileOutputStream localFileOutputStream = null;
        try {
            localFileOutputStream = new FileOutputStream(targetFile);
            int bytesRead = 0;
            // 缓冲数组
            byte[] buffer = new byte[bufferSize];
            while ((bytesRead = sourceStream.read(buffer)) != -1) {
                localFileOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Ilog.w(TAG, targetFile.getAbsolutePath() + " saveFile failed, exception=" + e);
            // A failed copy deletes the partly written file so no truncated file is left on disk.
            if (targetFile.exists()) {
                targetFile.delete();
            }
        } finally {
            // 关闭源输入流
            LocalProxyUtils.close(sourceStream);
            // 关闭文件输出流
            LocalProxyUtils.close(localFileOutputStream);
        }
    }

    /**
     * Holds both the class lock and sFileLock; the file is overwritten, so it only ever holds the
     * latest object.
     */
    public static synchronized void writeIMICloudVideo(IMICloudVideo imiCloudVideo, File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, INFO_FILE);
        ObjectOutputStream stream = null;
        try {
            synchronized (sFileLock) {
                stream = new ObjectOutputStream(new FileOutputStream(file));
                // The object must be Serializable; otherwise writeObject throws and the error is
                // only logged.
                stream.writeObject(imiCloudVideo);
            }
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the file was written; a
            // later readIMICloudVideo then returns null or the old content.
            Log.e(TAG, "writeProxyCacheInfo failed, exception=" + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Log.e(TAG, "writeProxyCacheInfo failed, close fos failed.");
                }
            }
        }
    }
}
