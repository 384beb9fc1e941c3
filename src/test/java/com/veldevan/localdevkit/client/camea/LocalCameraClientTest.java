/*
 * Runs the LAN camera client against a LanCamera on loopback. The first test starts
 * ILLocalASyncCameraClient with a password key and an AV mode in a bundle. It checks that three
 * frames arrive in order and that the camera received the app's default device token. IOCtrl set
 * and get commands must act on the camera's properties, and a get with no identifier ends in
 * onResult with -2. ILThingManager must read a property of a device marked as locally connected.
 * The second test checks that getInstance right after release returns a new ILJniLocalCamera while
 * the old worker thread is still busy. tearDown stops the client, disconnects the camera, drops
 * cam-1 from the device manager and closes the LanCamera.
 */
package com.veldevan.localdevkit.client.camea;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.iot.manager.ILDeviceManager;
import com.veldevan.iot.manager.ILThingManager;
import com.veldevan.iotplan.telvelia.iot.api.IPCDeviceTest;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.camea.bean.ILAVFrame;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import standin.camera.LanCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The LAN camera client (AP mode) against a camera stand-in on loopback, through the camera_sdk stand-in. */
@RunWith(AppTestRunner.class)
public class LocalCameraClientTest {

    /**
     * Left null by the second test, hence the null check in tearDown.
     */
    private LanCamera camera;

    @After
    public void tearDown() throws Exception {
        ILLocalASyncCameraClient.getInstance().stop();
        ILJniLocalCamera.getInstance().disConnect();
        // The first test registers cam-1 in the device manager singleton, so it is removed here to
        // keep it out of later tests.
        ILDeviceManager.getInstance().devices.remove("cam-1");
        if (camera != null) {
            camera.close();
        }
    }

    @Test
    public void connectsStreamsAndAnswersCommands() throws Exception {
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each frame is six bytes: a fixed four-byte prefix, a byte that differs for the first
            // frame, and the frame index last, so frames can be told apart when compared in order.
            frames.add(new byte[]{0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) i});
        }
        // The camera is built with the SDK's default token and the three frames.
        camera = new LanCamera(ILJniLocalCamera.DEFAULT_SDK_DEVICE_TOKEN, frames);
        camera.point();

        // Written from the client's callback thread while the test polls its size.
        List<byte[]> video = new CopyOnWriteArrayList<>();
        ILLocalASyncCameraClient client = ILLocalASyncCameraClient.getInstance();
        client.addClientListener(new ILCameraClientListener() {
            @Override
            public void onReceivedAudioData(byte[] data, long timestamp, int codecId) {
            }

            @Override
            public void onReceivedVideoData(ILAVFrame frame) {
                // Stores a copy, so the kept bytes don't depend on the frame's own array.
                video.add(frame.frmData.clone());
            }

            @Override
            public void onReceivedMessageData(int event, byte[] param) {
            }

            @Override
            public void onReceivedCommandMessage(int cmdCode, byte[] respBuf) {
            }

            @Override
            public void onClientEvent(int event, Bundle param) {
            }

            @Override
            public void onErrorEvent(int event, String msg) {
            }

            @Override
            public void onVideoStartedChannel() {
            }

            @Override
            public void onVideoStopChannel() {
            }

            @Override
            public void onAudioStartedChannel() {
            }

            @Override
            public void onAudioStopChannel() {
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_key_pwd", new ILPwdKey("cam-1", ""));
        bundle.putSerializable("bundle_key_av_mode", new ILAVMode(901, ILLocalAVAPIs.createStartPlayJson().toString()));
        // The bundle is put before start. It carries the password key for cam-1 with an empty
        // string and a mode of 901 with the start-play JSON.
        client.putBundle(bundle);
        client.start();

        assertTrue(StartDriver.waitFor(() -> video.size() == 3));
        assertTrue(client.isConnected());
        for (int i = 0; i < 3; i++) {
            // Compared in order, so a reordered or changed frame fails.
            assertArrayEquals(frames.get(i), video.get(i));
        }
        // the camera asked for a token at log-in; the app answered with its own
        assertTrue(StartDriver.waitFor(() -> camera.tokenGiven != null));
        assertEquals(ILJniLocalCamera.DEFAULT_DEVICE_TOKEN, camera.tokenGiven);

        // One slot per command, so answers can come in any order and each lands in its own place.
        AtomicReferenceArray<String> answers = new AtomicReferenceArray<>(3);
        send(client, ILLocalAVAPIs.createSetTranslator(1, "nightMode"), answers, 0);
        send(client, ILLocalAVAPIs.createGetTranslator(null, "nightMode"), answers, 1);
        // no identifier: the camera refuses, the app's callback gets the camera's code
        send(client, ILLocalAVAPIs.createGetTranslator(null, null), answers, 2);
        assertTrue(StartDriver.waitFor(() -> answers.get(0) != null && answers.get(1) != null && answers.get(2) != null));
        // The set is checked both on the camera's stored properties and in the later get's answer.
        assertEquals(1, camera.properties.getIntValue("nightMode"));
        assertEquals(1, JSONObject.parseObject(answers.get(1)).getJSONObject("nightMode").getIntValue("value"));
        // This answer comes through onResult, not onResponse, as the "result " prefix shows.
        assertEquals("result -2", answers.get(2));

        // the thing manager reads one property of a camera reached on the LAN as its value
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("cam-1");
        device.setIsLocalConnect(true);
        // Marked as locally connected, cam-1 is what ILThingManager's getProperty is read for
        // below.
        ILDeviceManager.getInstance().updateDev(device);
        AtomicReference<Object> value = new AtomicReference<>();
        ILThingManager.getInstance().getProperty("nightMode", "cam-1", IPCDeviceTest.into(value));
        assertTrue(StartDriver.waitFor(() -> value.get() != null));
        // The property comes back as the string "1", not a JSON object.
        assertEquals("1", value.get());
    }

    @Test
    public void clientTakenRightAfterReleaseIsANewOne() throws Exception {
        ILJniLocalCamera released = ILJniLocalCamera.getInstance();
        // the worker is still busy when the caller releases and sends at once
        CountDownLatch busy = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(released, "threadHandler")).post(() -> {
            try {
                // Blocks the camera's worker thread until the latch is released.
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // The release and the next getInstance both happen while the worker is still blocked.
        released.release();
        ILJniLocalCamera next = ILJniLocalCamera.getInstance();
        // Frees the worker after the new instance is taken, so the posted task finishes and the
        // handler thread is not left waiting.
        busy.countDown();
        assertNotSame(released, next);
    }

    /**
     * Sends the command's JSON text as UTF-8 bytes on the IOCtrl channel. A response is stored as
     * text, with null bytes stored as an empty string, and a result as "result " plus the error,
     * each in the given slot.
     */
    private static void send(ILLocalASyncCameraClient client, JSONObject command, AtomicReferenceArray<String> answers, int slot) {
        client.sendCommandMessage(ILCommClient.Channel.IOCtrl, new ILClientMessage(0,
                command.toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            @Override
            public void onResponse(int code, byte[] bytes) {
                answers.set(slot, bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8));
            }

            @Override
            public void onResult(int error) {
                answers.set(slot, "result " + error);
            }
        }));
    }
}
