/*
 * Runs the message centre against messages seeded in the server's store. isRead is read straight
 * from the JSON objects the store returned, and the server updates those objects when the app
 * marks a message read. The first test seeds two announcements and checks the list subtitle, the
 * order of the details and both read flags. The second listens for the local broadcast that turns
 * the home red point on and then off. The third sends a push broadcast and checks the posted
 * notification, then lets the home screen load the devices before the list can show the camera's
 * row.
 */
package com.veldevan.imihome.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.utils.IndependentHelper;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;
import com.xiaomi.smarthome.common.ui.widget.CustomPullDownRefreshListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre on the cloud stand-in's announcements: the list shows the time of the newest
 * one, a tap on the system row opens the details (newest first, title and body) and marks them all
 * read on the cloud; a pushed device event shows, opens and is marked read.
 */
@RunWith(AppTestRunner.class)
public class MessagesTest {

    @Test
    public void listShowsSystemRow_tapOpensDetailsAndMarksRead() throws Exception {
        HomeSession s = HomeSession.start("msg@example.com");
        try {
            com.alibaba.fastjson.JSONObject older = s.cloud.store().addSystemMessage("Maintenance", "Cloud down at 2:00");
            // A short real pause gives the second message a later time, so it sorts as the newest.
            Thread.sleep(5);
            com.alibaba.fastjson.JSONObject newer = s.cloud.store().addSystemMessage("New plan", "Cloud storage 30 days");

            MessageActivity list = HomeSession.open(MessageActivity.class, MessageActivity.createIntent(RuntimeEnvironment.getApplication()));
            TextView sub = list.findViewById(R.id.msg_system_item).findViewById(R.id.settings_item_sub_title);
            String none = list.getString(R.string.message_default_subtitle_msg);
            // Waits for the subtitle to leave its default text; waitFor's result is ignored, and
            // the assertion below reports a timeout.
            StartDriver.waitFor(() -> !none.equals(sub.getText().toString()));
            assertNotEquals(list.getString(R.string.message_default_subtitle_msg), sub.getText().toString());

            list.findViewById(R.id.msg_system_item).performClick();
            // Both read flags and the started page are awaited together, since marking read and
            // opening the details may finish in either order.
            StartDriver.waitFor(() -> older.getIntValue("isRead") == 1 && newer.getIntValue("isRead") == 1
                    && shadowOf(list).peekNextStartedActivity() != null);
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, older.getIntValue("isRead"));
            assertEquals(1, newer.getIntValue("isRead"));

            MessageDetailsActivity details = HomeSession.open(MessageDetailsActivity.class, next);
            CustomPullDownRefreshListView view = details.findViewById(R.id.list_view_device_msg_details);
            // The details load in the background; a count of 2 shows that both messages arrived.
            StartDriver.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
            ListAdapter items = view.getAdapter();
            assertEquals(2, items.getCount());
            MessageSystemResult first = (MessageSystemResult) items.getItem(0);
            // Item 0 is the later message, which shows the details list newest first.
            assertEquals("New plan", first.getTitle());
            assertEquals("Cloud storage 30 days", first.getMessage());
        } finally {
            s.stop();
        }
    }

    /**
     * A tap on the unread system row marks it read on the cloud; the page then reloads and tells the
     * home page to hide its red point.
     */
    @Test
    public void systemRowMarkedRead_homeRedPointGoes() throws Exception {
        HomeSession s = HomeSession.start("msgread@example.com");
        try {
            com.alibaba.fastjson.JSONObject notice = s.cloud.store().addSystemMessage("Maintenance", "Cloud down at 2:00");
            // Records the red-point flag of every refresh broadcast, in the order they arrive.
            List<Boolean> redPoint = new CopyOnWriteArrayList<>();
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    redPoint.add(intent.getBooleanExtra("intent_fragment_Home_page_red_isShow", false));
                }
            }, new IntentFilter("action_red_point_refurbish_home"));

            MessageActivity list = HomeSession.open(MessageActivity.class, MessageActivity.createIntent(RuntimeEnvironment.getApplication()));
            // Opening the list with one unread message must send true at least once.
            StartDriver.waitFor(() -> redPoint.contains(true));
            assertTrue("the unread row shows the home red point", redPoint.contains(true));
            // Cleared, so only the broadcasts after the tap count toward the false check.
            redPoint.clear();

            list.findViewById(R.id.msg_system_item).performClick();
            StartDriver.waitFor(() -> notice.getIntValue("isRead") == 1 && redPoint.contains(false));
            assertEquals(1, notice.getIntValue("isRead"));
            // The recorded flags go into the failure message, so it shows what was actually sent.
            assertTrue("the home red point is not hidden: " + redPoint, redPoint.contains(false));
        } finally {
            s.stop();
        }
    }

    /**
     * A camera event the cloud holds, pushed to the phone: the app posts the notification; the list
     * shows the camera's row with the event, and a tap opens the camera's page and marks the
     * message read on the cloud.
     */
    @Test
    public void pushedDeviceEvent_showsOpensAndIsMarkedRead() throws Exception {
        HomeSession s = HomeSession.start("devmsg@example.com");
        try {
            Application app = RuntimeEnvironment.getApplication();
            s.cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
            String iotId = s.cloud.store().bind(s.uid, "pkCam", "cam-1", "Door").iotId;
            long now = System.currentTimeMillis();
            // An event spanning the last ten seconds, which starts unread with isRead 0.
            com.alibaba.fastjson.JSONObject event = s.cloud.store().addEvent(iotId, now - 10_000, now, "move");
            // The push receiver's action, limited to the app's own package, carrying type
            // "notification" with a title and a summary.
            Intent push = new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName());
            push.putExtra("type", "notification");
            push.putExtra("title", "Door");
            push.putExtra("summary", "move");
            app.sendBroadcast(push);
            // idle lets the receiver post the notification; get(0) takes the first one posted.
            StartDriver.idle();
            Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            assertEquals("Door", posted.extras.getString(Notification.EXTRA_TITLE));

            // Opened so that the device manager's list fills; the wait below requires it to be
            // non-empty before the message list opens.
            HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            StartDriver.waitFor(() -> !IndependentHelper.getCommDeviceManager().getDevList().isEmpty());
            MessageActivity list = HomeSession.open(MessageActivity.class, MessageActivity.createIntent(app));
            CustomPullDownRefreshListView view = list.findViewById(R.id.list_view_device_msg);
            StartDriver.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 1);
            // getView with a null convertView builds the row fresh from the adapter.
            SettingsItemView row = view.getAdapter().getView(0, null, view).findViewById(R.id.list_device_msg);
            assertEquals("Door", row.getTitleTextView().getText().toString());
            // Showing the row alone must not mark the event read.
            assertEquals(0, event.getIntValue("isRead"));

            row.performClick();
            // The camera's page is looked for on the application's queue, not on the list
            // activity's.
            StartDriver.waitFor(() -> event.getIntValue("isRead") == 1 && shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(1, event.getIntValue("isRead"));
            assertNotNull("the camera's page is started", shadowOf(app).getNextStartedActivity());
        } finally {
            s.stop();
        }
    }
}
