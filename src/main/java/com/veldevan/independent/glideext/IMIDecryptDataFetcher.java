/*
 * Glide fetcher that turns a model string into an InputStream for image decoding. A string
 * starting with http is opened directly. Any other string is parsed as JSON: its pk, thumbPath and
 * bucket fields are exchanged through the cloud API for a download URL, and its thumbKey is used
 * when saving the download to a file under the proxy cache root. The stream returned to Glide is
 * kept in inputStream so that cleanup can close it.
 */
package com.veldevan.independent.glideext;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoDownloadManager;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IMIDecryptDataFetcher implements DataFetcher<InputStream> {

    private final String TAG = IMIDecryptDataFetcher.class.getSimpleName();
    /**
     * Set by cancel from another thread and read only at the start of loadData, so a load that has
     * already passed that check runs to completion.
     */
    private volatile boolean isCancel;
    private InputStream inputStream;
    private final String imgPath;

    public IMIDecryptDataFetcher(String uri) {
        this.imgPath = uri;
    }

    @Override

    public void cancel() {
        isCancel = true;
    }

    @Override
    public void cleanup() {
        // The field is set to null in finally even if close fails, so a second cleanup call does
        // nothing.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }
    }

    public byte[] decryption(byte[] input, byte[] iv) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");
            IvParameterSpec ivs = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivs);
            return cipher.doFinal(input);
        } catch (Exception e) {
            Ilog.e(TAG, "  decryption Exception " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取到下载url
     */
    private String getDownLoadUrl(String pk, String thumbPath, String bucket) throws InterruptedException {
        // Turns the callback-based cloud API into a blocking call: the calling thread waits until
        // one of the callbacks counts the latch down.
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand the URL back, and it stays null
        // when onFailed runs.
        final String[] url = new String[1];
        IMIVideoCloudApi.getInstance().downloadCloudFile(pk, IMIVideoCloudApi.TYPE_META, thumbPath,
                bucket,
                new ILCallback<DownloadUrlBean>() {
                    @Override
                    public void onSuccess(DownloadUrlBean downloadUrlBean) {
                        Ilog.d(TAG, "getDownLoadUrl onSuccess getDownLoadUrl: " + downloadUrlBean.toString());
                        url[0] = downloadUrlBean.getDownloadUrl();
                        if (TextUtils.isEmpty(url[0])) {
                            Ilog.e(TAG, "getDownLoadUrl onSuccess url == null ");
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailed(ILException e) {
                        // Leaves url[0] null, so the caller then fails in getHttpInputStream with
                        // the not get url IOException, which loadData reports through
                        // onLoadFailed.
                        latch.countDown();
                    }
                });
        latch.await();
        return url[0];
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Reported as LOCAL for both the direct http route and the downloaded-file route.
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        if (isCancel) {
            // Cancellation is signalled as a successful load with null data, not as a failure.
            callback.onDataReady(null);
            return;
        }
        // http 开头是url，否则是json
        Log.d(TAG, "loadData base64String: " + imgPath);
        if (!TextUtils.isEmpty(imgPath)) {
            if (imgPath.startsWith("http")) {
                inputStream = getHttpInputStream(imgPath);
                callback.onDataReady(inputStream);
                return;
            }
        }
        try {
            JSONObject thumbInfo = JSON.parseObject(imgPath);
            String pk = thumbInfo.getString("pk");
            String thumbPath = thumbInfo.getString("thumbPath");
            String bucket = thumbInfo.getString("bucket");
            String pwd = thumbInfo.getString("thumbKey");

            // All four fields are required; a missing one fails the load, with the raw model
            // string in the message, before any network call.
            if (TextUtils.isEmpty(pk) || TextUtils.isEmpty(thumbPath) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(pwd)) {
                callback.onLoadFailed(new IllegalArgumentException(" params" + imgPath));
                return;
            }

            String downLoadUrl = getDownLoadUrl(pk, thumbPath, bucket);
            Ilog.d(TAG, "getDownLoadUrl onSuccess pwd received");
            InputStream httpInputStream = getHttpInputStream(downLoadUrl, pwd, thumbPath);
            inputStream = httpInputStream;

            // Any exception from parsing, waiting or downloading, including InterruptedException,
            // ends in onLoadFailed.
            callback.onDataReady(httpInputStream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
            Log.e(TAG, "loadData fail: " + e);
        }
    }


    private InputStream getHttpInputStream(String url, String iv, String thumbPath) throws IOException {
        //处理下载地址为空的问题
        if (TextUtils.isEmpty(url)) {
            throw new IOException("not get url");
        }
        URL connectUrl = new URL(url);
        HttpURLConnection conn;
        // On a CMWAP connection, the request goes to the URL rewritten by
        // ILNetworkUtils.getCMWapUrl, with the real host sent in X-Online-Host. Redirects are then
        // followed by hand: each 3xx location is rewritten the same way until a non-3xx code or an
        // empty location ends the loop.
        if (ILNetworkUtils.isCmwap(BaseApp.getContext())) {
            // setFollowRedirects is a static HttpURLConnection setting, so both this value and the
            // true set in the other branch apply to every connection opened afterwards in the
            // process.
            HttpURLConnection.setFollowRedirects(false);
            String newUrl = ILNetworkUtils.getCMWapUrl(connectUrl);
            String uHeader = connectUrl.getHost();
            conn = (HttpURLConnection) new URL(newUrl).openConnection();
            conn.setRequestProperty("X-Online-Host", uHeader);
            int responseCode = conn.getResponseCode();
            while (responseCode >= 300 && responseCode < 400) {
                // 从头标中获取重定向的URL
                String location = conn.getHeaderField("location");
                if (TextUtils.isEmpty(location)) {
                    break;
                }
                URL postUrl = new URL(location);
                newUrl = ILNetworkUtils.getCMWapUrl(postUrl);
                uHeader = postUrl.getHost();
                conn = (HttpURLConnection) new URL(newUrl).openConnection();
                conn.setRequestProperty("X-Online-Host", uHeader);
                responseCode = conn.getResponseCode();
            }
        } else {
            conn = (HttpURLConnection) connectUrl.openConnection();
            HttpURLConnection.setFollowRedirects(true);
        }

        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.connect();
        InputStream inputStream = conn.getInputStream();
        // With an empty iv, the network stream is returned directly and nothing is written to the
        // cache.
        if (TextUtils.isEmpty(iv)) {
            return inputStream;
        }
        conn.getContentLength();
        //解密
        LocalProxyConfig localProxyConfig = VideoDownloadManager.getInstance().downloadConfig();
        // The file sits in an image folder under the proxy cache root and is named from
        // LocalProxyUtils.computeMD5 of thumbPath plus a .rawjpg suffix.
        File file = new File(localProxyConfig.getCacheRoot() + File.separator + "image", LocalProxyUtils.computeMD5(thumbPath) + ".rawjpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The network stream and the thumbKey value go to saveFileAES, and the caller then reads
        // the saved file through a new FileInputStream instead of the network stream.
        LocalProxyUtils.saveFileAES(inputStream, iv, file);

        Log.i(TAG, "getHttpInputStream: outputFile" + file.getAbsolutePath());
        return new FileInputStream(file);
    }

    /**
     * Serves the plain http route, with 30-second connect and read timeouts; it returns null
     * instead of throwing on any IOException.
     */
    private InputStream getHttpInputStream(String imgPath) {
        try {
            URL url = new URL(imgPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            return conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
