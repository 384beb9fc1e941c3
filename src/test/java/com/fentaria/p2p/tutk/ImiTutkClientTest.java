/*
 * Runs ImiTutkClient against devices registered in IOTCDeviceHub under one UID. Each test
 * registers a device with its own behaviour, builds a client with client(), starts it and polls
 * the Listener's thread-safe lists through StartDriver.waitFor. The tests cover a refused log-in,
 * the live stream, audio decrypted with a share key, sessions closed after a failed connect and
 * after sleep probes, and RDT requests answered after one that timed out. tearDown unregisters the
 * UID so that no device carries over into the next test.
 */
package com.fentaria.p2p.tutk;

import android.os.Bundle;

import com.fentaria.p2p.AVMode;
import com.fentaria.p2p.IP2PCommClient;
import com.fentaria.p2p.IP2PImiClientListener;
import com.fentaria.p2p.bean.IResponse;
import com.fentaria.p2p.bean.P2PMessage;
import com.fentaria.p2p.bean.PwdKey;
import com.fentaria.p2p.camera.ImiCameraClient;
import com.fentaria.p2p.decrypt.DecryptUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IOTCDeviceHub;
import com.tutk.IOTC.RDTAPIs;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The TUTK P2P camera client against a device registered with the P2P stand-in. */
@RunWith(AppTestRunner.class)
public class ImiTutkClientTest {

    /**
     * Every device in this file registers under this UID, and client() puts the same UID into its
     * key.
     */
    private static final String UID = "TUTKCAM0000000000001";

    @After
    public void tearDown() {
        // Without this, a later register call would meet the previous test's device.
        IOTCDeviceHub.unregister(UID);
    }

    /** A camera that takes admin/pass123 and sends two frames when asked for live view (511). */
    private static final class Camera implements IOTCDeviceHub.Device {
        /**
         * Written from the hub's side and read on the test thread, so a copy-on-write list is
         * used.
         */
        final List<Integer> commands = new CopyOnWriteArrayList<>();

        @Override
        public boolean login(String account, String password) {
            return "admin".equals(account) && "pass123".equals(password);
        }

        @Override
        public void onIOCtrl(IOTCDeviceHub.DeviceLink link, int type, byte[] data) {
            // Every control type is recorded, so the test can check that 511 was actually sent.
            commands.add(type);
            if (type == 511) {
                // Streaming on its own thread lets onIOCtrl return at once.
                new Thread(() -> stream(link)).start();
            }
        }

        /** Streams as a camera does, a moment after the request (the app first empties its buffer). */
        private void stream(IOTCDeviceHub.DeviceLink link) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupt during the delay ends the thread without sending any frame.
                return;
            }
            for (int i = 0; i < 2; i++) {
                // A frame info of FRAMEINFO_SIZE bytes; byte 2 is 1 only on the first frame and
                // byte 8 holds the frame index 0 or 1.
                byte[] info = new byte[AVFrame.FRAMEINFO_SIZE];
                info[0] = 78; // H.264
                info[2] = (byte) (i == 0 ? 1 : 0);
                info[8] = (byte) i;
                // The last payload byte is the frame index, so the assertions can tell the two
                // frames apart and check their order.
                link.sendVideoFrame(info, new byte[]{0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) i});
            }
        }
    }

    private static final class Listener implements IP2PImiClientListener {
        /**
         * Each list is filled from client threads or the main looper and read by waitFor on the
         * test thread.
         */
        final List<Integer> events = new CopyOnWriteArrayList<>();
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        final List<byte[]> video = new CopyOnWriteArrayList<>();
        final List<byte[]> audio = new CopyOnWriteArrayList<>();

        public void onProgress(int position) {}
        public void onClientEvent(int event) { events.add(event); }
        public void onErrorEvent(int error, String msg) { errors.add(error); }
        public void onReceivedCommandMessage(int type, byte[] data) {}
        public void onReceivedMessageData(int type, byte[] data) {}
        public void onReceivedAudioData(byte[] data, long timeStamp, int codecId) { audio.add(data); }
        /**
         * A copy of frmData is stored because the assertions compare these bytes later.
         */
        public void onReceivedVideoData(AVFrame frame) { video.add(frame.frmData.clone()); }
        public void onVideoStartedChannel() {}
        public void onVideoStopChannel() {}
        public void onAudioStartedChannel() {}
        public void onAudioStopChannel() {}
    }

    /**
     * Builds a client with a PwdKey holding the UID and the given password and AV mode 901. It
     * puts both into one Bundle and registers the listener. Nothing connects until start is
     * called.
     */
    private static ImiTutkClient client(String password, Listener l) {
        ImiTutkClient c = new ImiTutkClient();
        PwdKey key = new PwdKey();
        key.mUid = UID;
        key.mPwd = password;
        Bundle b = new Bundle();
        b.putSerializable("bundle_key_pwd", key);
        b.putSerializable("bundle_key_av_mode", new AVMode(901, ""));
        c.putBundle(b);
        c.addClientListener(l);
        return c;
    }

    @Test
    public void logsInAndReceivesTheLiveStream() throws Exception {
        Camera camera = new Camera();
        IOTCDeviceHub.register(UID, camera);

        // a wrong password: the device refuses the AV log-in, the app is told
        Listener refused = new Listener();
        // With "wrong" as the password, the device's login returns false.
        client("wrong", refused).start();
        assertTrue(StartDriver.waitFor(() -> !refused.errors.isEmpty()));
        // The first error reported is the wrong-account-or-password code.
        assertEquals(AVAPIs.AV_ER_WRONG_VIEWACCorPWD, (int) refused.errors.get(0));
        assertTrue(refused.video.isEmpty());

        Listener l = new Listener();
        ImiTutkClient c = client("pass123", l);
        c.start();
        // the connected event comes through the main looper, the frames from the client's thread
        assertTrue(StartDriver.waitFor(() -> l.video.size() == 2 && l.events.contains(ImiCameraClient.EVENT_CONNECTED)));
        assertTrue(camera.commands.contains(511));
        // The first frame's bytes equal what the camera sent for i = 0, ending in index 0.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 0}, l.video.get(0));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x41, 1}, l.video.get(1));
        // Disconnecting here stops the client before the next test.
        c.disConnected();
    }

    @Test
    public void audioOfACameraWithAShareKeyArrivesDecrypted() throws Exception {
        byte[] shareKey = "0123456789abcdef".getBytes();
        // Bytes 0 to 31, so any change in decryption shows up in the array comparison.
        byte[] sound = new byte[32];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) i;
        }
        // a camera with encrypted streams sends one sound frame a moment after it is asked for sound (768)
        IOTCDeviceHub.register(UID, (link, type, data) -> {
            if (type == 768) {
                new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // The frame info is all zeros; only the payload is encrypted, with the same
                    // share key the client is given.
                    link.sendAudioFrame(new byte[AVFrame.FRAMEINFO_SIZE], DecryptUtil.encryptAudio(sound, shareKey));
                }).start();
            }
        });
        Listener l = new Listener();
        ImiTutkClient c = client("pass123", l);
        PwdKey key = new PwdKey();
        key.mUid = UID;
        key.mPwd = "pass123";
        // The share key is what lets the client turn the encrypted payload back into the original
        // sound.
        key.mShareKey = shareKey;
        Bundle b = new Bundle();
        b.putSerializable("bundle_key_pwd", key);
        // This second bundle carries only the key with the share key and no AV mode entry.
        c.putBundle(b);
        c.start();
        assertTrue(StartDriver.waitFor(() -> !l.audio.isEmpty()));
        // Equality with the original bytes shows that the client decrypted the audio before
        // delivering it.
        assertArrayEquals(sound, l.audio.get(0));
        c.disConnected();
    }

    /** How many sessions taken after mark are still open (mark and the probe taken here are closed). */
    private static int openSessionsAfter(int mark) {
        int next = IOTCAPIs.IOTC_Get_SessionID();
        IOTCAPIs.IOTC_Session_Close(mark);
        IOTCAPIs.IOTC_Session_Close(next);
        int open = 0;
        for (int sid = mark + 1; sid < next; sid++) {
            if (IOTCAPIs.IOTC_Connect_Stop_BySID(sid) == IOTCAPIs.IOTC_ER_NoERROR) {
                open++;
            }
        }
        return open;
    }

    @Test
    public void sessionsOfAFailedConnectAndOfSleepProbesAreClosed() throws Exception {
        // A one-element array lets the anonymous device read a value the test changes later.
        boolean[] asleep = {true};
        IOTCDeviceHub.register(UID, new IOTCDeviceHub.Device() {
            @Override
            public boolean isSleeping() {
                return asleep[0];
            }

            @Override
            public void onIOCtrl(IOTCDeviceHub.DeviceLink link, int type, byte[] data) {
            }
        });
        Listener l = new Listener();
        ImiTutkClient c = client("pass123", l);
        // the connect to the sleeping camera fails and closes the session it took
        int mark = IOTCAPIs.IOTC_Get_SessionID();
        c.start();
        // The client reports EVENT_SLEEP for a device whose isSleeping returns true.
        assertTrue(StartDriver.waitFor(() -> l.events.contains(ImiCameraClient.EVENT_SLEEP)));
        assertEquals(0, openSessionsAfter(mark));

        // the sleep probe closes its session, the camera asleep
        mark = IOTCAPIs.IOTC_Get_SessionID();
        // Each getClientInfo call probes the device and must close the session it opened, whatever
        // sleep state it finds.
        assertEquals(1, c.getClientInfo().sleepState);
        assertEquals(0, openSessionsAfter(mark));

        // and awake
        asleep[0] = false;
        mark = IOTCAPIs.IOTC_Get_SessionID();
        // With asleep cleared, the same probe reports 0.
        assertEquals(0, c.getClientInfo().sleepState);
        assertEquals(0, openSessionsAfter(mark));
    }

    @Test
    public void rdtRequestsAreAnsweredAfterATimedOutOne() throws Exception {
        // Counts RDT requests, so only the first one goes unanswered.
        AtomicInteger asked = new AtomicInteger();
        IOTCDeviceHub.register(UID, new IOTCDeviceHub.Device() {
            @Override
            public void onIOCtrl(IOTCDeviceHub.DeviceLink link, int type, byte[] data) {
            }

            /** No answer to the first request; later ones get their command with a length of 0, 8 bytes. */
            @Override
            public byte[] onRdtRequest(IOTCDeviceHub.DeviceLink link, byte[] request) {
                // Arrays.copyOf pads with zeros when the request is shorter than 8 bytes, so each
                // answer is exactly 8 bytes.
                return asked.getAndIncrement() == 0 ? null : Arrays.copyOf(request, 8);
            }
        });
        Listener l = new Listener();
        ImiTutkClient c = client("pass123", l);
        c.start();
        // RDT requests are sent only after the connection is reported.
        assertTrue(StartDriver.waitFor(() -> l.events.contains(ImiCameraClient.EVENT_CONNECTED)));
        List<String> answers = new CopyOnWriteArrayList<>();
        // onResult records a bare result code, and onResponse records a reply that carries data.
        IResponse into = new IResponse() {
            public void onResult(int ret) { answers.add("result " + ret); }
            public void onResponse(int ret, byte[] buf) { answers.add("response " + ret); }
        };
        // three reads of 5 s time out
        c.sendCommandMessage(IP2PCommClient.Channel.RDT, new P2PMessage(1, null, into));
        // The first request gets only a result, because the device never answers it.
        assertTrue(StartDriver.waitFor(() -> answers.size() == 1));
        // The timeout code is delivered through onResult, not as an exception.
        assertEquals("result " + RDTAPIs.RDT_ER_TIMEOUT, answers.get(0));

        // the next request gets a new channel and its 8-byte answer
        c.sendCommandMessage(IP2PCommClient.Channel.RDT, new P2PMessage(1, null, into));
        assertTrue(StartDriver.waitFor(() -> answers.size() == 2));
        // After the timeout, the next request still succeeds, with return value 0.
        assertEquals("response 0", answers.get(1));
        // Disconnects this test's client before tearDown unregisters the device.
        c.disConnected();
    }
}
