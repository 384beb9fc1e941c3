package com.veldevan.rn.core.updatekit;

import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.common.model.DeviceInfo;
import com.fentaria.rn.RnDevicePageTest;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.veldevan.rn.core.updatekit.utils.RNCacheUtils;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.CloudForApp;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A device's plug-in bundle: the device list query hands the devices to ILRnKit.preLoadRNInfo
 * (the plug-in versions the cloud has for them); opening the plug-in (RNUpdateObject.startPlugin,
 * as the plug-in page does) chooses a version, downloads its zip from the cloud's file bucket
 * (RNBundleDownloadMgr, RNBundleDownloader), unpacks it (FileUtils) and records it; a forced
 * version published later replaces it. A bundle whose zip would write outside its folder is
 * refused.
 */
@RunWith(AppTestRunner.class)
public class PluginBundleUpdateTest {

    private HomeSession session;

    @Before
    public void setUp() throws Exception {
        session = HomeSession.start("rn@example.com");
    }

    @After
    public void tearDown() {
        CloudForApp.stop(session.cloud);
    }

    /**
     * Builds a zip in memory holding one entry with the given path and UTF-8 text; the path is
     * stored exactly as given, including any "../" parts.
     */
    static byte[] zip(String name, String js) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(js.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Opens the device's plug-in as the page does; returns "complete" or "error <code>". */
    static String open(DeviceInfo device) throws Exception {
        // The callbacks may run on another thread, so the outcome is passed through an
        // AtomicReference that the wait below polls.
        AtomicReference<String> out = new AtomicReference<>();
        RNUpdateObject update = new RNUpdateObject();
        update.startPlugin(new RNBundle(device));
        update.setOnHandleListener(new RNUpdateObject.BundleHandleListener() {
            @Override
            public void onHandleComplete() {
                out.set("complete");
            }

            @Override
            public void onHandleError(RNBundleStartException e) {
                // The error code comes right after "error " so tests can match the code with
                // startsWith.
                out.set("error " + e.errorCode + " " + e.getMessage());
            }
        });
        StartDriver.waitFor(() -> out.get() != null);
        // Released only after an outcome has arrived, so it does not cut the handling short.
        update.release();
        System.out.println("plug-in of " + device.getDeviceId() + ": " + out.get());
        return out.get();
    }

    @Test
    public void bundleCheckDownloadUnzipAndUpdate() throws Exception {
                String pk = DevicePluginApplication.IPC026_AL;
        String tag = "ipc026Plugin";
        // the first bundle the cloud has is faulty: its zip would write outside its folder
        session.cloud.store().addRnPlugin(pk, tag, 3, zip("../../../escape.js", "/* bad */"), false);
        CloudStore.Device door = session.cloud.store().bind(session.uid, pk, "cam1", "Door");
        session.cloud.store().bind(session.uid, pk, "cam2", "Shed");

        assertEquals(2, RnDevicePageTest.deviceList().size());
        // The version info is loaded in the background after the device list query, so the test
        // waits until the door camera has an entry.
        StartDriver.waitFor(() -> RNUpdateHelper.getAllRnInfo().containsKey(door.iotId));
        DeviceInfo device = IndependentHelper.getCommDeviceManager().getDev(door.iotId);

        String bad = open(device);
        assertTrue(bad, bad.startsWith("error 5012"));
        // After the refused bundle nothing was recorded, so there is no bundle file for this tag
        // and device.
        assertNull("nothing to load", RNUpdateHelper.getJSBundleFile(new RNBundle(tag, device)));

        // a good bundle: installed
        session.cloud.store().addRnPlugin(pk, tag, 4, zip("Android/index.android.bundle", "/* v4 */"), false);
        // Without clearing, the next open would still work from the version list cached before
        // version 4 was added.
        ILRnKit.clearRNInfos();
        assertEquals("complete", open(device));
        assertEquals(4, (int) RNCacheUtils.getVersionCode(tag, pk));

        // a forced update: replaces it
        session.cloud.store().addRnPlugin(pk, tag, 6, zip("Android/index.android.bundle", "/* v6 */"), true);
        ILRnKit.clearRNInfos();
        assertEquals("complete", open(device));
        assertEquals(6, (int) RNCacheUtils.getVersionCode(tag, pk));
        String js = RNUpdateHelper.getJSBundleFile(new RNBundle(tag, device));
        // Reading the unpacked file proves the new bundle's files were written, not only its
        // version code recorded.
        assertEquals("/* v6 */", new String(Files.readAllBytes(new File(js).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void expiredDownloadUrlEndsAfterRetries() throws Exception {
        // Only the download step is exercised here; the bundle itself is valid.
        String pk = DevicePluginApplication.IPC026_AL;
        // the cloud keeps handing out a download URL that has already expired (a clock running ahead)
        session.cloud.store().addRnPlugin(pk, "ipc026Plugin", 4, zip("Android/index.android.bundle", "/* v4 */"), false)
                .put("expireTimeStamp", String.valueOf(System.currentTimeMillis() - 60_000));
        CloudStore.Device door = session.cloud.store().bind(session.uid, pk, "cam1", "Door");
        assertEquals(1, RnDevicePageTest.deviceList().size());
        StartDriver.waitFor(() -> RNUpdateHelper.getAllRnInfo().containsKey(door.iotId));

        String result = open(IndependentHelper.getCommDeviceManager().getDev(door.iotId));
        // The null check keeps a missing result from throwing here; String.valueOf shows "null" as
        // the failure message instead.
        assertTrue(String.valueOf(result), result != null && result.startsWith("error -33"));
    }
}
