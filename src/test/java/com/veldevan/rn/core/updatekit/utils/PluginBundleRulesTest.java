package com.veldevan.rn.core.updatekit.utils;

import com.fentaria.rn.RNBundleDownloader;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.rn.core.updatekit.RNBundleDownloadMgr;
import com.veldevan.rn.core.updatekit.bean.AllRNUpdateInfos;
import com.veldevan.rn.core.updatekit.bean.RNDownloadInfo;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules a plug-in page's bundle update rests on: which cloud version is taken, how a download ends, and where a bundle unpacks. */
@RunWith(AppTestRunner.class)
public class PluginBundleRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static RNUpdateBean bean(String tag, int code, boolean forced) {
        RNUpdateBean b = new RNUpdateBean();
        b.setTag(tag);
        b.setRnCode(code);
        b.setForcedUpdating(forced);
        return b;
    }

    @Test
    public void cloudVersionChoice() {
        RNUpdateBean v4forced = bean("camPlugin", 4, true);
        RNUpdateBean v7 = bean("camPlugin", 7, false);
        RNUpdateHelper.getAllRnInfo().put("dev1", new AllRNUpdateInfos(Arrays.asList(v4forced, v7),
                Collections.singletonList(bean("camCustom", 9, false))));
        // a forced version above the local one wins over a higher plain one
        assertEquals(4, RNUpdateHelper.chooseCloudRNVersion("dev1", bean("camPlugin", 3, false), "camPlugin").getRnCode());
        // once the local copy is at the forced version, the highest is taken; with no local copy too
        assertEquals(7, RNUpdateHelper.chooseCloudRNVersion("dev1", bean("camPlugin", 4, false), "camPlugin").getRnCode());
        assertEquals(7, RNUpdateHelper.chooseCloudRNVersion("dev1", null, "camPlugin").getRnCode());
        // a custom tag takes the custom list only; an unknown device has nothing
        assertEquals(9, RNUpdateHelper.chooseCloudRNVersion("dev1", null, "camCustom").getRnCode());
        assertNull(RNUpdateHelper.chooseCloudRNVersion("dev2", null, "camPlugin"));
        // no tag given: the standard plug-in first
        assertEquals("camPlugin", RNUpdateHelper.checkPluginTag(RNUpdateHelper.getAllRnInfo().get("dev1"), null));
        // the same code means no download, another code (or no local project.json) means one
        assertFalse(RNUpdateHelper.checkLocalVersionUnequalTo(bean("camPlugin", 7, false), v7));
        assertTrue(RNUpdateHelper.checkLocalVersionUnequalTo(bean("camPlugin", 6, false), v7));
        assertTrue(RNUpdateHelper.checkLocalVersionUnequalTo(null, v7));
        RNUpdateHelper.clearRNInfos();
    }

    private File zip(File dir, String... entries) throws Exception {
        File f = new File(dir, "camPlugin.zip");
        dir.mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                z.write(e.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return f;
    }

    @Test
    public void bundleUnpacksBesideItsZipOnly() throws Exception {
        File v5 = new File(tmp.getRoot(), "camPlugin/StandardBundle/v_5/default");
        File good = zip(v5, "Android/index.android.bundle", "Android/drawable-mdpi/a.png");
        assertEquals(0, FileUtils.decompression(good.getPath()));
        assertTrue(new File(v5, "Android/index.android.bundle").isFile());
        assertTrue(new File(v5, "Android/drawable-mdpi/a.png").isFile());

        // an entry that climbs out of the folder is refused and nothing is written outside it
        File evil = zip(new File(tmp.getRoot(), "other/v_1/default"), "../../escaped.js");
        assertEquals(-2, FileUtils.decompression(evil.getPath()));
        assertFalse(new File(tmp.getRoot(), "other/escaped.js").exists());
        // a zip that isn't there
        assertEquals(-1, FileUtils.decompression(new File(v5, "missing.zip").getPath()));

        // where a version is kept: standard plug-ins one level deeper, custom ones not
        String standard = RNUpdateHelper.generateBundleSavePath(RNUpdateHelper.DEFAULT_ZIP_PATH, "camPlugin", 5);
        String custom = RNUpdateHelper.generateBundleSavePath(RNUpdateHelper.DEFAULT_ZIP_PATH, "camCustom", 5);
        assertTrue(standard, standard.endsWith("camPlugin" + File.separator + "StandardBundle" + File.separator + "v_5"
                + File.separator + "default" + File.separator + "camPlugin.zip"));
        assertTrue(custom, custom.endsWith("camCustom" + File.separator + "v_5" + File.separator + "default"
                + File.separator + "camCustom.zip"));
    }

    @Test
    public void downloadCutShortFailsWithItsError() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // the connection drops after 2 of the 100 bytes the server announced
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nPK".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            RNDownloadInfo info = new RNDownloadInfo("http://127.0.0.1:" + server.getLocalPort() + "/camPlugin.zip");
            info.setFileName("camPlugin.zip");
            AtomicReference<String> out = new AtomicReference<>();
            new RNBundleDownloader(tmp.getRoot().getPath(), new OkHttpClient(), info).startDownload(new RNBundleDownloadMgr.BundleDownloadListener() {
                @Override
                public void onDownloadFailed(String failDesc) {
                    out.set(failDesc);
                }
            });
            assertTrue(out.get(), String.valueOf(out.get()).contains("unexpected end of stream"));
        }
    }
}
