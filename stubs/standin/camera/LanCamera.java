/*
 * Stands in for a camera reached over the LAN (AP mode) by the app's local client
 * (com.veldevan.localdevkit; the native camera_sdk is itself the C stand-in stubs/native/camera_sdk.c).
 * A TCP server on 127.0.0.1 that speaks that stand-in's framing ([type u8][length u32 BE][payload]:
 * 1 login "devId NUL passwd", 2 login answer, 3 JSON text, 4 media "opcode u32, type u32, info length
 * u32, info, data") and answers the app's own JSON commands ({"id","cmd","data"} in,
 * {"code","id","cmd","result"} out). It holds the frames a run gives it and streams them after a start
 * command (all at once, or in real time given pacedVideo; given withAudio, the camera's audio frames in
 * real time beside it); it keeps what the app
 * sent (commands, talk audio, the token it was given).
 * point() sets the system property camera_sdk.device that the C stand-in connects to.
 */
package standin.camera;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LanCamera implements AutoCloseable {

    /** Command numbers of the app's protocol (ILLocalAVAPIs). */
    public static final int CMD_TOKEN_REQUEST = 262, CMD_TOKEN_ANSWER = 263, CMD_START_LIVE = 265,
            CMD_STOP_LIVE = 266, CMD_TALK = 269, CMD_THING = 288;

    private final ServerSocket server;
    private final String deviceToken;
    private final List<byte[]> videoFrames;
    public final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    public final List<byte[]> talkAudio = new CopyOnWriteArrayList<>();
    public final JSONObject properties = new JSONObject();
    public volatile String tokenGiven;
    private volatile Socket current;
    private int nextId = 1000;
    private volatile List<byte[]> audioFrames = java.util.Collections.emptyList();
    private volatile int audioCodec;
    private volatile long audioFrameMs;
    private volatile long videoFrameMs;

    /** A camera that takes the device token deviceToken and streams videoFrames (H.264 access units). */
    public LanCamera(String deviceToken, List<byte[]> videoFrames) throws IOException {
        this.deviceToken = deviceToken;
        this.videoFrames = videoFrames;
        server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "lan-camera");
        t.setDaemon(true);
        t.start();
    }

    /** The camera also sends frames of audio in codec codecId (the app's ids: 1027 G711, 1030 AAC), one every frameMs. */
    public LanCamera withAudio(int codecId, List<byte[]> frames, long frameMs) {
        audioCodec = codecId;
        audioFrameMs = frameMs;
        audioFrames = frames;
        return this;
    }

    /** The camera sends its video frames in real time too, one every frameMs, as a streaming camera does. */
    public LanCamera pacedVideo(long frameMs) {
        videoFrameMs = frameMs;
        return this;
    }

    public void point() {
        System.setProperty("camera_sdk.device", "127.0.0.1:" + server.getLocalPort());
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                current = s;
                serve(s);
            } catch (IOException ignored) {
                // the client went away; wait for the next one
            }
        }
    }

    private void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            int type = in.read();
            if (type < 0) {
                return;
            }
            byte[] p = new byte[in.readInt()];
            in.readFully(p);
            if (type == 1) {
                String devId = new String(p, StandardCharsets.UTF_8);
                int nul = devId.indexOf('\0');
                boolean ok = nul >= 0 && deviceToken.equals(devId.substring(0, nul));
                send(out, 2, new byte[]{(byte) (ok ? 0 : 1)});
                if (!ok) {
                    return;
                }
                JSONObject ask = new JSONObject(true);
                ask.put("code", 0);
                ask.put("id", nextId++);
                ask.put("cmd", CMD_TOKEN_REQUEST);
                ask.put("result", new JSONObject());
                send(out, 3, ask.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (type == 3) {
                onCommand(out, JSON.parseObject(new String(p, StandardCharsets.UTF_8)));
            } else if (type == 4 && p.length >= 12) {
                int infoLen = ((p[8] & 0xFF) << 24) | ((p[9] & 0xFF) << 16) | ((p[10] & 0xFF) << 8) | (p[11] & 0xFF);
                byte[] data = new byte[p.length - 12 - infoLen];
                System.arraycopy(p, 12 + infoLen, data, 0, data.length);
                talkAudio.add(data);
            }
        }
    }

    private void onCommand(DataOutputStream out, JSONObject c) throws IOException {
        commands.add(c);
        int cmd = c.getIntValue("cmd");
        JSONObject data = c.getJSONObject("data");
        JSONObject result = new JSONObject(true);
        int code = 0;
        switch (cmd) {
            case CMD_TOKEN_ANSWER:
                tokenGiven = data == null ? null : data.getString("token");
                return;
            case CMD_START_LIVE:
            case CMD_STOP_LIVE:
            case CMD_TALK:
                break;
            case CMD_THING:
                String id = data == null ? null : data.getString("identifier");
                if (id == null) {
                    code = -2;
                    result.put("error", "identifier missing");
                } else if ("set".equals(data.getString("reqMode"))) {
                    properties.put(id, data.get("params"));
                } else {
                    // a property is answered as the app reads it: {"<id>": {"value": ...}}
                    JSONObject property = new JSONObject();
                    property.put("value", properties.get(id));
                    result.put(id, property);
                }
                break;
            default:
                code = -1;
                result.put("error", "unknown cmd " + cmd);
        }
        JSONObject ack = new JSONObject(true);
        ack.put("code", code);
        ack.put("id", c.getIntValue("id"));
        ack.put("cmd", cmd);
        ack.put("result", result);
        send(out, 3, ack.toJSONString().getBytes(StandardCharsets.UTF_8));
        if (cmd == CMD_START_LIVE) {
            if (videoFrameMs > 0) {
                Thread video = new Thread(() -> sendVideo(out), "lan-camera-video");
                video.setDaemon(true);
                video.start();
            } else {
                sendVideo(out);
            }
            if (!audioFrames.isEmpty()) {
                Thread audio = new Thread(() -> sendAudio(out), "lan-camera-audio");
                audio.setDaemon(true);
                audio.start();
            }
        }
    }

    /** Sends the video frames, all at once or (pacedVideo) each when its time comes. */
    private void sendVideo(DataOutputStream out) {
        int no = 0;
        try {
            for (byte[] f : videoFrames) {
                byte[] info = new byte[16];
                info[2] = (byte) (no == 0 ? 1 : 0);
                info[4] = (byte) no;
                info[8] = (byte) (no * 40);
                sendMedia(out, no++, 0, info, f);
                Thread.sleep(videoFrameMs);
            }
        } catch (IOException | InterruptedException ignored) {
            // the app went away
        }
    }

    /** Sends the audio frames as a camera does, each when its time comes. */
    private void sendAudio(DataOutputStream out) {
        int no = 0;
        try {
            for (byte[] a : audioFrames) {
                byte[] info = new byte[16];
                info[0] = (byte) audioCodec;
                info[1] = (byte) (audioCodec >> 8);
                info[4] = (byte) no;
                long ts = no * audioFrameMs;
                info[8] = (byte) ts;
                info[9] = (byte) (ts >> 8);
                sendMedia(out, no++, 1, info, a);
                Thread.sleep(audioFrameMs);
            }
        } catch (IOException | InterruptedException ignored) {
            // the app went away
        }
    }

    private void sendMedia(DataOutputStream out, int opcode, int type, byte[] info, byte[] data) throws IOException {
        synchronized (out) {
            out.writeByte(4);
            out.writeInt(12 + info.length + data.length);
            out.writeInt(opcode);
            out.writeInt(type);
            out.writeInt(info.length);
            out.write(info);
            out.write(data);
            out.flush();
        }
    }

    private static void send(DataOutputStream out, int type, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket s = current;
        if (s != null) {
            s.close();
        }
    }
}
