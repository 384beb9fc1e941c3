/*
 * Manages cached cloud video sessions. It stores an IMICloudVideo as a Java-serialized file, fills
 * a new one from a cloud session query, renders it as an M3U8 playlist, runs an ffmpeg conversion,
 * opens HTTP connections that follow redirects, and saves streams to files. A typical flow is:
 * parseImiCloudVideoInfo fills an IMICloudVideo asynchronously and hands it to the callback, and
 * createRemoteIMICloudVideo then writes its segment list to disk. The read and write methods share
 * sFileLock. The static synchronized methods also share the class monitor, so writeIMICloudVideo
 * and mp42ts never run at the same time.
 */
package com.veldevan.imicloud.cache.imicloud.imicloudutils;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.imicloud.cache.VideoCacheException;
import com.veldevan.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.imicloud.cache.imicloud.IMIMeta;
import com.veldevan.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.imicloud.cache.listener.IVideoInfoCallback;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.imicloud.cache.utils.HttpUtils;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.fentaria.loglib.Ilog;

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

import javax.net.ssl.HttpsURLConnection;

/**
 * @apiNote IMICloudVideo 工具类
 */
public class IMICloudVideoUtils {
    /**
     * Both readIMICloudVideo and writeIMICloudVideo use this name. Renaming it leaves existing
     * caches unreadable.
     */
    public static final String INFO_FILE = "imicloudvideo.info";
    private static final String TAG = "IMICloudVideoUtils";
    /**
     * openConnection follows up to this many redirects. The next one after that throws.
     */
    private static final int REDIRECTED_COUNT = 3;
    /**
     * Keeps a read from overlapping a write. Opening a FileOutputStream truncates the file, which
     * would break a deserialization already in progress.
     */
    private static final Object sFileLock = new Object();

    /**
     * Returns null when the info file is missing, unreadable or not an IMICloudVideo. Failures are
     * logged and never thrown.
     */
    public static IMICloudVideo readIMICloudVideo(File cacheRoot) {
        File cacheInfoFile = new File(cacheRoot, INFO_FILE);
        if (!cacheInfoFile.exists()) {
            Ilog.i(TAG, "readProxyCacheInfo failed, file not exist." + cacheInfoFile.toString());
            return null;
        }

        ObjectInputStream fis = null;
        IMICloudVideo proxyCacheInfo = null;
        try {
            synchronized (sFileLock) {
                fis = new ObjectInputStream(new FileInputStream(cacheInfoFile));
                proxyCacheInfo = (IMICloudVideo) fis.readObject();
            }

        } catch (Exception e) {
            Log.e(TAG, "readProxyCacheInfo failed, exception=" + e.getMessage());
        } finally {
            // The stream is closed outside the lock, after the object has been fully read.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.e(TAG, "readProxyCacheInfo failed, close fis failed.");
                }
            }
        }
        return proxyCacheInfo;
    }

    /**
     * Overwrites any existing info file. Failures are only logged, so the caller cannot tell that
     * a write did not happen.
     */
    public static synchronized void writeIMICloudVideo(IMICloudVideo proxyCacheInfo, File cacheRoot) {
        if (!cacheRoot.exists()) {
            // The result of mkdirs is ignored. If the directory cannot be created, opening the
            // stream fails, and that failure is logged below.
            cacheRoot.mkdirs();
        }

        File cacheInfoFile = new File(cacheRoot, INFO_FILE);

        ObjectOutputStream fos = null;
        try {
            synchronized (sFileLock) {
                fos = new ObjectOutputStream(new FileOutputStream(cacheInfoFile));
                fos.writeObject(proxyCacheInfo);
            }

        } catch (Exception e) {
            Log.e(TAG, "writeProxyCacheInfo failed, exception=" + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "writeProxyCacheInfo failed, close fos failed.");
                }
            }
        }

    }

    /**
     * 读取本地缓存的视频信息
     */
    public static IMICloudVideo parseImiCloudVideoInfoForLocal(File file){
        // Despite the parameter name, this takes the cache directory, not the info file, because
        // it is passed straight on as cacheRoot.
        return readIMICloudVideo(file);
    }

    /**
     * The result arrives only through the callback. The map values must have exact boxed types. A
     * missing limit, startTime or endTime fails with a NullPointerException on unboxing, and an
     * Integer stored where a Long is expected fails with a ClassCastException. Neither of these is
     * a VideoCacheException.
     */
    public static void parseImiCloudVideoInfo(LocalProxyConfig mLocalProxyConfig, VideoCacheInfo videoCacheInfo, Map<String, Object> imiInfos, IVideoInfoCallback callback) throws VideoCacheException {
        // Only productKey is checked up front. The other keys are trusted to be present.
        if(imiInfos == null || TextUtils.isEmpty((String) imiInfos.get("productKey"))){
            throw new VideoCacheException("imisv File content error");
        }

        String productKey =  (String)imiInfos.get("productKey");
        String deviceId =  (String)imiInfos.get("deviceId");
        int limit =  (int)imiInfos.get("limit");
        long startTime =  (long)imiInfos.get("startTime");
        long endTime =  (long)imiInfos.get("endTime");
        String token =  (String)imiInfos.get("token");
        String sessionId =  (String)imiInfos.get("sessionId");
        ArrayList intelligentTypeList = (ArrayList) imiInfos.get("intelligentTypeList");

        // Created before the request and filled later inside onSuccess, so its segment list starts
        // empty.
        IMICloudVideo imiCloudVideo = new IMICloudVideo(sessionId);

        IMIVideoCloudApi.getInstance().eventStorageSessionInfo(
                productKey,
                deviceId,
                startTime,
                endTime,
                token,
                limit,
                sessionId,
                intelligentTypeList,
                new IMIVideoCloudApi.IMICloudCallback<VideoSessionInfo>() {

                    @Override
                    public void onFailed(String errorCode, String errorInfo) {
                        Ilog.e(TAG, " onFailed  errorF " + errorCode + " errorInfo " + errorInfo);
                        // Only errorInfo reaches the caller. errorCode is logged and then dropped.
                        callback.onIMICloudVideoInfoFailed(new VideoCacheException(errorInfo));
                    }

                    @Override
                    public void onSuccess(VideoSessionInfo data) {
                        if (data != null && data.getRows() != null && data.getRows().size() != 0) {
                            int size = data.getRows().size();
                            Ilog.i(TAG, "切片数量 countSectioned size ---> " + size);
                            // Keeps the longest segment seen so far. For rows of 10000, 12500 and
                            // 8000 ms it ends at 12.5.
                            float currentVideoDrantion = 0;
                            List<IMIMeta> tsList = imiCloudVideo.getTsList();
                            for (int i = 0; i < size; i++) {
                                // 处理数据源
                                VideoSessionInfo.RowsBean rowsBean = data.getRows().get(i);
                                // The division is done in double and then narrowed to float, so
                                // 10500 becomes 10.5f.
                                float duration = (float) (rowsBean.getDuration() / 1000.0);
                                Ilog.i(TAG, "  countSectioned  duration ---> " + duration + " rowsBean.getDuration() " + rowsBean.getDuration());
                                currentVideoDrantion = currentVideoDrantion < duration ? duration : currentVideoDrantion;
                                IMIMeta imiMeta = new IMIMeta();
                                // The segment index is the row's position in the response, so the
                                // playlist order follows the server order.
                                imiMeta.initTsAttributes(rowsBean.getVideoPath(), rowsBean.getVideoKey(),i,duration,rowsBean.getBucket(),productKey);
                                tsList.add(imiMeta);
                            }
                            // These three values become the VERSION, MEDIA-SEQUENCE and
                            // TARGETDURATION header lines in createRemoteIMICloudVideo.
                            imiCloudVideo.setTargetDuration(currentVideoDrantion);
                            imiCloudVideo.setVersion(3);
                            imiCloudVideo.setSequence(0);
                            Log.i(TAG, "onSuccess: imiCloudVideo "+imiCloudVideo.toString());
                            callback.onIMICloudVideoInfoSuccess(videoCacheInfo, imiCloudVideo);
                        } else {
                            Ilog.e(TAG, " onSuccess   " + data);
                            callback.onIMICloudVideoInfoFailed(new VideoCacheException("DATA is null"));
                        }
                    }
                });

    }

    /**
     * 生成 M3U8 格式的播放列表
     */
    public static void createRemoteIMICloudVideo(File cacheRoot,IMICloudVideo cloudVideo) throws IOException {
        // remote.imisv
        File remoteIMICloudVideo = new File(cacheRoot,"remote.imisv");
        // An existing playlist is kept even if cloudVideo has changed. The file has to be deleted
        // before a new one can be generated.
        if(remoteIMICloudVideo.exists()){
            return;
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(remoteIMICloudVideo,false));
        writer.write("#EXTM3U\n");
        writer.write("#EXT-X-VERSION:"+cloudVideo.getVersion() + "\n");
        writer.write("#EXT-X-MEDIA-SEQUENCE:"+cloudVideo.getSequence() + "\n");
        // The float is written as it stands, for example "12.5".
        writer.write("#EXT-X-TARGETDURATION:"+cloudVideo.getTargetDuration() + "\n");
        List<IMIMeta> tsList = cloudVideo.getTsList();
        for (IMIMeta meta : tsList) {
            // Each segment becomes two lines, for example "#EXTINF:10.5," followed by its video
            // path.
            writer.write("#EXTINF:"+meta.getDuration()+",\n");
            writer.write(meta.getVideoPath());
            writer.newLine();
        }
        // Marks the list as finished. No newline is written after this tag.
        writer.write("#EXT-X-ENDLIST");
        writer.flush();
        writer.close();
    }



    /**
     * Returns group 1 only when the pattern has exactly one capture group and matches somewhere in
     * the line. A null pattern or no match gives null.
     */
    private static String parseStringAttr(String line, Pattern pattern) {
        if (pattern == null) {
            return null;
        } else {
            Matcher matcher = pattern.matcher(line);
            return matcher.find() && matcher.groupCount() == 1 ? matcher.group(1) : null;
        }
    }
    /**
     * Unlike parseStringAttr, this skips the group-count check. A pattern with no capture group
     * would make group(1) throw IndexOutOfBoundsException.
     */
    private static String parseOptionalStringAttr(String line, Pattern pattern) {
        if (pattern == null) {
            return null;
        } else {
            Matcher matcher = pattern.matcher(line);
            return matcher.find() ? matcher.group(1) : null;
        }
    }


    /**
     * Builds the ffmpeg arguments from the two absolute paths plus the flag true, and hands them
     * to the RxFFmpegInvoke singleton. Progress and the result reach the caller only through the
     * listener.
     */
    public static synchronized void mp42ts(File inputMp4,File outMp4, RxFFmpegInvoke.IFFmpegListener listener){
        Log.i(TAG, "mp42ts runCommand enter  inputMp4 "+inputMp4.toString() +" outMp4 "+outMp4.toString());

        String[] command = RxFFmpegCommandSupport.mp42Fmp4(inputMp4.getAbsolutePath(), outMp4.getAbsolutePath(),true);
        RxFFmpegInvoke.getInstance().runCommand(command, listener);
        Log.i(TAG, "mp42ts runCommand end  inputMp4 "+inputMp4.toString() +" outMp4 "+outMp4.toString());
    }


    /**
     * 打开 HTTP连接
     */
    public static HttpURLConnection openConnection(String url, LocalProxyConfig mLocalProxyConfig) throws Exception {
        // Each pass opens a fresh connection to the current URL. Certificate checks are relaxed
        // only when the config asks for it and the connection is HTTPS.
        int redirectedCount = 0;
        while (true) {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (mLocalProxyConfig.shouldIgnoreAllCertErrors()
                    && connection instanceof HttpsURLConnection) {
                HttpUtils.trustAllCert((HttpsURLConnection) connection);
            }
            connection.setConnectTimeout(mLocalProxyConfig.getConnTimeOut());
            connection.setReadTimeout(mLocalProxyConfig.getReadTimeOut());
            // This call sends the request. Timeouts must therefore be set before it.
            int code = connection.getResponseCode();
            // Only 301, 302 and 303 count as redirects. Any other code, 307 and 308 included, is
            // returned to the caller as it is.
            boolean redirected = code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER;
            if (redirected) {
                redirectedCount++;
                url = new URL(connection.getURL(), connection.getHeaderField("Location")).toString();
                connection.disconnect();
            }
            // The count is checked after the increment. Three redirects are followed, and the
            // fourth throws.
            if (redirectedCount > REDIRECTED_COUNT) {
                throw new Exception("Too many redirects: " + redirectedCount);
            }
            if (!redirected) {
                // The caller owns the returned connection and must disconnect it.
                return connection;
            }
        }
    }

    /**
     * Copies the stream in buffSize chunks, which must be above zero. On an IOException it deletes
     * the partial file. It always closes both streams, including the input stream it was given.
     */
    private static void saveFile(InputStream ism, File saveFile, int buffSize) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile);
            byte[] bytes = new byte[buffSize];
            // read returns -1 only at end of stream. len may be smaller than buffSize, so only the
            // first len bytes are written.
            for (int len; (len = ism.read(bytes)) != -1; ) {
                fos.write(bytes, 0, len);
            }
        } catch (IOException e) {
            Ilog.w(TAG, saveFile.getAbsolutePath() + " saveFile failed, exception=" + e);
            if (saveFile.exists()) {
                saveFile.delete();
            }
        } finally {
            LocalProxyUtils.close(ism);
            LocalProxyUtils.close(fos);
        }
    }
}
