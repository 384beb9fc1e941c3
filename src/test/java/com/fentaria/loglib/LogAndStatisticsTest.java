/*
 * Robolectric tests of the logging and statistics path. The first test writes through Ilog and
 * reads its log file back. The second test sends click, monitor and userAction events, plus one
 * click through ILLogUtilModule, into a recording filter; it checks the event types, codes and the
 * user-plan flag. The third test calls reportList and reads the buffered producer logs to check
 * that each map is sent as its own record. The second and third tests set up StatisticsSDK with a
 * config before using it.
 */
package com.fentaria.loglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.facebook.react.bridge.ReactApplicationContext;
import com.telvelia.statistics.main.StatisticsConfig;
import com.telvelia.statistics.main.StatisticsSDK;
import com.telvelia.statistics.main.statistics.DefaultPrintCacheStrategy;
import com.telvelia.statistics.main.statistics.EventInitHelper;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.telvelia.statistics.main.statistics.IMIEventLogReportStrategyAl;
import com.veldevan.rn.core.localkit.module.ILLogUtilModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The log hub writes to its disk log once set up; statistics events pass the app's filter with
 * their options and the common parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogAndStatisticsTest {

    @Test
    public void diskLogKeepsTheLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Ilog must be initialised before logging, or there is no log directory for the assertions
        // below.
        Ilog.initDefault(app, true);
        Ilog.e("LogTest", "disk line one");
        Ilog.d("LogTest", "disk line two");
        File[] files = new File(Ilog.getLogDirPath()).listFiles();
        // Both lines, of different levels, are expected to land in one single file.
        assertTrue(files != null && files.length == 1);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The error line carries the level marker and the "tag: message" form the later check
        // relies on.
        assertTrue(text, text.contains("ERROR/") && text.contains("LogTest: disk line one"));
        assertTrue(text, text.contains("LogTest: disk line two"));
        assertTrue(files[0].getName(), files[0].getName().startsWith("telvelia_"));
    }

    @Test
    public void eventsPassTheAppFilter() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        StatisticsSDK.initConfig(new StatisticsConfig("key", "secret"));
        // The filter records every event it is asked about, including the one it rejects, as
        // type:name:code; it returns false only for the name "Blocked".
        DefaultPrintCacheStrategy printCache = new DefaultPrintCacheStrategy(app, (type, name, data, extras) -> {
            seen.add(type + ":" + name + ":" + extras.get("code"));
            return !"Blocked".equals(name);
        });
        // The supplier's map is the common parameter set attached to events.
        EventInitHelper.initDefault(app, () -> {
            Map<String, String> common = new HashMap<>();
            common.put("uid", "u1");
            return common;
        }, 2, printCache);
        EventLogHelper.click("Tap");
        EventLogHelper.monitor("Blocked", EventOption.getErrorOption("7", "x"));
        EventLogHelper.userAction("Act", EventOption.getErrorOption("9", "y"));
        // Click records as type 0 with no option, so its code is null; monitor is 1 with code 7;
        // userAction is 3 with code 9. "Blocked" appears because the filter saw it before
        // rejecting it.
        assertEquals("[0:Tap:null, 1:Blocked:7, 3:Act:9]", seen.toString());
        // a plug-in page's click, through the JS log module: recorded, and no toast in this release build
        ReactApplicationContext context = new ReactApplicationContext(app);
        // A resumed Activity makes getCurrentActivity non-null, so the toast branch in
        // logClickEvent could run if debug were on.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        new ILLogUtilModule(context).logClickEvent("Page", "Tap");
        // Draining the main looper runs any posted work, so a toast, if there were one, would be
        // visible before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0:Tap:null, 1:Blocked:7, 3:Act:9, 0:Page:null]", seen.toString());
        // This holds only while ImiSDKManager reports isDebug as false.
        assertNull(ShadowToast.getLatestToast());
        // Saving the plan flag for user u1 through the print cache must be readable back through
        // EventLogHelper for the same user.
        assertTrue(printCache.saveUserIsAddPlan(true, "u1"));
        assertTrue(EventLogHelper.getUserIsAddPlan("u1"));
    }

    @Test
    public void reportListSendsEachMapAsItsProperties() {
        Application app = RuntimeEnvironment.getApplication();
        StatisticsSDK.initConfig(new StatisticsConfig("key", "secret"));
        IMIEventLogReportStrategyAl strategy = new IMIEventLogReportStrategyAl(app, 2);
        strategy.setReportCommon(() -> {
            Map<String, Object> common = new HashMap<>();
            common.put("uid", "u1");
            return common;
        });
        Map<String, Object> first = new HashMap<>();
        first.put("code", 7);
        Map<String, Object> second = new HashMap<>();
        second.put("code", 9);
        // One call with two maps must produce two separate records, both named "Batch".
        strategy.reportList(1, "Batch", Arrays.asList(first, second));
        // The private imiClient field is read by reflection to reach the producer client's
        // buffered logs.
        LogProducerClient client = ReflectionHelpers.getField(StatisticsSDK.mALStatisticsReportImpl, "imiClient");
        // Only records whose "monitor" content names keyName Batch count, so other buffered logs
        // do not affect the size check.
        List<String> sent = client.getBufferedLogs().stream().map(c -> c.getContent().get("monitor"))
                .filter(m -> m != null && m.contains("\"keyName\":\"Batch\"")).collect(Collectors.toList());
        assertEquals(2, sent.size());
        // The integer 7 shows up as the quoted string "7", so values are sent as strings.
        assertTrue(sent.get(0), sent.get(0).contains("\"code\":\"7\""));
        assertTrue(sent.get(1), sent.get(1).contains("\"code\":\"9\""));
    }
}
