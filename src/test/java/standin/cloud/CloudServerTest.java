package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in cloud over plain HTTP, in the wire shapes the app's request classes use: an account
 * registers, logs in, gets its IoT session; a bound device shows in the lists and its room, and
 * renaming, moving, sharing and unbinding change what later lists return; events put in are paged
 * by time range; tokens and fields are checked.
 */
public class CloudServerTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        JSONObject camera = cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
        JSONArray types = new JSONArray();
        JSONObject move = new JSONObject();
        move.put("eventType", "move");
        move.put("eventName", "Motion");
        types.add(move);
        camera.put("eventTypes", types);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private JSONObject call(String method, String path, Object body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            JSONObject o = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            o.put("httpStatus", status);
            return o;
        }
    }

    /** The app's own gateway: code 0 and the result, or fails with the answer. */
    private Object ok(String method, String path, Object body, String token) throws Exception {
        JSONObject o = call(method, path, body, token);
        assertEquals(o.toJSONString(), 0, o.getIntValue("code"));
        return o.get("result");
    }

    private JSONObject iot(String path, JSONObject params, String iotToken) throws Exception {
        JSONObject request = new JSONObject();
        request.put("apiVer", "1.0.2");
        request.put("iotToken", iotToken);
        JSONObject body = new JSONObject();
        body.put("id", "1");
        body.put("version", "1.0");
        body.put("request", request);
        body.put("params", params == null ? new JSONObject() : params);
        return call("POST", "iot" + path, body, null);
    }

    private static String seal(String tick, String json) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(tick)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Registers by email and logs in with the password; returns the IoT token of the session. */
    private String registerAndLogIn(String email, String password) throws Exception {
        String tick = ((JSONObject) ok("GET", "oauth/login/tick", null, null)).getString("tick");
        ok("GET", "oauth/enter/v2/send/email?email=" + email, null, null);
        String code = cloud.store().pendingCode(email);
        assertNotNull(code);
        JSONObject reg = new JSONObject();
        reg.put("email", email);
        reg.put("code", code);
        reg.put("s", tick);
        reg.put("d", seal(tick, "{\"password\":\"" + password + "\"}"));
        ok("POST", "oauth/enter/v2/register/email", reg, null);

        JSONObject login = new JSONObject();
        login.put("account", email);
        login.put("countryCode", "86");
        login.put("s", tick);
        login.put("d", seal(tick, "{\"account\":\"" + email + "\",\"password\":\"" + password + "\"}"));
        JSONObject result = (JSONObject) ok("POST", "oauth/enter/v2/login/pwd", login, null);
        JSONObject authCode = new JSONObject();
        authCode.put("authCode", result.getString("authCode"));
        authCode.put("accountType", "OA_SESSION");
        JSONObject params = new JSONObject();
        params.put("request", authCode);
        JSONObject session = iot("/account/createSessionByAuthCode", params, null);
        assertEquals(session.toJSONString(), 200, session.getIntValue("code"));
        return session.getJSONObject("data").getString("iotToken");
    }

    @Test
    public void registerLogInAndDeviceListRoundTrip() throws Exception {
        String token = registerAndLogIn("owner@example.com", "secret1");

        JSONObject bind = new JSONObject();
        bind.put("deviceName", "cam-1");
        bind.put("nickName", "Door");
        bind.put("productKey", "pkCam");
        String iotId = ((JSONObject) ok("POST", "api/app_device/bind/v2", bind, token)).getString("iotId");

        JSONObject page = new JSONObject();
        page.put("pageNo", 1);
        page.put("pageSize", 100);
        JSONArray devices = (JSONArray) ok("POST", "api/app_device/devices", page, token);
        assertEquals(1, devices.size());
        assertEquals("Door", devices.getJSONObject(0).getString("nickName"));
        assertEquals(1, devices.getJSONObject(0).getIntValue("owned"));

        JSONObject rename = new JSONObject();
        rename.put("iotId", iotId);
        rename.put("nickName", "Garden");
        ok("PUT", "api/app_device/nickname", rename, token);
        JSONObject listed = iot("/uc/listBindingByAccount", page, token);
        assertEquals(200, listed.getIntValue("code"));
        assertEquals("Garden", listed.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("nickName"));

        // rooms: the home's default room holds the device until it is moved
        JSONObject home = new JSONObject();
        home.put("defaultName", "Living room");
        ok("POST", "api/app/home/receive", home, token);
        JSONObject room = new JSONObject();
        room.put("name", "Kitchen");
        room.put("defaulted", false);
        String kitchen = (String) ok("POST", "api/app/home/room/create", room, token);
        JSONObject move = new JSONObject();
        move.put("roomId", kitchen);
        JSONArray list = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("iotId", iotId);
        item.put("isAli", false);
        list.add(item);
        move.put("deviceList", list);
        ok("POST", "api/app/home/transfer-device", move, token);
        JSONObject inRoom = new JSONObject();
        inRoom.put("roomId", kitchen);
        inRoom.put("pageNo", 1);
        inRoom.put("pageSize", 20);
        JSONObject roomDevices = (JSONObject) ok("POST", "api/app/home/room/device", inRoom, token);
        assertEquals(1, roomDevices.getJSONArray("allDevices").size());

        // sharing: the invitation is accepted, then the guest lists the device as not owned
        String guest = registerAndLogIn("guest@example.com", "secret2");
        JSONObject share = new JSONObject();
        JSONArray ids = new JSONArray();
        ids.add(iotId);
        share.put("iotIdList", ids);
        share.put("targetIdentityId", "identity-" + cloud.store().findAccount("guest@example.com").uid);
        assertEquals(200, iot("/uc/shareDevicesAndScenes", share, token).getIntValue("code"));
        JSONObject notices = iot("/uc/getShareNoticeList", page, guest);
        String recordId = notices.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("recordId");
        JSONObject confirm = new JSONObject();
        JSONArray records = new JSONArray();
        records.add(recordId);
        confirm.put("recordIdList", records);
        confirm.put("agree", "1");
        assertEquals(200, iot("/uc/confirmShare", confirm, guest).getIntValue("code"));
        JSONArray guestDevices = (JSONArray) ok("POST", "api/app_device/devices", page, guest);
        assertEquals(0, guestDevices.getJSONObject(0).getIntValue("owned"));

        // unbinding by the owner removes it from both lists
        JSONArray unbind = new JSONArray();
        unbind.add(item);
        ok("POST", "api/app_device/unbind", unbind, token);
        assertTrue(((JSONArray) ok("POST", "api/app_device/devices", page, token)).isEmpty());
        assertTrue(((JSONArray) ok("POST", "api/app_device/devices", page, guest)).isEmpty());
    }

    @Test
    public void tokensAndFieldsAreChecked() throws Exception {
        JSONObject noToken = call("POST", "api/app_device/devices", new JSONObject(), null);
        assertEquals(401, noToken.getIntValue("httpStatus"));
        assertEquals(401, iot("/uc/listBindingByAccount", null, "not-a-token").getIntValue("code"));

        String token = registerAndLogIn("a@example.com", "secret1");
        JSONObject bind = new JSONObject();
        bind.put("productKey", "pkCam");
        JSONObject missing = call("POST", "api/app_device/bind/v2", bind, token);
        assertEquals(CloudErrors.PARAM_ERROR, missing.getIntValue("code"));

        String tick = ((JSONObject) ok("GET", "oauth/login/tick", null, null)).getString("tick");
        JSONObject login = new JSONObject();
        login.put("account", "a@example.com");
        login.put("s", tick);
        login.put("d", seal(tick, "{\"account\":\"a@example.com\",\"password\":\"wrong12\"}"));
        assertEquals(CloudErrors.ERROR_PASSWORD, call("POST", "oauth/enter/v2/login/pwd", login, null).getIntValue("code"));
        login.put("d", seal(tick, "{\"account\":\"nobody@example.com\",\"password\":\"secret1\"}"));
        assertEquals(CloudErrors.USER_NOT_FOUND, call("POST", "oauth/enter/v2/login/pwd", login, null).getIntValue("code"));

        JSONObject rename = new JSONObject();
        rename.put("iotId", "no-such-device");
        rename.put("nickName", "x");
        assertEquals(CloudErrors.IOT_ID_NOT_BIND, call("PUT", "api/app_device/nickname", rename, token).getIntValue("code"));
    }

    @Test
    public void eventsArePagedByTimeRange() throws Exception {
        String token = registerAndLogIn("e@example.com", "secret1");
        JSONObject bind = new JSONObject();
        bind.put("deviceName", "cam-2");
        bind.put("productKey", "pkCam");
        String iotId = ((JSONObject) ok("POST", "api/app_device/bind/v2", bind, token)).getString("iotId");
        long t0 = 1_700_000_000_000L;
        for (int i = 0; i < 5; i++) {
            cloud.store().addEvent(iotId, t0 + i * 60_000L, t0 + i * 60_000L + 10_000L, i % 2 == 0 ? "move" : "humanShape");
        }
        cloud.store().addEvent(iotId, t0 + 86_400_000L, t0 + 86_410_000L, "move");

        JSONObject q = new JSONObject();
        q.put("productKey", "pkCam");
        q.put("deviceId", iotId);
        q.put("startTime", t0);
        q.put("endTime", t0 + 3_600_000L);
        q.put("limit", 2);
        JSONObject first = (JSONObject) ok("POST", "api/app/imi_storage/sessions", q, token);
        assertEquals(2, first.getJSONObject("sessions").size());
        assertEquals("2", first.getString("token"));
        q.put("token", first.getString("token"));
        JSONObject second = (JSONObject) ok("POST", "api/app/imi_storage/sessions", q, token);
        assertEquals(2, second.getJSONObject("sessions").size());
        q.put("token", second.getString("token"));
        JSONObject last = (JSONObject) ok("POST", "api/app/imi_storage/sessions", q, token);
        assertEquals(1, last.getJSONObject("sessions").size());
        assertEquals("", last.getString("token"));

        q.remove("token");
        JSONArray onlyMove = new JSONArray();
        onlyMove.add("move");
        q.put("intelligentTypeList", onlyMove);
        q.put("limit", 10);
        assertEquals(3, ((JSONObject) ok("POST", "api/app/imi_storage/sessions", q, token)).getJSONObject("sessions").size());

        // the clips of the range, from a session on, paged by the session the last page names
        JSONObject clips = new JSONObject();
        clips.put("productKey", "pkCam");
        clips.put("deviceID", iotId);
        clips.put("startTime", t0);
        clips.put("endTime", t0 + 3_600_000L);
        clips.put("limit", 3);
        JSONObject rows = (JSONObject) ok("POST", "api/app/imi_storage/session", clips, token);
        assertEquals(3, rows.getJSONArray("rows").size());
        clips.put("sessionId", rows.getString("token"));
        assertEquals(2, ((JSONObject) ok("POST", "api/app/imi_storage/session", clips, token)).getJSONArray("rows").size());

        JSONObject types = (JSONObject) ok("POST", "api/app_device/events/list",
                JSON.parseArray("[{\"productKey\":\"pkCam\"}]"), token);
        assertEquals("move", types.getJSONArray("pkCam").getJSONObject(0).getString("eventType"));
    }

    @Test
    public void feedbackAutomationCloudVideoAndUpgradeAnswerFromWhatWasPut() throws Exception {
        String token = registerAndLogIn("f@example.com", "secret1");
        JSONObject bind = new JSONObject();
        bind.put("deviceName", "cam-3");
        bind.put("productKey", "pkCam");
        String iotId = ((JSONObject) ok("POST", "api/app_device/bind/v2", bind, token)).getString("iotId");

        // feedback: submitted, listed, answered in its thread
        JSONObject fb = new JSONObject();
        fb.put("type", 1);
        fb.put("detail", "the picture is dark");
        fb.put("email", "f@example.com");
        int id = ((JSONObject) ok("POST", "api/app_feedback/submit", fb, token)).getIntValue("feedBackId");
        JSONObject listQuery = new JSONObject();
        listQuery.put("pageSize", 1000);
        listQuery.put("pageNum", 0);
        JSONObject page = (JSONObject) ok("POST", "api/app_feedback/page/list", listQuery, token);
        assertEquals(1, page.getJSONArray("result").size());
        JSONObject im = new JSONObject();
        im.put("feedbackId", id);
        im.put("flag", 0);
        im.put("message", "still dark");
        ok("POST", "api/app_feedback/sendIm", im, token);
        JSONArray dialog = (JSONArray) ok("GET", "feedback/dialog?id=" + id + "&size=10", null, token);
        assertEquals("still dark", dialog.getJSONObject(0).getString("content"));

        // automation: a created scene is listed, then deleted
        JSONObject scene = new JSONObject();
        scene.put("catalogId", "1");
        scene.put("name", "Night");
        scene.put("enable", true);
        scene.put("homeId", "h");
        String sceneId = iot("/living/scene/create", scene, token).getString("data");
        JSONObject query = new JSONObject();
        query.put("catalogId", "1");
        query.put("pageNo", 1);
        query.put("pageSize", 20);
        assertEquals(1, iot("/living/scene/query", query, token).getJSONObject("data").getJSONArray("scenes").size());
        JSONObject del = new JSONObject();
        del.put("sceneId", sceneId);
        assertEquals(200, iot("/scene/delete", del, token).getIntValue("code"));
        assertEquals(0, iot("/living/scene/query", query, token).getJSONObject("data").getJSONArray("scenes").size());

        // cloud video: recordings put in are found by time range (seconds), paged
        long t0 = 1_700_000_000_000L;
        for (int i = 0; i < 3; i++) {
            cloud.store().addCloudVideo(iotId, t0 + i * 600_000L, t0 + i * 600_000L + 300_000L, 1);
        }
        JSONObject rec = new JSONObject();
        rec.put("iotId", iotId);
        rec.put("beginTime", t0 / 1000);
        rec.put("endTime", t0 / 1000 + 3600);
        rec.put("pageStart", 0);
        rec.put("pageSize", 2);
        JSONObject records = iot("/vision/customer/record/query", rec, token).getJSONObject("data");
        assertEquals(2, records.getJSONArray("recordFileList").size());
        assertTrue(records.getBooleanValue("nextValid"));

        // upgrade: nothing on offer until a release is put in
        assertFalse(((JSONObject) ok("GET", "api/app/ali/version/v2/android?versionCode=10&imiUid=u", null, null))
                .getBooleanValue("reminder"));
        cloud.store().setAppRelease(11, "1.1.0", "http://cloud.standin.test/files/app.apk", "fixes", false);
        assertEquals(11, ((JSONObject) ok("GET", "api/app/ali/version/v2/android?versionCode=10&imiUid=u", null, null))
                .getIntValue("appVersionCode"));
        cloud.store().setFirmware("pkCam", "2.0.0", "http://cloud.standin.test/files/fw.bin", "new");
        assertEquals(1, iot("/thing/ota/info/queryByUser", new JSONObject(), token).getJSONArray("data").size());
        JSONObject ota = new JSONObject();
        ota.put("iotId", iotId);
        assertEquals("2.0.0", iot("/thing/ota/info/queryByUser", ota, token).getJSONObject("data").getString("version"));
    }

    @Test
    public void proxiedRequestsReachOnlyTheStandIn() throws Exception {
        Proxy proxy = cloud.proxySelector().select(new java.net.URI("http://cloud.standin.test/")).get(0);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + CloudServer.PLACEHOLDER_HOST + "/oauth/login/tick").openConnection(proxy);
        assertEquals(200, c.getResponseCode());
        HttpURLConnection other = (HttpURLConnection) new URL("http://elsewhere.example/").openConnection(proxy);
        assertEquals(502, other.getResponseCode());
        assertFalse(cloud.requests().isEmpty());
    }
}
