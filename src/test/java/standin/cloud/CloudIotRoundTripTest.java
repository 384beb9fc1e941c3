package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.common.utils.ILRSAUtils;
import com.veldevan.third_base.ILThirdBaseApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Register, log in and device-list round trip against the stand-in cloud, through the app's own
 * classes where they run today: the password is sealed with the app's ILRSAUtils; the log-in's
 * auth code becomes the IoT session through LoginBusiness.authCodeLogin; the device is bound and
 * listed through the app's ILThirdBaseApi (the IoT API gateway client the managers use). The
 * account calls go over plain HTTP in the app's wire shape, because ILNetKit cannot start until
 * the native "imisecurity" library has its stand-in (ILNetKit.buildHeaders -> IMISecurity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, application = AApplication.class)
public class CloudIotRoundTripTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private JSONObject account(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            JSONObject o = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(o.toJSONString(), 0, o.getIntValue("code"));
            return o;
        }
    }

    private static <T> T await(AtomicReference<T> ref) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (ref.get() == null) {
            throw new AssertionError("no answer from the stand-in cloud");
        }
        return ref.get();
    }

    /** One IoT API call through the app's ILThirdBaseApi: "code data". */
    private String iot(String path, String version, Map<String, Object> params) throws Exception {
        AtomicReference<String> out = new AtomicReference<>();
        ILThirdBaseApi.getInstance().request().apiUrl(path).apiVersion(version).params(params).execute(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                out.set("failed " + e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                out.set(response.getCode() + " " + response.getData());
            }
        });
        return await(out);
    }

    @Test
    public void registerLogInBindAndListDevices() throws Exception {
        String email = "owner@example.com";
        String tick = account("GET", "oauth/login/tick", null).getJSONObject("result").getString("tick");
        account("GET", "oauth/enter/v2/send/email?email=" + email, null);
        JSONObject register = new JSONObject();
        register.put("email", email);
        register.put("code", cloud.store().pendingCode(email));
        register.put("s", tick);
        register.put("d", ILRSAUtils.str2RSA(tick, "{\"password\":\"secret1\"}"));
        account("POST", "oauth/enter/v2/register/email", register);

        JSONObject login = new JSONObject();
        login.put("account", email);
        login.put("countryCode", "86");
        login.put("s", tick);
        login.put("d", ILRSAUtils.str2RSA(tick, "{\"account\":\"" + email + "\",\"password\":\"secret1\"}"));
        String authCode = account("POST", "oauth/enter/v2/login/pwd", login).getJSONObject("result").getString("authCode");

        AtomicReference<String> session = new AtomicReference<>();
        LoginBusiness.authCodeLogin(authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                session.set("ok");
            }

            @Override
            public void onLoginFailed(int code, String error) {
                session.set("failed " + code + " " + error);
            }
        });
        assertEquals("ok", await(session));
        assertTrue(LoginBusiness.isLogin());

        Map<String, Object> bind = new HashMap<>();
        bind.put("productKey", "pkCam");
        bind.put("deviceName", "cam-1");
        String bound = iot("/awss/time/window/user/bind", "1.0.8", bind);
        assertTrue(bound, bound.startsWith("200 "));

        Map<String, Object> page = new HashMap<>();
        page.put("pageNo", 1);
        page.put("pageSize", 50);
        String listed = iot("/uc/listBindingByAccount", "1.0.2", page);
        assertTrue(listed, listed.startsWith("200 "));
        JSONObject data = JSON.parseObject(listed.substring(4));
        assertEquals(1, data.getIntValue("total"));
        assertEquals("cam-1", data.getJSONArray("data").getJSONObject(0).getString("deviceName"));

        // a call without the session is refused
        LoginBusiness.logout(null);
        assertTrue(iot("/uc/listBindingByAccount", "1.0.2", page).startsWith("401 "));
    }
}
