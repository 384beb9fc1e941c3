/*
 * Drives the automation pages end to end inside a home session whose cloud store is seeded by the
 * test: products with automation abilities and a bound device, then the scene editor, timer page,
 * device list and ability list, then the saved scenes read back over HTTP from the session's cloud
 * API. Helper methods build ability JSON, start activities from the intents the app fires, turn
 * links into page classes, find popup windows and list rows, and query the scene service. Each
 * test starts its session first and stops it in a finally block, so a failed assertion still tears
 * it down.
 */
package com.veldevan.automationmodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.automationmodule.R;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An automation: a time and a device action, named and saved to the cloud's scene service, then
 * opened again and renamed. Saving without a name is refused.
 */
@RunWith(AppTestRunner.class)
public class AutomationJobTest {

    @Test
    public void createWithTimeAndAction_thenRename() throws Exception {
        HomeSession s = HomeSession.start("scenes@example.com");
        try {
            // a plug whose automation offers the action "switch off" and the condition "switched
            // on"; a lamp of the same category offers its own action
            JSONObject plug = s.cloud.store().addProduct("pkplug", "Plug", "plug", "plug.v1");
            JSONArray plugConf = new JSONArray();
            // Category 1 makes this an action and the next line's category 0 a condition, so the
            // plug offers exactly one action, which the ability list check further down relies on.
            plugConf.add(ability(1, "pkplug", 1, "{\"identifier\":\"powerstate\",\"propertyValue\":0}", "Switch off"));
            plugConf.add(ability(2, "pkplug", 0, "{\"identifier\":\"powerstate\",\"propertyValue\":1}", "Switched on"));
            plug.put("automationConf", plugConf);
            // The lamp is never bound to the account, so only the plug can appear in the device
            // list; its conf is a single object rather than an array.
            s.cloud.store().addProduct("pklamp", "Lamp", "plug", "lamp.v1")
                    .put("automationConf", ability(3, "pklamp", 1, "{\"identifier\":\"brightness\",\"propertyValue\":0}", "Dim"));
            // Binding puts one device under the session's uid, which is why the device list waits
            // for a count of one.
            s.cloud.store().bind(s.uid, "pkplug", "plug-1", "Desk plug");

            CreateSceneActivity scene = open(new Intent(RuntimeEnvironment.getApplication(), CreateSceneActivity.class));
            // Pressing save before a name is entered must only raise a toast and leave the scene
            // page open for the steps that follow.
            scene.findViewById(R.id.title_bar_ok).performClick();
            assertEquals(scene.getString(R.string.automation_name_empty), ShadowToast.getTextOfLatestToast());
            ((EditText) scene.findViewById(R.id.et_scene_name)).setText("Night");

            // if: a time
            scene.findViewById(R.id.add_condition).performClick();
            StartDriver.idle();
            // The condition choice shows in a popup window, not in the activity's view tree, so it
            // is looked up among the window manager's roots.
            View pop = shownPopup(R.id.imi_dialog_rv);
            // Row 0 is bound by hand through the adapter rather than laid out; its click is
            // expected to start the timer page, picked up as the scene's next started activity.
            boundRow(pop.findViewById(R.id.imi_dialog_rv), 0).findViewById(R.id.item_root).performClick();
            AddTimingActivity timer = open(shadowOf(scene).getNextStartedActivity());
            // Confirming the timer with its defaults is expected to hand one time condition back
            // to the scene page.
            timer.findViewById(R.id.title_bar_ok).performClick();
            RecyclerView conditions = scene.findViewById(R.id.rv_conditions);
            assertTrue(StartDriver.waitFor(() -> conditions.getAdapter().getItemCount() == 1));

            // then: the plug switches off
            // (the intent the scene's "add action" builds)
            CreateAutomationActivity devices = open(new Intent(scene, CreateAutomationActivity.class)
                    .putExtra("FLOW_TYPE_TAG", 2).putExtra("IS_ADDED_TIMER", true));
            RecyclerView deviceList = devices.findViewById(R.id.if_then_support_devices);
            assertTrue("the account's devices", StartDriver.waitFor(() -> deviceList.getAdapter().getItemCount() == 1));
            // shownRow scrolls and waits for a laid-out view holder, so the click goes through the
            // row's own listener.
            shownRow(deviceList, 0).performClick();
            StartDriver.idle();
            // The device click may start the next page by link rather than by class, so next()
            // turns it into the ability page's intent.
            DeviceActionListActivity abilities = open(next(devices, DeviceActionListActivity.class));
            RecyclerView abilityList = abilities.findViewById(R.id.devices_action_type_list);
            assertTrue("what the plug can do", StartDriver.waitFor(() -> abilityList.getAdapter() != null && abilityList.getAdapter().getItemCount() == 1));
            // The chosen action is expected to appear in the original scene page's action list,
            // which is checked next, not on this page.
            shownRow(abilityList, 0).performClick();
            RecyclerView actions = scene.findViewById(R.id.rv_actions);
            assertTrue(StartDriver.waitFor(() -> actions.getAdapter().getItemCount() == 1));

            // This save has a name, a condition and an action, so the page is expected to close
            // once the cloud accepts it.
            scene.findViewById(R.id.title_bar_ok).performClick();
            assertTrue("saved", StartDriver.waitFor(scene::isFinishing));
            // The stored scene is read straight from the cloud service rather than from the app,
            // so the checks see what was actually sent.
            JSONArray saved = scenes(s);
            assertEquals(1, saved.size());
            JSONObject stored = saved.getJSONObject(0);
            assertEquals("Night", stored.getString("name"));
            // Substring checks keep the assertion independent of the JSON layout: powerstate comes
            // from the action's configParam, cron from the time condition.
            assertTrue(stored.toJSONString(), stored.toJSONString().contains("powerstate"));
            assertTrue(stored.toJSONString(), stored.toJSONString().contains("cron"));

            // open it again and rename it
            CreateSceneActivity edit = open(CreateSceneActivity.createIntent(RuntimeEnvironment.getApplication(), stored.getString("id")));
            EditText name = edit.findViewById(R.id.et_scene_name);
            // The name field is filled only after the scene loads, so the test waits for the old
            // name before replacing it.
            assertTrue(StartDriver.waitFor(() -> "Night".equals(name.getText().toString())));
            name.setText("Night off");
            edit.findViewById(R.id.title_bar_ok).performClick();
            assertTrue("saved again", StartDriver.waitFor(edit::isFinishing));
            saved = scenes(s);
            // Still one scene: saving an opened scene updates it instead of adding a second, and
            // its action survives the rename.
            assertEquals(1, saved.size());
            assertEquals("Night off", saved.getJSONObject(0).getString("name"));
            assertTrue(saved.toJSONString().contains("powerstate"));
        } finally {
            s.stop();
        }
    }

    /** Both device pages of a condition or action list all 21 devices, past their first page (15 and 20 a page). */
    @Test
    public void deviceLists_fetchEveryPage() throws Exception {
        HomeSession s = HomeSession.start("devices@example.com");
        try {
            s.cloud.store().addProduct("pkplug", "Plug", "plug", "plug.v1");
            // 21 devices exceed one page at either size, so a list reaches 21 only if it fetches
            // beyond its first page.
            for (int i = 0; i < 21; i++) {
                s.cloud.store().bind(s.uid, "pkplug", "plug-" + i, "Plug " + i);
            }
            // Both pages are opened before either is checked, so their loads run side by side.
            DeviceListActivity page = open(DeviceListActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("PARAMS_CONDITIONS_TAG", 1));
            CreateAutomationActivity create = open(new Intent(RuntimeEnvironment.getApplication(), CreateAutomationActivity.class).putExtra("FLOW_TYPE_TAG", 2));
            for (RecyclerView list : new RecyclerView[]{page.findViewById(R.id.support_action_devices_list), create.findViewById(R.id.if_then_support_devices)}) {
                // The wait stops at 21 rows or at its timeout; settle then lets any further page
                // arrive, so the exact count also catches extra or repeated rows.
                StartDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 21);
                HomeSession.settle();
                assertEquals(21, list.getAdapter().getItemCount());
            }
        } finally {
            s.stop();
        }
    }

    /** An automation ability of a product: category 0 a condition, 1 an action. */
    private static JSONObject ability(int id, String productKey, int category, String configParam, String name) {
        // configType is fixed at 0, and configParam is kept as a JSON string, not a nested object.
        JSONObject a = new JSONObject();
        a.put("id", id);
        a.put("productKey", productKey);
        a.put("category", category);
        a.put("configType", 0);
        a.put("configParam", configParam);
        a.put("automationName", name);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Fails with a clear message when the app never started the expected page, for example
        // when next() found no match.
        assertNotNull("the page opens", intent);
        // The class comes from the intent's component, so a link intent without one must be
        // resolved first, as next() does; setup runs create, start and resume before the driver
        // idles pending work.
        T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        StartDriver.idle();
        return a;
    }

    /** The last page the app asked to start that is of the given class (a link resolved through the manifest, as Android does). */
    private static Intent next(Activity from, Class<? extends Activity> cls) {
        Intent found = null;
        // Drains every started intent so none is left for a later lookup; when several match, the
        // last one wins.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // A link intent has no component; a path ending in "/" plus the class's simple name
            // picks the page, so a path ending in /DeviceActionListActivity resolves to that
            // class.
            if (i.getComponent() == null && i.getData() != null && i.getData().getPath().endsWith("/" + cls.getSimpleName())) {
                i.setClassName(from, cls.getName()); // a link the manifest's filter gives to this page
            }
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /** The shown popup window that holds the view with the given id. */
    private static View shownPopup(int id) {
        View pop = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        // Every window root is checked and the last shown one holding the id is kept, so a hidden
        // window with the same list is skipped.
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root.findViewById(id) != null && root.isShown()) {
                pop = root;
            }
        }
        assertNotNull("the choice shows", pop);
        return pop;
    }

    /** The row at index, as its adapter binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View boundRow(RecyclerView rv, int index) {
        RecyclerView.Adapter a = rv.getAdapter();
        // Creating and binding a holder directly works even if the popup's list has had no layout
        // pass; the returned view is not part of the list, so only listeners set while binding
        // fire.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(index));
        a.bindViewHolder(h, index);
        return h.itemView;
    }

    /** Scrolls the list to the row at index and returns the row on screen. */
    private static View shownRow(RecyclerView rv, int index) throws InterruptedException {
        rv.scrollToPosition(index);
        // findViewHolderForAdapterPosition stays null until a layout places the row, hence the
        // wait after scrolling.
        assertTrue("row " + index + " shows", StartDriver.waitFor(() -> rv.findViewHolderForAdapterPosition(index) != null));
        return rv.findViewHolderForAdapterPosition(index).itemView;
    }

    /** The account's scenes, as the cloud's IoT scene service lists them. */
    private static JSONArray scenes(HomeSession s) throws Exception {
        JSONObject params = new JSONObject();
        // One page of 20 covers these tests, which each save at most one scene.
        params.put("pageNo", 1);
        params.put("pageSize", 20);
        JSONObject body = new JSONObject();
        body.put("path", "/living/scene/query");
        body.put("apiVersion", "1.0.5");
        body.put("params", params);
        // The request carries the app's current IoT token, so the scenes listed are the signed-in
        // account's.
        body.put("iotToken", com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
                .getInstance(RuntimeEnvironment.getApplication()).getIoTToken());
        // NO_PROXY sends the request straight to the session's cloud URL, ignoring any proxy
        // settings on the host.
        HttpURLConnection c = (HttpURLConnection) new URL(s.cloud.iotApiUrl()).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The scene array is read from the answer's data object.
            return answer.getJSONObject("data").getJSONArray("scenes");
        }
    }
}
