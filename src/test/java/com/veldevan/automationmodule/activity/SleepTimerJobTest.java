/*
 * Tests a camera's sleep-timer pages against a CloudServer started for each test. setUp points the
 * app at that server and passes the splash and its privacy dialog. iotSession logs an account in
 * through the cloud's password login and then the SDK's auth-code login; sleepPage binds a camera
 * whose thing model names two sleep states. Pages are built from the intents the app starts, left
 * to settle, then driven with clicks, wheel scrolls and checkbox ticks. Results are read back from
 * the cloud's timing list over the IoT API, using the token iotSession stores, so iotSession must
 * run before timingsRequestAnswer.
 */
package com.veldevan.automationmodule.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.automationmodule.R;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILRSAUtils;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sleep settings of a camera: timers that put it to sleep or switch it off, kept in the cloud's
 * IoT scene service. Saving without an action is refused; two timers are added and listed; one is
 * edited.
 */
@RunWith(AppTestRunner.class)
public class SleepTimerJobTest {

    /**
     * One server per test, created in setUp and stopped in tearDown.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Regions are seeded and the app is pointed at the server before the splash runs, so the
        // SDKs the splash starts talk to it.
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        // the program's start: the splash with the privacy accepted starts the SDKs
        StartDriver.grantStartPermissions();
        StartDriver.launchSplash();
        android.app.Dialog privacy = StartDriver.shownDialog();
        // The privacy dialog may not appear; when it does, it is accepted and the looper idles so
        // the start can go on.
        if (privacy != null) {
            StartDriver.clickDialogButton(privacy, true);
            StartDriver.idle();
        }
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test starts with a fresh server.
        CloudForApp.stop(cloud);
    }

    @Test
    public void addTwoTimers_listThem_editOne() throws Exception {
        // The login comes first: its IoT session is what the sleep page's requests use.
        String uid = iotSession("sleep@example.com");
        Intent open = sleepPage(uid);

        // settle always gives the new page 20 rounds of idle plus 20 ms, about 400 ms, to load.
        SettingSleepActivity sleep = settle(Robolectric.buildActivity(SettingSleepActivity.class, open).setup().get());
        AddTimingActivity add = addTimer(sleep);
        add.findViewById(R.id.title_bar_ok).performClick();
        // With no device state chosen, confirming is refused with this toast.
        assertEquals(add.getString(R.string.imi_please_select_device_action), ShadowToast.getTextOfLatestToast());
        // Index 0 is the first state offered; the list later names it Asleep, which is the thing
        // model's name for 0.
        chooseState(add, 0);
        // the user turns the wheels to 07:30
        ((com.veldevan.automationmodule.custom.widget.WheelView) add.findViewById(R.id.hour_selector)).scrollTo(7);
        ((com.veldevan.automationmodule.custom.widget.WheelView) add.findViewById(R.id.minute_selector)).scrollTo(30);
        // The wheels are set to 7 and 30 before confirming. Confirming saves the timer and
        // finishes the page, and waitFor fails after 20 s.
        add.findViewById(R.id.title_bar_ok).performClick();
        waitFor(add::isFinishing);

        // The second timer keeps the wheels as they open and picks state 1.
        add = addTimer(sleep);
        chooseState(add, 1);
        add.findViewById(R.id.title_bar_ok).performClick();
        waitFor(add::isFinishing);

        // A new page built from the same intent, so the list reflects what was saved rather than
        // the first page's state.
        SettingSleepActivity again = settle(Robolectric.buildActivity(SettingSleepActivity.class, open).setup().get());
        RecyclerView list = again.findViewById(R.id.sleep_data_list);
        // The adapter may be unset until the load ends, hence the null check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // each row names the state its timer sets, as the camera's thing model names it
        assertEquals(again.getString(R.string.imi_device_sleep_state, "Asleep"), text(row(list, 0), R.id.device_sleep_state));
        // The first row's time is read rather than assumed, and compared after the edit.
        String time = text(row(list, 0), R.id.device_sleep_time);

        // edit the first timer: it now switches the camera off
        row(list, 0).performClick();
        // Clicking a row starts the edit page; that started intent is built directly.
        Intent editIntent = shadowOf(again).getNextStartedActivity();
        assertNotNull("the timer opens for editing", editIntent);
        AddTimingActivity edit = settle(Robolectric.buildActivity(AddTimingActivity.class, editIntent).setup().get());
        chooseState(edit, 1);
        edit.findViewById(R.id.title_bar_ok).performClick();
        waitFor(edit::isFinishing);
        // The edit page finishes with this result code after saving.
        assertEquals(2002, shadowOf(edit).getResultCode());
        String timing = timingsRequestAnswer();
        // split gives one more piece than there are matches: two matches give three pieces, so
        // length - 1 == 2 means both timers now set propertyValue 1.
        assertTrue("both timers now switch the camera off: " + timing,
                timing.split("\"propertyValue\":1").length - 1 == 2);
        // the edited timer keeps its time, untouched on the edit page
        SettingSleepActivity after = settle(Robolectric.buildActivity(SettingSleepActivity.class, open).setup().get());
        RecyclerView rows = after.findViewById(R.id.sleep_data_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // The edited row keeps the time read before the edit, while its state now reads Off.
        assertEquals(time, text(row(rows, 0), R.id.device_sleep_time));
        assertEquals(again.getString(R.string.imi_device_sleep_state, "Off"), text(row(rows, 0), R.id.device_sleep_state));
    }

    @Test
    public void customDays_keptWhenTheRepeatIsConfirmedAgain() throws Exception {
        String uid = iotSession("days@example.com");
        Intent open = sleepPage(uid);
        SettingSleepActivity sleep = settle(Robolectric.buildActivity(SettingSleepActivity.class, open).setup().get());
        AddTimingActivity add = addTimer(sleep);
        chooseState(add, 0);

        // repeat: custom, on Monday and Wednesday
        add.findViewById(R.id.setting_sleep_layout).performClick();
        StartDriver.idle();
        // The repeat choice is a popup window, so after idling it is found among the shown window
        // roots.
        View pop = shownRoot(R.id.rv_types, "the popup shows");
        ((CheckBox) row(pop.findViewById(R.id.rv_types), 4).findViewById(R.id.item_check)).setChecked(true);
        // Row 4 of the repeat types is ticked first. The looper idles before the day list is read,
        // so its rows are in place.
        StartDriver.idle();
        // Day rows 0 and 2 are ticked, and the timer must come out as days 1 and 3: the row index
        // plus one is the day number.
        RecyclerView days = pop.findViewById(R.id.rv_days);
        ((CheckBox) row(days, 0).findViewById(R.id.item_check)).setChecked(true);
        ((CheckBox) row(days, 2).findViewById(R.id.item_check)).setChecked(true);
        // btn_confirm applies the custom days.
        pop.findViewById(R.id.btn_confirm).performClick();
        StartDriver.idle();
        // the repeat choice opened again and confirmed as it stands
        add.findViewById(R.id.setting_sleep_layout).performClick();
        StartDriver.idle();
        // The reopened popup is confirmed with btn_ok without touching the days; the saved timer
        // must still carry them.
        shownRoot(R.id.rv_types, "the popup shows").findViewById(R.id.btn_ok).performClick();
        StartDriver.idle();
        add.findViewById(R.id.title_bar_ok).performClick();
        waitFor(add::isFinishing);

        String timing = timingsRequestAnswer();
        // The cron's day field must be exactly 1,3 and end the string, so an added day or an
        // every-day value fails.
        assertTrue("the timer runs on Monday and Wednesday only: " + timing, timing.contains("* * 1,3\""));
    }

    /** The sleep page of a camera bound to uid, whose thing model names its sleep states. */
    private Intent sleepPage(String uid) {
        // SleepStatus is listed as a scene ability, and its enum spec maps 0 to Asleep and 1 to
        // Off; the rows are expected to show these names.
        cloud.store().addProduct("pk-cam", "Camera", "camera", "cam.v1").put("sceneAbilities", JSON.parseObject(
                "{\"simplifyAbilityDTOs\":[{\"identifier\":\"SleepStatus\",\"type\":1}],\"abilityDsl\":{\"properties\":"
                        + "[{\"identifier\":\"SleepStatus\",\"name\":\"Sleep\",\"dataType\":{\"type\":\"enum\","
                        + "\"specs\":{\"0\":\"Asleep\",\"1\":\"Off\"}}}]}}"));
        DeviceInfo camera = new DeviceInfo();
        // bind returns the store's record for the new binding; its iotId becomes the camera's
        // device id on the page.
        camera.setDeviceId(cloud.store().bind(uid, "pk-cam", "cam-1", "Hall").iotId);
        camera.setName("Hall");
        return new Intent(RuntimeEnvironment.getApplication(), SettingSleepActivity.class)
                .putExtra(SettingSleepActivity.DEVICE_INFO_KEY, camera);
    }

    /** The add-timer page that the sleep page's add button opens. */
    private static AddTimingActivity addTimer(SettingSleepActivity sleep) throws Exception {
        // The add button starts AddTimingActivity; its intent is taken from the sleep page's
        // started queue and built, then left to settle.
        sleep.findViewById(R.id.title_bar_add).performClick();
        return settle(Robolectric.buildActivity(AddTimingActivity.class,
                shadowOf(sleep).getNextStartedActivity()).setup().get());
    }

    /** The shown window that holds the given view; fails with message when none does. */
    private static View shownRoot(int id, String message) {
        // When several shown roots hold the id, the last one listed wins.
        View found = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root.findViewById(id) != null && root.isShown()) {
                found = root;
            }
        }
        assertNotNull(message, found);
        return found;
    }

    private static String text(View row, int id) {
        // String.valueOf turns the CharSequence, even a styled one, into a plain String that
        // assertEquals can compare.
        return String.valueOf(((android.widget.TextView) row.findViewById(id)).getText());
    }

    /** Opens the device-state choice, ticks sleep (0) or close (1) and confirms. */
    private static void chooseState(AddTimingActivity add, int index) throws Exception {
        add.findViewById(R.id.action_layout).performClick();
        StartDriver.idle();
        View pop = shownRoot(R.id.btn_ok, "the device state choice shows");
        RecyclerView rv = pop.findViewById(R.id.rv_list);
        assertEquals("sleep and close are offered", 2, rv.getAdapter().getItemCount());
        ((CheckBox) row(rv, index).findViewById(R.id.item_check)).setChecked(true);
        // btn_ok applies the ticked state; idling lets the popup's handlers finish before the
        // caller goes on.
        pop.findViewById(R.id.btn_ok).performClick();
        StartDriver.idle();
    }

    /** The row the list shows at index, as its adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView rv, int index) {
        // The holder is created and bound outside layout. Its views can be read and ticked, but it
        // is not the list's attached row.
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(index));
        a.bindViewHolder(h, index);
        return h.itemView;
    }

    /** What the cloud now answers for the account's timers, through the same IoT route the app uses. */
    private String timingsRequestAnswer() throws Exception {
        JSONObject body = new JSONObject();
        // Sent with empty params, and the answer is returned as raw text for substring checks.
        body.put("path", "/scene/timing/list/get");
        body.put("apiVersion", "1.0.5");
        body.put("params", new JSONObject());
        body.put("iotToken", iotToken);
        return http("POST", cloud.iotApiUrl(), body);
    }

    /**
     * Filled in by iotSession from the SDK's credential manager after the auth-code login; null
     * until then.
     */
    private String iotToken;

    /**
     * An account in the cloud, logged in with its password (the sealed log-in the app sends), and
     * the IoT session the app opens from the log-in's auth code.
     */
    private String iotSession(String email) throws Exception {
        // The account goes into the cloud's store first, so the password login below can find it.
        cloud.store().addAccount(email, null, "1", "secret12");
        // A tick is fetched first. It is sent back as s, and str2RSA is given the tick together
        // with the JSON credentials, producing d.
        String tick = JSON.parseObject(http("GET", cloud.baseUrl() + "oauth/login/tick", null))
                .getJSONObject("result").getString("tick");
        JSONObject login = new JSONObject();
        login.put("s", tick);
        login.put("d", ILRSAUtils.str2RSA(tick, "{\"account\":\"" + email + "\",\"password\":\"secret12\"}"));
        // Only the login answer's authCode is carried into the SDK's login.
        String authCode = JSON.parseObject(http("POST", cloud.baseUrl() + "oauth/overseas/login_by_pwd", login))
                .getJSONObject("result").getString("authCode");
        // The callback may come on another thread. The AtomicReference makes its value visible to
        // the polling loop, and null means no answer yet.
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
        waitFor(() -> session.get() != null);
        // A failure is stored with its code and message, so a failed login shows them in the
        // assertion.
        assertEquals("ok", session.get());
        // The token the SDK holds after the login is kept for direct IoT API calls.
        iotToken = com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
                .getInstance(RuntimeEnvironment.getApplication()).getIoTToken();
        // The uid the store gave the account is the one the camera is bound to.
        return cloud.store().findAccount(email).uid;
    }

    private static String http(String method, String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        // A body is written as JSON only when one is given; the tick GET passes null and sends
        // none.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // From status 400 up the error stream is read, so a failing reply's body comes back as
        // text instead of throwing.
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Always waits the full time, 20 rounds of idle plus 20 ms, about 400 ms, whether or not the
     * page is already done.
     */
    private static <T extends Activity> T settle(T a) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            StartDriver.idle();
            Thread.sleep(20);
        }
        return a;
    }

    /**
     * Idles the looper and sleeps 20 ms per round for up to 20 s. The condition is checked once
     * more after the loop, so a state reached right at the deadline still passes, and a timeout
     * fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            StartDriver.idle();
            Thread.sleep(20);
        }
        assertTrue("done in time", done.getAsBoolean());
    }
}
