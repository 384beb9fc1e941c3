package com.veldevan.imihome.activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.xiaomi.smarthome.common.ui.widget.CustomPullDownRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre on the cloud stand-in's announcements: the list shows the time of the newest
 * one, a tap on the system row opens the details (newest first, title and body) and marks them all
 * read on the cloud.
 */
@RunWith(AppTestRunner.class)
public class MessagesTest {

    @Test
    public void listShowsSystemRow_tapOpensDetailsAndMarksRead() throws Exception {
        HomeSession s = HomeSession.start("msg@example.com");
        try {
            com.alibaba.fastjson.JSONObject older = s.cloud.store().addSystemMessage("Maintenance", "Cloud down at 2:00");
            Thread.sleep(5);
            com.alibaba.fastjson.JSONObject newer = s.cloud.store().addSystemMessage("New plan", "Cloud storage 30 days");

            MessageActivity list = HomeSession.open(MessageActivity.class, MessageActivity.createIntent(RuntimeEnvironment.getApplication()));
            TextView sub = list.findViewById(R.id.msg_system_item).findViewById(R.id.settings_item_sub_title);
            String none = list.getString(R.string.message_default_subtitle_msg);
            StartDriver.waitFor(() -> !none.equals(sub.getText().toString()));
            assertNotEquals(list.getString(R.string.message_default_subtitle_msg), sub.getText().toString());

            list.findViewById(R.id.msg_system_item).performClick();
            StartDriver.waitFor(() -> older.getIntValue("isRead") == 1 && newer.getIntValue("isRead") == 1
                    && shadowOf(list).peekNextStartedActivity() != null);
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, older.getIntValue("isRead"));
            assertEquals(1, newer.getIntValue("isRead"));

            MessageDetailsActivity details = HomeSession.open(MessageDetailsActivity.class, next);
            CustomPullDownRefreshListView view = details.findViewById(R.id.list_view_device_msg_details);
            StartDriver.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
            ListAdapter items = view.getAdapter();
            assertEquals(2, items.getCount());
            MessageSystemResult first = (MessageSystemResult) items.getItem(0);
            assertEquals("New plan", first.getTitle());
            assertEquals("Cloud storage 30 days", first.getMessage());
        } finally {
            s.stop();
        }
    }
}
