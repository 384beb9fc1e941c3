/*
 * Checks the area-code picker against the regions a local cloud server serves. setUp starts the
 * server, seeds its regions, points the app at it, clears the privacy flag and runs the app's SDK
 * set-up; tearDown stops the server. open builds the page for a US caller and lays out the list
 * until it has more than one row, because rows only exist after measure and layout. row finds a
 * laid-out row by its title, which the tests use to tap a region and to read the order after a
 * pause and resume.
 */
package com.veldevan.imihome.activity.server;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.R;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The area-code choice (CountrySearchCodeActivity) on the regions the cloud serves. */
@RunWith(AppTestRunner.class)
public class CountrySearchCodeActivityTest {

    private CloudServer cloud;

    /**
     * The order is: server up, regions seeded, app pointed at it, privacy flag cleared, then
     * thirdPartSDKInit, the set-up the splash runs once privacy is accepted.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
    }

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    /**
     * Only rows that are currently child views are searched, so a region laid out off screen
     * returns null; the 1080x1920 layout in open keeps the four seeded regions on screen.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.settings_item_title);
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private CountrySearchCodeActivity open() throws InterruptedException {
        Intent intent = CountrySearchCodeActivity.createIntent(RuntimeEnvironment.getApplication(), "US");
        CountrySearchCodeActivity a = Robolectric.buildActivity(CountrySearchCodeActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.device_search_list);
        // RecyclerView makes its child rows only on measure and layout, so each poll lays it out
        // again until the loaded regions appear.
        StartDriver.waitFor(() -> { list.measure(0, 0); list.layout(0, 0, 1080, 1920); return list.getChildCount() > 1; });
        return a;
    }

    /**
     * A search that matches no region closes the screen without a region; tapping Germany in the
     * list and confirming hands "DE" back to the caller.
     */
    @Test
    public void tapOnRowHandsBackTheRegion() throws Exception {
        CountrySearchCodeActivity a = open();
        ((EditText) a.findViewById(R.id.edit)).setText("zzzz");
        RecyclerView list = a.findViewById(R.id.device_search_list);
        // The search text matches no region, so this waits for the filter to empty the adapter;
        // next then closes the page with RESULT_CANCELED and no region.
        StartDriver.waitFor(() -> list.getAdapter().getItemCount() == 0);
        a.findViewById(R.id.next).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        // A second page is opened for the tap case, since the first one is finishing.
        a = open();
        RecyclerView rows = a.findViewById(R.id.device_search_list);
        // The row is found by the title the page shows, name plus dial code, and the tap goes to
        // the first child of its list_country_search group.
        View germany = row(rows, "Germany(+49)");
        ((ViewGroup) germany.findViewById(R.id.list_country_search)).getChildAt(0).performClick();
        // Lets the selection settle before next reads it.
        StartDriver.idle();
        a.findViewById(R.id.next).performClick();
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result extra holds the region code, not the shown title.
        assertEquals("DE", shadow.getResultIntent().getStringExtra("key_country_result"));
    }

    /**
     * Back on the screen (paused and resumed), the list is loaded again and its rows still show
     * the regions sorted by name.
     */
    @Test
    public void listStaysSortedAfterResume() throws Exception {
        Intent intent = CountrySearchCodeActivity.createIntent(RuntimeEnvironment.getApplication(), "US");
        ActivityController<CountrySearchCodeActivity> c = Robolectric.buildActivity(CountrySearchCodeActivity.class, intent).setup();
        RecyclerView list = c.get().findViewById(R.id.device_search_list);
        // Exactly the four seeded regions must be laid out before the page is paused.
        StartDriver.waitFor(() -> { list.measure(0, 0); list.layout(0, 0, 1080, 1920); return list.getChildCount() == 4; });
        // Pausing and resuming loads the list again, so it is measured and laid out afresh before
        // its rows are read.
        c.pause().resume();
        StartDriver.idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.settings_item_title)).getText().toString());
        }
        // The expected order is by name, as the rows show it.
        assertEquals(Arrays.asList("China(+86)", "Germany(+49)", "Singapore(+65)", "United States(+1)"), titles);
    }
}
