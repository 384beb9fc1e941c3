package com.veldevan.event.page.eventmain;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Events: the home screen's event tab lists the day's events of the account's camera from the
 * cloud, a page at a time (first page of 100), and the day before.
 */
@RunWith(AppTestRunner.class)
public class EventJobTest {

    @Test
    public void dayListFirstPage_andTheDayBefore() throws Exception {
        HomeSession s = HomeSession.start("events@example.com");
        try {
            s.cloud.store().addProduct("pkcam", "Camera", "camera", "cam.v1");
            String cam = s.cloud.store().bind(s.uid, "pkcam", "cam-a", "Door cam").iotId;
            s.cloud.store().setStoragePaidUntil(cam, System.currentTimeMillis() + 30L * 86_400_000L); // the camera records to the cloud
            long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (int i = 0; i < 105; i++) {
                long t = today + 60_000L + i * 60_000L;
                s.cloud.store().addEvent(cam, t, t + 10_000, i % 3 == 0 ? "humanShape" : "move");
            }
            long yesterday = today - 86_400_000L;
            s.cloud.store().addEvent(cam, yesterday + 60_000, yesterday + 70_000, "move");
            s.cloud.store().addEvent(cam, yesterday + 120_000, yesterday + 130_000, "car");

            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            HomeSession.settle();
            EventMainFragment events = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof EventMainFragment) {
                    events = (EventMainFragment) f;
                }
            }
            assertNotNull("the event tab is there", events);
            RecyclerView list = events.getView().findViewById(R.id.rv_event);
            HomeSession.settle();
            assertEquals("the first page of today's 105 events", 100, IMIEventManager.getInstance().getEventsData().size());
            assertTrue(list.getAdapter().getItemCount() >= 100);

            // the day before holds two
            events.getView().findViewById(R.id.iv_date_left).performClick();
            HomeSession.settle();
            assertEquals(2, IMIEventManager.getInstance().getEventsData().size());
        } finally {
            s.stop();
        }
    }
}
