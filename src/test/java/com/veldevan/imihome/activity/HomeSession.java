package com.veldevan.imihome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILRSAUtils;
import com.veldevan.iot.manager.ILUserManager;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.imihome.StartDriver;
import com.veldevan.iot.model.LoginByPwdResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home tests' way in: the cloud stand-in, the splash with the privacy accepted (the SDKs start),
 * an account on the cloud, logged in through the app's own user
 * manager and IoT log-in; then the home screen with the intent the splash built.
 */
public final class HomeSession {

    public final CloudServer cloud;
    public final String uid;
    public final Intent homeIntent;

    private HomeSession(CloudServer cloud, String uid, Intent homeIntent) {
        this.cloud = cloud;
        this.uid = uid;
        this.homeIntent = homeIntent;
    }

    public static HomeSession start(String email) throws Exception {
        CloudServer cloud = CloudForApp.start();
        CloudForApp.seedRegions(RuntimeEnvironment.getApplication(), cloud);
        CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
        StartDriver.grantStartPermissions();
        Activity splash = StartDriver.launchSplash().get();
        Dialog privacy = StartDriver.shownDialog();
        if (privacy != null) {
            StartDriver.clickDialogButton(privacy, true);
            StartDriver.idle();
        }
        Intent home = shadowOf(splash).getNextStartedActivity();

        cloud.store().addAccount(email, null, "86", "secret12");

        // The log-in request as the password page sends it (ILNetKit's own client cannot sign
        // requests here: the imisecurity stand-in refuses), then the app keeps the answer.
        String tick = http(cloud, "GET", "oauth/login/tick", null).getJSONObject("result").getString("tick");
        JSONObject login = new JSONObject();
        login.put("account", email);
        login.put("countryCode", "86");
        login.put("s", tick);
        login.put("d", ILRSAUtils.str2RSA(tick, "{\"account\":\"" + email + "\",\"password\":\"secret12\"}"));
        JSONObject answer = http(cloud, "POST", "oauth/enter/v3/prefix/login", login);
        LoginByPwdResult result = ILJsonUtils.fromJson(answer.getJSONObject("result").toJSONString(), LoginByPwdResult.class);
        ILUserManager.getInstance().storeToken(result);
        AtomicReference<String> session = new AtomicReference<>();
        LoginBusiness.authCodeLogin(result.getAuthCode(), new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                session.set("ok");
            }

            @Override
            public void onLoginFailed(int code, String error) {
                session.set("failed " + code + " " + error);
            }
        });
        if (!"ok".equals(await(session))) {
            throw new AssertionError("IoT session: " + session.get());
        }
        return new HomeSession(cloud, cloud.store().findAccount(email).uid, home);
    }

    /** Starts an activity with the given intent and runs it to resumed. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** Runs the main looper and waits a little for the background calls to the cloud to come back. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            StartDriver.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        StartDriver.idle();
    }

    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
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

    public void stop() {
        CloudForApp.stop(cloud);
    }

    private static JSONObject http(CloudServer cloud, String method, String path, JSONObject body) throws Exception {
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
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
