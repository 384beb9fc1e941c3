package com.veldevan.media.player.imicloud;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The cloud video download proxy: a device's clips, AES-encrypted in the cloud, served decrypted on 127.0.0.1. */
@RunWith(AppTestRunner.class)
public class CloudVideoProxyTest {

    private CloudServer cloud;

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    private static byte[] encrypt(String key, byte[] plain) throws Exception {
        // The key's UTF-8 bytes serve as both the AES key and the IV. clipkey- plus eight digits
        // is 16 bytes, an AES-128 key and the 16-byte IV that CBC needs.
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c.doFinal(plain);
    }

    /** Reads a URL of the local proxy the way the player does (straight, not through the JVM's proxy). */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        // Checking 200 first makes an error status fail here with its code.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Object[] download(VideoTaskItem item) throws Exception {
        // Slot 0 holds the proxy URL, slot 1 success and slot 2 the error code. The array is
        // atomic because listener calls come from download threads while waitFor polls on the test
        // thread.
        AtomicReferenceArray<Object> got = new AtomicReferenceArray<>(3);
        VideoDownloadSessionManager m = VideoDownloadSessionManager.getInstance();
        m.addCallback(item.getUrl(), new IDownloadListener() {
            public void onDownloadDefault(VideoTaskItem i) {}
            public void onDownloadPending(VideoTaskItem i) {}
            public void onDownloadPrepare(VideoTaskItem i) {}
            public void onDownloadStart(VideoTaskItem i) {}
            public void onDownloadProxyReady(VideoTaskItem i) { got.set(0, i.getProxyUrl()); }
            public void onDownloadProgress(VideoTaskItem i) {}
            public void onDownloadSpeed(VideoTaskItem i) {}
            public void onDownloadPause(VideoTaskItem i) {}
            // Forbidden and plain errors share slot 2, so the caller sees only the code.
            public void onDownloadProxyForbidden(VideoTaskItem i) { got.set(2, i.getErrorCode()); }
            public void onDownloadError(VideoTaskItem i) { got.set(2, i.getErrorCode()); }
            public void onDownloadSuccess(VideoTaskItem i) { got.set(1, true); }
        });
        m.startDownload(item, null);
        // && binds tighter than ||: the wait ends on an error, or on both a proxy URL and success.
        // The waitFor result is ignored; unfilled slots come back null and the caller's asserts
        // report them.
        StartDriver.waitFor(() -> got.get(2) != null || got.get(0) != null && got.get(1) != null);
        return new Object[]{got.get(0), got.get(1), got.get(2)};
    }

    @Test
    public void servesTheDecryptedClipsOfADevice() throws Exception {
        HomeSession session = HomeSession.start("clips@example.com");
        cloud = session.cloud;
        CloudStore.Device d = cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam-cloud", "Porch");
        long t0 = 1_700_000_000_000L;
        List<byte[]> clips = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The events start at t0 and at t0 + 60000 ms and last 6000 ms each.
            JSONObject e = cloud.store().addEvent(d.iotId, t0 + i * 60_000L, t0 + i * 60_000L + 6_000L);
            String key = String.format("clipkey-%08d", i);
            // The videoKey names the stored file and is also the key it is encrypted with, so the
            // proxy must use each event's own key.
            e.put("videoKey", key);
            byte[] clip = ("clip " + i + " of " + d.iotId + ": frames ...").getBytes(StandardCharsets.UTF_8);
            cloud.store().putFile(key, encrypt(key, clip));
            clips.add(0, clip); // the cloud lists the newest first
        }

        // no product key: the session manager refuses the task (code 2005) before asking the cloud
        Object[] refused = download(new VideoTaskItem("imicloud://bad", new HashMap<>(), VideoTaskItem.MODE_PLAY));
        assertEquals(2005, refused[2]);

        Map<String, Object> in = new HashMap<>();
        in.put("productKey", d.productKey);
        in.put("deviceId", d.iotId);
        // The window opens 1 s before the first event and closes an hour after t0, so both events
        // fall inside it.
        in.put("startTime", t0 - 1000L);
        in.put("endTime", t0 + 3_600_000L);
        Object[] got = download(new VideoTaskItem("imicloud://" + d.iotId + "/" + t0, in, VideoTaskItem.MODE_PLAY));
        // On failure the message also lists the requests the server received.
        assertNotNull("proxy ready; error " + got[2] + " after " + cloud.requests(), got[0]);
        assertTrue(((String) got[0]).startsWith("http://127.0.0.1:"));
        List<String> segments = new ArrayList<>();
        // Non-comment, non-blank lines are the segment URLs in playlist order, which is the order
        // clips holds.
        for (String line : new String(get((String) got[0]), StandardCharsets.UTF_8).split("\n")) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                segments.add(line.trim());
            }
        }
        assertEquals(2, segments.size());
        for (int i = 0; i < 2; i++) {
            // Each segment fetched through the proxy must equal the plaintext, so it was decrypted
            // with its event's key.
            assertArrayEquals(clips.get(i), get(segments.get(i)));
        }
    }
}
