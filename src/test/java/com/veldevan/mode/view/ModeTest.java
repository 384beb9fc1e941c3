/*
 * Drives the mode tab of ImiHomeMainActivity through HomeSession, which supplies a signed-in
 * account, its cloud and the home intent. The first test binds two plug devices and sets
 * SleepStatus and AlarmSwitch to 0 on each through PanelDevice. It opens the third tab and waits
 * until the mode page lists both devices and its refresh has ended, then checks that the page says
 * disarmed. It presses the mode button and waits until the page says armed and both devices hold 1
 * for both properties. The second test makes every call whose path ends in /defense answer code
 * 500, and checks that IMIModeManager's query and change each reach their callback once, as an
 * ILException. Both tests stop the session in finally.
 */
package com.veldevan.mode.view;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.mode.R;
import com.veldevan.mode.service.IMIModeManager;
import com.veldevan.netkit.ILNetKit;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Home/away mode from the mode tab: two disarmed mains devices of the account (their SleepStatus and
 * AlarmSwitch 0, as the device stand-in holds them); the mode button arms them (both set to 1 on
 * each device), the cloud keeps the account armed and the page says armed.
 */
@RunWith(AppTestRunner.class)
public class ModeTest {

    @Test
    public void modeButtonArmsTheCameras() throws Exception {
        // The session supplies the account's uid, its cloud and the intent that opens the home
        // page.
        HomeSession s = HomeSession.start("mode@example.com");
        try {
            CloudStore store = s.cloud.store();
            // The product is added before the binds that name pkplug.
            store.addProduct("pkplug", "Plug", "plug", "plug.v1");
            String[] devices = {store.bind(s.uid, "pkplug", "plug-a", "Hall plug").iotId,
                    store.bind(s.uid, "pkplug", "plug-b", "Desk plug").iotId};
            for (String iotId : devices) {
                // The callback is null, so the test does not wait for these sets. Starting both
                // properties at 0 is what lets the later wait for 1 show that the button changed
                // them.
                new PanelDevice(iotId).setProperties("{\"items\":{\"SleepStatus\":0,\"AlarmSwitch\":0}}", null);
            }
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            // the mode page takes the devices the home page has loaded
            for (long end = System.currentTimeMillis() + 30_000; IndependentHelper.getCommDeviceManager().getDevList().size() < 2
                    && System.currentTimeMillis() < end; ) {
                // Polls for up to 30 seconds until the device manager holds two devices, settling
                // in between. There is no assertion here; the item count check further down
                // catches a shortfall.
                HomeSession.settle();
            }
            ((HomeMainPageIndicator) home.findViewById(com.veldevan.imihome.R.id.imi_main_indicator)).getTabView(2).performClick();
            HomeSession.settle();
            ViewPager2 pager = home.findViewById(com.veldevan.imihome.R.id.man_fragment_viewpager);
            Fragment mode = ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(2);
            StartDriver.waitFor(mode::isResumed);
            assertTrue(mode.isResumed());
            RecyclerView list = mode.requireView().findViewById(R.id.rv_dev_list);
            SmartRefreshLayout refresh = mode.requireView().findViewById(R.id.refresh_layout);
            // the page refreshes on resume: its device list (with each device's properties) and the mode
            for (long end = System.currentTimeMillis() + 30_000; (list.getAdapter().getItemCount() < 2
                    || refresh.getState() != RefreshState.None) && System.currentTimeMillis() < end; ) {
                // Loops until the list shows at least two items and the refresh state is back to
                // None, for at most 30 seconds.
                HomeSession.settle();
            }
            assertEquals(2, list.getAdapter().getItemCount());
            TextView explain = mode.requireView().findViewById(R.id.tv_mode_explain);
            // Both texts are formatted from the same template, one with armed and one with
            // disarmed, and are matched with startsWith because the explanation may go on after
            // them.
            String armed = String.format(mode.getString(R.string.imi_mode_in), mode.getString(R.string.imi_mode_armed));
            assertTrue(explain.getText().toString().startsWith(String.format(mode.getString(R.string.imi_mode_in), mode.getString(R.string.imi_mode_disarmed))));

            mode.requireView().findViewById(R.id.btn_mode).performClick();
            StartDriver.waitFor(() -> explain.getText().toString().startsWith(armed));
            assertTrue(explain.getText().toString(), explain.getText().toString().startsWith(armed));
            for (String iotId : devices) {
                // A one-element array, so the lambda can keep the last read for the assertions
                // after the wait.
                JSONObject[] now = new JSONObject[1];
                StartDriver.waitFor(() -> {
                    // Re-read on each poll, so the wait sees the devices change.
                    now[0] = held(iotId);
                    return now[0].getJSONObject("SleepStatus").getIntValue("value") == 1
                            && now[0].getJSONObject("AlarmSwitch").getIntValue("value") == 1;
                });
                JSONObject held = now[0];
                assertEquals(1, held.getJSONObject("SleepStatus").getIntValue("value"));
                assertEquals(1, held.getJSONObject("AlarmSwitch").getIntValue("value"));
            }
        } finally {
            s.stop();
        }
    }

    /** A mode query and a mode change that the cloud refuses (code 500) each answer once, as a failure. */
    @Test
    public void refusedModeCallsFailOnce() throws Exception {
        HomeSession s = HomeSession.start("refused@example.com");
        // The interceptor stays on the shared default ILNetKit client. Clearing this flag in
        // finally makes it pass all later requests through unchanged.
        AtomicBoolean refuse = new AtomicBoolean(true);
        try {
            // The reply has HTTP 200 but code 500 and success false in the body, so the failure
            // has to be read from the body, not from the HTTP status.
            ILNetKit.getDefault().addInterceptor(chain -> refuse.get() && chain.request().url().encodedPath().endsWith("/defense")
                    ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":500,\"message\":\"busy\",\"result\":null,\"success\":false}")).build()
                    : chain.proceed(chain.request()));
            List<Object> answers = new CopyOnWriteArrayList<>();
            IMIModeManager.INSTANCE.getModelStatus(into(answers));
            IMIModeManager.INSTANCE.updateModelStatus(1, into(answers));
            // After waiting for two answers the test settles once more and then asserts exactly
            // two, so a late duplicate answer would fail.
            StartDriver.waitFor(() -> answers.size() >= 2);
            HomeSession.settle();
            assertEquals(2, answers.size());
            assertTrue(answers.toString(), answers.get(0) instanceof ILException && answers.get(1) instanceof ILException);
        } finally {
            refuse.set(false);
            s.stop();
        }
    }

    /** A callback that adds each answer (a value or the ILException) to answers. */
    private static <T> ILCallback<T> into(List<Object> answers) {
        // Each answer, value or exception, is added in arrival order.
        return new ILCallback<T>() {
            @Override public void onSuccess(T t) { answers.add(t); }
            @Override public void onFailed(ILException e) { answers.add(e); }
        };
    }

    /** The properties the device stand-in holds. */
    private static JSONObject held(String iotId) {
        AtomicReference<Object> reply = new AtomicReference<>();
        // Stores the reply's data and ignores the success flag; the properties are read from the
        // data object of that reply.
        new PanelDevice(iotId).getProperties((success, data) -> reply.set(data));
        try {
            return JSON.parseObject(String.valueOf(HomeSession.await(reply))).getJSONObject("data");
        } catch (InterruptedException e) {
            // An interrupt during the wait is turned into an AssertionError, so callers need no
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
