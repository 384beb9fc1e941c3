/*
 * Checks two cache rules in isolation: how VideoDownloadManager.resolve maps a request path to a
 * file under the configured cache root, and how LocalProxyUtils.saveFileAES decrypts a stream into
 * a file. The manager is a singleton, so initConfig points it at a fresh temporary folder before
 * any path is resolved.
 */
package com.veldevan.media.player.imicloud.cache;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.media.player.imicloud.cache.imicloud.IMIMeta;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Rules of the cloud video proxy: which cache file a request reaches, and segment decryption. */
@RunWith(AppTestRunner.class)
public class LocalProxyRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void requestsReachOnlyTheCacheFilesTheyName() throws Exception {
        File root = tmp.newFolder("cache");
        VideoDownloadManager m = VideoDownloadManager.getInstance();
        m.initConfig(new VideoDownloadManager.Build(RuntimeEnvironment.getApplication()).setCacheRoot(root).buildConfig());
        // The query string is dropped, and the two path parts become a directory and a file under
        // the root.
        assertEquals(new File(new File(root, "abc"), "proxy.m3u8"), m.resolve("/abc/proxy.m3u8?x=1"));
        // a segment url, as the playlist writes it, names the cached segment
        IMIMeta meta = new IMIMeta();
        // The 3 passed here is the 3 in the resolved name seg_converter3.mp4.
        meta.initTsAttributes("http://cloud/files/dev/clip.mp4", "k", 3, 4.5f, "b", "pk");
        String path = new URL(meta.getProxyUrl("127.0.0.1", 1234, "abc")).getPath();
        assertEquals(new File(new File(root, "abc"), "seg_converter3.mp4"), m.resolve(path));
        // A parent-directory step and a path with more than two parts both give null rather than a
        // file.
        assertNull(m.resolve("/../abc/proxy.m3u8"));
        assertNull(m.resolve("/abc/def/proxy.m3u8"));
    }

    @Test
    public void aSegmentUnderAnotherKeyIsNotTakenAsVideo() throws Exception {
        String key = "0123456789abcdef";
        // 16 ASCII characters give 16 bytes, used as both the AES-128 key and the IV.
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        byte[] sealed = c.doFinal("frames of a clip".getBytes(StandardCharsets.UTF_8));

        File ok = tmp.newFile("ok.mp4");
        LocalProxyUtils.saveFileAES(new ByteArrayInputStream(sealed), key, ok);
        assertEquals("frames of a clip", new String(java.nio.file.Files.readAllBytes(ok.toPath()), StandardCharsets.UTF_8));
        try {
            // The wrong key is also 16 bytes, so the key length is valid and the failure comes
            // from decryption; it has to surface as an IOException.
            LocalProxyUtils.saveFileAES(new ByteArrayInputStream(sealed), "fedcba9876543210", tmp.newFile("bad.mp4"));
            fail("a wrong key decrypts nothing");
        } catch (IOException expected) {
        }
    }
}
