package com.fentaria.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.rn.ILRnKit;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.rn.R;
import com.veldevan.rn.core.plugin.ReactNativeBaseActivity;
import com.veldevan.rn.core.rnoverride.ILReactActivity;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.CloudForApp;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device's React Native page, opened as a device tap does (a camera's "setting" page goes to the
 * plug-in through DevicePluginApplication): ILRnKit.startReactDevicePage -> RnRuntimeManager starts a PluginReactActivityN (an
 * ILReactActivity) with the device's RNBundle; the page asks the cloud for the device's plug-in,
 * downloads and unpacks its bundle, then builds the React host, which stops at React Native's
 * JNI bridge (libreactnativejni can't load on a JVM).
 */
@RunWith(AppTestRunner.class)
public class RnDevicePageTest {

    private HomeSession session;

    @Before
    public void setUp() throws Exception {
        session = HomeSession.start("rn@example.com");
    }

    @After
    public void tearDown() {
        CloudForApp.stop(session.cloud);
    }

    /** The account's device list, queried as the home screen does (it also preloads the plug-in versions). */
    public static List<DeviceInfo> deviceList() throws Exception {
        AtomicReference<Object> list = new AtomicReference<>();
        IndependentHelper.getCommDeviceManager().queryDeviceList(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> devices) {
                list.set(devices);
            }

            @Override
            public void onFailed(ILException e) {
                list.set(e);
            }
        });
        StartDriver.waitFor(() -> list.get() != null);
        if (!(list.get() instanceof List)) {
            throw new AssertionError("device list: " + list.get());
        }
        @SuppressWarnings("unchecked")
        List<DeviceInfo> devices = (List<DeviceInfo>) list.get();
        return devices;
    }

    /** A bundle zip as the plug-in build makes it: the JS bundle under Android/. */
    static byte[] bundleZip(String js) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Android/index.android.bundle"));
            zip.write(js.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Opens the device's plug-in page as a tap on a camera's "setting" page does
     * (DevicePluginApplication.checkRNUpdate); returns the page RnRuntimeManager started, created.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends ILReactActivity> tap(String iotId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // pages the start opened before the tap
        }
        Bundle extras = new Bundle();
        extras.putString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG, "ClickMode");
        extras.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, "setting");
        ILRnKit.startReactDevicePage(app, IndependentHelper.getCommDeviceManager().getDev(iotId), extras);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap starts a page", next);
        Class<?> page = Class.forName(next.getComponent().getClassName());
        assertTrue(page.getName(), ReactNativeBaseActivity.class.isAssignableFrom(page));
        return Robolectric.buildActivity((Class<? extends ILReactActivity>) page, next).setup();
    }

    @Test
    public void deviceTapOpensPluginPageUpToTheBridge() throws Exception {
        CloudStore store = session.cloud.store();
        String pk = DevicePluginApplication.IPC026_AL;
        store.addRnPlugin(pk, "ipc026Plugin", 3, bundleZip("/* v3 */"), false);
        store.addRnPlugin(pk, "ipc026Plugin", 5, bundleZip("/* v5 */"), false);
        CloudStore.Device door = store.bind(session.uid, pk, "cam1", "Door");
        // a camera of a product the cloud has no plug-in for: the page says so and closes
        CloudStore.Device other = store.bind(session.uid, DevicePluginApplication.IPC021_AL, "cam2", "Shed");
        assertEquals(2, deviceList().size());

        ActivityController<? extends ILReactActivity> page = tap(door.iotId);
        ILReactActivity activity = page.get();
        RNBundle bundle = activity.getRNBundle();
        assertEquals(door.iotId, bundle.getDeviceInfo().getDeviceId());
        // the page downloads v5 (the highest), unpacks it and starts the React host on it: the
        // React instance is built and asked to start, but no React context ever comes up, since
        // its JS runs on the JNI bridge, which can't load on a JVM
        StartDriver.waitFor(() -> activity.mDelegate != null);
        HomeSession.settle();
        ReactInstanceManager react = activity.getReactInstanceManager();
        assertNotNull("the React host is built", react);
        System.out.println("PLUGIN PAGE STOPS AT the bridge: React context " + react.getCurrentReactContext());
        assertNull(react.getCurrentReactContext());
        String js = RNUpdateHelper.getJSBundleFile(bundle);
        System.out.println("PLUGIN " + bundle.getBundleTagName() + " bundle " + js);
        assertTrue(js, js.contains("v_5"));
        assertEquals("/* v5 */", new String(Files.readAllBytes(new File(js).toPath()), StandardCharsets.UTF_8));
        assertNotNull("the root view is in the page", activity.mReactRootView);

        page.get().finish();
        ActivityController<? extends ILReactActivity> none = tap(other.iotId);
        StartDriver.waitFor(() -> none.get().isFinishing());
        assertTrue("no plug-in: the page closes", none.get().isFinishing());
        TextView title = none.get().findViewById(R.id.title_bar_title);
        System.out.println("NO PLUGIN title " + title.getText());
    }
}
