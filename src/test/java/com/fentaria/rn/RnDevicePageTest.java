/*
 * Opens the home screen for a signed-in account with bound devices, taps a device row and follows
 * the page it starts. The helpers find the device adapter among the shown RecyclerViews, whether
 * plain or inside a ConcatAdapter, and lay the list out so its rows get view holders. They then
 * work out the device's row across the adapters, click its enter area and build the React page
 * from the intent it started. The test checks the bundle version the page unpacked, checks that
 * the React host exists without a React context, and checks that a device with no cloud plug-in
 * gets a page that finishes.
 */
package com.fentaria.rn;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactInstanceManager;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapterV2;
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
import java.util.ArrayList;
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
 * A device's React Native page, opened by a tap on the device in the home list: startDevicePage ->
 * PluginMgr -> the device's plug-in application -> ILRnKit.startReactDevicePage -> RnRuntimeManager
 * starts a PluginReactActivityN (an ILReactActivity) with the device's RNBundle; the page asks the
 * cloud for the device's plug-in, downloads and unpacks its bundle, then builds the React host,
 * which stops at React Native's JNI bridge (libreactnativejni can't load on a JVM).
 */
@RunWith(AppTestRunner.class)
public class RnDevicePageTest {

    /**
     * Holds the signed-in account and its cloud, which is stopped after each test.
     */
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
        // Holds either the device list or the ILException, so one wait covers both outcomes.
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
        // Anything but a list means the query failed or did not answer within the wait (null);
        // both cases become an assertion error naming the value.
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
            // The JS text is stored at Android/index.android.bundle; the test later reads this
            // exact text back from the unpacked file.
            zip.putNextEntry(new ZipEntry("Android/index.android.bundle"));
            zip.write(js.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The device list adapter of a home list (the rooms' pages put it in a ConcatAdapter), or null. */
    static DeviceMainAdapterV2 devices(RecyclerView r) {
        RecyclerView.Adapter<?> a = r.getAdapter();
        // A room's list wraps the device adapter in a ConcatAdapter with other adapters, so each
        // part is checked. A plain DeviceMainAdapterV2 is returned as it is, and anything else
        // gives null.
        if (a instanceof ConcatAdapter) {
            for (RecyclerView.Adapter<?> part : ((ConcatAdapter) a).getAdapters()) {
                if (part instanceof DeviceMainAdapterV2) {
                    return (DeviceMainAdapterV2) part;
                }
            }
        }
        return a instanceof DeviceMainAdapterV2 ? (DeviceMainAdapterV2) a : null;
    }

    /** The home screen's device list (a room's page) once it shows {@code name}, laid out. */
    static RecyclerView homeList(ImiHomeMainActivity home, String name) throws Exception {
        AtomicReference<RecyclerView> found = new AtomicReference<>();
        // Each poll settles the session and searches the whole window again, since the lists and
        // their data can appear only after the home screen loads. A list counts only while it is
        // shown, because several rooms' pages may hold the same device.
        StartDriver.waitFor(() -> {
            HomeSession.settle();
            List<RecyclerView> lists = new ArrayList<>();
            collect(home.getWindow().getDecorView(), lists);
            for (RecyclerView r : lists) {
                // devices(r) is never null here, because collect keeps only lists that have a
                // device adapter.
                for (DeviceInfo d : devices(r).list) {
                    if (name.equals(d.getNickName()) && r.isShown()) {
                        found.set(r);
                        return true;
                    }
                }
            }
            return false;
        });
        assertNotNull("the home list shows " + name, found.get());
        RecyclerView list = found.get();
        // Measuring and laying the list out at 1000 by 3000 pixels gives the RecyclerView a size,
        // so it binds rows and creates their view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static void collect(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView && devices((RecyclerView) v) != null) {
            out.add((RecyclerView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Taps the device named {@code name} in the home list (its "enter" area, as the user does);
     * returns the page that the tap started (through PluginMgr and RnRuntimeManager), created.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends ILReactActivity> tap(ImiHomeMainActivity home, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue of activities started before the tap, so the wait below can only pick
        // up the page the tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // pages the start opened before the tap
        }
        RecyclerView list = homeList(home, name);
        DeviceMainAdapterV2 adapter = devices(list);
        // the device's row: the rows of the adapters before the device adapter (banner, camera entrance), then its own
        int row = 0;
        for (RecyclerView.Adapter<?> part : ((ConcatAdapter) list.getAdapter()).getAdapters()) {
            if (part == adapter) {
                break;
            }
            row += part.getItemCount();
        }
        for (int i = 0; i < adapter.list.size(); i++) {
            if (name.equals(adapter.list.get(i).getNickName())) {
                row += i;
                break;
            }
        }
        // Scrolling and laying out again binds the target row, since
        // findViewHolderForAdapterPosition finds only rows that have a view holder.
        list.scrollToPosition(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        View item = holder == null ? null : holder.itemView;
        assertNotNull(name + " is in the list", item);
        // The click goes to the row's enter area, as the user's tap does, and not to the row
        // itself.
        item.findViewById(com.veldevan.imihomemodule.R.id.enter_device_home_root).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // Each poll runs StartDriver.idle, then checks the application's queue and then the home
        // activity's queue, since the page may be started from either one.
        StartDriver.waitFor(() -> {
            StartDriver.idle();
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i == null) {
                i = shadowOf(home).getNextStartedActivity();
            }
            if (i != null) {
                next.set(i);
            }
            return next.get() != null;
        });
        assertNotNull("the tap starts a page", next.get());
        Class<?> page = Class.forName(next.get().getComponent().getClassName());
        // The started class must be a ReactNativeBaseActivity. It is built with the started
        // intent, so it receives the device's RNBundle, and setup takes it through create, start
        // and resume.
        assertTrue(page.getName(), ReactNativeBaseActivity.class.isAssignableFrom(page));
        return Robolectric.buildActivity((Class<? extends ILReactActivity>) page, next.get()).setup();
    }

    @Test
    public void deviceTapOnTheHomeListOpensPluginPageUpToTheBridge() throws Exception {
        CloudStore store = session.cloud.store();
        // two plugs whose pages are React Native plug-ins; the cloud has a plug-in for the first product only
        store.addProduct("pkplug", "Plug", "plug", "plug.v1").put("isUseRn", 1);
        store.addProduct("pklamp", "Lamp", "light", "lamp.v1").put("isUseRn", 1);
        store.addRnPlugin("pkplug", "plugPlugin", 3, bundleZip("/* v3 */"), false);
        store.addRnPlugin("pkplug", "plugPlugin", 5, bundleZip("/* v5 */"), false);
        CloudStore.Device hall = store.bind(session.uid, "pkplug", "plug-a", "Hall plug");
        store.bind(session.uid, "pklamp", "lamp-a", "Desk lamp");

        ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, session.homeIntent);
        ActivityController<? extends ILReactActivity> page = tap(home, "Hall plug");
        ILReactActivity activity = page.get();
        RNBundle bundle = activity.getRNBundle();
        // The bundle the page received must belong to the tapped device, Hall plug.
        assertEquals(hall.iotId, bundle.getDeviceInfo().getDeviceId());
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
        // The unpacked bundle's path names version 5, the higher of the two, and the file holds
        // v5's text.
        assertTrue(js, js.contains("v_5"));
        assertEquals("/* v5 */", new String(Files.readAllBytes(new File(js).toPath()), StandardCharsets.UTF_8));
        assertNotNull("the root view is in the page", activity.mReactRootView);

        // The first page is finished before the second tap, and tap again empties the
        // started-activity queue itself.
        page.get().finish();
        // a device of a product the cloud has no plug-in for: the page says so and closes
        ActivityController<? extends ILReactActivity> none = tap(home, "Desk lamp");
        // pklamp has no plug-in in the cloud, so the page finishes by itself; the test waits for
        // that and then prints the title the page showed.
        StartDriver.waitFor(() -> none.get().isFinishing());
        assertTrue("no plug-in: the page closes", none.get().isFinishing());
        TextView title = none.get().findViewById(R.id.title_bar_title);
        System.out.println("NO PLUGIN title " + title.getText());
    }
}
