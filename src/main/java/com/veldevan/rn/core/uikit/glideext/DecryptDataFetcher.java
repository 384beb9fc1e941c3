/*
 * Loads an image for Glide from a query-string source carrying pk, imagePath, bucket and pwd.
 * loadData checks the parameters, then on a pool thread waits in getDownLoadUrl for the cloud API
 * to return a download URL. getHttpInputStream then fetches that URL, going through the carrier
 * proxy form when Network.isCmwap is true. It writes the body through LocalProxyUtils.saveFileAES
 * into a cache file and hands Glide a FileInputStream on that file. The delivered stream is kept
 * in a field so cleanup can close it, and cancel only sets a flag that loadData checks before it
 * starts.
 */
package com.veldevan.rn.core.uikit.glideext;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.Network;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.VideoDownloadManager;
import com.veldevan.imicloud.cache.imicloud.IMIVideoCloudApi;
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

public class DecryptDataFetcher implements DataFetcher<InputStream> {
    private final String TAG = "DecryptDataFetcher";
    /**
     * Written on the pool thread when a stream is delivered and read by cleanup, which closes and
     * clears it.
     */
    private InputStream inputStream;
    private String base64String;
    /**
     * Volatile because cancel may run on a different thread from loadData; it is read only once,
     * before parsing, so a cancel after the pool task is submitted does not stop the download.
     */
    private volatile boolean isCancel;

    public DecryptDataFetcher(String base64String) {
        this.base64String = base64String;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        //1.解析入参
        if (isCancel) {
            // A request cancelled before it starts reports ready with a null stream rather than a
            // failure.
            callback.onDataReady(null);
            return;
        }
        // For the example URI, getQueryParameter returns "p1", "a/b.jpg", "bk" and "k1", with
        // percent-escapes decoded.
        Uri base64Uri = Uri.parse(base64String);
        String pk = base64Uri.getQueryParameter("pk");
        String imagePath = base64Uri.getQueryParameter("imagePath");
        String bucket = base64Uri.getQueryParameter("bucket");
        String pwd = base64Uri.getQueryParameter("pwd");
        // If any of the four values is missing or empty, the load fails at once on the calling
        // thread and no network work is done.
        if (TextUtils.isEmpty(pk) || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(pwd)) {
            Exception e = new IllegalArgumentException(" params" + base64String);
            callback.onLoadFailed(e);
            return;
        }
        //2.getDownLoadUrl
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                InputStream inpuStream = null;
                String dowUrl = null;
                try {
                    // dowUrl stays null when the lookup fails or is interrupted, and
                    // getHttpInputStream then rejects it with an IOException.
                    dowUrl = getDownLoadUrl(pk, imagePath, bucket);
                    Ilog.d(TAG, "getDownLoadUrl onSuccess");
                } catch (InterruptedException e) {
                    callback.onLoadFailed(e);
                }
                try {
                    //3.解析图片并设置
                    inpuStream = getHttpInputStream(dowUrl, pwd, imagePath);
                    // Stored before onDataReady so that cleanup, which runs after Glide consumes
                    // the data, has the stream to close.
                    inputStream = inpuStream;
                    callback.onDataReady(inpuStream);
                } catch (IOException e) {
                    callback.onLoadFailed(e);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so a second cleanup call, or a call after a failed close,
                // does nothing.
                inputStream = null;
            }
        }
    }

    @Override
    public void cancel() {
        isCancel = true;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // The stream that loadData delivers is a FileInputStream on the cache file, because pwd is
        // never empty here.
        return DataSource.LOCAL;
    }

    /**
     * Turns the callback API into a blocking call. A latch of one is released by either onSuccess
     * or onFailed, and the URL is passed out through a one-element array because the anonymous
     * class cannot assign a local variable. It returns null on failure, and await has no timeout.
     */
    private String getDownLoadUrl(String pk,String imagePath,String bucket) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        String[] uriS = { null };
        IMIVideoCloudApi.getInstance().downloadCloudFile(pk, IMIVideoCloudApi.TYPE_META, imagePath, bucket, new IMIVideoCloudApi.IMICloudCallback<DownloadUrlBean>() {

            @Override
            public void onSuccess(DownloadUrlBean data) {
                Ilog.d(TAG, "getDownLoadUrl onSuccess getDownLoadUrl: " + data.toString());
                String downloadUrl = data.getDownloadUrl();
                // An empty URL is only logged here; it is still stored and the latch is released,
                // so getHttpInputStream rejects it.
                if (TextUtils.isEmpty(downloadUrl)) {
                    Ilog.e(TAG, "getDownLoadUrl onSuccess url == null ");
                }
                uriS[0] = downloadUrl;
                latch.countDown();
            }

            @Override
            public void onFailed(String code, String msg) {
                latch.countDown();
            }
        });
        latch.await();
        return uriS[0];
    }

    private InputStream getHttpInputStream(String dowUrl, String pwd, String imagePath) throws IOException {
        HttpURLConnection connection;
        if (TextUtils.isEmpty(dowUrl)) {
            throw new IOException("not get url");
        }
        URL url = new URL(dowUrl);
        // In the cmwap branch each request goes to Network.getCMWapUrl's form of the URL, with the
        // real host in X-Online-Host. Automatic redirects are switched off process-wide because
        // setFollowRedirects is static, and redirects are followed by hand so every hop is
        // rewritten the same way.
        if (Network.isCmwap(BaseApplication.getAppContext())) {
            HttpURLConnection.setFollowRedirects(false);
            String cmWapUrl = Network.getCMWapUrl(url);
            String host = url.getHost();
            HttpURLConnection open = (HttpURLConnection) new URL(cmWapUrl).openConnection();
            open.setRequestProperty("X-Online-Host", host);

            // Each getResponseCode call performs the request on the current connection. The loop
            // ends only on a non-3xx code or a 3xx reply without a Location header.
            for (int responseCode = open.getResponseCode(); responseCode >= 300 && responseCode < 400; responseCode = open.getResponseCode()) {
                String redirectUrl = open.getHeaderField("location");
                if (TextUtils.isEmpty(redirectUrl)) {
                    break;
                }
                URL redirectUrlUrl = new URL(redirectUrl);
                String redirectCmWapUrl = Network.getCMWapUrl(redirectUrlUrl);
                String redirectHost = redirectUrlUrl.getHost();
                HttpURLConnection redirectOpen = (HttpURLConnection) new URL(redirectCmWapUrl).openConnection();
                redirectOpen.setRequestProperty("X-Online-Host", redirectHost);
                open = redirectOpen;
            }
            connection = open;
        } else {
            HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
            // Restores the static, process-wide redirect setting that the cmwap branch may have
            // turned off.
            HttpURLConnection.setFollowRedirects(true);
            connection = openConnection;
        }
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        // loadData rejects an empty pwd, so calls from there always take the caching path below.
        if (TextUtils.isEmpty(pwd)) {
            return inputStream;
        }
        int contentLength = connection.getContentLength();
        LocalProxyConfig localProxyConfig = VideoDownloadManager.getInstance().downloadConfig();
        /*下载到本地缓存*/
        String saveName = LocalProxyUtils.computeMD5(imagePath)+ ".rawjpg";
        File tempRawFile = new File(localProxyConfig.getCacheRoot() + File.separator + "image", saveName);

        if (!tempRawFile.getParentFile().exists()) {
            //noinspection ResultOfMethodCallIgnored
            tempRawFile.getParentFile().mkdirs();
        }
        // The network stream is consumed here with pwd, and the stream returned below reads
        // whatever saveFileAES wrote to the file.
        LocalProxyUtils.saveFileAES(inputStream, pwd, tempRawFile);
        Log.i("DecryptDataFetcher", "getHttpInputStream: outputFile" + tempRawFile.getAbsolutePath());
        return new FileInputStream(tempRawFile);
    }

    /**
     * AES/CBC/PKCS5Padding, with the key bytes also used as the IV. A CBC IV must be 16 bytes, so
     * only a 16-byte key initialises. Any exception, including bad padding, is logged and gives
     * null.
     */
    public  byte[] decryption (byte[] data,byte[] key){
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Ilog.e(TAG,"  decryption Exception "+e.toString());
            e.printStackTrace();
            return null;
        }
    }
}
