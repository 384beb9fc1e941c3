/*
 * Builds the camera video views the way React Native would, without a running JS bundle: the
 * package's view managers are collected by name and the camera one creates views from prop maps.
 * The cloud session from setUp binds devices to the account, and the device list query makes them
 * known to the app, which is what the dataSource prop looks up. A dataSource naming a bound device
 * must give the view a CameraPlayerProxy player; an unknown did must leave it with none. The
 * phone's GL version is set on the shadow ActivityManager before any view is created.
 */
package com.veldevan.rn.core.camerakit.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.fentaria.rn.ImiDevicePackage;
import com.fentaria.rn.RnDevicePageTest;
import com.fentaria.rn.RnRuntimeManager;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.videoview.BaseVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.cloud.CloudForApp;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera views a plug-in page puts on screen: ImiDevicePackage's view managers create them
 * (ViewManager.createView, as React Native's UIManager does) and drive them by their props; the
 * "dataSource" prop binds the view to a device of the account's list through the program's own
 * player proxy.
 */
@RunWith(AppTestRunner.class)
public class CameraViewsTest {

    /**
     * Started fresh for each test in setUp and its cloud stopped in tearDown.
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

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void viewManagersCreateAndDriveCameraViews() throws Exception {
        CloudStore.Device door = session.cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam1", "Door");
        session.cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam2", "Shed");
        // Querying the device list is what makes both bound devices known to the app; the count
        // proves the query saw them.
        assertEquals(2, RnDevicePageTest.deviceList().size());

        // the phone's GL: OpenGL ES 2, which the video views draw with
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // Set before any view is created, since the video views read the device's GL level when
        // they build.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ThemedReactContext themed = new ThemedReactContext(context, context);
        // Managers are keyed by their registered names; if two shared a name, the later one would
        // replace the earlier.
        Map<String, ViewManager> managers = new HashMap<>();
        for (ViewManager m : new ImiDevicePackage().createViewManagers(context)) {
            managers.put(m.getName(), m);
        }
        System.out.println("view managers " + managers.keySet());
        // Null if the package has no manager by this name, which would make createView below
        // throw.
        ViewManager camera = managers.get("RTCIMICameraVideoView");

        // live view of the Door camera, 8 kHz G.711 intercom, muted
        BaseVideoView live = (BaseVideoView) camera.createView(11, themed, new ReactStylesDiffMap(JavaOnlyMap.of(
                "dataSource", JavaOnlyMap.of("did", door.iotId, "playerClass", "live", "audioParams", 2),
                "mute", true, "scaleRatio", 2.0)), null, null);
        System.out.println("live view " + live.getClass().getSimpleName() + " player " + live.getPlayer());
        assertTrue(live.getPlayer() instanceof CameraPlayerProxy);

        // a did that is not in the account's list (and no plug-in page open): the view gets no player
        RnRuntimeManager.getInstance().reset();
        BaseVideoView unknown = (BaseVideoView) camera.createView(12, themed, new ReactStylesDiffMap(JavaOnlyMap.of(
                "dataSource", JavaOnlyMap.of("did", "not-a-device", "playerClass", "live"))), null, null);
        assertNull(unknown.getPlayer());

        // Releases the live view and its player as the UIManager would when the view leaves the
        // screen.
        camera.onDropViewInstance(live);
    }
}
