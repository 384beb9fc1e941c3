/*
 * Glide data fetcher that turns a query-string URL into an image stream. loadData reads pk,
 * imagePath, bucket and pwd, then on a pooled worker thread asks the cloud API for a download URL
 * and opens that URL over HTTP. requestDownloadUrl blocks on a latch until the asynchronous API
 * callback fires, so it has to run off the main thread. When pwd is present, openImageStream
 * passes the response body and pwd to LocalProxyUtils.saveFileAES, which writes a cache file, and
 * returns a stream over that file. The opened stream is kept in a field so cleanup can close it.
 */
package com.fentaria.rn;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILThreadPool;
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

public class DecryptDataFetcher implements DataFetcher<InputStream> {
    public final String tag = "DecryptDataFetcher";
    /**
     * Must carry pk, imagePath, bucket and pwd as query parameters; if any of them is empty,
     * loading fails immediately.
     */
    public final String dataUrl;


    public DecryptDataFetcher(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    /**
     * Holds the last stream handed to Glide so that cleanup can close it.
     */
    public InputStream stream;
    /**
     * Volatile because cancel may run on a different thread from the one reading this flag in
     * loadData.
     */
    public volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Nulled in finally so that a failed close leaves no stale reference and a
                // repeated cleanup does nothing.
                stream = null;
            }
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Always reported as LOCAL, whether the bytes came straight from the network or from the
        // cache file.
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        if (cancelled) {
            callback.onDataReady(null);
        }
        // For example, ?pk=a&imagePath=p.jpg&bucket=b&pwd=k yields those four strings;
        // getQueryParameter returns null for an absent key.
        Uri u = Uri.parse(dataUrl);
        String pk = u.getQueryParameter("pk");
        String imagePath = u.getQueryParameter("imagePath");
        String bucket = u.getQueryParameter("bucket");
        String pwd = u.getQueryParameter("pwd");

        // Runs on the caller's thread before any work is submitted, and pwd is required here, so
        // loadData never reaches the unencrypted branch of openImageStream.
        if (TextUtils.isEmpty(pk) || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(pwd)) {
            callback.onLoadFailed(new IllegalArgumentException(" params" + dataUrl));
            return;
        }

        // Runs on the shared pool because requestDownloadUrl blocks, and Android does not allow
        // HttpURLConnection network access on the main thread.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            // Stays null if the API reports failure; openImageStream then throws IOException not
            // get url, which is reported through onLoadFailed.
            String url = null;
            try {
                url = requestDownloadUrl(pk, imagePath, bucket);
                Ilog.d(tag, "getDownLoadUrl onSuccess");
            } catch (InterruptedException e) {
                callback.onLoadFailed(e);
            }


            try {
                InputStream is = openImageStream(url, pwd, imagePath);
                // Stored before delivery so that cleanup can close it after Glide has finished
                // with the data.
                stream = is;
                callback.onDataReady(is);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        });
    }

    /**
     * Turns the callback-based cloud API into a blocking call. Either callback releases the
     * one-count latch, and the result leaves the anonymous class through a one-element array
     * because only effectively final locals can be captured.
     */
    public final String requestDownloadUrl(String pk, String imagePath, String bucket) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] url = {null};
        IMIVideoCloudApi.getInstance().downloadCloudFile(pk, IMIVideoCloudApi.TYPE_META, imagePath, bucket, new ILCallback<DownloadUrlBean>() {
            @Override
            public void onSuccess(DownloadUrlBean data) {
                Ilog.d(tag, "getDownLoadUrl onSuccess getDownLoadUrl: " + data.toString());
                String downloadUrl = data.getDownloadUrl();
                if (TextUtils.isEmpty(downloadUrl)) {
                    Ilog.e(tag, "getDownLoadUrl onSuccess url == null ");
                }
                // Stored even when empty, so the caller sees an empty URL rather than a separate
                // failure signal.
                url[0] = downloadUrl;
                latch.countDown();
            }

            @Override
            public void onFailed(ILException e) {
                // Releases the waiting thread without setting the URL, so the method returns null
                // on failure.
                latch.countDown();
            }
        });
        // No timeout: returns only after one of the two callbacks has run, or throws
        // InterruptedException if the worker thread is interrupted.
        latch.await();
        return url[0];
    }


    public final InputStream openImageStream(String urlString, String pwd, String imagePath) throws IOException {
        if (TextUtils.isEmpty(urlString)) {
            throw new IOException("not get url");
        }

        HttpURLConnection conn;
        URL url = new URL(urlString);

        if (ILNetworkUtils.isCmwap(BaseApp.getContext())) {
            // The redirect flag is static and affects every HttpURLConnection in the process; here
            // it is switched off so the loop below can route each redirect through the proxy by
            // hand.
            HttpURLConnection.setFollowRedirects(false);
            String cmwapURL = ILNetworkUtils.getCMWapUrl(url);
            String host = url.getHost();
            conn = (HttpURLConnection) (new URL(cmwapURL)).openConnection();
            // The connection goes to the proxy URL, so the real host is sent in the X-Online-Host
            // header.
            conn.setRequestProperty("X-Online-Host", host);
            int responseCode = conn.getResponseCode();

            // follow redirects manually through the CMWAP proxy
            while (responseCode >= 300 && responseCode < 400) {
                // A 3xx response with no location header ends the loop, and that redirect response
                // remains the final connection.
                String r = conn.getHeaderField("location");
                if (TextUtils.isEmpty(r)) {
                    break;
                }
                URL rl = new URL(r);
                cmwapURL = ILNetworkUtils.getCMWapUrl(rl);
                host = rl.getHost();
                conn = (HttpURLConnection) (new URL(cmwapURL)).openConnection();
                conn.setRequestProperty("X-Online-Host", host);
                responseCode = conn.getResponseCode();
            }
        } else {
            conn = (HttpURLConnection) url.openConnection();
            // Switches the process-wide flag back on, since the CMWAP branch may have turned it
            // off earlier.
            HttpURLConnection.setFollowRedirects(true);
        }

        // On the CMWAP path getResponseCode has already connected, so only the read timeout can
        // still take effect there.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);

        conn.connect();

        // Throws IOException for error status codes, and loadData passes that on to onLoadFailed.
        InputStream is = conn.getInputStream();

        if (TextUtils.isEmpty(pwd)) {
            return is;
        } else {
            conn.getContentLength();
            // 解密
            LocalProxyConfig localProxyConfig = VideoDownloadManager.getInstance().downloadConfig();
            // The file name is the MD5 of imagePath plus .rawjpg under cacheRoot/image, so the
            // same imagePath always maps to the same file.
            File outputFile = new File(localProxyConfig.getCacheRoot() + File.separator + "image", LocalProxyUtils.computeMD5(imagePath) + ".rawjpg");
            // Creates the image directory on first use; getParentFile is non-null because the File
            // is built from a parent path.
            if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }
            LocalProxyUtils.saveFileAES(is, pwd, outputFile);
            Log.i(tag, "getHttpInputStream: outputFile" + outputFile.getAbsolutePath());
            // The caller reads the cache file written above, not the network stream.
            return new FileInputStream(outputFile);
        }
    }

    /**
     * AES/CBC/PKCS5Padding decryption of a whole buffer, using the key bytes as both the secret
     * key and the IV, so the key must be exactly 16 bytes to form a valid AES IV.
     */
    public byte[] decryptAes(byte[] dataBytes, byte[] key) {
        byte[] returnBytes = null;
        try {
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(key);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, k, iv);
            returnBytes = c.doFinal(dataBytes);

        } catch (Exception e) {
            Ilog.e(tag, "  decryption Exception " + e.toString());
            e.printStackTrace();
        }
        return returnBytes;
    }
}
