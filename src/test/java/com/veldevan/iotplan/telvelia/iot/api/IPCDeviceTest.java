/*
 * Checks IPCDevice's property calls against a CloudServer that has the product pkCam registered in
 * setUp. Each test adds accounts, binds devices, then signs in with the signIn helper of
 * TelveLiaShareMangerTest and waits with its await. The tests cover setting two properties and
 * reading them back, refusal for a device bound to another account, a value written through
 * ILThingManager.updateProperty and read back through IPCDevice, and a service call through
 * CommonDeviceProperties whose answer carries the given parameter under args. tearDown logs out
 * before stopping the server.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.iot.manager.ILThingManager;
import com.veldevan.iot.manager.properties.base.CommonDeviceProperties;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaShareMangerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A device's properties through the app's IPCDevice (LinkVisualAPI, IoT API client) against the
 * cloud stand-in: set two, read them back; a device the account doesn't hold is refused; a
 * property set on the device is what the cloud reports.
 */
@RunWith(AppTestRunner.class)
public class IPCDeviceTest {

    /**
     * Created per test in setUp and stopped in tearDown.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        StartDriver.pickRegion(app, "US");
        // The product must exist before any test binds a device of product key pkCam.
        cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
    }

    @After
    public void tearDown() {
        LoginBusiness.logout(null);
        CloudForApp.stop(cloud);
    }

    /** A callback that puts its answer, or its error, into out. */
    public static <T> ILCallback<T> into(AtomicReference<Object> out) {
        // Stores the answer or the ILException in out, so a wait for non-null ends either way. It
        // is public and generic so that other test classes can use it with any answer type,
        // LocalCameraClientTest among them.
        return new ILCallback<T>() {
            @Override
            public void onSuccess(T o) {
                out.set(o);
            }

            @Override
            public void onFailed(ILException e) {
                out.set(e);
            }
        };
    }

    @Test
    public void setAndReadProperties() throws Exception {
        CloudStore.Account owner = cloud.store().addAccount("owner@example.com", null, "1", "secret12");
        CloudStore.Account stranger = cloud.store().addAccount("other@example.com", null, "1", "secret12");
        String iotId = cloud.store().bind(owner.uid, "pkCam", "cam-1", "Door").iotId;
        String notMine = cloud.store().bind(stranger.uid, "pkCam", "cam-2", "Garage").iotId;
        // The binding is made before signing in, so the account already holds the device when its
        // session starts.
        TelveLiaShareMangerTest.signIn("owner@example.com");

        IPCDevice device = new IPCDevice(RuntimeEnvironment.getApplication(), iotId);
        Map<String, Object> items = new HashMap<>();
        items.put("StatusLight", 0);
        items.put("NightShot", 2);
        AtomicReference<Object> r = new AtomicReference<>();
        device.setProperties(items, into(r));
        // The answer's text is the assertion message, so a failing set shows the ILException it
        // returned.
        assertTrue(String.valueOf(TelveLiaShareMangerTest.await(r)), !(r.get() instanceof ILException));

        r.set(null);
        device.getProperties(into(r));
        // The read answer is JSON text in which each property is an object with a value field, for
        // example StatusLight maps to an object whose value is 0.
        JSONObject props = JSON.parseObject(String.valueOf(TelveLiaShareMangerTest.await(r)));
        assertEquals(0, props.getJSONObject("StatusLight").getIntValue("value"));
        assertEquals(2, props.getJSONObject("NightShot").getIntValue("value"));

        r.set(null);
        new IPCDevice(RuntimeEnvironment.getApplication(), notMine).getProperties(into(r));
        // notMine is bound to the stranger account, so reading it as the owner must end in an
        // ILException rather than values.
        assertTrue(TelveLiaShareMangerTest.await(r) instanceof ILException);
    }

    /** A property set on the device (its thing, ILThingManager) is what the cloud reports. */
    @Test
    public void propertySetOnTheDeviceIsReadThroughTheCloud() throws Exception {
        CloudStore.Account owner = cloud.store().addAccount("owner@example.com", null, "1", "secret12");
        String iotId = cloud.store().bind(owner.uid, "pkCam", "cam-1", "Door").iotId;
        TelveLiaShareMangerTest.signIn("owner@example.com");

        Map<String, Object> items = new HashMap<>();
        items.put("MotionDetectSensitivity", 3);
        AtomicReference<Object> r = new AtomicReference<>();
        ILThingManager.getInstance().updateProperty(iotId, items, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A fixed marker is stored on success because the String answer might be null,
                // which await would treat as no answer.
                r.set("set");
            }

            @Override
            public void onFailed(ILException e) {
                r.set(e);
            }
        });
        assertEquals("set", TelveLiaShareMangerTest.await(r));

        r.set(null);
        new IPCDevice(RuntimeEnvironment.getApplication(), iotId).getProperties(into(r));
        JSONObject props = JSON.parseObject(String.valueOf(TelveLiaShareMangerTest.await(r)));
        // The value written by updateProperty is read back through a separate IPCDevice, as the
        // cloud returns it.
        assertEquals(3, props.getJSONObject("MotionDetectSensitivity").getIntValue("value"));
    }

    /** A service called through the device's properties carries the values it is given. */
    @Test
    public void serviceCallThroughPropertiesCarriesItsParams() throws Exception {
        CloudStore.Account owner = cloud.store().addAccount("owner@example.com", null, "1", "secret12");
        String iotId = cloud.store().bind(owner.uid, "pkCam", "cam-1", "Door").iotId;
        TelveLiaShareMangerTest.signIn("owner@example.com");

        AtomicReference<Object> r = new AtomicReference<>();
        // Takes org.json's JSONObject for the parameters, unlike fastjson's JSONObject used to
        // parse the answer.
        new CommonDeviceProperties(iotId).callMethod("SetVolume", new org.json.JSONObject().put("Volume", 7), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String data) {
                r.set(data);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failure is stored as code and message text, so await still returns instead of
                // timing out.
                r.set(errorCode + " " + errorMsg);
            }
        });
        // The answer is parsed as JSON, and its args object must hold Volume as 7.
        JSONObject args = JSON.parseObject(String.valueOf(TelveLiaShareMangerTest.await(r))).getJSONObject("args");
        assertEquals(7, args.getIntValue("Volume"));
    }
}
